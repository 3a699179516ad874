package app.medicalid.util;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import b.j.m.m;
import b.j.m.r;

import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.snackbar.Snackbar;

import d.d.a.a.f_2;

import java.util.List;

public class FloatingActionMenuBehavior extends CoordinatorLayout.c_2 {
    public float lastTranslationY;

    public FloatingActionMenuBehavior(Context context, AttributeSet attributeSet) {}

    /**
     * The menu reacts only to snackbars.
     */
    @Override
    public boolean d(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    /**
     * Shifts the menu up by the largest overlap among visible snackbars. The target stays at 0
     * when nothing overlaps, so the menu returns home. Always returns false.
     */
    @Override
    public boolean g(CoordinatorLayout parent, View child, View dependency) {
        if (child instanceof FloatingActionMenu && dependency instanceof Snackbar.SnackbarLayout) {
            float targetTranslationY = 0;

            final List<View> dependencies = parent.e(child);
            for (int i = 0, z = dependencies.size(); i < z; i++) {
                final View childDependency = dependencies.get(i);
                if (childDependency instanceof Snackbar.SnackbarLayout) {
                    final boolean overlapping;

                    if ((child.getVisibility() == View.VISIBLE) && (childDependency.getVisibility() == View.VISIBLE)) {
                        final Rect menuRect = CoordinatorLayout.a();
                        parent.d(child, child.getParent() != parent, menuRect);

                        // Both rectangles come from CoordinatorLayout.a() and are emptied and
                        // handed back through CoordinatorLayout.z in the finally block, even if
                        // the overlap test throws.
                        final Rect snackbarRect = CoordinatorLayout.a();
                        parent.d(childDependency, childDependency.getParent() != parent, snackbarRect);

                        try {
                            // Strict comparisons mean touching edges count as overlapping.
                            overlapping = !(menuRect.left > snackbarRect.right ||
                                    menuRect.top > snackbarRect.bottom ||
                                    menuRect.right < snackbarRect.left ||
                                    menuRect.bottom < snackbarRect.top);
                        } finally {
                            menuRect.setEmpty();
                            CoordinatorLayout.z.a(menuRect);

                            snackbarRect.setEmpty();
                            CoordinatorLayout.z.a(snackbarRect);
                        }
                    } else {
                        overlapping = false;
                    }

                    if (overlapping) {
                        // Math.min keeps the most negative (highest) offset when several snackbars
                        // overlap.
                        targetTranslationY = Math.min(targetTranslationY, m.A(childDependency) - childDependency.getHeight());
                    }
                }
            }

            // Nothing changes unless the target moved, and lastTranslationY tracks the last
            // applied value.
            if (targetTranslationY != lastTranslationY) {
                m.a(child).b();

                // A jump of exactly one snackbar height is animated: from 0 to -48 with a 48-high
                // snackbar. Other changes are applied at once.
                if (Math.abs(targetTranslationY - lastTranslationY) == dependency.getHeight()) {
                    r animator = m.a(child);
                    animator.g(targetTranslationY);
                    animator.d(null);
                } else {
                    child.setTranslationY(targetTranslationY);
                }

                lastTranslationY = targetTranslationY;
            }

        }
        return false;
    }

    @Override
    public void r(CoordinatorLayout coordinatorLayout, View child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        if (type == 0) {
            // e.g., user scrolling with their finger
            q();
        }

        // The behavior assumes its child is a FloatingActionMenu; any other child throws here.
        FloatingActionMenu floatingActionMenu = (FloatingActionMenu) child;

        // Toggle the menu button depending on the scroll direction.
        if (dyConsumed > 0 && !floatingActionMenu.d()) {
            if (!floatingActionMenu.d() && !floatingActionMenu.a0) {
                floatingActionMenu.a0 = true;
                if (floatingActionMenu.k) {
                    floatingActionMenu.b(true);
                    floatingActionMenu.m.postDelayed(new f_2(floatingActionMenu, true),
                            floatingActionMenu.J * floatingActionMenu.j);
                } else {
                    floatingActionMenu.c(true);
                }
            }
        } else if (dyConsumed < 0 && floatingActionMenu.d() && floatingActionMenu.d() && floatingActionMenu.d()) {
            floatingActionMenu.f.r(true);
            floatingActionMenu.U.startAnimation(floatingActionMenu.V);
            floatingActionMenu.U.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean y(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int axes, int type) {
        return axes == 2 || super.y(coordinatorLayout, child, directTargetChild, target, axes, type);
    }
}
