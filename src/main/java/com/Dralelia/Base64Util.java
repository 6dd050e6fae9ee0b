package com.Dralelia;

import android.util.Base64;

/**
 * Decodes the base64 text of company logos.
 */
final class Base64Util {
	static byte[] decode(String text) throws AppException {
		// Malformed base64 surfaces as the checked AppException with the decoder's message, not as
		// an unchecked exception.
		try {
			return Base64.decode(text, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new AppException(e.getMessage());
		}
	}
}
