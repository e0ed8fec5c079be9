/*
 * TAException subtype whose message is a format string, given directly or as a string resource
 * through the Context, then filled with the arguments.
 */
package co.branetec.agclasses.exceptions;

import android.content.Context;

public class RollbackException extends TAException {

    private static final long serialVersionUID = 3819192810243988154L;

    public RollbackException(Context ctx, int StringId, Object... args) {
        this(ctx.getString(StringId), args);
    }

    public RollbackException(String msgText, Object... args) {
        super(String.format(msgText, args));
    }

}
