/*
 * Moves a TabLayout indicator between two tabs so that the edge on the side of travel leads. The
 * leading edge follows easeOut, which starts fast, and the trailing edge follows easeIn, which
 * starts slow. Both curves run from 0 to 1; at offset 0.5 easeIn is about 0.29 and easeOut about
 * 0.71, so the indicator is stretched midway.
 */
package unnamed;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

public class SineTabIndicatorInterpolator extends TabIndicatorInterpolator {

    public static float easeIn(float t) {
        return (float) (1 - Math.cos((t * Math.PI) / 2));
    }

    public static float easeOut(float t) {
        return (float) Math.sin((t * Math.PI) / 2);
    }

    @Override
    public void updateIndicatorForOffset(
            TabLayout tabLayout,
            View startTitle,
            View endTitle,
            float offset,
            Drawable tabIndicator) {
        RectF startRect = calculateIndicatorWidthForTab(tabLayout, startTitle);
        RectF endRect = calculateIndicatorWidthForTab(tabLayout, endTitle);

        final boolean isMovingRight = startRect.left < endRect.left;

        float startT = isMovingRight ? easeIn(offset) : easeOut(offset);
        float endT = isMovingRight ? easeOut(offset) : easeIn(offset);

        // Only the left and right bounds move; top and bottom are kept from the current bounds.
        tabIndicator.setBounds(
                ValueInterpolation.interpolate((int) startRect.left, (int) endRect.left, startT),
                tabIndicator.getBounds().top,
                ValueInterpolation.interpolate((int) startRect.right, (int) endRect.right, endT),
                tabIndicator.getBounds().bottom);
    }
}
