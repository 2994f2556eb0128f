package com.lanbetra.mocak.beacons;

/**
 * Reads an iBeacon out of a BLE advertisement: a manufacturer-specific structure (type 0xFF) with
 * Apple's company id 4C 00, then 02 15, a 16-byte proximity uuid, major and minor (big-endian)
 * and the signed tx power at 1 m.
 */
public class IBeaconRecordParser
{
    /**
     * Any other record, null or a short one included, gives a Beacon whose isIBeacon() is false.
     */
    public static Beacon scanRecord(byte[] scanRecord)
    {
        if (scanRecord == null) {return new Beacon();}

        int index = 0;
        while (index < scanRecord.length)
        {
            int length = scanRecord[index] & 0xFF;
            if (length == 0 || index + length >= scanRecord.length) {break;}

            int data = index + 2;
            if (length >= 26 && (scanRecord[index + 1] & 0xFF) == 0xFF
                    && scanRecord[data] == 0x4C && scanRecord[data + 1] == 0x00
                    && scanRecord[data + 2] == 0x02 && scanRecord[data + 3] == 0x15)
            {
                StringBuilder uuid = new StringBuilder();
                for (int i = 0; i < 16; i++)
                {
                    if (i == 4 || i == 6 || i == 8 || i == 10) {uuid.append('-');}
                    uuid.append(Converters.getHexValue(scanRecord[data + 4 + i]));
                }
                int major = ((scanRecord[data + 20] & 0xFF) << 8) | (scanRecord[data + 21] & 0xFF);
                int minor = ((scanRecord[data + 22] & 0xFF) << 8) | (scanRecord[data + 23] & 0xFF);
                return new Beacon(uuid.toString(), major, minor, scanRecord[data + 24]);
            }
            index += length + 1;
        }
        return new Beacon();
    }
}
