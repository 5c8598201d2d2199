/*
 * Binds a row layout that shows a pet header image, a remove icon and a pet name, exposing the
 * three as typed fields on a ConstraintLayout root. Both inflate methods route into bind. bind
 * resolves each child by ID in a fixed order and throws a NullPointerException carrying the
 * resource name of the first one not found.
 */
package com.rallavex.pawfit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rallavex.pawfit.R;
import com.rallavex.pawfit.mvp.ui.view.FontFitTextView;
import com.rallavex.pawfit.mvp.ui.view.WalkPetImageView;

public final class RvWalkPetsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final WalkPetImageView ivPetHeader;

  @NonNull
  public final ImageView ivRemovePet;

  @NonNull
  public final FontFitTextView tvPetName;

  private RvWalkPetsBinding(@NonNull ConstraintLayout rootView,
      @NonNull WalkPetImageView ivPetHeader, @NonNull ImageView ivRemovePet,
      @NonNull FontFitTextView tvPetName) {
    this.rootView = rootView;
    this.ivPetHeader = ivPetHeader;
    this.ivRemovePet = ivRemovePet;
    this.tvPetName = tvPetName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RvWalkPetsBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form inflates without a parent and never attaches.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RvWalkPetsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the parent shape layout parameters without attaching. The
    // addView below does the attaching, and it fails if attachToParent is true while parent is
    // null.
    View root = inflater.inflate(R.layout.rv_walk_pets, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RvWalkPetsBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run header, then remove icon, then name. Each sets id first, so the code after the
    // block reports the one that failed.
    missingId: {
      id = R.id.iv_pet_header;
      WalkPetImageView ivPetHeader = ViewBindings.findChildViewById(rootView, id);
      if (ivPetHeader == null) {
        break missingId;
      }

      id = R.id.iv_remove_pet;
      ImageView ivRemovePet = ViewBindings.findChildViewById(rootView, id);
      if (ivRemovePet == null) {
        break missingId;
      }

      id = R.id.tv_pet_name;
      FontFitTextView tvPetName = ViewBindings.findChildViewById(rootView, id);
      if (tvPetName == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout.
      return new RvWalkPetsBinding((ConstraintLayout) rootView, ivPetHeader, ivRemovePet,
          tvPetName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
