/*
 * TAException subtype whose message is a format string, given directly or looked up as a string
 * resource through the Context, then filled with the arguments.
 */
package co.branetec.agclasses.exceptions;

import android.content.Context;

public class ItemNotFoundException extends TAException {

    private static final long serialVersionUID = 545109529590456013L;

    public ItemNotFoundException(Context ctx, int StringId, Object... args) {
        this(ctx.getString(StringId), args);
    }

    public ItemNotFoundException(String msgText, Object... args) {
        super(String.format(msgText, args));
    }

}
