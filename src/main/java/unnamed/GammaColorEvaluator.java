/*
 * Blends two ARGB colors for an animator. Each RGB channel is decoded to linear light with a 2.2
 * power, mixed linearly by fraction, then re-encoded with the inverse power. Alpha is mixed
 * directly without the power curve. The evaluator keeps no state, so the single shared instance
 * can serve every animation.
 */
package unnamed;

import android.animation.TypeEvaluator;

public class GammaColorEvaluator implements TypeEvaluator<Integer> {
    public static final GammaColorEvaluator INSTANCE = new GammaColorEvaluator();

    public static GammaColorEvaluator getInstance() {
        return INSTANCE;
    }

    @Override
    public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
        int startInt = startValue;
        float startA = ((startInt >> 24) & 0xff) / 255.0F;
        int endInt = endValue;

        // convert to linear space (gamma 2.2)
        float startR = (float) Math.pow(((startInt >> 16) & 0xff) / 255.0F, 2.2);
        float startG = (float) Math.pow(((startInt >> 8) & 0xff) / 255.0F, 2.2);
        float startB = (float) Math.pow((startInt & 0xff) / 255.0F, 2.2);

        float endR = (float) Math.pow(((endInt >> 16) & 0xff) / 255.0F, 2.2);
        float endG = (float) Math.pow(((endInt >> 8) & 0xff) / 255.0F, 2.2);
        float endB = (float) Math.pow((endInt & 0xff) / 255.0F, 2.2);

        // interpolate and convert back to sRGB
        float mixedR = (float) Math.pow(startR + (endR - startR) * fraction, 0.45454545454545453) * 255.0F;
        float mixedG = (float) Math.pow(startG + (endG - startG) * fraction, 0.45454545454545453) * 255.0F;
        float mixedB = (float) Math.pow(startB + fraction * (endB - startB), 0.45454545454545453) * 255.0F;

        // For fraction in 0..1 each mixed channel stays within 0..255 after rounding, so shifting
        // alpha by 24 fills exactly the top byte. An alpha of 255 makes the int negative, which is
        // the normal ARGB form.
        int mixedA = Math.round((startA + (((endInt >> 24) & 0xff) / 255.0F - startA) * fraction) * 255.0F) << 24;

        // Each channel sits in its own byte after shifting, so ORing them builds the packed color
        // in any order.
        return Math.round(mixedR) << 16 | mixedA | Math.round(mixedG) << 8 | Math.round(mixedB);
    }
}
