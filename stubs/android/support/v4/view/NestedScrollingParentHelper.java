package android.support.v4.view;

/**
 * Stand-in for the old support library's NestedScrollingParentHelper (served only by Google's Maven, not reachable
 * here), which SmartRefreshLayout (refresh-layout-kernel) uses: the AndroidX NestedScrollingParentHelper under the old
 * name, the same mapping the AndroidX migration makes.
 */
public class NestedScrollingParentHelper extends androidx.core.view.NestedScrollingParentHelper {
    public NestedScrollingParentHelper(android.view.ViewGroup viewGroup) {
        super(viewGroup);
    }
}
