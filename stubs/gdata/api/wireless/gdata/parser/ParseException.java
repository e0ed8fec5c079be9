/*
 * Stand-in for the online documents client library (api.wireless.gdata), which can't be had:
 * thrown when a folder's list of documents can't be read.
 */
package api.wireless.gdata.parser;

import api.wireless.gdata.GDataException;

public class ParseException extends GDataException {

	public ParseException(String message) {
		super(message);
	}
}
