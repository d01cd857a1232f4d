package com.seldarex.meme.ui.widget.xrecyclerview.progressindicator.indicator;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.List;

/**
 * Draws and animates an indicator on behalf of a target view.
 */
public abstract class BaseIndicatorController {

    /**
     * Null until setTarget, so getWidth and getHeight guard against it.
     */
    private View mTarget;

    public void setTarget(View target) {
        this.mTarget = target;
    }

    public View getTarget() {
        return mTarget;
    }

    /** Width of the target view, 0 when there is none. */
    public int getWidth() {
        // Also 0 before the target is laid out, so draw must cope with a zero size.
        return mTarget != null ? mTarget.getWidth() : 0;
    }

    /** Height of the target view, 0 when there is none. */
    public int getHeight() {
        return mTarget != null ? mTarget.getHeight() : 0;
    }

    public abstract void draw(Canvas canvas, Paint paint);

    /** Creates (and starts) the animators that drive the target. */
    public abstract List<Animator> createAnimation();
}
