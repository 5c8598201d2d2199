package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the old support library's ViewPager (served only by Google's Maven, not reachable
 * here), which SmartRefreshLayout (refresh-layout-kernel) uses: the AndroidX ViewPager under the old
 * name, the same mapping the AndroidX migration makes.
 */
public class ViewPager extends androidx.viewpager.widget.ViewPager {
    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
