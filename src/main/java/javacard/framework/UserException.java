package javacard.framework;

public class UserException extends CardException {

	/**
	 * a new UserException instance.
	 */
	public UserException() {
		// Delegates with reason code zero, so a bare UserException always reports reason 0.
		this((short)0);
	}

	/**
	 * a new UserException instance with the specified reason code.
	 * 
	 * @param reason the reason code
	 */
	public UserException(short reason) {
		super(reason);
	}

	/**
	 * This method throws a UserException instance with the specified reason code.
	 * 
	 * @param reason the reason code
	 * @throws UserException
	 */
	public static void throwIt(short reason) throws UserException {
		// Always throws a new instance on each call; no shared instance is reused here.
		throw new UserException(reason);
	}

}
