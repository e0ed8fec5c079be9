/*
 * TAException subtype whose message is a format string, given directly or looked up as a string
 * resource through the Context, then filled with the arguments.
 */
package co.branetec.agclasses.exceptions;

import android.content.Context;

public class ParseNumericValueException extends TAException {

    private static final long serialVersionUID = -3081421375392514984L;

    public ParseNumericValueException(Context ctx, int StringId, Object... args) {
        this(ctx.getString(StringId), args);
    }

    public ParseNumericValueException(String msgText, Object... args) {
        super(String.format(msgText, args));
    }

}
