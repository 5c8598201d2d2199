/*
 * Binds the views of the activity_share_walk_report layout to typed fields, including a nested
 * binding for one included layout. Either inflate overload passes the inflated root to bind. bind
 * locates sixteen children by ID, hands the included one to ViewSaveInToolbarBinding.bind, and
 * only then builds the instance through the private constructor. Any child that cannot be found
 * stops bind with an exception naming its ID, so no field of a returned instance is null.
 */
package com.rallavex.pawfit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.github.pengrad.mapscaleview.MapScaleView;
import com.rallavex.pawfit.R;
import com.rallavex.pawfit.mvp.mixmap.MixMapLogoView;
import com.rallavex.pawfit.mvp.ui.view.CircleFunctionView;
import com.rallavex.pawfit.mvp.ui.view.CompressView;
import com.rallavex.pawfit.mvp.ui.view.FixConstraintLayout;
import com.rallavex.pawfit.mvp.ui.view.FloatingErrorView;
import com.rallavex.pawfit.mvp.ui.view.ToolbarCompat;
import com.rallavex.pawfit.mvp.ui.view.ToucherFrameLayout;
import com.rallavex.pawfit.mvp.ui.view.WalkReportGuideLayout;

public final class ActivityShareWalkReportBinding implements ViewBinding {
  /**
   * This is the root; bind passes the same cast object as clRoot, so getRoot() and clRoot are one
   * view.
   */
  @NonNull
  private final FixConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clBottomOfMap;

  @NonNull
  public final FixConstraintLayout clRoot;

  @NonNull
  public final CompressView compressview;

  @NonNull
  public final FloatingErrorView fevError;

  @NonNull
  public final ToucherFrameLayout fragmentGoogleMap;

  @NonNull
  public final WalkReportGuideLayout guideLayout;

  @NonNull
  public final FrameLayout icZoomView;

  /**
   * Holds a binding object rather than a View, so the included layout's children are reached
   * through it.
   */
  @NonNull
  public final ViewSaveInToolbarBinding includeSave;

  @NonNull
  public final CircleFunctionView ivIconMap;

  @NonNull
  public final ImageView ivZoomView;

  @NonNull
  public final MixMapLogoView mapLogo;

  @NonNull
  public final MapScaleView scaleView;

  @NonNull
  public final ToolbarCompat tbTitle;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View vReportItemBg;

  @NonNull
  public final View vTop;

  @NonNull
  public final ViewPager2 vpReport;

  private ActivityShareWalkReportBinding(@NonNull FixConstraintLayout rootView,
      @NonNull ConstraintLayout clBottomOfMap, @NonNull FixConstraintLayout clRoot,
      @NonNull CompressView compressview, @NonNull FloatingErrorView fevError,
      @NonNull ToucherFrameLayout fragmentGoogleMap, @NonNull WalkReportGuideLayout guideLayout,
      @NonNull FrameLayout icZoomView, @NonNull ViewSaveInToolbarBinding includeSave,
      @NonNull CircleFunctionView ivIconMap, @NonNull ImageView ivZoomView,
      @NonNull MixMapLogoView mapLogo, @NonNull MapScaleView scaleView,
      @NonNull ToolbarCompat tbTitle, @NonNull TextView tvTitle, @NonNull View vReportItemBg,
      @NonNull View vTop, @NonNull ViewPager2 vpReport) {
    this.rootView = rootView;
    this.clBottomOfMap = clBottomOfMap;
    this.clRoot = clRoot;
    this.compressview = compressview;
    this.fevError = fevError;
    this.fragmentGoogleMap = fragmentGoogleMap;
    this.guideLayout = guideLayout;
    this.icZoomView = icZoomView;
    this.includeSave = includeSave;
    this.ivIconMap = ivIconMap;
    this.ivZoomView = ivZoomView;
    this.mapLogo = mapLogo;
    this.scaleView = scaleView;
    this.tbTitle = tbTitle;
    this.tvTitle = tvTitle;
    this.vReportItemBg = vReportItemBg;
    this.vTop = vTop;
    this.vpReport = vpReport;
  }

