/*
 * Connects the inflated fragment_main_map layout to one typed field per required view. Inflate
 * builds the tree and passes its root to bind. Bind checks 22 child IDs in a fixed order and
 * reuses the root itself for llRoot. It then calls the private constructor, or throws naming the
 * first ID that was not found. Because llRoot and the private rootView hold the same
 * ConstraintLayout, getRoot and llRoot are interchangeable. All fields are final and set once per
 * bind call.
 */
package com.rallavex.pawfit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rallavex.pawfit.R;
import com.rallavex.pawfit.mvp.ui.view.AppGuideView;
import com.rallavex.pawfit.mvp.ui.view.CircleFunctionView;
import com.rallavex.pawfit.mvp.ui.view.CompanionLayout;
import com.rallavex.pawfit.mvp.ui.view.FloatingErrorView;
import com.rallavex.pawfit.mvp.ui.view.NeoMainMapGuideLayout;
import com.rallavex.pawfit.mvp.ui.view.NeoPetSelectedCardView;
import com.rallavex.pawfit.mvp.ui.view.ShareLocationTopView;
import com.rallavex.pawfit.mvp.ui.view.StatusBarHolderView;
import com.rallavex.pawfit.mvp.ui.view.ToucherFrameLayout;

public final class FragmentMainMapBinding implements ViewBinding {
  /**
   * Same object as llRoot; both come from the view passed to bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clGuideDynamic;

  @NonNull
  public final ConstraintLayout clMap;

  @NonNull
  public final FloatingErrorView fevInfo;

  @NonNull
  public final ToucherFrameLayout fragmentGoogleMap;

  /**
   * One of four AppGuideView fields, each found under its own ID, so they are separate views and
   * must not be swapped when wiring listeners.
   */
  @NonNull
  public final AppGuideView guideDynamic;

  @NonNull
  public final AppGuideView guideHelp;

  @NonNull
  public final NeoMainMapGuideLayout guideMain;

  @NonNull
  public final AppGuideView guideShareLocation;

  /**
   * One of three StatusBarHolderView fields (with statusBar and statusBarOut), each bound to a
   * distinct ID.
   */
  @NonNull
  public final StatusBarHolderView guideStatusBar;

  @NonNull
  public final AppGuideView guideSwitchMapType;

  @NonNull
  public final CircleFunctionView ivIconHelp;

  @NonNull
  public final CircleFunctionView ivIconMap;

  @NonNull
  public final CircleFunctionView ivShareLocation;

  @NonNull
  public final CompanionLayout layoutCompanion;

  /**
   * Not looked up by ID: bind fills it with the root view itself, so it is the same object getRoot
   * returns.
   */
  @NonNull
  public final ConstraintLayout llRoot;

  @NonNull
  public final StatusBarHolderView statusBar;

  @NonNull
  public final StatusBarHolderView statusBarOut;

  @NonNull
  public final TextView tvConnectStatus;

  @NonNull
  public final TextView tvLocationStatus;

  @NonNull
  public final NeoPetSelectedCardView vNewPetCard;

  /**
   * vShowGuide and vTouch are declared as plain View, so only the View API is available on them
   * without a cast.
   */
  @NonNull
  public final View vShowGuide;

  @NonNull
  public final View vTouch;

  @NonNull
  public final ShareLocationTopView viewShareLocation;

