package com.ibm.tspm_filenet.consecure.policyengine;

/**
 * Checked exception, so any method that lets it through must declare it. Every constructor only
 * passes its arguments on to Exception, which keeps the message and cause for getMessage and
 * getCause; the no-argument form leaves both null.
 */
public class ConSecureContextTimeException extends Exception {

	/**
	 * Constructs a new exception with {@code null} as its detail message.
	 */
	    public ConSecureContextTimeException() {
	        super();
	    }

	    /**
	     * Constructs a new exception with the specified detail message and
	     * cause.
	     * @param message
	     *        the detail message. The detail message is saved for 
	     *        later retrieval by the {@link #getMessage()} method.
	     * @param cause
	     *        the cause (which is saved for later retrieval by the
	     *        {@link #getCause()} method).
	     *        A {@code null} value is permitted, and indicates that the
	     *        cause is nonexistent or unknown.
	     */
	    public ConSecureContextTimeException(String message, Throwable cause) {
	        super(message, cause);
	    }

	    /**
	     * Constructs a new exception with the specified detail message.
	     * @param message
	     *        the detail message. The detail message is saved for
	     *        later retrieval by the {@link #getMessage()} method.
	     */
	    public ConSecureContextTimeException(String message) {
	        super(message);
	    }

	    /**
	     * Constructs a new exception with the specified cause and a
	     * detail message of {@code (cause==null ? null : cause.toString())}.
	     * This constructor is useful for exceptions that are little more than
	     * wrappers for other throwables.
	     * @param cause
	     *        the cause (which is saved for later retrieval by the
	     *        {@link #getCause()} method).
	     *        A {@code null} value is permitted, and indicates that the
	     *        cause is nonexistent or unknown.
	     */
	    public ConSecureContextTimeException(Throwable cause) {
	        super(cause);
	    }

	
}
