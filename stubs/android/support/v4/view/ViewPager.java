package android.support.v4.view;

/**
 * Stand-in for the old support library's ViewPager (served only by Google's Maven, not reachable here), which
 * SmartRefreshLayout (refresh-layout-kernel) uses: the AndroidX ViewPager under the old name, the same mapping the
 * AndroidX migration makes.
 */
public class ViewPager extends androidx.viewpager.widget.ViewPager {
    public ViewPager(android.content.Context context) {
        super(context);
    }
}
