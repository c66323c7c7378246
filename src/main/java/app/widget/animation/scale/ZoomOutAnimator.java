/*
 * Fades and shrinks the target together: at the halfway point alpha reaches 0 and scale reaches
 * 0.3, then scale continues down to 0.
 */
package app.widget.animation.scale;

import android.view.View;

import app.ui.item.BaseAnimator;
import com.nineoldandroids.animation.ObjectAnimator;

public class ZoomOutAnimator extends BaseAnimator {


    @Override
    public void prepare(View target) {

        animator.playTogether(ObjectAnimator.ofFloat(target, "alpha", 1.0F, 0.0F, 0.0F),
                ObjectAnimator.ofFloat(target, "scaleX", 1.0F, 0.3F, 0.0F),
                ObjectAnimator.ofFloat(target, "scaleY", 1.0F, 0.3F, 0.0F));
    }
}
