package android.support.v4.view;

/**
 * Stand-in for the old support library's NestedScrollingChildHelper (served only by Google's Maven, not reachable
 * here), which SmartRefreshLayout (refresh-layout-kernel) uses: the AndroidX NestedScrollingChildHelper under the old
 * name, the same mapping the AndroidX migration makes.
 */
public class NestedScrollingChildHelper extends androidx.core.view.NestedScrollingChildHelper {
    public NestedScrollingChildHelper(android.view.View view) {
        super(view);
    }
}
