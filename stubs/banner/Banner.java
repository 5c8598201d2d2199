// Stand-in for the banner view of the profile header (its library is not served by Maven Central):
// a ViewPager2 that pages the adapter it is given and, with auto play on, turns to the next page
// every turning time, back to the first after the last, while it is attached.
package banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

public class Banner extends FrameLayout {

    private final ViewPager2 pager;
    private boolean autoPlay;
    private long autoTurningTime = 3000;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            RecyclerView.Adapter<?> adapter = pager.getAdapter();
            int count = adapter == null ? 0 : adapter.getItemCount();
            if (count > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % count);
            }
            schedule();
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager2(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        pager.setAdapter(adapter);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        schedule();
    }

    public void setAutoTurningTime(long autoTurningTime) {
        this.autoTurningTime = autoTurningTime;
        schedule();
    }

    private void schedule() {
        removeCallbacks(turn);
        if (autoPlay && isAttachedToWindow()) {
            postDelayed(turn, autoTurningTime);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }
}
