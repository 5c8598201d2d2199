/*
 * Binds the activity_debug_tracker layout to typed fields: two buttons, two text inputs, a toolbar
 * and a title, all held under a FixLinearLayout root. Callers either inflate the layout through
 * one of the inflate methods or pass an already inflated root to bind. Both paths end in bind,
 * which checks each view in turn and constructs the binding only when every lookup succeeds.
 */
package com.rallavex.pawfit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rallavex.pawfit.R;
import com.rallavex.pawfit.mvp.ui.view.FixLinearLayout;
import com.rallavex.pawfit.mvp.ui.view.ToolbarCompat;

public final class ActivityDebugTrackerBinding implements ViewBinding {
  /**
   * The inflated root, exposed through getRoot rather than as a public field.
   */
  @NonNull
  private final FixLinearLayout rootView;

  @NonNull
  public final Button btnScan;

  @NonNull
  public final Button btnUnbind;

  @NonNull
  public final EditText etSessionId;

  @NonNull
  public final EditText etTrackerId;

  @NonNull
  public final ToolbarCompat tbTitle;

  @NonNull
  public final TextView tvTitle;

  private ActivityDebugTrackerBinding(@NonNull FixLinearLayout rootView, @NonNull Button btnScan,
      @NonNull Button btnUnbind, @NonNull EditText etSessionId, @NonNull EditText etTrackerId,
      @NonNull ToolbarCompat tbTitle, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnScan = btnScan;
    this.btnUnbind = btnUnbind;
    this.etSessionId = etSessionId;
    this.etTrackerId = etTrackerId;
    this.tbTitle = tbTitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FixLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDebugTrackerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDebugTrackerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_debug_tracker, parent, false);
    // The view is added by hand rather than through the inflater so that root stays the inflated
    // layout and not the parent; a null parent with attachToParent true throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDebugTrackerBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and stop at the first missing view, so only that one id is
    // reported even when several are absent.
    missingId: {
      id = R.id.btn_scan;
      Button btnScan = ViewBindings.findChildViewById(rootView, id);
      if (btnScan == null) {
        break missingId;
      }

      id = R.id.btn_unbind;
      Button btnUnbind = ViewBindings.findChildViewById(rootView, id);
      if (btnUnbind == null) {
        break missingId;
      }

      id = R.id.et_session_id;
      EditText etSessionId = ViewBindings.findChildViewById(rootView, id);
      if (etSessionId == null) {
        break missingId;
      }

      id = R.id.et_tracker_id;
      EditText etTrackerId = ViewBindings.findChildViewById(rootView, id);
      if (etTrackerId == null) {
        break missingId;
      }

      id = R.id.tb_title;
      ToolbarCompat tbTitle = ViewBindings.findChildViewById(rootView, id);
      if (tbTitle == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new ActivityDebugTrackerBinding((FixLinearLayout) rootView, btnScan, btnUnbind,
          etSessionId, etTrackerId, tbTitle, tvTitle);
    }
    // The resource name, in package:type/entry form, makes the failure message readable; it is
    // thrown as a NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
