package api.wireless.gdata;

/**
 * Exception for GData operations, optionally wrapping a cause.
 */
public class GDataException extends Exception {
	/* The causes for this GDataException */
	private final Throwable cause;

	/**
	 * Default constructor.
	 */
	public GDataException() {
		super();
		cause = null;
	}

	/**
	 * Constructs a new {@code GDataException} with the current stack trace
	 * and a detail message.
	 * 
	 * @param detailMessage the detail message for this exception.
	 */
	public GDataException(String detailMessage) {
		super(detailMessage);
		cause = null;
	}
	
	/**
     * Constructs a new {@code GDataException} with the current stack trace,
     * the specified detail message and the specified cause.
     *
     * @param detailMessage the detail message for this exception.
     * @param throwable the cause of this exception.
     */
	public GDataException(String detailMessage, Throwable throwable) {
		// The cause is kept in this class's own field rather than passed to the superclass;
		// getCause and toString both read that field.
		super(detailMessage);
		cause = throwable;
	}
	
	/**
     * Constructs a new {@code GDataException} with the current stack trace
     * and the specified cause.
     *
     * @param throwable the cause of this exception.
     */
	public GDataException(Throwable throwable) {
		// Passes an empty detail message, so getMessage returns "" rather than null when only a
		// cause is given.
		this("", throwable);
	}
	
    /**
     * {@inheritDoc}
     */
    @Override
	public Throwable getCause() {
    	return cause;
	}

	/**
     * {@inheritDoc}
     */
    @Override
	public String toString() {
		// The cause is appended after a space only when one exists.
		return super.toString() + (cause != null ? " " + cause.toString() : "");
	}
	
}
