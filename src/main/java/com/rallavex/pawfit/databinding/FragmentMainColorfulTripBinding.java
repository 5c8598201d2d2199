/*
 * Connects the inflated fragment_main_colorful_trip layout to one typed field per required child
 * view. Both inflate overloads build the view tree and hand its root to bind. Bind looks up each
 * child by resource ID in a fixed order, then either calls the private constructor with all of
 * them or throws naming the first ID it could not find. The layout_lottie_loading child is wrapped
 * in its own nested binding instead of being stored as a view. Every field is final and set once,
 * so a binding keeps pointing at the tree it was built from.
 */
package com.rallavex.pawfit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.pengrad.mapscaleview.MapScaleView;
import com.rallavex.pawfit.R;
import com.rallavex.pawfit.mvp.mixmap.MixMapLogoView;
import com.rallavex.pawfit.mvp.ui.view.CircleFunctionView;
import com.rallavex.pawfit.mvp.ui.view.CompressView;
import com.rallavex.pawfit.mvp.ui.view.DayRangeLayout;
import com.rallavex.pawfit.mvp.ui.view.DaySelectedLayout;
import com.rallavex.pawfit.mvp.ui.view.FloatingErrorView;
import com.rallavex.pawfit.mvp.ui.view.ToolbarCompat;
import com.rallavex.pawfit.mvp.ui.view.ToucherFrameLayout;
import com.rallavex.pawfit.mvp.ui.view.TripGuideLayout;
import com.rallavex.pawfit.mvp.ui.view.TripRangeView;

public final class FragmentMainColorfulTripBinding implements ViewBinding {
  /**
   * Same object that was passed to bind, cast to ConstraintLayout; only getRoot exposes it, and no
   * public field holds it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CompressView compressview;

  @NonNull
  public final FloatingErrorView fevInfo;

  @NonNull
  public final ConstraintLayout flContainer;

  @NonNull
  public final FrameLayout flCurrentPets;

  @NonNull
  public final LinearLayout flPetsWithArrow;

  @NonNull
  public final ToucherFrameLayout fragmentGoogleMap;

  @NonNull
  public final TripGuideLayout guideTrip;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final CircleFunctionView ivIconMap;

  @NonNull
  public final ImageView ivMode;

  @NonNull
  public final CircleFunctionView ivTripMode;

  @NonNull
  public final CircleFunctionView ivTripShare;

  /**
   * Nested binding built by LayoutLottieLoadingBinding.bind from the layout_lottie_loading view,
   * so that subtree's children are reached through it rather than through this class.
   */
  @NonNull
  public final LayoutLottieLoadingBinding layoutLottieLoading;

  /**
   * Declared as plain View, so only the View API is available on it without a cast.
   */
  @NonNull
  public final View llBg;

  @NonNull
  public final DaySelectedLayout llDay;

  @NonNull
  public final LinearLayout llFunc;

  @NonNull
  public final DayRangeLayout llSelectedDay;

  @NonNull
  public final MixMapLogoView mapLogo;

  @NonNull
  public final MapScaleView scaleView;

  @NonNull
  public final Space spaceBottomBar;

  @NonNull
  public final ToolbarCompat tbTitle;

  @NonNull
  public final View vEnableTouch;

  @NonNull
  public final TripRangeView vTripRange;

  /**
   * Private, so instances come only from bind and the inflate overloads that call it; it stores
   * each argument as given and checks nothing, relying on bind having already rejected every null
   * lookup.
   */
  private FragmentMainColorfulTripBinding(@NonNull ConstraintLayout rootView,
      @NonNull CompressView compressview, @NonNull FloatingErrorView fevInfo,
      @NonNull ConstraintLayout flContainer, @NonNull FrameLayout flCurrentPets,
      @NonNull LinearLayout flPetsWithArrow, @NonNull ToucherFrameLayout fragmentGoogleMap,
      @NonNull TripGuideLayout guideTrip, @NonNull ImageView ivArrow,
      @NonNull CircleFunctionView ivIconMap, @NonNull ImageView ivMode,
      @NonNull CircleFunctionView ivTripMode, @NonNull CircleFunctionView ivTripShare,
      @NonNull LayoutLottieLoadingBinding layoutLottieLoading, @NonNull View llBg,
      @NonNull DaySelectedLayout llDay, @NonNull LinearLayout llFunc,
      @NonNull DayRangeLayout llSelectedDay, @NonNull MixMapLogoView mapLogo,
      @NonNull MapScaleView scaleView, @NonNull Space spaceBottomBar,
      @NonNull ToolbarCompat tbTitle, @NonNull View vEnableTouch, @NonNull TripRangeView vTripRange) {
    this.rootView = rootView;
    this.compressview = compressview;
    this.fevInfo = fevInfo;
    this.flContainer = flContainer;
    this.flCurrentPets = flCurrentPets;
    this.flPetsWithArrow = flPetsWithArrow;
    this.fragmentGoogleMap = fragmentGoogleMap;
    this.guideTrip = guideTrip;
    this.ivArrow = ivArrow;
    this.ivIconMap = ivIconMap;
    this.ivMode = ivMode;
    this.ivTripMode = ivTripMode;
    this.ivTripShare = ivTripShare;
    this.layoutLottieLoading = layoutLottieLoading;
    this.llBg = llBg;
    this.llDay = llDay;
    this.llFunc = llFunc;
    this.llSelectedDay = llSelectedDay;
    this.mapLogo = mapLogo;
    this.scaleView = scaleView;
    this.spaceBottomBar = spaceBottomBar;
    this.tbTitle = tbTitle;
    this.vEnableTouch = vEnableTouch;
    this.vTripRange = vTripRange;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same root on every call; it is the top of the tree that every public field was
    // found in.
    return rootView;
  }

