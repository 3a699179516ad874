/*
 * Keeps a FloatingActionMenu clear of Snackbars and hides or shows its menu button on vertical
 * nested scrolling. When a Snackbar moves, the menu is shifted up by the height of every
 * overlapping Snackbar and restored when none overlaps, animating only full-height jumps.
 * lastTranslationY remembers the offset last applied so repeated identical results do nothing.
 */
package app.medicalid.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

public class FloatingActionMenuBehavior extends CoordinatorLayout.Behavior {
    public float lastTranslationY;

    /**
     * Constructor with this signature lets the behaviour be declared in layout XML; both arguments
     * are ignored.
     */
    public FloatingActionMenuBehavior(Context context, AttributeSet attributeSet) {}

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        if (child instanceof FloatingActionMenu && dependency instanceof Snackbar.SnackbarLayout) {
            // Starts at 0 so the menu returns to rest when no Snackbar overlaps; Math.min keeps
            // the largest upward shift, for example a Snackbar 144 px tall at translation 0 gives
            // -144.
            float targetTranslationY = 0;

            final List<View> dependencies = parent.getDependencies(child);
            for (int i = 0, z = dependencies.size(); i < z; i++) {
                final View childDependency = dependencies.get(i);
                if (childDependency instanceof Snackbar.SnackbarLayout) {
                    // Both views must be visible; touching edges count as overlapping.
                    final boolean overlapping = parent.doViewsOverlap(child, childDependency);

                    if (overlapping) {
                        targetTranslationY = Math.min(targetTranslationY, ViewCompat.getTranslationY(childDependency) - childDependency.getHeight());
                    }
                }
            }

            if (targetTranslationY != lastTranslationY) {
                // Stops any running animation so it cannot overwrite the new offset.
                ViewCompat.animate(child).cancel();

                // A jump equal to the Snackbar height, such as 0 to -144 for a 144 px bar, is
                // animated; smaller steps are applied at once so the menu follows the Snackbar
                // while it slides.
                if (Math.abs(targetTranslationY - lastTranslationY) == dependency.getHeight()) {
                    ViewPropertyAnimatorCompat animator = ViewCompat.animate(child);
                    animator.translationY(targetTranslationY);
                    animator.setListener(null);
                } else {
                    child.setTranslationY(targetTranslationY);
                }

                lastTranslationY = targetTranslationY;
            }

        }
        return false;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);

        // The child must be a FloatingActionMenu, or this cast throws ClassCastException.
        FloatingActionMenu floatingActionMenu = (FloatingActionMenu) child;

        // Toggle the menu button depending on the scroll direction.
        if (dyConsumed > 0 && !floatingActionMenu.isMenuButtonHidden()) {
            floatingActionMenu.hideMenuButton(true);
        } else if (dyConsumed < 0 && floatingActionMenu.isMenuButtonHidden()) {
            floatingActionMenu.showMenuButton(true);
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int axes, int type) {
        // Same vertical-axis rule as in FabAwareScrollingViewBehavior.
        return axes == 2 || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type);
    }
}
