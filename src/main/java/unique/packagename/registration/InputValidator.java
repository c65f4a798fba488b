/*
 * Static checks for registration input: a password is strong only if it has at least one uppercase
 * letter, one lowercase letter and one digit, and a code is valid only if it parses as an integer
 * from 1000 to 9999.
 */
package unique.packagename.registration;

public final class InputValidator {
	public static boolean isStrongPassword(String password)
	{
		boolean ok = true;
		boolean passwordContainsNumber = false;
		boolean passwordContainsUppercase = false;
		boolean passwordContainsLowercase = false;

		for (char c : password.toCharArray())
		{
			if (Character.isUpperCase(c))
			{
				passwordContainsUppercase = true;
				break;
			}
		}

		for (char c : password.toCharArray())
		{
			if (Character.isLowerCase(c))
			{
				passwordContainsLowercase = true;
				break;
			}
		}

		for (char c : password.toCharArray())
		{
			if (Character.isDigit(c))
			{
				passwordContainsNumber = true;
				break;
			}
		}

		if (!passwordContainsUppercase || !passwordContainsLowercase
				|| !passwordContainsNumber)
			ok = false;

		return ok;
	}


	public static boolean isFourDigitCode(String fourDigitCode) {
		boolean isValid = false;
		int code = 0;
		// Input that cannot be parsed leaves code at 0, so '12ab' fails the range check; '0123'
		// parses to 123 and fails too.
		try {
			code = Integer.parseInt(fourDigitCode);
		}
		catch (Exception e){}
		isValid = code >= 1000 && code <= 9999;
		return isValid;
	}
}
