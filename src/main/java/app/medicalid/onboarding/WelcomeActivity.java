/*
 * Hosts the onboarding pager under a transparent status bar, with a row of four bullet dots that
 * tracks the current page. The pager listener redraws the dots on every page change and plays a
 * page-specific animation: a full spin of the logo on page 0 and an ambulance sliding in from the
 * left on page 2. The first page is not reached by a swipe, so its animation is triggered by
 * posting one onPageSelected(0) call after setup. The dots row is hidden in landscape and shown
 * otherwise.
 */
package app.medicalid.onboarding;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.medicalid.MedicalId;
import app.medicalid.R;
import app.medicalid.pager.MedicalIdPagerAdapter;

import androidx.appcompat.app.AppCompatActivity;

public class WelcomeActivity extends AppCompatActivity {

    /**
     * Row that renderDots clears and refills; it must be assigned before the first renderDots
     * call.
     */
    public LinearLayout dotsLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // This flag is needed for setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // Make the activity status bar fully transparent
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
        setContentView(R.layout.activity_welcome);

        // The dots let the user know at what page in the sequence they are.
        ViewPager pager = findViewById(R.id.view_pager);
        dotsLayout = findViewById(R.id.linear_layout_dots);
        // Draws the dots for page 0 at once, so the row is not empty before any page event
        // arrives.
        renderDots(0);

        pager.setAdapter(new MedicalIdPagerAdapter(getSupportFragmentManager()));

        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                updateDots(WelcomeActivity.this, position);

                // Pages 1 and 3 have no case, so they get only the dot update.
                switch (position) {
                    case 0:
                    {
                        // The lookup goes through the pager, so it returns null until the page's
                        // fragment view is attached, and the animation is then skipped.
                        View imageViewLogo = pager.findViewById(R.id.imageview_logo);
                        if (imageViewLogo == null) {
                            return;
                        }

                        // One full turn of 360 degrees over 1200 ms, easing in and out.
                        imageViewLogo.animate()
                                .rotationBy(360f)
                                .setDuration(1200)
                                .setInterpolator(new AccelerateDecelerateInterpolator())
                                .start();
                        break;
                    }
                    case 2:
                    {
                        Display display = getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);
                        int ambulanceDistance = size.x,
                            duration = 1200;

                        ImageView ambulanceImageView = pager.findViewById(R.id.imageview_ambulance);
                        if (ambulanceImageView == null) {
                            return;
                        }

                        // The screen width in pixels is both the starting offset and the travel
                        // distance. Example: with a width of 1080, an image at x 100 is moved to
                        // -980, then animated by +1080 back to 100, overshooting slightly before
                        // it settles.
                        ambulanceImageView.setX(ambulanceImageView.getX() - ambulanceDistance);
                        ambulanceImageView.animate()
                                .translationXBy(ambulanceDistance)
                                .setDuration(duration)
                                .setInterpolator(new OvershootInterpolator())
                                .start();

                        break;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        };

        pager.addOnPageChangeListener(pageChangeListener);
        // Posted rather than called directly, so it runs after the pager has attached the first
        // page and the logo lookup can find it. It also redraws the dots for page 0.
        pager.post(() -> pageChangeListener.onPageSelected(0));
    }

    /**
     * Rebuilds all four bullets from scratch, with colours taken from entry currentPage of the two
     * colour arrays, so each page can have its own palette. currentPage must be between 0 and 3
     * and within both arrays. Example: renderDots(2) draws four bullets in inactive[2], then
     * recolours the third one to active[2].
     */
    public final void renderDots(int currentPage) {
        MedicalId.isDebugBuild();

        final int dotCount = 4;

        TextView[] dots = new TextView[dotCount];
        int colorActive = getResources().getIntArray(R.array.array_dot_active)[currentPage];
        int colorInactive = getResources().getIntArray(R.array.array_dot_inactive)[currentPage];

        // Removing the old views first keeps the row at exactly four dots across repeated calls.
        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            // "&#8226;" is the bullet character.
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(36);
            dots[i].setTextColor(colorInactive);
            dotsLayout.addView(dots[i]);
        }
        dots[currentPage].setTextColor(colorActive);
    }

    /**
     * Static bridge used by the anonymous page listener; it only forwards to renderDots on the
     * given activity.
     */
    public static void updateDots(WelcomeActivity activity, int currentItem) {
        activity.renderDots(currentItem);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int orientation = getResources().getConfiguration().orientation;
        View linearLayoutDots = findViewById(R.id.linear_layout_dots);
        if (linearLayoutDots != null) {
            // GONE frees the row's space in landscape, and every other orientation shows it. The
            // lookup is null when the layout has no such row.
            linearLayoutDots.setVisibility(orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
        }
    }
}
