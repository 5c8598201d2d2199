package android.support.v4.view;

/**
 * Stand-in for the old support library's ScrollingView (served only by Google's Maven, not reachable here),
 * which SmartRefreshLayout (refresh-layout-kernel) uses: the AndroidX ScrollingView under the old name, the same
 * mapping the AndroidX migration makes.
 */
public interface ScrollingView extends androidx.core.view.ScrollingView {
}
