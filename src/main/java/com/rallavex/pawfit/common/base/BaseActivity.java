/*
 * Base for the app's activities. onCreate applies the locale through LangUtils before the
 * platform's own creation, caches the App, makes the status bar transparent with content drawn
 * behind it, installs the content view, lets the subclass set up its views, then records the
 * current dark-mode state. Later night-mode changes reach subclasses through refreshNightMode and
 * dispatchUpdate, which run onPreUpdate then onPostUpdate with init false. Two triggers exist: a
 * configuration change that the dark-mode helper reports as relevant, and onStart finding that the
 * mode differs from the recorded one.
 */
package com.rallavex.pawfit.common.base;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.rallavex.pawfit.App;
import com.rallavex.pawfit.common.util.LangUtils;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Static, so it is shared by every activity instance and holds the class name of whichever
     * activity ran onCreate most recently.
     */
    protected static String className;
    public App app;
    private boolean nightMode = false;

    /**
     * With init true it only records the mode; otherwise it refreshes only when the mode differs
     * from the recorded one, so repeated onStart calls without a change do nothing.
     */
    private void checkNightMode(boolean init) {
        boolean nightMode = app.getDarkUtils().isDark();
        if (init) {
            this.nightMode = nightMode;
        } else {
            if (this.nightMode != nightMode) {
                this.nightMode = nightMode;
                refreshNightMode();
            }
        }
    }

    protected void onPreUpdate(boolean init) {}

    /**
     * Hooks run in fixed order, onPreUpdate before onPostUpdate; both are empty here, so
     * subclasses override the phase they need.
     */
    protected void dispatchUpdate(boolean init) {
        onPreUpdate(init);
        onPostUpdate(init);
    }

    public App getApp() {
        return this.app;
    }

    public View createView() {
        return null;
    }

    protected void onInitViews(@Nullable Bundle savedInstanceState) {
    }

    protected boolean isCustomLayout() {
        return false;
    }

    protected void refreshNightMode() {
        // Re-reads the mode first so the next onStart check sees it as current and does not
        // refresh a second time.
        this.nightMode = this.app.getDarkUtils().isDark();
        this.dispatchUpdate(false);
    }

    protected void onPostUpdate(boolean init) {
    }

    @LayoutRes
    public abstract int getLayoutId();

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.app.getDarkUtils().updateOnConfigChanged(newConfig)) {
            this.refreshNightMode();
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        LangUtils.applyLocale(this);
        super.onCreate(savedInstanceState);
        this.app = (App) this.getApplication();
        className = this.getClass().getName();
        Window window = this.getWindow();
        // transparent status bar with the content laid out behind it
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(1280);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);

        // A subclass returning true from isCustomLayout sets its own content; otherwise a view
        // from createView wins, and getLayoutId is used only when createView returns null.
        if (!this.isCustomLayout()) {
            View createViewView = this.createView();
            if (createViewView != null) {
                this.setContentView(createViewView);
            } else {
                this.setContentView(this.getLayoutId());
            }
        }

        this.onInitViews(savedInstanceState);
        // Runs after the views exist so the first recorded mode matches them; no update is
        // dispatched at creation.
        this.checkNightMode(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Catches a mode switch that happened while the activity was stopped.
        this.checkNightMode(false);
    }
}
