/*
 * Builds random strings of the given length, each character drawn independently by one shared
 * SecureRandom from lowercase letters, digits or both.
 */
package fentenix.core;

import java.security.SecureRandom;

public class RandomStringGenerator {
    public enum Mode { ALPHA, ALPHANUMERIC, NUMERIC }

    private static final SecureRandom random = new SecureRandom();

    public static String generateRandomString(int length, Mode mode) {
        // Any mode other than NUMERIC or ALPHA, including null, uses the 36-character alphanumeric
        // set.
        String chars = mode == Mode.NUMERIC ? "0123456789"
                : mode == Mode.ALPHA ? "abcdefghijklmnopqrstuvwxyz"
                : "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }
}
