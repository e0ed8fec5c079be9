package co.branetec.agclasses.exceptions;

import android.content.Context;

/**
 * TAException is a base exception class that built in with String.format which
 * is useful when you need to create message using specific format
 */
public class TAException extends Exception {

    private static final long serialVersionUID = 1435030618544670433L;
	
	public TAException(Context ctx, int StringId, Object... args) {
		this(ctx.getString(StringId), args);
	}

	/**
	 * msgText is always treated as a format pattern, even with no args. A literal percent sign
	 * must be written as %%.
	 */
	public TAException(String msgText, Object... args) {
		super(String.format(msgText, args));
	}

}
