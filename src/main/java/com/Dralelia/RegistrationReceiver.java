package com.Dralelia;

/**
 * Receives the registration id that RegistrationTask obtains.
 */
final class RegistrationReceiver {
	/**
	 * Null, the field default, until a registration id is stored.
	 */
	String registrationId;
}
