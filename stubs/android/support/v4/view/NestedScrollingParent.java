package android.support.v4.view;

/**
 * Stand-in for the old support library's NestedScrollingParent (served only by Google's Maven, not reachable
 * here), which SmartRefreshLayout (refresh-layout-kernel) uses: the AndroidX NestedScrollingParent under the old
 * name, the same mapping the AndroidX migration makes.
 */
public interface NestedScrollingParent extends androidx.core.view.NestedScrollingParent {
}
