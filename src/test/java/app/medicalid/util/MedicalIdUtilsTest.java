package app.medicalid.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Address;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MedicalIdUtilsTest {

    private final Locale defaultLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(defaultLocale);
    }

    @Test
    public void decimalCommaAndPointBothParse() throws ParseException {
        Locale.setDefault(Locale.US);
        assertEquals(1.5, MedicalIdUtils.parseDouble("1,5"), 1e-9);
        assertEquals(1.5, MedicalIdUtils.parseDouble("1.5"), 1e-9);
        Locale.setDefault(Locale.GERMANY);
        assertEquals(1.5, MedicalIdUtils.parseDouble("1.5"), 1e-9);
        assertEquals("1,5", MedicalIdUtils.formatNumber(1.5));
    }

    @Test(expected = ParseException.class)
    public void textThatIsNoNumberIsRejected() throws ParseException {
        MedicalIdUtils.parseDouble("abc");
    }

    @Test
    public void freeAppCountsAsInstalledOnlyWhenPresent() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(MedicalIdUtils.isPackageInstalled(context, "app.medicalid.free"));

        PackageInfo info = new PackageInfo();
        info.packageName = "app.medicalid.free";
        shadowOf(context.getPackageManager()).installPackage(info);
        assertTrue(MedicalIdUtils.isPackageInstalled(context, "app.medicalid.free"));
    }

    @Test
    public void deleteRecursivelyRemovesTheWholeTree() throws Exception {
        File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "backup");
        File nested = new File(root, "a/b");
        assertTrue(nested.mkdirs());
        new FileOutputStream(new File(nested, "profile.json")).close();

        MedicalIdUtils.deleteRecursively(root);
        assertFalse(root.exists());
    }

    @Test
    public void addressLinesAreJoinedOnOneLine() {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "1 Main Street");
        address.setAddressLine(1, "Springfield");
        assertEquals("1 Main Street, Springfield", MedicalIdUtils.formatAddress(address));
    }
}
