/*
 * Checks that Numbers.parse2 accepts a comma or a point as the decimal separator under US and
 * German default locales, that format3 writes the German comma, and that text that is no number
 * throws ParseException.
 */
package app.medicalid.util;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import java.text.ParseException;
import java.util.Locale;

/** Measurements are typed with either decimal separator, whatever the locale. */
public class NumbersTest {

    /**
     * Captured when the test instance is built and restored after each test, because the tests
     * change the JVM-wide default locale.
     */
    private final Locale defaultLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(defaultLocale);
    }

    @Test
    public void decimalCommaAndPointBothParse() throws ParseException {
        Locale.setDefault(Locale.US);
        assertEquals(1.5, Numbers.parse2("1,5"), 1e-9);
        assertEquals(1.5, Numbers.parse2("1.5"), 1e-9);
        Locale.setDefault(Locale.GERMANY);
        assertEquals(1.5, Numbers.parse2("1.5"), 1e-9);
        assertEquals("1,5", Numbers.format3(1.5));
    }

    @Test(expected = ParseException.class)
    public void textThatIsNoNumberIsRejected() throws ParseException {
        Numbers.parse2("abc");
    }
}
