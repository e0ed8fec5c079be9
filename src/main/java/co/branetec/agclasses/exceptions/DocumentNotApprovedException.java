/*
 * Checked exception with an optional plain message. Unlike the TAException types, nothing is
 * passed through String.format.
 */
package co.branetec.agclasses.exceptions;

public class DocumentNotApprovedException extends Exception {

    private static final long serialVersionUID = -615673477168693902L;

    public DocumentNotApprovedException() {
    }

    public DocumentNotApprovedException(String msg) {
        super(msg);
    }
}
