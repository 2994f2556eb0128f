/*
 * Tracks one Bluetooth device seen while scanning: its radio handle, open GATT connection, signal
 * strength, location id and parsed advertisement fields, plus a miss counter the scanner can raise
 * on each pass the device is absent and clear when it reappears.
 */
package com.lanbetra.mocak.Model;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import java.util.HashMap;

/**
 * Model for information about bluetooth device during scanning looking
 * for removed devices.
 * 
 */
public class Device {

	/**
	 * Shared label strings that other code can compare against advertisement values; they are
	 * static but not final.
	 */
	public static String TYPE_ENTRY_POINT = "entry_type";
	public static String TYPE_PRODUCT_INFO = "product_information";
	public static String TYPE_CASH_DESK = "cash_desk";
	/**
	 * Starts at 0 and changes only through resetCounter and incrementCounter.
	 */
	private int notFoundCounter = 0;
	private int rssi;
	private BluetoothDevice device;
	private BluetoothGatt gatt;
	private HashMap<String,String> advertisement;
	private int locationID;

	public void resetCounter() {
		this.notFoundCounter = 0;
	}

	public void incrementCounter() {
		this.notFoundCounter++;
	}

	public int getNotFoundCounter() {
		return notFoundCounter;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	public void setDevice(BluetoothDevice device) {
		this.device = device;
	}

	public int getLocationID() {
		return locationID;
	}

	public void setLocationID(int locationID) {
		this.locationID = locationID;
	}

	public BluetoothGatt getGatt() {
		return gatt;
	}

	public void setGatt(BluetoothGatt gatt) {
		this.gatt = gatt;
	}

	public HashMap<String, String> getAdvertisement() {
		return advertisement;
	}

	public void setAdvertisement(HashMap<String, String> advertisement){
		this.advertisement = advertisement;
	}

	/**
	 * Returns null both when the key is absent and when it maps to null, so callers cannot tell
	 * the two apart; the advertisement map must be set first, or containsKey throws a
	 * NullPointerException.
	 */
	public String getAdvertismentByKey(String key){
		if (this.advertisement.containsKey(key)){
			return this.advertisement.get(key);
		}
		return null;
	}



}
