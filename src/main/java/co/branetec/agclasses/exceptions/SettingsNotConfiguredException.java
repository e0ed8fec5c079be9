/*
 * Checked exception whose message is either supplied as given or left null.
 */
package co.branetec.agclasses.exceptions;

public class SettingsNotConfiguredException extends Exception {

    public static final long serialVersionUID = 1L;

    /**
     * The no-argument form leaves getMessage() null.
     */
    public SettingsNotConfiguredException() {
    }

    /**
     * Unlike TAException, the message is passed on unchanged and is not used as a format pattern.
     */
    public SettingsNotConfiguredException(String msg) {
        super(msg);
    }

}
