package net.quadedor.tally.utils;

/**
 * Checks of what the user types in.
 */
public class FieldValidatorUtil {
	/** A password must be more than 6 characters long. */
	public static boolean passwordValidator(String password) {
		return password.length() > 6;
	}
}
