/*
 * Checked exception with an optional plain message. Unlike the TAException types, nothing is
 * passed through String.format.
 */
package co.branetec.agclasses.exceptions;

public class IncorrectGoodTypeException extends Exception {
    private static final long serialVersionUID = 6745366368468279919L;

    public IncorrectGoodTypeException() {
    }

    public IncorrectGoodTypeException(String msg) {
        super(msg);
    }
}
