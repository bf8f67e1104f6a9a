/*
 * Returns a uniformly random code from 000000 to 999999, zero-padded to six digits.
 */
package Utils;

import java.security.SecureRandom;

public class MyRandom6Digits {

    private static final SecureRandom RANDOM = new SecureRandom();

    public static String get() {
        return String.format("%06d", RANDOM.nextInt(1000000));
    }
}
