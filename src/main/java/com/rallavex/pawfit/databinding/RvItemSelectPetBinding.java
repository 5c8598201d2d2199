/*
 * Wraps one inflated row layout holding a pet header image and a pet name text, and gives typed
 * access to both. Callers use one of the two inflate methods, which both end in bind, or call bind
 * on a view they already have. bind looks up each child by ID and fails with a
 * NullPointerException naming the first one absent.
 */
package com.rallavex.pawfit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rallavex.pawfit.R;
import com.rallavex.pawfit.mvp.ui.view.FontFitTextView;
import com.rallavex.pawfit.mvp.ui.view.HeaderImageView;

public final class RvItemSelectPetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final HeaderImageView ivPetHeader;

  @NonNull
  public final FontFitTextView tvPetName;

  private RvItemSelectPetBinding(@NonNull LinearLayout rootView,
      @NonNull HeaderImageView ivPetHeader, @NonNull FontFitTextView tvPetName) {
    this.rootView = rootView;
    this.ivPetHeader = ivPetHeader;
    this.tvPetName = tvPetName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RvItemSelectPetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RvItemSelectPetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false still lets the parent supply layout parameters. The view
    // is added by hand afterwards, so a true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.rv_item_select_pet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RvItemSelectPetBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the ID last looked up, so after a break the message names the first missing
    // child. The header is checked before the name.
    missingId: {
      id = R.id.iv_pet_header;
      HeaderImageView ivPetHeader = ViewBindings.findChildViewById(rootView, id);
      if (ivPetHeader == null) {
        break missingId;
      }

      id = R.id.tv_pet_name;
      FontFitTextView tvPetName = ViewBindings.findChildViewById(rootView, id);
      if (tvPetName == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout.
      return new RvItemSelectPetBinding((LinearLayout) rootView, ivPetHeader, tvPetName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
