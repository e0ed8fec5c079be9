/*
 * TAException subtype whose message is a format string, given directly or looked up as a string
 * resource through the Context, then filled with the arguments.
 */
package co.branetec.agclasses.exceptions;

import android.content.Context;

public class StartInvoiceException extends TAException {

    private static final long serialVersionUID = -9161594837556441726L;

    public StartInvoiceException(Context ctx, int StringId, Object... args) {
        this(ctx.getString(StringId), args);
    }

    public StartInvoiceException(String msgText, Object... args) {
        super(String.format(msgText, args));
    }

}