  @Override
  @NonNull
  public FixConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityShareWalkReportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShareWalkReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets false whatever attachToParent is. The parent only lends layout params, and
    // attaching happens in the addView below, which needs a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.activity_share_walk_report, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityShareWalkReportBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing ID is reported.
    int id;
    // Each null lookup breaks out of this labeled block to the throw after it and leaves id set to
    // the ID that failed. That is why id is assigned before each lookup rather than written
    // inline.
    missingId: {
      // Lookups run in sorted ID order, and the root cast sits where cl_root falls, between
      // cl_bottom_of_map and compressview. If compressview and vp_report were both missing,
      // compressview would be the one reported.
      id = R.id.cl_bottom_of_map;
      ConstraintLayout clBottomOfMap = ViewBindings.findChildViewById(rootView, id);
      if (clBottomOfMap == null) {
        break missingId;
      }

      // The root is cast, not searched for; a root of another class fails here with
      // ClassCastException.
      FixConstraintLayout clRoot = (FixConstraintLayout) rootView;

      id = R.id.compressview;
      // The generic lookup is cast to the declared type when it is assigned, so a view of the
      // wrong class under this ID throws ClassCastException instead of breaking out.
      CompressView compressview = ViewBindings.findChildViewById(rootView, id);
      if (compressview == null) {
        break missingId;
      }

      id = R.id.fev_error;
      FloatingErrorView fevError = ViewBindings.findChildViewById(rootView, id);
      if (fevError == null) {
        break missingId;
      }

      id = R.id.fragment_google_map;
      ToucherFrameLayout fragmentGoogleMap = ViewBindings.findChildViewById(rootView, id);
      if (fragmentGoogleMap == null) {
        break missingId;
      }

      id = R.id.guide_layout;
      WalkReportGuideLayout guideLayout = ViewBindings.findChildViewById(rootView, id);
      if (guideLayout == null) {
        break missingId;
      }

      id = R.id.ic_zoom_view;
      FrameLayout icZoomView = ViewBindings.findChildViewById(rootView, id);
      if (icZoomView == null) {
        break missingId;
      }

      id = R.id.include_save;
      // Kept as a plain View, because it is passed as it is to the nested binding's bind below.
      View includeSave = ViewBindings.findChildViewById(rootView, id);
      if (includeSave == null) {
        break missingId;
      }
      // This runs only once include_save has been found. The constructor stores the nested binding
      // object in includeSave, not the raw view.
      ViewSaveInToolbarBinding binding_includeSave = ViewSaveInToolbarBinding.bind(includeSave);

      id = R.id.iv_icon_map;
      CircleFunctionView ivIconMap = ViewBindings.findChildViewById(rootView, id);
      if (ivIconMap == null) {
        break missingId;
      }

      id = R.id.iv_zoom_view;
      ImageView ivZoomView = ViewBindings.findChildViewById(rootView, id);
      if (ivZoomView == null) {
        break missingId;
      }

      id = R.id.map_logo;
      MixMapLogoView mapLogo = ViewBindings.findChildViewById(rootView, id);
      if (mapLogo == null) {
        break missingId;
      }

      id = R.id.scaleView;
      MapScaleView scaleView = ViewBindings.findChildViewById(rootView, id);
      if (scaleView == null) {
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

      id = R.id.v_report_item_bg;
      // Declared as a plain View, so any view class under this ID is accepted and no cast can
      // fail.
      View vReportItemBg = ViewBindings.findChildViewById(rootView, id);
      if (vReportItemBg == null) {
        break missingId;
      }

      id = R.id.v_top;
      View vTop = ViewBindings.findChildViewById(rootView, id);
      if (vTop == null) {
        break missingId;
      }

      id = R.id.vp_report;
      ViewPager2 vpReport = ViewBindings.findChildViewById(rootView, id);
      if (vpReport == null) {
        break missingId;
      }

      // The arguments follow the constructor's parameter order. Swapping two views of the same
      // type, such as vReportItemBg and vTop, would still compile but would bind the wrong views.
      return new ActivityShareWalkReportBinding((FixConstraintLayout) rootView, clBottomOfMap,
          clRoot, compressview, fevError, fragmentGoogleMap, guideLayout, icZoomView,
          binding_includeSave, ivIconMap, ivZoomView, mapLogo, scaleView, tbTitle, tvTitle,
          vReportItemBg, vTop, vpReport);
    }
    // The name comes from the ID left by the last assignment before the break; for example, it is
    // the full resource name of v_top if that lookup came back null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
