/*
 * Plain static fields with no volatile or locking, so any code that touches them from more than
 * one thread must order its reads and writes itself; nothing resets them short of the process
 * ending.
 */
package com.Dralelia;

/**
 * Shared state of the older app, held in static fields for the life of the process; every text starts
 * empty.
 */
final class AppState {
	/**
	 * Starts at 0, like the two long fields below; nothing here sets any of the three.
	 */
	static int exitFlag = 0;
	/**
	 * Both start at 0L; neither is set here, so any range or unit they hold is fixed by the code
	 * that writes them.
	 */
	static long lastRequestTime = 0L, requestTime = 0L;
	static String appContent = "", appId = "", appRole = "", appType = "", appUrl = "", billingStatus = "",
			cancelPhoneNumber = "", cancelRequest = "", cancelledTripAddress = "", cancelledTripMessage = "",
			cancelledTripPhone = "", currentCabId = "", currentPhoneNumber = "", currentTripAddress = "",
			currentTripId = "", currentTripMessage = "", currentTripPhone = "", currentTripStatus = "",
			custPickId = "", customerMessage = "", customerPickupId = "", deviceId = "", driverEmail = "",
			driverFirstName = "", driverId = "", driverLastName = "", driverPassword = "", email = "",
			feedbackComment = "", feedbackNote = "", feedbackScore = "", feedbackSent = "", feedbackServiceFlag = "",
			feedbackText = "", firstName = "", homeScreenShown = "", lastName = "", loginStatus = "", mapMode = "",
			notifToken = "", notificationToken = "", password = "", pendingAcceptRequest = "", pendingDriverInfo = "",
			pendingRequestInfo = "", pendingTripInfo = "", pickupAddress = "", pickupId = "", pickupLatitude = "",
			pickupLongitude = "", pickupState = "", savedPassword = "", settingsSaved = "", splashReady = "",
			tripAccepted = "", tripFlag = "", tripNote = "", userRole = "", userType = "";
}
