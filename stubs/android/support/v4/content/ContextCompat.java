package android.support.v4.content;

/**
 * Stand-in for the old support library's ContextCompat (served only by Google's Maven, not reachable
 * here), which SmartRefreshLayout (refresh-layout-kernel) uses: the AndroidX ContextCompat under the old
 * name, the same mapping the AndroidX migration makes.
 */
public class ContextCompat extends androidx.core.content.ContextCompat {
}
