package app.widget.animation.scale;

import android.view.View;

import app.ui.item.BaseAnimator;
import b.e.a.i;

public class ZoomOutAnimator extends BaseAnimator {


    @Override
    public void prepare(View target) {

        // Alpha and both scale axes each get three values, all ending at 0.
        animator.q(i.J(target, "alpha", 1.0F, 0.0F, 0.0F),
                i.J(target, "scaleX", 1.0F, 0.3F, 0.0F),
                i.J(target, "scaleY", 1.0F, 0.3F, 0.0F));
    }
}
