/*
 * Checks, under Robolectric with native graphics so bitmaps hold real pixels, what AvatarLoader
 * puts into an ImageView: the decoded photo when a file URI is given, and a generated letter tile
 * when the URI is null. Each test calls loadUri, then pumps the main looper through awaitDrawable
 * until the loaded drawable arrives, and inspects its pixels.
 */
package app.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.medicalid.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarLoaderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private ImageView imageView() {
        ImageView view = new ImageView(context);
        // Fixed layout params give the view a definite 96 by 96 size without a layout pass, which
        // Glide can use as its target size.
        view.setLayoutParams(new ViewGroup.LayoutParams(96, 96));
        return view;
    }

    private AvatarLoader loader(String name) {
        AvatarLoader.LetterOptions options = new AvatarLoader.LetterOptions();
        // The tile letter is the name's first character, so an empty name would throw here.
        options.letter = name.charAt(0);
        options.displayName = name;
        return new AvatarLoader(context, false, false, options, R.dimen.photo_diameter_medium);
    }

    /** Runs the main looper until Glide has set a drawable other than {@code before}. */
    private static Drawable awaitDrawable(ImageView view, Drawable before) throws InterruptedException {
        // At most 200 rounds of idling plus a 20 ms sleep, about four seconds; on timeout the
        // current drawable is returned anyway and the caller's assertions fail.
        for (int i = 0; i < 200 && (view.getDrawable() == null || view.getDrawable() == before); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return view.getDrawable();
    }

    private static int centerPixel(Drawable drawable) {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void profilePhotoFileIsShownInsteadOfTheLetterTile() throws Exception {
        Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(0, 200, 0));
        // The photo is a solid green PNG, so any pixel of the decoded result, including the
        // centre, should be exactly that green.
        File file = new File(context.getCacheDir(), "profile.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ImageView view = imageView();
        loader("Alice").loadUri(view, Uri.fromFile(file));
        // Whatever loadUri set synchronously, possibly null, is kept so the wait ends only once a
        // later drawable replaces it.
        Drawable tile = view.getDrawable();

        Drawable shown = awaitDrawable(view, tile);
        assertNotSame(tile, shown);
        assertEquals(Color.rgb(0, 200, 0), centerPixel(shown));
    }

    @Test
    public void contactWithoutPhotoGetsTheLetterTile() throws Exception {
        ImageView view = imageView();
        loader("Bob").loadUri(view, null);

        Drawable shown = awaitDrawable(view, null);
        Bitmap tile = ((BitmapDrawable) shown).getBitmap();
        // The tile bitmap is sized by the dimension given to the loader, not by the 96-pixel view.
        int size = context.getResources().getDimensionPixelSize(R.dimen.photo_diameter_medium);
        assertEquals(size, tile.getWidth());
        // the circle's colour is picked from the palette by the name's hash
        int index = Math.abs("Bob".hashCode()) % 8;
        int expected = context.getResources().obtainTypedArray(R.array.letter_tile_colors).getColor(index, 0);
        // Sampled at one eighth of the width on the vertical middle, e.g. (12, 48) for a 96-pixel
        // tile: inside the circle, away from the centred letter.
        assertEquals(expected, tile.getPixel(size / 8, size / 2));
        // the white letter sits in the middle, the corners stay transparent
        assertEquals(Color.TRANSPARENT, tile.getPixel(0, 0));
        assertTrue(hasWhite(tile));
    }

    /**
     * Stops at the first pixel exactly equal to opaque white, so antialiased edge pixels of the
     * letter do not count.
     */
    private static boolean hasWhite(Bitmap bitmap) {
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == Color.WHITE) return true;
            }
        }
        return false;
    }
}
