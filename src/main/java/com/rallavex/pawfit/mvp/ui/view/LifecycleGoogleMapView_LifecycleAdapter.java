/*
 * Maps each of the six lifecycle events, from ON_CREATE to ON_DESTROY, onto the matching
 * onActivity method of a LifecycleGoogleMapView. The map view thus follows its owner through
 * create, start, resume, pause, stop and destroy.
 */
package com.rallavex.pawfit.mvp.ui.view;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class LifecycleGoogleMapView_LifecycleAdapter implements GeneratedAdapter {
  final LifecycleGoogleMapView target;

  LifecycleGoogleMapView_LifecycleAdapter(LifecycleGoogleMapView target) {
    this.target = target;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    // onAny dispatches are dropped; only the specific per-event call reaches the view.
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_CREATE) {
      // Each branch returns after handling its event, because an event matches at most one branch.
      // An approveCall refusal skips only that one method.
      if (!hasLogger || logger.approveCall("onActivityCreate", 1)) {
        target.onActivityCreate();
      }
      return;
    }
    if (event == Lifecycle.Event.ON_START) {
      if (!hasLogger || logger.approveCall("onActivityStart", 1)) {
        target.onActivityStart();
      }
      return;
    }
    if (event == Lifecycle.Event.ON_RESUME) {
      if (!hasLogger || logger.approveCall("onActivityResume", 1)) {
        target.onActivityResume();
      }
      return;
    }
    if (event == Lifecycle.Event.ON_PAUSE) {
      if (!hasLogger || logger.approveCall("onActivityPause", 1)) {
        target.onActivityPause();
      }
      return;
    }
    if (event == Lifecycle.Event.ON_STOP) {
      if (!hasLogger || logger.approveCall("onActivityStop", 1)) {
        target.onActivityStop();
      }
      return;
    }
    // ON_ANY is never matched here, so an event outside the six listed ones calls nothing.
    if (event == Lifecycle.Event.ON_DESTROY) {
      if (!hasLogger || logger.approveCall("onActivityDestroy", 1)) {
        target.onActivityDestroy();
      }
    }
  }
}
