package app.medicalid.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import app.medicalid.profile.ui.measure.convert.CompoundFormatter;
import app.medicalid.profile.ui.measure.convert.SimpleFormatter;
import app.medicalid.profile.ui.measure.unit.BaseUnit;
import app.medicalid.profile.ui.measure.unit.CompoundUnit;
import app.medicalid.profile.ui.measure.unit.ScalarUnit;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MeasurementUnitsTest {

    private final Locale saved = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(saved);
    }

    @Test
    public void feetAndInchesAreStoredInCentimetresAndShownBack() {
        Locale.setDefault(Locale.US);
        Context context = RuntimeEnvironment.getApplication();
        CompoundUnit feetAndInches = (CompoundUnit) ScalarUnit.pickUnitSet(ScalarUnit.compoundUnits, 1);

        double stored = 5 * feetAndInches.primary.factor + 11 * feetAndInches.secondary.factor;

        assertEquals(180.34, stored, 0.01);
        assertEquals("5 ft 11 in", new CompoundFormatter(feetAndInches).format(context, stored));
        assertEquals("180.34 cm", new SimpleFormatter((ScalarUnit) ScalarUnit.compoundUnits[0]).format(context, stored));
    }

    @Test
    public void weightUnitsConvertToKilograms() {
        Locale.setDefault(Locale.US);
        Context context = RuntimeEnvironment.getApplication();
        CompoundUnit stonesAndPounds = (CompoundUnit) ScalarUnit.pickUnitSet(ScalarUnit.scalarUnits, 2);

        double stored = 10 * stonesAndPounds.primary.factor + 7 * stonesAndPounds.secondary.factor;

        assertEquals(66.68, stored, 0.01);
        assertEquals("10 st 7 lb", new CompoundFormatter(stonesAndPounds).format(context, stored));
        assertEquals("147 lb", new SimpleFormatter((ScalarUnit) ScalarUnit.scalarUnits[1]).format(context, stored));
    }

    @Test
    public void unsetUnitFollowsTheCountryAndUnknownValuesFallBack() {
        Locale.setDefault(Locale.UK);
        assertSame(ScalarUnit.scalarUnits[2], ScalarUnit.pickUnitSet(ScalarUnit.scalarUnits, -1));
        assertSame(ScalarUnit.compoundUnits[0], ScalarUnit.pickUnitSet(ScalarUnit.compoundUnits, -1));
        Locale.setDefault(Locale.US);
        assertSame(ScalarUnit.compoundUnits[1], ScalarUnit.pickUnitSet(ScalarUnit.compoundUnits, -1));
        BaseUnit unknown = ScalarUnit.pickUnitSet(ScalarUnit.scalarUnits, 9);
        assertSame(ScalarUnit.scalarUnits[0], unknown);
    }
}
