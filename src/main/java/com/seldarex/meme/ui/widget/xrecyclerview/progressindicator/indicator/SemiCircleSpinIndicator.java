/*
 * Draws a 120-degree arc on its bounds and spins its target view endlessly, one full turn every
 * 600 ms.
 */
package com.seldarex.meme.ui.widget.xrecyclerview.progressindicator.indicator;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class SemiCircleSpinIndicator extends BaseIndicatorController {

    @Override
    public void draw(Canvas canvas, Paint paint) {
        RectF rectF = new RectF(0f, 0f, getWidth(), getHeight());
        // Sweeps from -60 to +60 degrees, centred on the right-hand (0-degree) side of the oval,
        // without lines to the centre.
        canvas.drawArc(rectF, -60f, 120f, false, paint);
    }

    @Override
    public List<Animator> createAnimation() {
        List<Animator> animators = new ArrayList<>();
        ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(getTarget(), "rotation", 0f, 180f, 360f);
        rotationAnim.setDuration(600);
        // -1 is ValueAnimator.INFINITE, so the rotation loops until cancelled; the animator is
        // started before being returned.
        rotationAnim.setRepeatCount(-1);
        rotationAnim.start();
        animators.add(rotationAnim);
        return animators;
    }
}
