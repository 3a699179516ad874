/*
 * Pins down how ScalarUnit.pickUnitSet picks a unit from an array. A stored index of -1 takes a
 * default that depends on the default locale's country. An unknown index such as 9 falls back to
 * the first element.
 */
package app.medicalid.profile;

import static org.junit.Assert.assertSame;

import app.medicalid.profile.ui.measure.unit.BaseUnit;
import app.medicalid.profile.ui.measure.unit.ScalarUnit;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeasurementUnitsTest {

    /**
     * Captured when the test instance is built, before the body changes it, so restoreLocale can
     * put back the JVM-wide default for later tests.
     */
    private final Locale saved = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(saved);
    }

    @Test
    public void unsetUnitFollowsTheCountryAndUnknownValuesFallBack() {
        Locale.setDefault(Locale.UK);
        // Under the UK locale the scalar default is element 2 and the compound default is element
        // 0. Switching to the US moves the compound default to element 1.
        assertSame(ScalarUnit.scalarUnits[2], ScalarUnit.pickUnitSet(ScalarUnit.scalarUnits, -1));
        assertSame(ScalarUnit.compoundUnits[0], ScalarUnit.pickUnitSet(ScalarUnit.compoundUnits, -1));
        Locale.setDefault(Locale.US);
        assertSame(ScalarUnit.compoundUnits[1], ScalarUnit.pickUnitSet(ScalarUnit.compoundUnits, -1));
        // No unit exists at index 9, so the scalar set falls back to element 0.
        BaseUnit unknown = ScalarUnit.pickUnitSet(ScalarUnit.scalarUnits, 9);
        assertSame(ScalarUnit.scalarUnits[0], unknown);
    }
}
