/*
 * Checks that EmergencyNumbers picks the number from the region of the context's locale: the US
 * gives 911, Vietnam 115, and locales whose region is the numeric 419 or absent fall back to 112.
 */
package app.avatar;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.Configuration;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EmergencyNumbersTest {

    private static String numberFor(Locale locale) {
        Context context = RuntimeEnvironment.getApplication();
        // Copies the configuration so setting the locale does not change the application's own
        // resources.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return EmergencyNumbers.getEmergencyNumber(context.createConfigurationContext(configuration));
    }

    @Test
    public void numberFollowsTheRegionAndFallsBackTo112() {
        assertEquals("911", numberFor(Locale.US));
        assertEquals("115", numberFor(new Locale("vi", "VN")));
        assertEquals("112", numberFor(new Locale("es", "419")));
        assertEquals("112", numberFor(Locale.ENGLISH));
    }
}
