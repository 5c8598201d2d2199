/*
 * Binds a small info window layout with a FrameLayout root holding two icon and text pairs, one
 * for locate status and one for wait time. Callers inflate it through either inflate method or
 * bind an existing view. Both paths meet in bind, which looks up the four children by ID and
 * throws a NullPointerException naming the first one missing.
 */
package com.rallavex.pawfit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rallavex.pawfit.R;
import com.rallavex.pawfit.mvp.ui.view.FontFitTextView;

public final class ViewTripInfoWindowBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivLocateStatus;

  @NonNull
  public final ImageView ivWaitTime;

  @NonNull
  public final FontFitTextView tvLocateStatus;

  @NonNull
  public final FontFitTextView tvWaitTime;

  private ViewTripInfoWindowBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView ivLocateStatus, @NonNull ImageView ivWaitTime,
      @NonNull FontFitTextView tvLocateStatus, @NonNull FontFitTextView tvWaitTime) {
    this.rootView = rootView;
    this.ivLocateStatus = ivLocateStatus;
    this.ivWaitTime = ivWaitTime;
    this.tvLocateStatus = tvLocateStatus;
    this.tvWaitTime = tvWaitTime;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTripInfoWindowBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes are not turned into layout parameters, and the
    // view is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTripInfoWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only for layout parameters; attaching is done by addView so bind always
    // receives the inflated root. A true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.view_trip_info_window, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewTripInfoWindowBinding bind(@NonNull View rootView) {
    int id;
    // The order is locate status icon, wait time icon, locate status text, then wait time text.
    // The first null breaks out with id still set to its ID.
    missingId: {
      id = R.id.iv_locate_status;
      ImageView ivLocateStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivLocateStatus == null) {
        break missingId;
      }

      id = R.id.iv_wait_time;
      ImageView ivWaitTime = ViewBindings.findChildViewById(rootView, id);
      if (ivWaitTime == null) {
        break missingId;
      }

      id = R.id.tv_locate_status;
      FontFitTextView tvLocateStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvLocateStatus == null) {
        break missingId;
      }

      id = R.id.tv_wait_time;
      FontFitTextView tvWaitTime = ViewBindings.findChildViewById(rootView, id);
      if (tvWaitTime == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a FrameLayout.
      return new ViewTripInfoWindowBinding((FrameLayout) rootView, ivLocateStatus, ivWaitTime,
          tvLocateStatus, tvWaitTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
