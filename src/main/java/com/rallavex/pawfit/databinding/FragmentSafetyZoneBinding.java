/*
 * Binds the views of the fragment_safety_zone layout to typed, final fields, following the same
 * inflate-then-bind path as the other binding. inflate creates the tree from the layout,
 * optionally adds it to a parent, and passes the root to bind. bind looks up forty-two required
 * child views one after another and stops at the first id that is not found, throwing a
 * NullPointerException with that resource's name. Only when every lookup succeeds does it call the
 * private constructor, which stores each view plus the root. The eight ids this layout shares with
 * fragment_safe_zone_show map to fields of the same names and types.
 */
package com.rallavex.pawfit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.pengrad.mapscaleview.MapScaleView;
import com.rallavex.imap.mockmap.MockMapView;
import com.rallavex.pawfit.R;
import com.rallavex.pawfit.mvp.ui.view.CircleFunctionView;
import com.rallavex.pawfit.mvp.ui.view.CompressView;
import com.rallavex.pawfit.mvp.ui.view.FloatingInfoView;
import com.rallavex.pawfit.mvp.ui.view.MapZoomView;
import com.rallavex.pawfit.mvp.ui.view.SafeZoneTypeIconView;
import com.rallavex.pawfit.mvp.ui.view.SafetyZoneTouchView;

/**
 * Every public field is final and set once by the constructor, so a binding object only refers to
 * views found beneath the root passed to bind.
 */
