/*
 * Stand-in for the online documents client library (api.wireless.gdata), which can't be had:
 * thrown when the documents service (the local store of DocsClient) can't be reached.
 */
package api.wireless.gdata.util;

import api.wireless.gdata.GDataException;

public class ServiceException extends GDataException {

	public ServiceException(String message) {
		super(message);
	}
}
