/*
 * Static helpers that render bytes as text for logging: upper-case hex pairs, raw characters or
 * unsigned decimals. A null array gives an empty string.
 */
package com.lanbetra.mocak.beacons;

public class Converters
{
    private final static char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Each byte becomes two hex digits and a space, so {0x0A, 0xFF} gives "0A FF " with a trailing
     * space.
     */
    public static String getHexValue(byte[] value)
    {
        if (value == null) {return "";}

        char[] hexChars = new char[value.length*3];

        for ( int j = 0; j < value.length; j++ )
        {
            // Masking with 0xFF makes the byte unsigned, e.g. -1 becomes 255 rather than a
            // negative index.
            int v = value[j] & 0xFF;
            hexChars[j*3] = hexArray[v >>> 4];
            hexChars[j*3 + 1] = hexArray[v & 0x0F];
            hexChars[j*3 + 2] = 0x20;
        }

        return new String(hexChars);
    }

    public static String getHexValue(byte value)
    {
        char[] hexChars = new char[2];

        int v = value & 0xFF;
        hexChars[0] = hexArray[v >>> 4];
        hexChars[1] = hexArray[v & 0x0F];

        return new String(hexChars);
    }

    public static String getAsciiValue(byte[] value)
    {
        if (value == null) {return "";}

        // Decodes with the platform default charset.
        return new String(value);
    }

    public static String getDecimalValue(byte[] value)
    {
        if (value == null) {return "";}

        String result = "";

        for (byte b : value)
        {
            // Unsigned values, each followed by a space, e.g. {-1, 16} gives "255 16 ".
            result += (b & 0xFF) + " ";
        }

        return result;
    }

    public static String getDecimalValue(byte value)
    {
        String result = "";

        result += value & 0xFF;

        return result;
    }
}
