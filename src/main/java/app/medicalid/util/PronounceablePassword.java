/*
 * Generates a lowercase password of up to six letters from the trigram counts in GpwData. The
 * first three letters are one whole trigram, drawn with probability proportional to its count.
 * Each later letter is drawn from the counts of trigrams that begin with the previous two letters.
 * If no trigram continues those two letters, generation stops early and the password is shorter.
 * SecureRandom supplies every draw.
 */
package app.medicalid.util;

import java.security.SecureRandom;
import java.util.Random;

/**
 * A pronounceable password generator.
 */
public class PronounceablePassword {

    // The GPW data
    private static final GpwData gpwData = new GpwData();

    /** Generates a pronounceable password. */
    public static String generate() {
        Random rnd = new SecureRandom();
        StringBuilder password = new StringBuilder(6);
        long max = GpwData.getSum();
        // pos is a uniform point in [0, max), and the trigram whose running total first exceeds it
        // is chosen; for example, counts 3 and 5 with pos 4 give totals 3 and 8, so the second
        // trigram is picked.
        long pos = (long) (rnd.nextDouble() * max);
        long sum = 0;

        // First 3 letters are based on frequencies in the dictionary
        for (int i = 0; i < 26; i++) {
            for (int j = 0; j < 26; j++) {
                for (int k = 0; k < 26; k++) {
                    sum += GpwData.get(i, j, k);
                    if (sum > pos) {
                        password.append("abcdefghijklmnopqrstuvwxyz".charAt(i));
                        password.append("abcdefghijklmnopqrstuvwxyz".charAt(j));
                        password.append("abcdefghijklmnopqrstuvwxyz".charAt(k));
                        // Setting all three indices to 26 ends every nested loop right after the
                        // pick.
                        i = j = k = 26;
                    }
                }
            }
        }

        // Remaining 3 letters are based on all 3-grams starting with last 2 letters of the so-far password
        for (int i = 3; i < 6; i++) {
            int a = "abcdefghijklmnopqrstuvwxyz".indexOf(password.charAt(i - 2));
            int b = "abcdefghijklmnopqrstuvwxyz".indexOf(password.charAt(i - 1));
            max = 0;
            for (int k = 0; k < 26; k++) {
                max += GpwData.get(a, b, k);
            }
            // No trigram starts with these two letters, so no letter can follow and the password
            // ends here.
            if (max == 0) {
                break;
            }

            pos = (long) (rnd.nextDouble() * max);
            sum = 0;

            for (int k = 0; k < 26; k++) {
                sum += GpwData.get(a, b, k);
                if (sum > pos) {
                    password.append("abcdefghijklmnopqrstuvwxyz".charAt(k));
                    // Setting k to 26 stops the scan once a letter has been appended.
                    k = 26;
                }
            }
        }

        return password.toString();
    }
}
