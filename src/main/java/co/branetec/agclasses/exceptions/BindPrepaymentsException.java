/*
 * Checked exception that carries an int, allreadyBinded, alongside an optional message. The
 * constructor without a message leaves the message null.
 */
package co.branetec.agclasses.exceptions;

public class BindPrepaymentsException extends Exception {

    private static final long serialVersionUID = 3644675336578024900L;
    public int allreadyBinded = 0;

    public BindPrepaymentsException(int allreadyBinded) {
        this.allreadyBinded = allreadyBinded;
    }

    public BindPrepaymentsException(String msg, int allreadyBinded) {
        super(msg);
        this.allreadyBinded = allreadyBinded;
    }
}
