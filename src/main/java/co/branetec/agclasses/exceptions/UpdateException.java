/*
 * TAException subtype whose message is a format string, given directly or as a string resource
 * through the Context, then filled with the arguments.
 */
package co.branetec.agclasses.exceptions;

import android.content.Context;

public class UpdateException extends TAException {

    private static final long serialVersionUID = 1435030618544670433L;

    public UpdateException(Context ctx, int StringId, Object... args) {
        this(ctx.getString(StringId), args);
    }

    public UpdateException(String msgText, Object... args) {
        super(String.format(msgText, args));
    }

}
