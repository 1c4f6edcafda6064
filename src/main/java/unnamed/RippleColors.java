/*
 * Builds ripple ColorStateLists from a tint ColorStateList and checks an existing ripple list
 * against one API-range rule. createRippleColorStateList gets the tint for each pressed, focused,
 * hovered and selected combination through getRippleColor, which on Lollipop and later also
 * doubles the alpha through boostAlpha. validateRippleColor maps null to transparent, and on API
 * 22 to 27 it warns when the default colour is transparent but the enabled-pressed colour is not.
 * isEnabledAndInteractive tests a state set on its own.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.util.StateSet;

/**
 * Helper class for creating ripple colour state lists from non-ripple colour state lists.
 */
public class RippleColors {

    /**
     * Computed once when the class loads; both the list layout and the alpha boost branch on it.
     */
    public static final boolean isLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    /**
     * Each array is a state spec. ColorStateList checks specs in order and takes the first one
     * whose states are all present, so a spec with more states has to come before the specs that
     * are its subsets.
     */
    public static final int[] statePressed = new int[]{android.R.attr.state_pressed};
    public static final int[] stateHoveredFocused = new int[]{android.R.attr.state_hovered, android.R.attr.state_focused};
    public static final int[] stateFocused = new int[]{android.R.attr.state_focused};
    public static final int[] stateHovered = new int[]{android.R.attr.state_hovered};
    public static final int[] stateSelectedPressed = new int[]{android.R.attr.state_selected, android.R.attr.state_pressed};
    public static final int[] stateSelectedHoveredFocused = new int[]{android.R.attr.state_selected, android.R.attr.state_hovered, android.R.attr.state_focused};
    public static final int[] stateSelectedFocused = new int[]{android.R.attr.state_selected, android.R.attr.state_focused};
    public static final int[] stateSelectedHovered = new int[]{android.R.attr.state_selected, android.R.attr.state_hovered};
    public static final int[] stateSelected = new int[]{android.R.attr.state_selected};
    public static final int[] stateEnabledPressed = new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed};

    public static final String logTag = RippleColors.class.getSimpleName();

    /**
     * Build a ColorStateList to be used in ripples.
     */
    public static ColorStateList createRippleColorStateList(ColorStateList tintColorStateList) {
        if (isLollipop) {
            // Lollipop and later get two entries: selected, and all other states. They take the
            // tint's selected-pressed and pressed colours. StateSet.NOTHING is an empty spec that
            // matches any state, so it must stay last.
            return new ColorStateList(
                    new int[][]{stateSelected, StateSet.NOTHING},
                    new int[]{
                            getRippleColor(tintColorStateList, stateSelectedPressed),
                            getRippleColor(tintColorStateList, statePressed),
                    });
        } else {
            // Before Lollipop every interactive state combination gets its own colour;
            // the plain selected state and the default state stay transparent.
            return new ColorStateList(
                    new int[][]{
                            stateSelectedPressed,
                            stateSelectedHoveredFocused,
                            stateSelectedFocused,
                            stateSelectedHovered,
                            stateSelected,
                            statePressed,
                            stateHoveredFocused,
                            stateFocused,
                            stateHovered,
                            StateSet.NOTHING,
                    },
                    new int[]{
                            getRippleColor(tintColorStateList, stateSelectedPressed),
                            getRippleColor(tintColorStateList, stateSelectedHoveredFocused),
                            getRippleColor(tintColorStateList, stateSelectedFocused),
                            getRippleColor(tintColorStateList, stateSelectedHovered),
                            Color.TRANSPARENT,
                            getRippleColor(tintColorStateList, statePressed),
                            getRippleColor(tintColorStateList, stateHoveredFocused),
                            getRippleColor(tintColorStateList, stateFocused),
                            getRippleColor(tintColorStateList, stateHovered),
                            Color.TRANSPARENT,
                    });
        }
    }

    @TargetApi(21)
    public static int boostAlpha(int color) {
        // Doubles the alpha channel, capped at 255, and keeps the RGB bits. Example: alpha 64
        // becomes 128, and alpha 200 becomes 255.
        return androidx.core.graphics.ColorUtils.setAlphaComponent(color, Math.min(Color.alpha(color) * 2, 255));
    }

    /**
     * The tint's default colour is used when no spec matches state, and transparent is used when
     * there is no tint list. Transparent stays transparent after boosting because an alpha of 0
     * doubled is still 0.
     */
    public static int getRippleColor(ColorStateList tintColorStateList, int[] state) {
        int rippleColor = tintColorStateList != null
                ? tintColorStateList.getColorForState(state, tintColorStateList.getDefaultColor())
                : Color.TRANSPARENT;

        if (isLollipop) {
            return boostAlpha(rippleColor);
        } else {
            return rippleColor;
        }
    }

    public static ColorStateList validateRippleColor(ColorStateList rippleColor) {
        if (rippleColor == null) {
            return ColorStateList.valueOf(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            // The warning fires only when the default colour has zero alpha while the
            // enabled-pressed colour has some. The list is returned unchanged either way.
            if (Color.alpha(rippleColor.getDefaultColor()) == 0
                    && Color.alpha(rippleColor.getColorForState(stateEnabledPressed, 0)) != 0) {
                Log.w(logTag, "Use a non-transparent color for the default color as it will be used to finish ripple animations.");
            }
            return rippleColor;
        } else {
            return rippleColor;
        }
    }

    /**
     * Returns true only when the set contains state_enabled and at least one of focused, pressed
     * or hovered, in any order. Example: {enabled, pressed} gives true, and {pressed} alone gives
     * false. Despite its name, isEnabledAndInteractive records only state_enabled.
     */
    public static boolean isEnabledAndInteractive(int[] stateSet) {
        boolean isEnabledAndInteractive = false;
        boolean isInteractive = false;
        for (int state : stateSet) {
            if (state == android.R.attr.state_enabled) {
                isEnabledAndInteractive = true;
            } else if (state == android.R.attr.state_focused
                    || state == android.R.attr.state_pressed
                    || state == android.R.attr.state_hovered) {
                isInteractive = true;
            }
        }
        return isEnabledAndInteractive && isInteractive;
    }
}
