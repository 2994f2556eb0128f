/*
 * Stores beacon definitions as rows of the "beacons" table through the ActiveAndroid ORM, with one
 * public field per column. Static helpers look up a beacon by uuid, minor and major, and clear the
 * table in two steps.
 */
package com.lanbetra.mocak.Model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "beacons")
public class ModelBeacon extends Model {

    @Column(name = "uuid")
    public String uuid;

    @Column(name = "beacon_id")
    public int beaconID;

    @Column(name = "time_notification")
    public long timeNotification;

    @Column(name = "major")
    public int major;

    @Column(name = "minor")
    public int minor;

    @Column(name = "distance")
    public float distance;

    @Column(name = "description")
    public String description;

    @Column(name = "url")
    public String url;

    @Column(name = "works_id")
    public int worksID;

    @Column(name = "notification_title")
    public String notificationTitle;

    @Column(name = "notification_message")
    public String notificationMessage;

    @Column(name = "id_exposition")
    public int idExposition;

    @Column(name = "status")
    public int status;

    @Column(name = "is_works")
    public int isWorks;

    /**
     * The uuid is trimmed before matching, so stored values must also be free of surrounding
     * spaces. A null uuid throws, and executeSingle returns null when no row matches.
     */
    public static ModelBeacon getBeacon(String uuid, int minor, int major) {
        return new Select().from(ModelBeacon.class).where("uuid = ? AND minor = ? AND major = ?", uuid.trim(), minor, major).executeSingle();
    }

    /**
     * Marks each row with status -1 and saves it without deleting it.
     */
    public static void removeAllBeacons() {
        List<ModelBeacon> modelBeacons = new Select().from(ModelBeacon.class).execute();
        for (ModelBeacon b : modelBeacons) {
            b.status = -1;
            b.save();
        }
    }

    /**
     * Deletes only rows still marked -1. Rows whose status was changed to another value after
     * removeAllBeacons are kept.
     */
    public static void removeNegativeBeacons() {
        List<ModelBeacon> modelBeacons = new Select().from(ModelBeacon.class).where("status = -1").execute();
        for (ModelBeacon b : modelBeacons) {
            b.delete();
        }
    }

}
