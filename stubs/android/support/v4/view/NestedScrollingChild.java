package android.support.v4.view;

/**
 * Stand-in for the old support library's NestedScrollingChild (served only by Google's Maven, not reachable
 * here), which SmartRefreshLayout (refresh-layout-kernel) uses: the AndroidX NestedScrollingChild under the old
 * name, the same mapping the AndroidX migration makes.
 */
public interface NestedScrollingChild extends androidx.core.view.NestedScrollingChild {
}
