/*
 * Extends Exception directly, not TAException. Its message is a format string, given directly or
 * as a string resource, filled with the arguments by String.format.
 */
package co.branetec.agclasses.exceptions;

import android.content.Context;

public class DeleteItemException extends Exception {

	private static final long serialVersionUID = 9188667923833632640L;

    public DeleteItemException(Context ctx, int StringId, Object... args) {
		this(ctx.getString(StringId), args);
	}

	public DeleteItemException(String msgText, Object... args) {
		super(String.format(msgText, args));
	}
}
