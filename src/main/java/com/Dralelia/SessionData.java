package com.Dralelia;

/**
 * Session values read by the GPS upload and the driver tracking.
 */
final class SessionData {
	/**
	 * Both start empty, not null, and as statics last until overwritten or the process ends.
	 */
	static String driverId = "";
	static String driverStatus = "";
}
