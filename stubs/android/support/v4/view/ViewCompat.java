package android.support.v4.view;

/**
 * Stand-in for the old support library's ViewCompat (served only by Google's Maven, not reachable
 * here), which SmartRefreshLayout (refresh-layout-kernel) uses: the AndroidX ViewCompat under the old
 * name, the same mapping the AndroidX migration makes.
 */
public class ViewCompat extends androidx.core.view.ViewCompat {
}
