/*
 * Stand-in for the online documents client library (api.wireless.gdata), which can't be had:
 * thrown when the account is unknown or its password is wrong.
 */
package api.wireless.gdata.util;

import api.wireless.gdata.GDataException;

public class AuthenticationException extends GDataException {

	public AuthenticationException(String message) {
		super(message);
	}
}
