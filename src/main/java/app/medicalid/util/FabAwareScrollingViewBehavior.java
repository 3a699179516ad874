/*
 * A scrolling-view behaviour that also tracks floating action buttons: it makes the layout depend
 * on the app bar and on every FloatingActionButton, then on vertical nested scrolling hides those
 * buttons while content moves one way and shows them when it moves back.
 */
package app.medicalid.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class FabAwareScrollingViewBehavior extends AppBarLayout.ScrollingViewBehavior {
    public FabAwareScrollingViewBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // Listing the buttons as dependencies is what makes getDependencies return them in
        // onNestedScroll.
        return dependency instanceof AppBarLayout || dependency instanceof FloatingActionButton;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);

        // Toggle the floating action buttons depending on the scroll direction.
        if (dyConsumed > 0) {
            // Positive dyConsumed hides the buttons, negative shows them, and zero leaves them as
            // they are.
            for (View dependency : coordinatorLayout.getDependencies(child)) {
                if (dependency instanceof FloatingActionButton) {
                    ((FloatingActionButton) dependency).hide(null);
                }
            }
        } else if (dyConsumed < 0) {
            for (View dependency : coordinatorLayout.getDependencies(child)) {
                if (dependency instanceof FloatingActionButton) {
                    ((FloatingActionButton) dependency).show(null);
                }
            }
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int axes, int type) {
        // 2 is the vertical scroll axis flag; a vertical-only scroll is always accepted so
        // onNestedScroll gets called, and other axes are left to the superclass.
        return axes == 2 || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type);
    }
}
