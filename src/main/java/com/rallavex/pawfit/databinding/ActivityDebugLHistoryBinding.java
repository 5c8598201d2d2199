/*
 * Holds typed references to the views of the activity_debug_l_history layout. inflate builds the
 * layout and hands its root to bind, which looks up the list, toolbar and title views by id and
 * stores them in final fields. A lookup that finds nothing ends binding with an exception naming
 * the missing id, so an instance always holds all three views.
 */
package com.rallavex.pawfit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rallavex.pawfit.R;
import com.rallavex.pawfit.mvp.ui.view.FixConstraintLayout;
import com.rallavex.pawfit.mvp.ui.view.ToolbarCompat;

public final class ActivityDebugLHistoryBinding implements ViewBinding {
  @NonNull
  private final FixConstraintLayout rootView;

  @NonNull
  public final RecyclerView rvLocations;

  @NonNull
  public final ToolbarCompat tbTitle;

  @NonNull
  public final TextView tvTitle;

  private ActivityDebugLHistoryBinding(@NonNull FixConstraintLayout rootView,
      @NonNull RecyclerView rvLocations, @NonNull ToolbarCompat tbTitle,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.rvLocations = rvLocations;
    this.tbTitle = tbTitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FixConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDebugLHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDebugLHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so the call returns the layout root itself, which bind
    // needs, and adds it to the parent afterwards; parent must then be non-null.
    View root = inflater.inflate(R.layout.activity_debug_l_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDebugLHistoryBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id first, so a break out of this block leaves id on the first view
    // not found, and the code after the block reports it.
    missingId: {
      id = R.id.rv_locations;
      RecyclerView rvLocations = ViewBindings.findChildViewById(rootView, id);
      if (rvLocations == null) {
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

      // The root is cast to FixConstraintLayout, so any other root type throws ClassCastException.
      return new ActivityDebugLHistoryBinding((FixConstraintLayout) rootView, rvLocations,
          tbTitle, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
