/*
 * Forwards lifecycle events to a NoLiveData holder, calling its onDestroy only on ON_DESTROY.
 */
package com.rallavex.pawfit.mvp.ui.holder;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class NoLiveData_LifecycleAdapter implements GeneratedAdapter {
  final NoLiveData target;

  NoLiveData_LifecycleAdapter(NoLiveData target) {
    this.target = target;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_DESTROY) {
      // With no logger the call is made directly. A logger can refuse a call it has already
      // approved, which stops a second dispatch of the same event.
      if (!hasLogger || logger.approveCall("onDestroy", 1)) {
        target.onDestroy();
      }
    }
  }
}
