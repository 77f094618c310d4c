package etri.fido.auth.common;

/**
 * Error raised by the authenticator and assertion layer.
 * getCode() gives the ASM status code reported for it (UAF_ASM_STATUS_ERROR).
 */
public class AuthException extends Exception {
	private static final long serialVersionUID = 1L;
	/**
	 * The same for every instance, whatever the message.
	 */
	private final int code = 0x01;

	public AuthException() {
		super();
	}

	public AuthException(String message) {
		super(message);
	}

	public int getCode() {
		return code;
	}
}
