package com.Dralelia;

/**
 * Second holder of shared state, used by the accept page and the sign-up screen; every text starts
 * empty.
 */
final class AppGlobals {
	/**
	 * Static, so every value lasts until it is overwritten or the process ends.
	 */
	static String acceptPageFlag = "", acceptedMessage = "", acceptedPhone = "", acceptedPickup = "",
			currentRequest = "", driverId = "", loginFlag = "", rejectedMessage = "", rejectedPhone = "",
			rejectedPickup = "", requestStatus = "", trackDriver = "", userType = "";
}
