package android.support.v7.app;

/**
 * Stand-in for the old support library's ActionBar (served only by Google's Maven, not reachable
 * here) as uCrop's crop screen uses it: the AndroidX ActionBar of its activity under the old name,
 * the same mapping the AndroidX migration makes, handing the called member on to it.
 */
public class ActionBar {
    private final androidx.appcompat.app.ActionBar actionBar;

    ActionBar(androidx.appcompat.app.ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void setDisplayShowTitleEnabled(boolean showTitle) {
        actionBar.setDisplayShowTitleEnabled(showTitle);
    }
}
