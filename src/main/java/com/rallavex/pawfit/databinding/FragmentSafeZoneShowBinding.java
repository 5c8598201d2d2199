/*
 * Binds the views of the fragment_safe_zone_show layout to typed, final fields so callers can
 * reach them without repeated lookups. The static inflate methods build the view tree from the
 * layout, optionally add it to a parent, and pass the root to bind. bind looks up eight required
 * child views in a fixed order. Only when all eight are found does it hand them, with the root, to
 * the private constructor. If any id is absent, no object is built and a NullPointerException
 * names the missing resource.
 */
package com.rallavex.pawfit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.pengrad.mapscaleview.MapScaleView;
import com.rallavex.imap.mockmap.MockMapView;
import com.rallavex.pawfit.R;
import com.rallavex.pawfit.mvp.ui.view.CircleFunctionView;
import com.rallavex.pawfit.mvp.ui.view.CompressView;
import com.rallavex.pawfit.mvp.ui.view.MapZoomView;

/**
 * Only bind creates instances, so every public field of an existing object holds a view found
 * under the root and never changes afterwards.
 */
public final class FragmentSafeZoneShowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CompressView compressview;

  @NonNull
  public final FrameLayout fragmentGoogleMap;

  @NonNull
  public final CircleFunctionView ivIconMap;

  @NonNull
  public final CircleFunctionView ivIconPosition;

  @NonNull
  public final MockMapView mapCover;

  @NonNull
  public final MapScaleView scaleView;

  @NonNull
  public final MapZoomView vMapZoom;

  @NonNull
  public final View viewTouch;

  /**
   * Private so that the null checks in bind cannot be bypassed.
   */
  private FragmentSafeZoneShowBinding(@NonNull ConstraintLayout rootView,
      @NonNull CompressView compressview, @NonNull FrameLayout fragmentGoogleMap,
      @NonNull CircleFunctionView ivIconMap, @NonNull CircleFunctionView ivIconPosition,
      @NonNull MockMapView mapCover, @NonNull MapScaleView scaleView,
      @NonNull MapZoomView vMapZoom, @NonNull View viewTouch) {
    this.rootView = rootView;
    this.compressview = compressview;
    this.fragmentGoogleMap = fragmentGoogleMap;
    this.ivIconMap = ivIconMap;
    this.ivIconPosition = ivIconPosition;
    this.mapCover = mapCover;
    this.scaleView = scaleView;
    this.vMapZoom = vMapZoom;
    this.viewTouch = viewTouch;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSafeZoneShowBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to derive layout parameters from, so the
    // root's layout attributes are not applied until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSafeZoneShowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the view joins parent only through the addView below; if
    // attachToParent is true while parent is null, that addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_safe_zone_show, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSafeZoneShowBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // For example, if compressview and fragment_google_map are found but iv_icon_map is not, the
      // block exits with id equal to R.id.iv_icon_map, and the five later views are never
      // searched.
      id = R.id.compressview;
      CompressView compressview = ViewBindings.findChildViewById(rootView, id);
      if (compressview == null) {
        break missingId;
      }

      id = R.id.fragment_google_map;
      FrameLayout fragmentGoogleMap = ViewBindings.findChildViewById(rootView, id);
      if (fragmentGoogleMap == null) {
        break missingId;
      }

      id = R.id.iv_icon_map;
      CircleFunctionView ivIconMap = ViewBindings.findChildViewById(rootView, id);
      if (ivIconMap == null) {
        break missingId;
      }

      id = R.id.iv_icon_position;
      CircleFunctionView ivIconPosition = ViewBindings.findChildViewById(rootView, id);
      if (ivIconPosition == null) {
        break missingId;
      }

      id = R.id.map_cover;
      MockMapView mapCover = ViewBindings.findChildViewById(rootView, id);
      if (mapCover == null) {
        break missingId;
      }

      id = R.id.scaleView;
      MapScaleView scaleView = ViewBindings.findChildViewById(rootView, id);
      if (scaleView == null) {
        break missingId;
      }

      id = R.id.v_map_zoom;
      MapZoomView vMapZoom = ViewBindings.findChildViewById(rootView, id);
      if (vMapZoom == null) {
        break missingId;
      }

      id = R.id.view_touch;
      View viewTouch = ViewBindings.findChildViewById(rootView, id);
      if (viewTouch == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout; any other root type fails here
      // with a ClassCastException, and only after all eight children were found.
      return new FragmentSafeZoneShowBinding((ConstraintLayout) rootView, compressview,
          fragmentGoogleMap, ivIconMap, ivIconPosition, mapCover, scaleView, vMapZoom, viewTouch);
    }
    // getResourceName turns the int id into its full resource name for the message; it throws
    // Resources.NotFoundException if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
