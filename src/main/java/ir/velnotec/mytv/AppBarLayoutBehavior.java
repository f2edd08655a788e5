/*
 * An app bar behavior that ends non-touch nested scrolling once the app bar cannot move further in
 * the direction of the scroll. Both scroll callbacks run the default handling first and then check
 * the offset the bar has reached.
 */
package ir.velnotec.mytv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

public class AppBarLayoutBehavior extends AppBarLayout.Behavior {
    public AppBarLayoutBehavior() {
        super();
    }

    public AppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull AppBarLayout appBarLayout, @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, appBarLayout, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        stopNestedScrollIfNeeded(dyUnconsumed, appBarLayout, target, type);
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull AppBarLayout appBarLayout, @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, appBarLayout, target, dx, dy, consumed, type);
        stopNestedScrollIfNeeded(dy, appBarLayout, target, type);
    }

    private void stopNestedScrollIfNeeded(int dy, AppBarLayout appBarLayout, View target, int type) {
        if (type == ViewCompat.TYPE_NON_TOUCH) {
            final int curOffset = getTopAndBottomOffset();
            // Offset 0 means fully expanded and -totalScrollRange means fully collapsed. With a
            // range of 200, an offset of -200 and a dy of 30, the non-touch scroll is stopped; a
            // negative dy at offset 0 stops it the same way.
            if ((dy < 0 && curOffset == 0) || (dy > 0 && curOffset == -appBarLayout.getTotalScrollRange())) {
                ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH);
            }
        }
    }
}