  /**
   * Private and unchecked; bind is the only caller and passes it views that have all passed a null
   * check, plus the root twice, as rootView and as llRoot.
   */
  private FragmentMainMapBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clGuideDynamic, @NonNull ConstraintLayout clMap,
      @NonNull FloatingErrorView fevInfo, @NonNull ToucherFrameLayout fragmentGoogleMap,
      @NonNull AppGuideView guideDynamic, @NonNull AppGuideView guideHelp,
      @NonNull NeoMainMapGuideLayout guideMain, @NonNull AppGuideView guideShareLocation,
      @NonNull StatusBarHolderView guideStatusBar, @NonNull AppGuideView guideSwitchMapType,
      @NonNull CircleFunctionView ivIconHelp, @NonNull CircleFunctionView ivIconMap,
      @NonNull CircleFunctionView ivShareLocation, @NonNull CompanionLayout layoutCompanion,
      @NonNull ConstraintLayout llRoot, @NonNull StatusBarHolderView statusBar,
      @NonNull StatusBarHolderView statusBarOut, @NonNull TextView tvConnectStatus,
      @NonNull TextView tvLocationStatus, @NonNull NeoPetSelectedCardView vNewPetCard,
      @NonNull View vShowGuide, @NonNull View vTouch,
      @NonNull ShareLocationTopView viewShareLocation) {
    this.rootView = rootView;
    this.clGuideDynamic = clGuideDynamic;
    this.clMap = clMap;
    this.fevInfo = fevInfo;
    this.fragmentGoogleMap = fragmentGoogleMap;
    this.guideDynamic = guideDynamic;
    this.guideHelp = guideHelp;
    this.guideMain = guideMain;
    this.guideShareLocation = guideShareLocation;
    this.guideStatusBar = guideStatusBar;
    this.guideSwitchMapType = guideSwitchMapType;
    this.ivIconHelp = ivIconHelp;
    this.ivIconMap = ivIconMap;
    this.ivShareLocation = ivShareLocation;
    this.layoutCompanion = layoutCompanion;
    this.llRoot = llRoot;
    this.statusBar = statusBar;
    this.statusBarOut = statusBarOut;
    this.tvConnectStatus = tvConnectStatus;
    this.tvLocationStatus = tvLocationStatus;
    this.vNewPetCard = vNewPetCard;
    this.vShowGuide = vShowGuide;
    this.vTouch = vTouch;
    this.viewShareLocation = viewShareLocation;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same root on every call, identical to llRoot.
    return rootView;
  }

  @NonNull
  public static FragmentMainMapBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the XML root's layout_ attributes have nothing to be resolved against
    // and are dropped by LayoutInflater.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMainMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached; parent, when given, only shapes layout params, and attachToParent
    // true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_main_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Any missing child makes bind throw even after the root was attached to parent.
    return bind(root);
  }

  @NonNull
  public static FragmentMainMapBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds its resource ID.
    int id;
    // A failed lookup leaves the block early with id set to that lookup's ID; views later in the
    // order are never searched.
    missingId: {
      id = R.id.cl_guide_dynamic;
      // The result is cast to the declared type at assignment, so a view of another class under
      // this ID throws ClassCastException here rather than being reported as missing.
      ConstraintLayout clGuideDynamic = ViewBindings.findChildViewById(rootView, id);
      if (clGuideDynamic == null) {
        break missingId;
      }

      id = R.id.cl_map;
      ConstraintLayout clMap = ViewBindings.findChildViewById(rootView, id);
      if (clMap == null) {
        break missingId;
      }

      id = R.id.fev_info;
      FloatingErrorView fevInfo = ViewBindings.findChildViewById(rootView, id);
      if (fevInfo == null) {
        break missingId;
      }

      id = R.id.fragment_google_map;
      ToucherFrameLayout fragmentGoogleMap = ViewBindings.findChildViewById(rootView, id);
      if (fragmentGoogleMap == null) {
        break missingId;
      }

      id = R.id.guide_dynamic;
      AppGuideView guideDynamic = ViewBindings.findChildViewById(rootView, id);
      if (guideDynamic == null) {
        break missingId;
      }

      id = R.id.guide_help;
      AppGuideView guideHelp = ViewBindings.findChildViewById(rootView, id);
      if (guideHelp == null) {
        break missingId;
      }

      id = R.id.guide_main;
      NeoMainMapGuideLayout guideMain = ViewBindings.findChildViewById(rootView, id);
      if (guideMain == null) {
        break missingId;
      }

      id = R.id.guide_share_location;
      AppGuideView guideShareLocation = ViewBindings.findChildViewById(rootView, id);
      if (guideShareLocation == null) {
        break missingId;
      }

      id = R.id.guide_status_bar;
      StatusBarHolderView guideStatusBar = ViewBindings.findChildViewById(rootView, id);
      if (guideStatusBar == null) {
        break missingId;
      }

      id = R.id.guide_switch_map_type;
      AppGuideView guideSwitchMapType = ViewBindings.findChildViewById(rootView, id);
      if (guideSwitchMapType == null) {
        break missingId;
      }

      id = R.id.iv_icon_help;
      CircleFunctionView ivIconHelp = ViewBindings.findChildViewById(rootView, id);
      if (ivIconHelp == null) {
        break missingId;
      }

      id = R.id.iv_icon_map;
      CircleFunctionView ivIconMap = ViewBindings.findChildViewById(rootView, id);
      if (ivIconMap == null) {
        break missingId;
      }

      id = R.id.iv_share_location;
      CircleFunctionView ivShareLocation = ViewBindings.findChildViewById(rootView, id);
      if (ivShareLocation == null) {
        break missingId;
      }

      id = R.id.layout_companion;
      CompanionLayout layoutCompanion = ViewBindings.findChildViewById(rootView, id);
      if (layoutCompanion == null) {
        break missingId;
      }

      // Taken straight from the root with no lookup, so ll_root can never be the reported missing
      // ID; this cast throws ClassCastException first if the layout's root is not a
      // ConstraintLayout.
      ConstraintLayout llRoot = (ConstraintLayout) rootView;

      id = R.id.status_bar;
      StatusBarHolderView statusBar = ViewBindings.findChildViewById(rootView, id);
      if (statusBar == null) {
        break missingId;
      }

      id = R.id.status_bar_out;
      StatusBarHolderView statusBarOut = ViewBindings.findChildViewById(rootView, id);
      if (statusBarOut == null) {
        break missingId;
      }

      id = R.id.tv_connect_status;
      TextView tvConnectStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvConnectStatus == null) {
        break missingId;
      }

      id = R.id.tv_location_status;
      TextView tvLocationStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvLocationStatus == null) {
        break missingId;
      }

      id = R.id.v_new_pet_card;
      NeoPetSelectedCardView vNewPetCard = ViewBindings.findChildViewById(rootView, id);
      if (vNewPetCard == null) {
        break missingId;
      }

      id = R.id.v_show_guide;
      View vShowGuide = ViewBindings.findChildViewById(rootView, id);
      if (vShowGuide == null) {
        break missingId;
      }

      id = R.id.v_touch;
      View vTouch = ViewBindings.findChildViewById(rootView, id);
      if (vTouch == null) {
        break missingId;
      }

      id = R.id.view_share_location;
      ShareLocationTopView viewShareLocation = ViewBindings.findChildViewById(rootView, id);
      if (viewShareLocation == null) {
        break missingId;
      }

      // Reached only after all 22 lookups succeeded; rootView is cast again and passed alongside
      // llRoot, so both fields end up referencing one view.
      return new FragmentMainMapBinding((ConstraintLayout) rootView, clGuideDynamic, clMap,
          fevInfo, fragmentGoogleMap, guideDynamic, guideHelp, guideMain, guideShareLocation,
          guideStatusBar, guideSwitchMapType, ivIconHelp, ivIconMap, ivShareLocation, layoutCompanion,
          llRoot, statusBar, statusBarOut, tvConnectStatus, tvLocationStatus, vNewPetCard,
          vShowGuide, vTouch, viewShareLocation);
    }
    // Resolves the failed ID to its full resource name, for example package:id/v_touch when
    // v_touch is absent, so the message names the view.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked NullPointerException is thrown instead of returning a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
