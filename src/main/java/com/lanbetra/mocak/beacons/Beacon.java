package com.lanbetra.mocak.beacons;

import java.util.ArrayList;

/**
 * One advertisement seen by BeaconLeScan. Only an iBeacon has uuid, major, minor and tx power
 * (the measured rssi at 1 m). Each setRssi adds a reading to the current round; clearDistance
 * starts a new round. Two beacons are equal when uuid, major and minor match.
 */
public class Beacon
{
    private boolean iBeacon;
    private String uuid;
    private int major;
    private int minor;
    private int txPower;
    private String mac;
    private String name;
    private int counter;
    private ArrayList<Integer> rssiList = new ArrayList<Integer>();

    /**
     * A record that is not an iBeacon.
     */
    public Beacon()
    {
        iBeacon = false;
    }

    public Beacon(String uuid, int major, int minor, int txPower)
    {
        this.iBeacon = true;
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.txPower = txPower;
    }

    public boolean isIBeacon()
    {
        return iBeacon;
    }

    public String getUUID()
    {
        return uuid;
    }

    public int getMajor()
    {
        return major;
    }

    public int getMinor()
    {
        return minor;
    }

    public void setMac(String mac)
    {
        this.mac = mac;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int getCounter()
    {
        return counter;
    }

    public void setCounter(int counter)
    {
        this.counter = counter;
    }

    public void setRssi(int rssi)
    {
        rssiList.add(rssi);
    }

    public void clearDistance()
    {
        rssiList.clear();
    }

    /**
     * Metres from the mean rssi of this round and the tx power (path-loss formula). With no
     * reading in this round it gives -1 (unknown).
     */
    public double getDistance()
    {
        int size = rssiList.size();
        if (size == 0) {return -1;}

        double sum = 0;
        for (int i = 0; i < size; i++)
        {
            sum += rssiList.get(i);
        }
        double ratio = sum / size / txPower;

        if (ratio < 1.0) {return Math.pow(ratio, 10);}
        return 0.89976 * Math.pow(ratio, 7.7095) + 0.111;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof Beacon)) {return false;}
        Beacon b = (Beacon) o;
        return major == b.major && minor == b.minor
                && (uuid == null ? b.uuid == null : uuid.equals(b.uuid));
    }

    @Override
    public int hashCode()
    {
        return ((uuid == null ? 0 : uuid.hashCode()) * 31 + major) * 31 + minor;
    }
}
