/*
 * Checked exception whose message is a format string, given directly or looked up as a string
 * resource through the Context, then filled with the arguments by String.format.
 */
package co.branetec.agclasses.exceptions;

import android.content.Context;

public class ApproveException extends TAException {

    private static final long serialVersionUID = -4842868159553930557L;

    public ApproveException(Context ctx, int StringId, Object... args) {
        this(ctx.getString(StringId), args);
    }

    public ApproveException(String msgText, Object... args) {
        super(String.format(msgText, args));
    }

}