  @NonNull
  public static FragmentMainColorfulTripBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, so LayoutInflater has no parent to build layout
    // params from and the layout_ attributes on the XML root are ignored.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMainColorfulTripBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so parent only supplies layout params; attaching happens
    // below through addView, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_main_colorful_trip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Bind runs whether or not the root was attached, so a missing child throws after the view has
    // already been added to parent.
    return bind(root);
  }

  @NonNull
  public static FragmentMainColorfulTripBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds its resource ID.
    int id;
    // Lookups run in field order and a later view is never searched once an earlier one is
    // missing, so fixing one missing ID can reveal the next.
    missingId: {
      id = R.id.compressview;
      // findChildViewById looks among rootView's child views, and its result is assigned to the
      // declared type unchecked, so a view of another class under this ID fails with
      // ClassCastException on this line.
      CompressView compressview = ViewBindings.findChildViewById(rootView, id);
      if (compressview == null) {
        break missingId;
      }

      id = R.id.fev_info;
      FloatingErrorView fevInfo = ViewBindings.findChildViewById(rootView, id);
      if (fevInfo == null) {
        break missingId;
      }

      id = R.id.fl_container;
      ConstraintLayout flContainer = ViewBindings.findChildViewById(rootView, id);
      if (flContainer == null) {
        break missingId;
      }

      id = R.id.fl_current_pets;
      FrameLayout flCurrentPets = ViewBindings.findChildViewById(rootView, id);
      if (flCurrentPets == null) {
        break missingId;
      }

      id = R.id.fl_pets_with_arrow;
      LinearLayout flPetsWithArrow = ViewBindings.findChildViewById(rootView, id);
      if (flPetsWithArrow == null) {
        break missingId;
      }

      id = R.id.fragment_google_map;
      ToucherFrameLayout fragmentGoogleMap = ViewBindings.findChildViewById(rootView, id);
      if (fragmentGoogleMap == null) {
        break missingId;
      }

      id = R.id.guide_trip;
      TripGuideLayout guideTrip = ViewBindings.findChildViewById(rootView, id);
      if (guideTrip == null) {
        break missingId;
      }

      id = R.id.iv_arrow;
      ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.iv_icon_map;
      CircleFunctionView ivIconMap = ViewBindings.findChildViewById(rootView, id);
      if (ivIconMap == null) {
        break missingId;
      }

      id = R.id.iv_mode;
      ImageView ivMode = ViewBindings.findChildViewById(rootView, id);
      if (ivMode == null) {
        break missingId;
      }

      id = R.id.iv_trip_mode;
      CircleFunctionView ivTripMode = ViewBindings.findChildViewById(rootView, id);
      if (ivTripMode == null) {
        break missingId;
      }

      id = R.id.iv_trip_share;
      CircleFunctionView ivTripShare = ViewBindings.findChildViewById(rootView, id);
      if (ivTripShare == null) {
        break missingId;
      }

      id = R.id.layout_lottie_loading;
      View layoutLottieLoading = ViewBindings.findChildViewById(rootView, id);
      if (layoutLottieLoading == null) {
        break missingId;
      }
      // Wraps the included view in its own binding; the throw at the end of this method only names
      // IDs checked in this method.
      LayoutLottieLoadingBinding binding_layoutLottieLoading = LayoutLottieLoadingBinding.bind(layoutLottieLoading);

      id = R.id.ll_bg;
      View llBg = ViewBindings.findChildViewById(rootView, id);
      if (llBg == null) {
        break missingId;
      }

      id = R.id.ll_day;
      DaySelectedLayout llDay = ViewBindings.findChildViewById(rootView, id);
      if (llDay == null) {
        break missingId;
      }

      id = R.id.ll_func;
      LinearLayout llFunc = ViewBindings.findChildViewById(rootView, id);
      if (llFunc == null) {
        break missingId;
      }

      id = R.id.ll_selected_day;
      DayRangeLayout llSelectedDay = ViewBindings.findChildViewById(rootView, id);
      if (llSelectedDay == null) {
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

      id = R.id.space_bottom_bar;
      Space spaceBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (spaceBottomBar == null) {
        break missingId;
      }

      id = R.id.tb_title;
      ToolbarCompat tbTitle = ViewBindings.findChildViewById(rootView, id);
      if (tbTitle == null) {
        break missingId;
      }

      id = R.id.v_enable_touch;
      View vEnableTouch = ViewBindings.findChildViewById(rootView, id);
      if (vEnableTouch == null) {
        break missingId;
      }

      id = R.id.v_trip_range;
      TripRangeView vTripRange = ViewBindings.findChildViewById(rootView, id);
      if (vTripRange == null) {
        break missingId;
      }

      // Reached only after all 23 lookups returned non-null; the cast assumes the layout's root is
      // a ConstraintLayout and throws ClassCastException otherwise.
      return new FragmentMainColorfulTripBinding((ConstraintLayout) rootView, compressview,
          fevInfo, flContainer, flCurrentPets, flPetsWithArrow, fragmentGoogleMap, guideTrip,
          ivArrow, ivIconMap, ivMode, ivTripMode, ivTripShare, binding_layoutLottieLoading, llBg,
          llDay, llFunc, llSelectedDay, mapLogo, scaleView, spaceBottomBar, tbTitle,
          vEnableTouch, vTripRange);
    }
    // Turns the numeric ID into its full resource name, of the form package:id/tb_title for a
    // missing tb_title, so the message names the view instead of an integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Failure surfaces as an unchecked NullPointerException at bind time, so callers never receive
    // a binding with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
