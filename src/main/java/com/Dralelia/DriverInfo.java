/*
 * Holds a driver's id and phone number for the map screen that created it.
 */
package com.Dralelia;

final class DriverInfo {
	public String phoneNo;
	public String driverId;
	final Mapviewcustomer owner;

	public DriverInfo(Mapviewcustomer owner, final String driverId, final String phoneNo) {
		this.owner = owner;
		this.phoneNo = phoneNo;
		this.driverId = driverId;
	}
}
