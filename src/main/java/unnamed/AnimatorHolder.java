/*
 * Keeps at most one Animator; setAnimator cancels the current one before replacing it, while
 * clearAnimator drops the reference without cancelling it.
 */
package unnamed;

import android.animation.Animator;

public class AnimatorHolder {
    public Animator animator;

    public void cancelAnimator() {
        if (animator != null) {
            animator.cancel();
        }
    }

    public void clearAnimator() {
        animator = null;
    }

    public void setAnimator(Animator newAnimator) {
        cancelAnimator();
        animator = newAnimator;
    }

}
