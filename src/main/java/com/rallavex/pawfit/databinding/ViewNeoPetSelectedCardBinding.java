/*
 * Binds a map overlay card whose layout is merged straight into a container the caller supplies,
 * exposing its eleven child views as typed fields. There is no stand-alone inflate: inflate adds
 * the layout's children to the parent and then binds the parent itself, which becomes the root
 * returned by getRoot. bind resolves every child by ID in a fixed order and throws a
 * NullPointerException naming the first one absent.
 */
package com.rallavex.pawfit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.pengrad.mapscaleview.MapScaleView;
import com.rallavex.pawfit.R;
import com.rallavex.pawfit.mvp.mixmap.MixMapLogoView;
import com.rallavex.pawfit.mvp.ui.view.CircleFunctionView;
import com.rallavex.pawfit.mvp.ui.view.CompressView;
import com.rallavex.pawfit.mvp.ui.view.DispatchTouchEventRecyclerView;
import com.rallavex.pawfit.mvp.ui.view.PetLocationLayoutView;
import com.rallavex.pawfit.mvp.ui.view.functionbutton.NeoExtensionFloatActionButton;

public final class ViewNeoPetSelectedCardBinding implements ViewBinding {
  /**
   * Held as a plain View because the root is whatever container the card was merged into, not a
   * type fixed by the layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final CompressView compressview;

  @NonNull
  public final FrameLayout flCursor;

  @NonNull
  public final CircleFunctionView ivIconPosition;

  @NonNull
  public final NeoExtensionFloatActionButton llButton;

  @NonNull
  public final MixMapLogoView mapLogo;

  @NonNull
  public final DispatchTouchEventRecyclerView rvPetInfoCard;

  @NonNull
  public final MapScaleView scaleView;

  /**
   * vCursor, vShadow and vShadowBottom are bound as plain View, so subtype methods need a cast.
   */
  @NonNull
  public final View vCursor;

  @NonNull
  public final PetLocationLayoutView vPetLocation;

  @NonNull
  public final View vShadow;

  @NonNull
  public final View vShadowBottom;

  private ViewNeoPetSelectedCardBinding(@NonNull View rootView,
      @NonNull CompressView compressview, @NonNull FrameLayout flCursor,
      @NonNull CircleFunctionView ivIconPosition,
      @NonNull NeoExtensionFloatActionButton llButton, @NonNull MixMapLogoView mapLogo,
      @NonNull DispatchTouchEventRecyclerView rvPetInfoCard, @NonNull MapScaleView scaleView,
      @NonNull View vCursor, @NonNull PetLocationLayoutView vPetLocation, @NonNull View vShadow,
      @NonNull View vShadowBottom) {
    this.rootView = rootView;
    this.compressview = compressview;
    this.flCursor = flCursor;
    this.ivIconPosition = ivIconPosition;
    this.llButton = llButton;
    this.mapLogo = mapLogo;
    this.rvPetInfoCard = rvPetInfoCard;
    this.scaleView = scaleView;
    this.vCursor = vCursor;
    this.vPetLocation = vPetLocation;
    this.vShadow = vShadow;
    this.vShadowBottom = vShadowBottom;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewNeoPetSelectedCardBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The explicit check makes a null parent fail at once, with the message parent, before
    // anything is inflated.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // This two-argument inflate attaches to parent, so the children land directly inside it and no
    // separate root view is needed.
    inflater.inflate(R.layout.view_neo_pet_selected_card, parent);
    // Binding parent rather than an inflated view makes the container the root. Children it
    // already had stay in place beside the card's views.
    return bind(parent);
  }

  @NonNull
  public static ViewNeoPetSelectedCardBinding bind(@NonNull View rootView) {
    int id;
    // Lookups go through the children in declaration order. Because id is updated before each
    // lookup, a break leaves it on the ID that was not found, which the code after the block turns
    // into a resource name.
    missingId: {
      id = R.id.compressview;
      CompressView compressview = ViewBindings.findChildViewById(rootView, id);
      if (compressview == null) {
        break missingId;
      }

      id = R.id.fl_cursor;
      FrameLayout flCursor = ViewBindings.findChildViewById(rootView, id);
      if (flCursor == null) {
        break missingId;
      }

      id = R.id.iv_icon_position;
      CircleFunctionView ivIconPosition = ViewBindings.findChildViewById(rootView, id);
      if (ivIconPosition == null) {
        break missingId;
      }

      id = R.id.ll_button;
      NeoExtensionFloatActionButton llButton = ViewBindings.findChildViewById(rootView, id);
      if (llButton == null) {
        break missingId;
      }

      id = R.id.map_logo;
      MixMapLogoView mapLogo = ViewBindings.findChildViewById(rootView, id);
      if (mapLogo == null) {
        break missingId;
      }

      id = R.id.rv_pet_info_card;
      DispatchTouchEventRecyclerView rvPetInfoCard = ViewBindings.findChildViewById(rootView, id);
      if (rvPetInfoCard == null) {
        break missingId;
      }

      id = R.id.scaleView;
      MapScaleView scaleView = ViewBindings.findChildViewById(rootView, id);
      if (scaleView == null) {
        break missingId;
      }

      id = R.id.v_cursor;
      View vCursor = ViewBindings.findChildViewById(rootView, id);
      if (vCursor == null) {
        break missingId;
      }

      id = R.id.v_pet_location;
      PetLocationLayoutView vPetLocation = ViewBindings.findChildViewById(rootView, id);
      if (vPetLocation == null) {
        break missingId;
      }

      id = R.id.v_shadow;
      View vShadow = ViewBindings.findChildViewById(rootView, id);
      if (vShadow == null) {
        break missingId;
      }

      id = R.id.v_shadow_bottom;
      View vShadowBottom = ViewBindings.findChildViewById(rootView, id);
      if (vShadowBottom == null) {
        break missingId;
      }

      // No cast is applied here: the root is passed through as the View it was given.
      return new ViewNeoPetSelectedCardBinding(rootView, compressview, flCursor, ivIconPosition,
          llButton, mapLogo, rvPetInfoCard, scaleView, vCursor, vPetLocation, vShadow,
          vShadowBottom);
    }
    // getResourceName turns the numeric ID into its package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
