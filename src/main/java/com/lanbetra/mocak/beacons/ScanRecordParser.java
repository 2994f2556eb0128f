package com.lanbetra.mocak.beacons;

import java.util.HashMap;

/**
 * Splits a BLE advertisement into its structures (length, type, data).
 */
public class ScanRecordParser
{
    /**
     * Type as hex (e.g. "FF") mapped to its data as hex (e.g. "4C 00 02 15 "). Stops at a zero
     * length or at a structure that runs past the end; null gives an empty map.
     */
    public static HashMap<String, String> getAdvertisements(byte[] scanRecord)
    {
        HashMap<String, String> advertisements = new HashMap<String, String>();
        if (scanRecord == null) {return advertisements;}

        int index = 0;
        while (index < scanRecord.length)
        {
            int length = scanRecord[index] & 0xFF;
            if (length == 0 || index + length >= scanRecord.length) {break;}

            byte[] data = new byte[length - 1];
            System.arraycopy(scanRecord, index + 2, data, 0, length - 1);
            advertisements.put(Converters.getHexValue(scanRecord[index + 1]), Converters.getHexValue(data));
            index += length + 1;
        }
        return advertisements;
    }
}
