package unique.packagename.util;

import betlic.fortis.yungo.R;

/**
 * Checks user names and passwords before they go to the server. User name checks answer with the
 * string resource to show: set_username_msg_username_correct when the name is fine.
 */
public final class CredentialValidator {

    static final int MIN_USERNAME_LENGTH = 3;
    static final int MIN_PASSWORD_LENGTH = 6;

    private CredentialValidator() {
    }

    public static int validateUsername(String userName) {
        if (userName == null || userName.length() < MIN_USERNAME_LENGTH) {
            return R.string.set_username_msg_username_too_short;
        }
        if (!userName.matches("[\\p{L}\\p{Nd}._-]+")) {
            return R.string.set_username_msg_username_invalid_chars;
        }
        return R.string.set_username_msg_username_correct;
    }

    public static int checkUsername(String userName) {
        return validateUsername(userName);
    }

    public static boolean isPasswordValid(String password) {
        return password != null && password.length() >= MIN_PASSWORD_LENGTH;
    }

    public static boolean isValidPassword(String password) {
        return isPasswordValid(password);
    }
}
