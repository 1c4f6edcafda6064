/*
 * Reads progress indicator styling from XML attributes and the theme into public fields that
 * subclasses use when they build their drawable in initDrawable. The constructor resolves
 * thickness and corner radius, the show and hide animation behaviors, then the indicator colors
 * and finally the track color, and then recycles the TypedArray.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

/** Abstract base class for progress indicators. */
public abstract class ProgressIndicatorBase {

  private static final int HIDE_ANIMATION_BEHAVIOR_DEFAULT = 0;

  public int showAnimationBehavior;
  public int hideAnimationBehavior;

  public ProgressIndicatorBase(
      Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

    int trackThicknessFallback =
        context.getResources().getDimensionPixelSize(DimenRes.mtrl_progress_track_thickness);

    TypedArray a =
        ThemeEnforcement.obtainStyledAttributes(
            context,
            attrs,
            styleable.BaseProgressIndicator,
            defStyleAttr,
            defStyleRes);
    trackThickness =
        AttributeUtils.getDimensionPixelSize(
            context, a, styleable.BaseProgressIndicator_trackThickness, trackThicknessFallback);
    // The radius is capped at half the thickness: a thickness of 4 px with a radius attribute of
    // 10 yields min(10, 2) = 2.
    trackCornerRadius =
        Math.min(
            AttributeUtils.getDimensionPixelSize(
                context, a, styleable.BaseProgressIndicator_trackCornerRadius, 0),
            trackThickness / 2);

    showAnimationBehavior =
        a.getInt(styleable.BaseProgressIndicator_showAnimationBehavior, 0);
    hideAnimationBehavior =
        a.getInt(styleable.BaseProgressIndicator_hideAnimationBehavior, 0);

    initIndicatorColors(context, a);
    // Must follow initIndicatorColors, because the default track color reads indicatorColors[0],
    // which would be out of bounds on the initial empty array.
    initTrackColor(context, a);

    a.recycle();
  }

  /**
   * Field initializers run before the constructor body even though they are declared below it, so
   * this empty array exists before initIndicatorColors replaces it.
   */
  public int[] indicatorColors = new int[0];

  public int trackColor;

  public int trackThickness;

  public int trackCornerRadius;

  public final void initIndicatorColors(Context context, TypedArray attrs) {
    if (!attrs.hasValue(styleable.BaseProgressIndicator_indicatorColor)) {
      indicatorColors = new int[] {ColorUtils.getThemeColor(context, AttrRes.colorPrimary, -1)};
      return;
    }

    // A direct color value gives a single color; a resource reference is loaded as an int array,
    // which must not be empty. Without the attribute, the theme's colorPrimary is used alone.
    if (attrs.peekValue(styleable.BaseProgressIndicator_indicatorColor).type
        != TypedValue.TYPE_REFERENCE) {
      indicatorColors =
          new int[] {attrs.getColor(styleable.BaseProgressIndicator_indicatorColor, -1)};
    } else {
      indicatorColors =
          context
              .getResources()
              .getIntArray(attrs.getResourceId(styleable.BaseProgressIndicator_indicatorColor, -1));

      if (indicatorColors.length == 0) {
        throw new IllegalArgumentException(
            "indicatorColors cannot be empty when indicatorColor is not used.");
      }
    }
  }

  public final void initTrackColor(Context context, TypedArray attrs) {
    if (attrs.hasValue(styleable.BaseProgressIndicator_trackColor)) {
      trackColor = attrs.getColor(styleable.BaseProgressIndicator_trackColor, -1);
    } else {
      // if no track color is specified, use the first indicator color with the theme's disabled alpha
      trackColor = indicatorColors[0];
      TypedArray defaultDisabledAlphaAttr =
          context.getTheme().obtainStyledAttributes(new int[] {android.R.attr.disabledAlpha});
      float defaultDisabledAlpha = defaultDisabledAlphaAttr.getFloat(0, 0.2f);
      defaultDisabledAlphaAttr.recycle();
      // The alpha is the theme's disabledAlpha scaled to 0 to 255, falling back to 0.2: 0.2 × 255
      // = 51 after truncation.
      trackColor = ColorUtils.compositeWithAlpha(trackColor, (int) (defaultDisabledAlpha * 255));
    }
  }

  public abstract void initDrawable();

  /** Returns {@code true} if the progress drawable has a show animation. */
  public boolean hasShowAnimation() {
    // Any behavior value other than 0 counts as having an animation, and hasHideAnimation applies
    // the same test to the hide value.
    return showAnimationBehavior != HIDE_ANIMATION_BEHAVIOR_DEFAULT;
  }

  /** Returns {@code true} if the progress drawable has a hide animation. */
  public boolean hasHideAnimation() {
    return hideAnimationBehavior != HIDE_ANIMATION_BEHAVIOR_DEFAULT;
  }
}
