/*
 * Plays a looping pulse on three dot views and keeps it in one static AnimatorSet, so stop can
 * cancel it from anywhere.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The "calling..." dots: each of the three fades in and out in turn until stop.
 */
public class DotAnimator {
    public static AnimatorSet animatorSet;

    public static void start(View dot1, View dot2, View dot3) {
        // Cancels a running set first, so calling start again never leaves two animations driving
        // the dots.
        stop();
        View[] dots = {dot1, dot2, dot3};
        List<Animator> animators = new ArrayList<>();
        for (int i = 0; i < dots.length; i++) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(dots[i], View.ALPHA, 0.2f, 1f, 0.2f);
            animator.setDuration(900);
            // Start delays of 0, 300 and 600 ms apply only before the first cycle, so the dots
            // stay a third of a 900 ms cycle apart while repeating.
            animator.setStartDelay(i * 300L);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animators.add(animator);
        }
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.start();
    }

    public static void stop() {
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
    }
}
