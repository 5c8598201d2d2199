package android.support.v4.app;

/**
 * Stand-in for the old support library's Fragment (served only by Google's Maven, not reachable
 * here), which the AMap 3D SDK's map fragments extend. It is the AndroidX Fragment under the old
 * name, the same mapping the AndroidX migration makes, so those fragments join AndroidX hosts.
 */
public class Fragment extends androidx.fragment.app.Fragment {
}
