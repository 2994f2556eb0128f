/*
 * Plain data holder for one beacon record: its name, MAC address, last-use text, signal strength,
 * type, and the ids of the work and exposition it points to, each read and written through paired
 * accessors.
 */
package com.lanbetra.mocak.Model;

import java.sql.Date;

public class BeaconModel {
    private String beaconName;
    private String mac;
    private String lastUse;
    private int rssi;
    private int worksID;
    private int expositionID;
    private String type;
    private Date insert;


    /**
     * Leaves every int field at 0 and every String field null until the setters fill them in.
     */
    public BeaconModel() {

    }

    public String getBeaconName() {
        return beaconName;
    }

    public void setBeaconName(String beaconName) {
        this.beaconName = beaconName;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getLastUse() {
        return lastUse;
    }

    public void setLastUse(String lastUse) {
        this.lastUse = lastUse;
    }

    /**
     * Signal strength is kept as a plain int with no range check, so 0 can mean either a real
     * reading or a value never set.
     */
    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public int getWorksID() {
        return worksID;
    }

    public void setWorksID(int worksID) {
        this.worksID = worksID;
    }

    public int getExpositionID() {
        return expositionID;
    }

    public void setExpositionID(int expositionID) {
        this.expositionID = expositionID;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
