// Stand-in for gudong's LoadingView (not served by Maven Central): an image that spins its loading
// drawable, one turn per duration, while it is shown.
package name.gudong.loading;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageView;

public class LoadingView extends AppCompatImageView {

    private long duration = 1000;
    private ObjectAnimator animator;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDuration(long duration) {
        this.duration = duration;
        if (animator != null) {
            animator.setDuration(duration);
        }
    }

    public void setLoadingDrawable(@DrawableRes int drawableId) {
        setImageResource(drawableId);
        updateAnimation();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        updateAnimation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    private void updateAnimation() {
        if (getVisibility() == View.VISIBLE && getDrawable() != null && isAttachedToWindow()) {
            if (animator == null) {
                animator = ObjectAnimator.ofFloat(this, View.ROTATION, 0f, 360f);
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.setInterpolator(new LinearInterpolator());
            }
            animator.setDuration(duration);
            if (!animator.isStarted()) {
                animator.start();
            }
        } else {
            stop();
        }
    }

    public void start() {
        setVisibility(View.VISIBLE);
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            setRotation(0f);
        }
    }
}