public final class FragmentSafetyZoneBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CompressView compressview;

  /**
   * A nested ConstraintLayout found beneath the root; it is a separate view from rootView, which
   * is the only view exposed through getRoot.
   */
  @NonNull
  public final ConstraintLayout constraintLayout4;

  /**
   * Declared as AppCompatEditText, so the view with this id must be that class or a subclass;
   * findChildViewById is generic, and the cast at the assignment in bind fails with
   * ClassCastException otherwise.
   */
  @NonNull
  public final AppCompatEditText etContentZone;

  @NonNull
  public final FloatingInfoView fivInfo;

  @NonNull
  public final FrameLayout fragmentGoogleMap;

  @NonNull
  public final CircleFunctionView ivIconMap;

  @NonNull
  public final CircleFunctionView ivIconPosition;

  /**
   * The next eight fields share one view type, so bind checks each id separately, and an id left
   * out of the layout surfaces as a missing view rather than a type error.
   */
  @NonNull
  public final SafeZoneTypeIconView ivSafeCoffee;

  @NonNull
  public final SafeZoneTypeIconView ivSafeForest;

  @NonNull
  public final SafeZoneTypeIconView ivSafeFriend;

  @NonNull
  public final SafeZoneTypeIconView ivSafeHome;

  @NonNull
  public final SafeZoneTypeIconView ivSafePag;

  @NonNull
  public final SafeZoneTypeIconView ivSafePet;

  @NonNull
  public final SafeZoneTypeIconView ivSafeShopping;

  @NonNull
  public final SafeZoneTypeIconView ivSafeVacation;

  /**
   * This field and ivZoneQuad are plain ImageView fields, while ivZonePosition between them is a
   * CircleFunctionView; each lookup in bind is typed to match.
   */
  @NonNull
  public final ImageView ivZoneCircle;

  @NonNull
  public final CircleFunctionView ivZonePosition;

  @NonNull
  public final ImageView ivZoneQuad;

  @NonNull
  public final LinearLayout llSafetyZoneIcons;

  @NonNull
  public final LinearLayout llSafetyZoneVoice;

  @NonNull
  public final LinearLayout llWifis;

  @NonNull
  public final MockMapView mapCover;

  @NonNull
  public final MapScaleView scaleView;

  @NonNull
  public final TextView tvDelete;

  @NonNull
  public final TextView tvTitleSelectIcon;

  @NonNull
  public final TextView tvTitleSelectShape;

  @NonNull
  public final TextView tvTitleVoice;

  @NonNull
  public final TextView tvTitleWifis;

  @NonNull
  public final TextView tvTitleZone;

  @NonNull
  public final TextView tvVoiceName;

  @NonNull
  public final TextView tvWifiCount;

  /**
   * The four vAutoMove views and vGuideAutoMoveBottom are typed only as View, so bind checks that
   * they exist but not what class they are.
   */
  @NonNull
  public final View vAutoMoveBottom;

  @NonNull
  public final View vAutoMoveLeft;

  @NonNull
  public final View vAutoMoveRight;

  @NonNull
  public final View vAutoMoveTop;

  @NonNull
  public final View vGuideAutoMoveBottom;

  @NonNull
  public final View vLineVoice;

  @NonNull
  public final View vLineWifis;

  @NonNull
  public final MapZoomView vMapZoom;

  /**
   * vSafeZoneTouch and viewTouch come from different ids, v_safe_zone_touch and view_touch, and
   * are separate views.
   */
  @NonNull
  public final SafetyZoneTouchView vSafeZoneTouch;

  @NonNull
  public final View vScreen;

  @NonNull
  public final View viewTouch;

  /**
   * Parameters are assigned to fields of the same name. Several share a type, such as the eight
   * SafeZoneTypeIconView and eight TextView parameters, so swapping two positions here or at the
   * call in bind still compiles but binds the wrong view.
   */
  private FragmentSafetyZoneBinding(@NonNull ConstraintLayout rootView,
      @NonNull CompressView compressview, @NonNull ConstraintLayout constraintLayout4,
      @NonNull AppCompatEditText etContentZone, @NonNull FloatingInfoView fivInfo,
      @NonNull FrameLayout fragmentGoogleMap, @NonNull CircleFunctionView ivIconMap,
      @NonNull CircleFunctionView ivIconPosition, @NonNull SafeZoneTypeIconView ivSafeCoffee,
      @NonNull SafeZoneTypeIconView ivSafeForest, @NonNull SafeZoneTypeIconView ivSafeFriend,
      @NonNull SafeZoneTypeIconView ivSafeHome, @NonNull SafeZoneTypeIconView ivSafePag,
      @NonNull SafeZoneTypeIconView ivSafePet, @NonNull SafeZoneTypeIconView ivSafeShopping,
      @NonNull SafeZoneTypeIconView ivSafeVacation, @NonNull ImageView ivZoneCircle,
      @NonNull CircleFunctionView ivZonePosition, @NonNull ImageView ivZoneQuad,
      @NonNull LinearLayout llSafetyZoneIcons, @NonNull LinearLayout llSafetyZoneVoice,
      @NonNull LinearLayout llWifis, @NonNull MockMapView mapCover,
      @NonNull MapScaleView scaleView, @NonNull TextView tvDelete,
      @NonNull TextView tvTitleSelectIcon, @NonNull TextView tvTitleSelectShape,
      @NonNull TextView tvTitleVoice, @NonNull TextView tvTitleWifis,
      @NonNull TextView tvTitleZone, @NonNull TextView tvVoiceName, @NonNull TextView tvWifiCount,
      @NonNull View vAutoMoveBottom, @NonNull View vAutoMoveLeft, @NonNull View vAutoMoveRight,
      @NonNull View vAutoMoveTop, @NonNull View vGuideAutoMoveBottom, @NonNull View vLineVoice,
      @NonNull View vLineWifis, @NonNull MapZoomView vMapZoom,
      @NonNull SafetyZoneTouchView vSafeZoneTouch, @NonNull View vScreen,
      @NonNull View viewTouch) {
    this.rootView = rootView;
    this.compressview = compressview;
    this.constraintLayout4 = constraintLayout4;
    this.etContentZone = etContentZone;
    this.fivInfo = fivInfo;
    this.fragmentGoogleMap = fragmentGoogleMap;
    this.ivIconMap = ivIconMap;
    this.ivIconPosition = ivIconPosition;
    this.ivSafeCoffee = ivSafeCoffee;
    this.ivSafeForest = ivSafeForest;
    this.ivSafeFriend = ivSafeFriend;
    this.ivSafeHome = ivSafeHome;
    this.ivSafePag = ivSafePag;
    this.ivSafePet = ivSafePet;
    this.ivSafeShopping = ivSafeShopping;
    this.ivSafeVacation = ivSafeVacation;
    this.ivZoneCircle = ivZoneCircle;
    this.ivZonePosition = ivZonePosition;
    this.ivZoneQuad = ivZoneQuad;
    this.llSafetyZoneIcons = llSafetyZoneIcons;
    this.llSafetyZoneVoice = llSafetyZoneVoice;
    this.llWifis = llWifis;
    this.mapCover = mapCover;
    this.scaleView = scaleView;
    this.tvDelete = tvDelete;
    this.tvTitleSelectIcon = tvTitleSelectIcon;
    this.tvTitleSelectShape = tvTitleSelectShape;
    this.tvTitleVoice = tvTitleVoice;
    this.tvTitleWifis = tvTitleWifis;
    this.tvTitleZone = tvTitleZone;
    this.tvVoiceName = tvVoiceName;
    this.tvWifiCount = tvWifiCount;
    this.vAutoMoveBottom = vAutoMoveBottom;
    this.vAutoMoveLeft = vAutoMoveLeft;
    this.vAutoMoveRight = vAutoMoveRight;
    this.vAutoMoveTop = vAutoMoveTop;
    this.vGuideAutoMoveBottom = vGuideAutoMoveBottom;
    this.vLineVoice = vLineVoice;
    this.vLineWifis = vLineWifis;
    this.vMapZoom = vMapZoom;
    this.vSafeZoneTouch = vSafeZoneTouch;
    this.vScreen = vScreen;
    this.viewTouch = viewTouch;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSafetyZoneBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, so the caller is responsible for placing
    // getRoot() into a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSafetyZoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so the view joins parent only through the addView below;
    // passing parent still lets layout parameters be generated for the root.
    View root = inflater.inflate(R.layout.fragment_safety_zone, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSafetyZoneBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Lookups follow field order, and id is reassigned just before each one; if compressview is
      // absent, the block exits at once with id equal to R.id.compressview, and none of the other
      // forty-one views is searched.
      id = R.id.compressview;
      CompressView compressview = ViewBindings.findChildViewById(rootView, id);
      if (compressview == null) {
        break missingId;
      }

      id = R.id.constraintLayout4;
      ConstraintLayout constraintLayout4 = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout4 == null) {
        break missingId;
      }

      // The assignment casts the generic result to AppCompatEditText, so a view of another class
      // under this id throws ClassCastException here instead of the missing-view exception below.
      id = R.id.et_content_zone;
      AppCompatEditText etContentZone = ViewBindings.findChildViewById(rootView, id);
      if (etContentZone == null) {
        break missingId;
      }

      id = R.id.fiv_info;
      FloatingInfoView fivInfo = ViewBindings.findChildViewById(rootView, id);
      if (fivInfo == null) {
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

      // The eight SafeZoneTypeIconView lookups run back to back. For example, if only iv_safe_pet
      // were missing, the five before it are found and the block exits with id equal to
      // R.id.iv_safe_pet, skipping iv_safe_shopping and everything after it.
      id = R.id.iv_safe_coffee;
      SafeZoneTypeIconView ivSafeCoffee = ViewBindings.findChildViewById(rootView, id);
      if (ivSafeCoffee == null) {
        break missingId;
      }

      id = R.id.iv_safe_forest;
      SafeZoneTypeIconView ivSafeForest = ViewBindings.findChildViewById(rootView, id);
      if (ivSafeForest == null) {
        break missingId;
      }

      id = R.id.iv_safe_friend;
      SafeZoneTypeIconView ivSafeFriend = ViewBindings.findChildViewById(rootView, id);
      if (ivSafeFriend == null) {
        break missingId;
      }

      id = R.id.iv_safe_home;
      SafeZoneTypeIconView ivSafeHome = ViewBindings.findChildViewById(rootView, id);
      if (ivSafeHome == null) {
        break missingId;
      }

      id = R.id.iv_safe_pag;
      SafeZoneTypeIconView ivSafePag = ViewBindings.findChildViewById(rootView, id);
      if (ivSafePag == null) {
        break missingId;
      }

      id = R.id.iv_safe_pet;
      SafeZoneTypeIconView ivSafePet = ViewBindings.findChildViewById(rootView, id);
      if (ivSafePet == null) {
        break missingId;
      }

      id = R.id.iv_safe_shopping;
      SafeZoneTypeIconView ivSafeShopping = ViewBindings.findChildViewById(rootView, id);
      if (ivSafeShopping == null) {
        break missingId;
      }

      id = R.id.iv_safe_vacation;
      SafeZoneTypeIconView ivSafeVacation = ViewBindings.findChildViewById(rootView, id);
      if (ivSafeVacation == null) {
        break missingId;
      }

      // ivZoneCircle and ivZoneQuad are looked up as ImageView, while iv_zone_position between
      // them must resolve to a CircleFunctionView.
      id = R.id.iv_zone_circle;
      ImageView ivZoneCircle = ViewBindings.findChildViewById(rootView, id);
      if (ivZoneCircle == null) {
        break missingId;
      }

      id = R.id.iv_zone_position;
      CircleFunctionView ivZonePosition = ViewBindings.findChildViewById(rootView, id);
      if (ivZonePosition == null) {
        break missingId;
      }

      id = R.id.iv_zone_quad;
      ImageView ivZoneQuad = ViewBindings.findChildViewById(rootView, id);
      if (ivZoneQuad == null) {
        break missingId;
      }

      id = R.id.ll_safety_zone_icons;
      LinearLayout llSafetyZoneIcons = ViewBindings.findChildViewById(rootView, id);
      if (llSafetyZoneIcons == null) {
        break missingId;
      }

      id = R.id.ll_safety_zone_voice;
      LinearLayout llSafetyZoneVoice = ViewBindings.findChildViewById(rootView, id);
      if (llSafetyZoneVoice == null) {
        break missingId;
      }

      id = R.id.ll_wifis;
      LinearLayout llWifis = ViewBindings.findChildViewById(rootView, id);
      if (llWifis == null) {
        break missingId;
      }

      id = R.id.map_cover;
      MockMapView mapCover = ViewBindings.findChildViewById(rootView, id);
      if (mapCover == null) {
        break missingId;
      }

      // The resource id here is scaleView, the same id that fragment_safe_zone_show's binding
      // uses.
      id = R.id.scaleView;
      MapScaleView scaleView = ViewBindings.findChildViewById(rootView, id);
      if (scaleView == null) {
        break missingId;
      }

      id = R.id.tv_delete;
      TextView tvDelete = ViewBindings.findChildViewById(rootView, id);
      if (tvDelete == null) {
        break missingId;
      }

      id = R.id.tv_title_select_icon;
      TextView tvTitleSelectIcon = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleSelectIcon == null) {
        break missingId;
      }

      id = R.id.tv_title_select_shape;
      TextView tvTitleSelectShape = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleSelectShape == null) {
        break missingId;
      }

      id = R.id.tv_title_voice;
      TextView tvTitleVoice = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleVoice == null) {
        break missingId;
      }

      id = R.id.tv_title_wifis;
      TextView tvTitleWifis = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleWifis == null) {
        break missingId;
      }

      id = R.id.tv_title_zone;
      TextView tvTitleZone = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleZone == null) {
        break missingId;
      }

      id = R.id.tv_voice_name;
      TextView tvVoiceName = ViewBindings.findChildViewById(rootView, id);
      if (tvVoiceName == null) {
        break missingId;
      }

      id = R.id.tv_wifi_count;
      TextView tvWifiCount = ViewBindings.findChildViewById(rootView, id);
      if (tvWifiCount == null) {
        break missingId;
      }

      // The four v_auto_move ids, the guide, the two line views, v_screen and view_touch are
      // fetched as plain View, so only their presence is checked.
      id = R.id.v_auto_move_bottom;
      View vAutoMoveBottom = ViewBindings.findChildViewById(rootView, id);
      if (vAutoMoveBottom == null) {
        break missingId;
      }

      id = R.id.v_auto_move_left;
      View vAutoMoveLeft = ViewBindings.findChildViewById(rootView, id);
      if (vAutoMoveLeft == null) {
        break missingId;
      }

      id = R.id.v_auto_move_right;
      View vAutoMoveRight = ViewBindings.findChildViewById(rootView, id);
      if (vAutoMoveRight == null) {
        break missingId;
      }

      id = R.id.v_auto_move_top;
      View vAutoMoveTop = ViewBindings.findChildViewById(rootView, id);
      if (vAutoMoveTop == null) {
        break missingId;
      }

      id = R.id.v_guide_auto_move_bottom;
      View vGuideAutoMoveBottom = ViewBindings.findChildViewById(rootView, id);
      if (vGuideAutoMoveBottom == null) {
        break missingId;
      }

      id = R.id.v_line_voice;
      View vLineVoice = ViewBindings.findChildViewById(rootView, id);
      if (vLineVoice == null) {
        break missingId;
      }

      id = R.id.v_line_wifis;
      View vLineWifis = ViewBindings.findChildViewById(rootView, id);
      if (vLineWifis == null) {
        break missingId;
      }

      id = R.id.v_map_zoom;
      MapZoomView vMapZoom = ViewBindings.findChildViewById(rootView, id);
      if (vMapZoom == null) {
        break missingId;
      }

      // v_safe_zone_touch must resolve to a SafetyZoneTouchView; as with v_map_zoom above, a view
      // of the wrong class fails at this assignment with ClassCastException.
      id = R.id.v_safe_zone_touch;
      SafetyZoneTouchView vSafeZoneTouch = ViewBindings.findChildViewById(rootView, id);
      if (vSafeZoneTouch == null) {
        break missingId;
      }

      id = R.id.v_screen;
      View vScreen = ViewBindings.findChildViewById(rootView, id);
      if (vScreen == null) {
        break missingId;
      }

      // view_touch is the last of the forty-two checks; reaching the return below means every
      // field will be non-null.
      id = R.id.view_touch;
      View viewTouch = ViewBindings.findChildViewById(rootView, id);
      if (viewTouch == null) {
        break missingId;
      }

      // The root cast requires the layout's top view to be a ConstraintLayout. The arguments must
      // stay in the constructor's parameter order, because many neighbouring parameters share a
      // type.
      return new FragmentSafetyZoneBinding((ConstraintLayout) rootView, compressview,
          constraintLayout4, etContentZone, fivInfo, fragmentGoogleMap, ivIconMap, ivIconPosition,
          ivSafeCoffee, ivSafeForest, ivSafeFriend, ivSafeHome, ivSafePag, ivSafePet,
          ivSafeShopping, ivSafeVacation, ivZoneCircle, ivZonePosition, ivZoneQuad,
          llSafetyZoneIcons, llSafetyZoneVoice, llWifis, mapCover, scaleView, tvDelete,
          tvTitleSelectIcon, tvTitleSelectShape, tvTitleVoice, tvTitleWifis, tvTitleZone,
          tvVoiceName, tvWifiCount, vAutoMoveBottom, vAutoMoveLeft, vAutoMoveRight, vAutoMoveTop,
          vGuideAutoMoveBottom, vLineVoice, vLineWifis, vMapZoom, vSafeZoneTouch, vScreen,
          viewTouch);
    }
    // getResourceName gives the full name of the id the block exited with, for example the one for
    // tv_delete if that was the first lookup to fail; an id unknown to these resources makes it
    // throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers see a NullPointerException, not a more specific type, for an incomplete layout, with
    // the resource name appended to the fixed prefix.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
