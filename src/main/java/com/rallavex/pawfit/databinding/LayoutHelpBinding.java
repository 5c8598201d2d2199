/*
 * Binds the views of the layout_help resource to typed final fields, so callers can reach each one
 * without repeated id lookups. A caller either inflates the layout through one of the inflate
 * methods, both of which end in bind, or passes an already inflated root straight to bind. bind
 * looks up each required id below the root in a fixed order and stops at the first id that is not
 * found, throwing with that id's resource name. Only when every lookup succeeds does it call the
 * private constructor, which just stores the references. The root must be a ScrollView, and it is
 * exposed both through getRoot and as svRoot.
 */
package com.rallavex.pawfit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rallavex.pawfit.R;
import com.rallavex.pawfit.mvp.ui.view.CircleFunctionView;
import com.rallavex.pawfit.mvp.ui.view.FontFitTextView;
import com.rallavex.pawfit.mvp.ui.view.TrackerPowerView;
import com.rallavex.pawfit.mvp.ui.view.functionbutton.NeoFunctionSwitch;

/**
 * Implements ViewBinding so generic code can reach the root through getRoot. Instances hold only
 * the view references, each set once in the constructor and never reassigned; nothing here reads
 * or changes the state of those views.
 */
public final class LayoutHelpBinding implements ViewBinding {
  /**
   * Root of the inflated hierarchy, returned by getRoot. It is the same object stored in svRoot,
   * because bind casts the root for that field instead of looking it up by id.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Every view field is public, final and marked non-null. The non-null promise holds because the
   * constructor is private and bind reaches it only after every lookup has returned a non-null
   * view.
   */
  @NonNull
  public final FrameLayout flEmptyPower;

  @NonNull
  public final FrameLayout flFunctionButtonContainer;

  /**
   * The fields ending in Fg are declared as plain View, so callers get only the base View API on
   * them. bind also looks them up into View-typed locals, so any view class placed under those ids
   * satisfies the lookup.
   */
  @NonNull
  public final View flFunctionButtonContainerFg;

  @NonNull
  public final FrameLayout flGpsStatusContainer;

  @NonNull
  public final View flGpsStatusContainerFg;

  @NonNull
  public final FrameLayout flPowerContainer;

  @NonNull
  public final View flPowerContainerFg;

  @NonNull
  public final FrameLayout flRightButtonContainer;

  @NonNull
  public final View flRightButtonContainerFg;

  @NonNull
  public final FrameLayout flSavingPower;

  @NonNull
  public final FrameLayout flSignalContainer;

  @NonNull
  public final View flSignalContainerFg;

  /**
   * The flTip fields are typed FrameLayout. If the layout put a different view class under one of
   * these ids, bind would fail with a ClassCastException at that lookup rather than with its
   * missing-view message, because the generic lookup result is cast to the local's declared type.
   */
  @NonNull
  public final FrameLayout flTipAtHome;

  @NonNull
  public final FrameLayout flTipBluetoothOff;

  @NonNull
  public final FrameLayout flTipBluetoothOn;

  @NonNull
  public final FrameLayout flTipCharging;

  @NonNull
  public final FrameLayout flTipFsLight;

  @NonNull
  public final FrameLayout flTipFsLightWaiting;

  @NonNull
  public final FrameLayout flTipFsLiveTracker;

  @NonNull
  public final FrameLayout flTipFsLiveTrackerActive;

  @NonNull
  public final FrameLayout flTipFsSpeaker;

  @NonNull
  public final FrameLayout flTipFsVoice;

  @NonNull
  public final FrameLayout flTipFullPower;

  @NonNull
  public final FrameLayout flTipGpsGood;

  @NonNull
  public final FrameLayout flTipGpsWeak;

  @NonNull
  public final FrameLayout flTipLocation;

  @NonNull
  public final FrameLayout flTipLowerPower;

  @NonNull
  public final FrameLayout flTipNearby;

  @NonNull
  public final FrameLayout flTipOfflineSignal;

  @NonNull
  public final FrameLayout flTipShareLocation;

  @NonNull
  public final FrameLayout flTipStrongSignal;

  @NonNull
  public final FrameLayout flTipSwitchMapType;

  @NonNull
  public final FrameLayout flTipTimeAgo;

  @NonNull
  public final FrameLayout flTipWeakSignal;

  @NonNull
  public final FrameLayout flTipWifiSignal;

  /**
   * Typed TextView, so the view under fl_tv_bluetooth_off must be a TextView or a subclass of it
   * for bind to succeed.
   */
  @NonNull
  public final TextView flTvBluetoothOff;

  /**
   * References to the project's NeoFunctionSwitch views. This class only stores them; any listener
   * or state setup is left to whoever holds the binding.
   */
  @NonNull
  public final NeoFunctionSwitch fsLight;

  @NonNull
  public final NeoFunctionSwitch fsLightWaiting;

  @NonNull
  public final NeoFunctionSwitch fsLiveTracker;

  @NonNull
  public final NeoFunctionSwitch fsLiveTrackerActive;

  @NonNull
  public final NeoFunctionSwitch fsSpeaker;

  @NonNull
  public final NeoFunctionSwitch fsVoice;

  /**
   * Each of the next three fields must be a CircleFunctionView or a subclass of it. The declared
   * type, not the id, decides what the lookup in bind casts to.
   */
  @NonNull
  public final CircleFunctionView ivIconMap;

  @NonNull
  public final CircleFunctionView ivIconPosition;

  @NonNull
  public final CircleFunctionView ivShareLocation;

  /**
   * LinearLayout references for the ll_ ids. Lookups search the views below the root rather than
   * only its direct children, so these containers are found however deeply the layout nests them.
   */
  @NonNull
  public final LinearLayout llAtHome;

  @NonNull
  public final LinearLayout llBluetoothOff;

  @NonNull
  public final LinearLayout llBluetoothOn;

  @NonNull
  public final LinearLayout llNearby;

  @NonNull
  public final LinearLayout llTipMapType;

  @NonNull
  public final LinearLayout llWifiSignal;

  /**
   * Holds the root ScrollView itself, not a child of it. bind fills this field by casting
   * rootView, so svRoot and getRoot() return the same object.
   */
  @NonNull
  public final ScrollView svRoot;

  /**
   * FontFitTextView fields; the views under tv_at_home, tv_gps_good, tv_gps_weak, tv_nearby and
   * tv_time_ago must be that class or a subclass of it, while the other tv fields only need to be
   * TextViews.
   */
  @NonNull
  public final FontFitTextView tvAtHome;

  @NonNull
  public final TextView tvEmptyPower;

  @NonNull
  public final FontFitTextView tvGpsGood;

  @NonNull
  public final FontFitTextView tvGpsWeak;

  @NonNull
  public final FontFitTextView tvNearby;

  @NonNull
  public final TextView tvOfflineSignal;

  @NonNull
  public final TextView tvSavingPower;

  @NonNull
  public final FontFitTextView tvTimeAgo;

  /**
   * Text views for the tips. bind treats each tip text and each tip container as an independent
   * required id, so removing any of them from the layout makes bind throw, even if the matching
   * container or text is still present.
   */
  @NonNull
  public final TextView tvTipAtHome;

  @NonNull
  public final TextView tvTipBluetoothOn;

  @NonNull
  public final TextView tvTipCharging;

  @NonNull
  public final TextView tvTipFsLight;

  @NonNull
  public final TextView tvTipFsLightWaiting;

  @NonNull
  public final TextView tvTipFsLiveTracker;

  @NonNull
  public final TextView tvTipFsLiveTrackerActive;

  @NonNull
  public final TextView tvTipFsSpeaker;

  @NonNull
  public final TextView tvTipFsVoice;

  @NonNull
  public final TextView tvTipFullPower;

  @NonNull
  public final TextView tvTipGpsGood;

  @NonNull
  public final TextView tvTipGpsWeak;

  @NonNull
  public final TextView tvTipLocation;

  @NonNull
  public final TextView tvTipLowerPower;

  @NonNull
  public final TextView tvTipNearby;

  @NonNull
  public final TextView tvTipShareLocation;

  @NonNull
  public final TextView tvTipStrongSignal;

  @NonNull
  public final TextView tvTipSwitchMapType;

  @NonNull
  public final TextView tvTipTimeAgo;

  @NonNull
  public final TextView tvTipWeakSignal;

  @NonNull
  public final TextView tvTipWifiSignal;

  /**
   * ImageView references. An ImageView subclass under one of these ids also passes the lookup,
   * since the cast only requires assignability to ImageView.
   */
  @NonNull
  public final ImageView vBluetoothOff;

  @NonNull
  public final ImageView vBluetoothOn;

  /**
   * TrackerPowerView references; the fields of this type are interleaved with ImageView fields in
   * alphabetical order, so the declared type has to be checked per field rather than by position.
   */
  @NonNull
  public final TrackerPowerView vChargingPower;

  @NonNull
  public final TrackerPowerView vEmptyPower;

  @NonNull
  public final TrackerPowerView vFullPower;

  @NonNull
  public final TrackerPowerView vLowPower;

  @NonNull
  public final ImageView vOfflineSignal;

  @NonNull
  public final TrackerPowerView vSavingPower;

  @NonNull
  public final ImageView vStrongSignal;

  @NonNull
  public final ImageView vWeakSignal;

  @NonNull
  public final ImageView vWifiSignal;

  /**
   * Private so that bind is the only way to obtain an instance, which is what backs the non-null
   * fields. Many parameters share a type and are passed positionally, so swapping two same-typed
   * arguments here or in bind's call would compile and silently bind the wrong views.
   */
  private LayoutHelpBinding(@NonNull ScrollView rootView, @NonNull FrameLayout flEmptyPower,
      @NonNull FrameLayout flFunctionButtonContainer, @NonNull View flFunctionButtonContainerFg,
      @NonNull FrameLayout flGpsStatusContainer, @NonNull View flGpsStatusContainerFg,
      @NonNull FrameLayout flPowerContainer, @NonNull View flPowerContainerFg,
      @NonNull FrameLayout flRightButtonContainer, @NonNull View flRightButtonContainerFg,
      @NonNull FrameLayout flSavingPower, @NonNull FrameLayout flSignalContainer,
      @NonNull View flSignalContainerFg, @NonNull FrameLayout flTipAtHome,
      @NonNull FrameLayout flTipBluetoothOff, @NonNull FrameLayout flTipBluetoothOn,
      @NonNull FrameLayout flTipCharging, @NonNull FrameLayout flTipFsLight,
      @NonNull FrameLayout flTipFsLightWaiting, @NonNull FrameLayout flTipFsLiveTracker,
      @NonNull FrameLayout flTipFsLiveTrackerActive, @NonNull FrameLayout flTipFsSpeaker,
      @NonNull FrameLayout flTipFsVoice, @NonNull FrameLayout flTipFullPower,
      @NonNull FrameLayout flTipGpsGood, @NonNull FrameLayout flTipGpsWeak,
      @NonNull FrameLayout flTipLocation, @NonNull FrameLayout flTipLowerPower,
      @NonNull FrameLayout flTipNearby, @NonNull FrameLayout flTipOfflineSignal,
      @NonNull FrameLayout flTipShareLocation, @NonNull FrameLayout flTipStrongSignal,
      @NonNull FrameLayout flTipSwitchMapType, @NonNull FrameLayout flTipTimeAgo,
      @NonNull FrameLayout flTipWeakSignal, @NonNull FrameLayout flTipWifiSignal,
      @NonNull TextView flTvBluetoothOff, @NonNull NeoFunctionSwitch fsLight,
      @NonNull NeoFunctionSwitch fsLightWaiting, @NonNull NeoFunctionSwitch fsLiveTracker,
      @NonNull NeoFunctionSwitch fsLiveTrackerActive, @NonNull NeoFunctionSwitch fsSpeaker,
      @NonNull NeoFunctionSwitch fsVoice, @NonNull CircleFunctionView ivIconMap,
      @NonNull CircleFunctionView ivIconPosition, @NonNull CircleFunctionView ivShareLocation,
      @NonNull LinearLayout llAtHome, @NonNull LinearLayout llBluetoothOff,
      @NonNull LinearLayout llBluetoothOn, @NonNull LinearLayout llNearby,
      @NonNull LinearLayout llTipMapType, @NonNull LinearLayout llWifiSignal,
      @NonNull ScrollView svRoot, @NonNull FontFitTextView tvAtHome,
      @NonNull TextView tvEmptyPower, @NonNull FontFitTextView tvGpsGood,
      @NonNull FontFitTextView tvGpsWeak, @NonNull FontFitTextView tvNearby,
      @NonNull TextView tvOfflineSignal, @NonNull TextView tvSavingPower,
      @NonNull FontFitTextView tvTimeAgo, @NonNull TextView tvTipAtHome,
      @NonNull TextView tvTipBluetoothOn, @NonNull TextView tvTipCharging,
      @NonNull TextView tvTipFsLight, @NonNull TextView tvTipFsLightWaiting,
      @NonNull TextView tvTipFsLiveTracker, @NonNull TextView tvTipFsLiveTrackerActive,
      @NonNull TextView tvTipFsSpeaker, @NonNull TextView tvTipFsVoice,
      @NonNull TextView tvTipFullPower, @NonNull TextView tvTipGpsGood,
      @NonNull TextView tvTipGpsWeak, @NonNull TextView tvTipLocation,
      @NonNull TextView tvTipLowerPower, @NonNull TextView tvTipNearby,
      @NonNull TextView tvTipShareLocation, @NonNull TextView tvTipStrongSignal,
      @NonNull TextView tvTipSwitchMapType, @NonNull TextView tvTipTimeAgo,
      @NonNull TextView tvTipWeakSignal, @NonNull TextView tvTipWifiSignal,
      @NonNull ImageView vBluetoothOff, @NonNull ImageView vBluetoothOn,
      @NonNull TrackerPowerView vChargingPower, @NonNull TrackerPowerView vEmptyPower,
      @NonNull TrackerPowerView vFullPower, @NonNull TrackerPowerView vLowPower,
      @NonNull ImageView vOfflineSignal, @NonNull TrackerPowerView vSavingPower,
      @NonNull ImageView vStrongSignal, @NonNull ImageView vWeakSignal,
      @NonNull ImageView vWifiSignal) {
    // No null checks are made here; the constructor relies on bind having verified every reference
    // before calling it.
    this.rootView = rootView;
    this.flEmptyPower = flEmptyPower;
    this.flFunctionButtonContainer = flFunctionButtonContainer;
    this.flFunctionButtonContainerFg = flFunctionButtonContainerFg;
    this.flGpsStatusContainer = flGpsStatusContainer;
    this.flGpsStatusContainerFg = flGpsStatusContainerFg;
    this.flPowerContainer = flPowerContainer;
    this.flPowerContainerFg = flPowerContainerFg;
    this.flRightButtonContainer = flRightButtonContainer;
    this.flRightButtonContainerFg = flRightButtonContainerFg;
    this.flSavingPower = flSavingPower;
    this.flSignalContainer = flSignalContainer;
    this.flSignalContainerFg = flSignalContainerFg;
    this.flTipAtHome = flTipAtHome;
    this.flTipBluetoothOff = flTipBluetoothOff;
    this.flTipBluetoothOn = flTipBluetoothOn;
    this.flTipCharging = flTipCharging;
    this.flTipFsLight = flTipFsLight;
    this.flTipFsLightWaiting = flTipFsLightWaiting;
    this.flTipFsLiveTracker = flTipFsLiveTracker;
    this.flTipFsLiveTrackerActive = flTipFsLiveTrackerActive;
    this.flTipFsSpeaker = flTipFsSpeaker;
    this.flTipFsVoice = flTipFsVoice;
    this.flTipFullPower = flTipFullPower;
    this.flTipGpsGood = flTipGpsGood;
    this.flTipGpsWeak = flTipGpsWeak;
    this.flTipLocation = flTipLocation;
    this.flTipLowerPower = flTipLowerPower;
    this.flTipNearby = flTipNearby;
    this.flTipOfflineSignal = flTipOfflineSignal;
    this.flTipShareLocation = flTipShareLocation;
    this.flTipStrongSignal = flTipStrongSignal;
    this.flTipSwitchMapType = flTipSwitchMapType;
    this.flTipTimeAgo = flTipTimeAgo;
    this.flTipWeakSignal = flTipWeakSignal;
    this.flTipWifiSignal = flTipWifiSignal;
    this.flTvBluetoothOff = flTvBluetoothOff;
    this.fsLight = fsLight;
    this.fsLightWaiting = fsLightWaiting;
    this.fsLiveTracker = fsLiveTracker;
    this.fsLiveTrackerActive = fsLiveTrackerActive;
    this.fsSpeaker = fsSpeaker;
    this.fsVoice = fsVoice;
    this.ivIconMap = ivIconMap;
    this.ivIconPosition = ivIconPosition;
    this.ivShareLocation = ivShareLocation;
    this.llAtHome = llAtHome;
    this.llBluetoothOff = llBluetoothOff;
    this.llBluetoothOn = llBluetoothOn;
    this.llNearby = llNearby;
    this.llTipMapType = llTipMapType;
    this.llWifiSignal = llWifiSignal;
    // Receives the same object as rootView, since bind passes the cast root for both parameters.
    this.svRoot = svRoot;
    this.tvAtHome = tvAtHome;
    this.tvEmptyPower = tvEmptyPower;
    this.tvGpsGood = tvGpsGood;
    this.tvGpsWeak = tvGpsWeak;
    this.tvNearby = tvNearby;
    this.tvOfflineSignal = tvOfflineSignal;
    this.tvSavingPower = tvSavingPower;
    this.tvTimeAgo = tvTimeAgo;
    this.tvTipAtHome = tvTipAtHome;
    this.tvTipBluetoothOn = tvTipBluetoothOn;
    this.tvTipCharging = tvTipCharging;
    this.tvTipFsLight = tvTipFsLight;
    this.tvTipFsLightWaiting = tvTipFsLightWaiting;
    this.tvTipFsLiveTracker = tvTipFsLiveTracker;
    this.tvTipFsLiveTrackerActive = tvTipFsLiveTrackerActive;
    this.tvTipFsSpeaker = tvTipFsSpeaker;
    this.tvTipFsVoice = tvTipFsVoice;
    this.tvTipFullPower = tvTipFullPower;
    this.tvTipGpsGood = tvTipGpsGood;
    this.tvTipGpsWeak = tvTipGpsWeak;
    this.tvTipLocation = tvTipLocation;
    this.tvTipLowerPower = tvTipLowerPower;
    this.tvTipNearby = tvTipNearby;
    this.tvTipShareLocation = tvTipShareLocation;
    this.tvTipStrongSignal = tvTipStrongSignal;
    this.tvTipSwitchMapType = tvTipSwitchMapType;
    this.tvTipTimeAgo = tvTipTimeAgo;
    this.tvTipWeakSignal = tvTipWeakSignal;
    this.tvTipWifiSignal = tvTipWifiSignal;
    this.vBluetoothOff = vBluetoothOff;
    this.vBluetoothOn = vBluetoothOn;
    this.vChargingPower = vChargingPower;
    this.vEmptyPower = vEmptyPower;
    this.vFullPower = vFullPower;
    this.vLowPower = vLowPower;
    this.vOfflineSignal = vOfflineSignal;
    this.vSavingPower = vSavingPower;
    this.vStrongSignal = vStrongSignal;
    this.vWeakSignal = vWeakSignal;
    this.vWifiSignal = vWifiSignal;
  }

  /**
   * Narrows the ViewBinding return type to ScrollView, so callers can use scrolling methods on the
   * root without casting.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's XML layout parameters are not resolved against any
   * container and nothing is attached. This is identical to calling the three-argument form with a
   * null parent and false.
   */
  @NonNull
  public static LayoutHelpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent, when given, supplies layout parameters for the root. It must be non-null whenever
   * attachToParent is true, because addView is then called on it directly.
   */
  @NonNull
  public static LayoutHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false for attachToRoot even when the caller asks to attach. With true, LayoutInflater
    // would return parent rather than the layout's own root, and bind needs that root as a
    // ScrollView.
    View root = inflater.inflate(R.layout.layout_help, parent, false);
    if (attachToParent) {
      // Attaching after inflation adds the root as the last child of parent, matching what
      // attachToRoot true would have done, while keeping the inflated root in hand for bind.
      parent.addView(root);
    }
    // bind runs after attaching, so if a required id is missing the exception is thrown once the
    // root has already been added to parent.
    return bind(root);
  }

  /**
   * Works on a root that is already inflated, for example one inflated by other code or by a
   * framework. It returns a new binding on each call and keeps no cache, so binding the same root
   * twice yields two holders that share the same views.
   */
  @NonNull
  public static LayoutHelpBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // The labeled block lets any failed lookup jump with break straight to the error code after
    // it. The success path returns from inside the block, so control reaches the code below only
    // through a break.
    missingId: {
      // Lookups run in alphabetical field order, and only the first missing id is reported. If
      // fl_empty_power is found but fl_function_button_container is not, id still holds
      // R.id.fl_function_button_container when the break fires, and none of the later lookups run.
      id = R.id.fl_empty_power;
      // findChildViewById returns null when no view below rootView carries the id, and that null
      // is the only failure checked. A view of the wrong class instead raises a ClassCastException
      // on the assignment to the typed local.
      FrameLayout flEmptyPower = ViewBindings.findChildViewById(rootView, R.id.fl_empty_power);
      if (flEmptyPower == null) {
        break missingId;
      }

      id = R.id.fl_function_button_container;
      FrameLayout flFunctionButtonContainer = ViewBindings.findChildViewById(rootView, R.id.fl_function_button_container);
      if (flFunctionButtonContainer == null) {
        break missingId;
      }

      id = R.id.fl_function_button_container_fg;
      // Looked up into a plain View local, so any view class under this id is accepted and this
      // step cannot raise a ClassCastException.
      View flFunctionButtonContainerFg = ViewBindings.findChildViewById(rootView, R.id.fl_function_button_container_fg);
      if (flFunctionButtonContainerFg == null) {
        break missingId;
      }

      id = R.id.fl_gps_status_container;
      FrameLayout flGpsStatusContainer = ViewBindings.findChildViewById(rootView, R.id.fl_gps_status_container);
      if (flGpsStatusContainer == null) {
        break missingId;
      }

      id = R.id.fl_gps_status_container_fg;
      View flGpsStatusContainerFg = ViewBindings.findChildViewById(rootView, R.id.fl_gps_status_container_fg);
      if (flGpsStatusContainerFg == null) {
        break missingId;
      }

      id = R.id.fl_power_container;
      FrameLayout flPowerContainer = ViewBindings.findChildViewById(rootView, R.id.fl_power_container);
      if (flPowerContainer == null) {
        break missingId;
      }

      id = R.id.fl_power_container_fg;
      View flPowerContainerFg = ViewBindings.findChildViewById(rootView, R.id.fl_power_container_fg);
      if (flPowerContainerFg == null) {
        break missingId;
      }

      id = R.id.fl_right_button_container;
      FrameLayout flRightButtonContainer = ViewBindings.findChildViewById(rootView, R.id.fl_right_button_container);
      if (flRightButtonContainer == null) {
        break missingId;
      }

      id = R.id.fl_right_button_container_fg;
      View flRightButtonContainerFg = ViewBindings.findChildViewById(rootView, R.id.fl_right_button_container_fg);
      if (flRightButtonContainerFg == null) {
        break missingId;
      }

      id = R.id.fl_saving_power;
      FrameLayout flSavingPower = ViewBindings.findChildViewById(rootView, R.id.fl_saving_power);
      if (flSavingPower == null) {
        break missingId;
      }

      id = R.id.fl_signal_container;
      FrameLayout flSignalContainer = ViewBindings.findChildViewById(rootView, R.id.fl_signal_container);
      if (flSignalContainer == null) {
        break missingId;
      }

      id = R.id.fl_signal_container_fg;
      View flSignalContainerFg = ViewBindings.findChildViewById(rootView, R.id.fl_signal_container_fg);
      if (flSignalContainerFg == null) {
        break missingId;
      }

      // From here through fl_tip_wifi_signal, every tip container goes through the same set-id,
      // look-up, break-on-null step, so adding a tip to the layout requires a matching step here
      // and a new constructor parameter.
      id = R.id.fl_tip_at_home;
      FrameLayout flTipAtHome = ViewBindings.findChildViewById(rootView, R.id.fl_tip_at_home);
      if (flTipAtHome == null) {
        break missingId;
      }

      id = R.id.fl_tip_bluetooth_off;
      FrameLayout flTipBluetoothOff = ViewBindings.findChildViewById(rootView, R.id.fl_tip_bluetooth_off);
      if (flTipBluetoothOff == null) {
        break missingId;
      }

      id = R.id.fl_tip_bluetooth_on;
      FrameLayout flTipBluetoothOn = ViewBindings.findChildViewById(rootView, R.id.fl_tip_bluetooth_on);
      if (flTipBluetoothOn == null) {
        break missingId;
      }

      id = R.id.fl_tip_charging;
      FrameLayout flTipCharging = ViewBindings.findChildViewById(rootView, R.id.fl_tip_charging);
      if (flTipCharging == null) {
        break missingId;
      }

      id = R.id.fl_tip_fs_light;
      FrameLayout flTipFsLight = ViewBindings.findChildViewById(rootView, R.id.fl_tip_fs_light);
      if (flTipFsLight == null) {
        break missingId;
      }

      id = R.id.fl_tip_fs_light_waiting;
      FrameLayout flTipFsLightWaiting = ViewBindings.findChildViewById(rootView, R.id.fl_tip_fs_light_waiting);
      if (flTipFsLightWaiting == null) {
        break missingId;
      }

      id = R.id.fl_tip_fs_live_tracker;
      FrameLayout flTipFsLiveTracker = ViewBindings.findChildViewById(rootView, R.id.fl_tip_fs_live_tracker);
      if (flTipFsLiveTracker == null) {
        break missingId;
      }

      id = R.id.fl_tip_fs_live_tracker_active;
      FrameLayout flTipFsLiveTrackerActive = ViewBindings.findChildViewById(rootView, R.id.fl_tip_fs_live_tracker_active);
      if (flTipFsLiveTrackerActive == null) {
        break missingId;
      }

      id = R.id.fl_tip_fs_speaker;
      FrameLayout flTipFsSpeaker = ViewBindings.findChildViewById(rootView, R.id.fl_tip_fs_speaker);
      if (flTipFsSpeaker == null) {
        break missingId;
      }

      id = R.id.fl_tip_fs_voice;
      FrameLayout flTipFsVoice = ViewBindings.findChildViewById(rootView, R.id.fl_tip_fs_voice);
      if (flTipFsVoice == null) {
        break missingId;
      }

      id = R.id.fl_tip_full_power;
      FrameLayout flTipFullPower = ViewBindings.findChildViewById(rootView, R.id.fl_tip_full_power);
      if (flTipFullPower == null) {
        break missingId;
      }

      id = R.id.fl_tip_gps_good;
      FrameLayout flTipGpsGood = ViewBindings.findChildViewById(rootView, R.id.fl_tip_gps_good);
      if (flTipGpsGood == null) {
        break missingId;
      }

      id = R.id.fl_tip_gps_weak;
      FrameLayout flTipGpsWeak = ViewBindings.findChildViewById(rootView, R.id.fl_tip_gps_weak);
      if (flTipGpsWeak == null) {
        break missingId;
      }

      id = R.id.fl_tip_location;
      FrameLayout flTipLocation = ViewBindings.findChildViewById(rootView, R.id.fl_tip_location);
      if (flTipLocation == null) {
        break missingId;
      }

      id = R.id.fl_tip_lower_power;
      FrameLayout flTipLowerPower = ViewBindings.findChildViewById(rootView, R.id.fl_tip_lower_power);
      if (flTipLowerPower == null) {
        break missingId;
      }

      id = R.id.fl_tip_nearby;
      FrameLayout flTipNearby = ViewBindings.findChildViewById(rootView, R.id.fl_tip_nearby);
      if (flTipNearby == null) {
        break missingId;
      }

      id = R.id.fl_tip_offline_signal;
      FrameLayout flTipOfflineSignal = ViewBindings.findChildViewById(rootView, R.id.fl_tip_offline_signal);
      if (flTipOfflineSignal == null) {
        break missingId;
      }

      id = R.id.fl_tip_share_location;
      FrameLayout flTipShareLocation = ViewBindings.findChildViewById(rootView, R.id.fl_tip_share_location);
      if (flTipShareLocation == null) {
        break missingId;
      }

      id = R.id.fl_tip_strong_signal;
      FrameLayout flTipStrongSignal = ViewBindings.findChildViewById(rootView, R.id.fl_tip_strong_signal);
      if (flTipStrongSignal == null) {
        break missingId;
      }

      id = R.id.fl_tip_switch_map_type;
      FrameLayout flTipSwitchMapType = ViewBindings.findChildViewById(rootView, R.id.fl_tip_switch_map_type);
      if (flTipSwitchMapType == null) {
        break missingId;
      }

      id = R.id.fl_tip_time_ago;
      FrameLayout flTipTimeAgo = ViewBindings.findChildViewById(rootView, R.id.fl_tip_time_ago);
      if (flTipTimeAgo == null) {
        break missingId;
      }

      id = R.id.fl_tip_weak_signal;
      FrameLayout flTipWeakSignal = ViewBindings.findChildViewById(rootView, R.id.fl_tip_weak_signal);
      if (flTipWeakSignal == null) {
        break missingId;
      }

      id = R.id.fl_tip_wifi_signal;
      FrameLayout flTipWifiSignal = ViewBindings.findChildViewById(rootView, R.id.fl_tip_wifi_signal);
      if (flTipWifiSignal == null) {
        break missingId;
      }

      // The local is typed TextView, matching the field, so a non-TextView under this id fails
      // with a ClassCastException here.
      id = R.id.fl_tv_bluetooth_off;
      TextView flTvBluetoothOff = ViewBindings.findChildViewById(rootView, R.id.fl_tv_bluetooth_off);
      if (flTvBluetoothOff == null) {
        break missingId;
      }

      // The NeoFunctionSwitch lookups follow; their generic result is cast to that class, so the
      // layout must use it or a subclass under these ids.
      id = R.id.fs_light;
      NeoFunctionSwitch fsLight = ViewBindings.findChildViewById(rootView, R.id.fs_light);
      if (fsLight == null) {
        break missingId;
      }

      id = R.id.fs_light_waiting;
      NeoFunctionSwitch fsLightWaiting = ViewBindings.findChildViewById(rootView, R.id.fs_light_waiting);
      if (fsLightWaiting == null) {
        break missingId;
      }

      id = R.id.fs_live_tracker;
      NeoFunctionSwitch fsLiveTracker = ViewBindings.findChildViewById(rootView, R.id.fs_live_tracker);
      if (fsLiveTracker == null) {
        break missingId;
      }

      id = R.id.fs_live_tracker_active;
      NeoFunctionSwitch fsLiveTrackerActive = ViewBindings.findChildViewById(rootView, R.id.fs_live_tracker_active);
      if (fsLiveTrackerActive == null) {
        break missingId;
      }

      id = R.id.fs_speaker;
      NeoFunctionSwitch fsSpeaker = ViewBindings.findChildViewById(rootView, R.id.fs_speaker);
      if (fsSpeaker == null) {
        break missingId;
      }

      id = R.id.fs_voice;
      NeoFunctionSwitch fsVoice = ViewBindings.findChildViewById(rootView, R.id.fs_voice);
      if (fsVoice == null) {
        break missingId;
      }

      // CircleFunctionView lookups. As with every other step, the id variable is updated before
      // the search so that a null result reports this exact id.
      id = R.id.iv_icon_map;
      CircleFunctionView ivIconMap = ViewBindings.findChildViewById(rootView, R.id.iv_icon_map);
      if (ivIconMap == null) {
        break missingId;
      }

      id = R.id.iv_icon_position;
      CircleFunctionView ivIconPosition = ViewBindings.findChildViewById(rootView, R.id.iv_icon_position);
      if (ivIconPosition == null) {
        break missingId;
      }

      id = R.id.iv_share_location;
      CircleFunctionView ivShareLocation = ViewBindings.findChildViewById(rootView, R.id.iv_share_location);
      if (ivShareLocation == null) {
        break missingId;
      }

      // LinearLayout lookups for the ll_ ids; any of them missing stops bind before the root cast
      // below is reached.
      id = R.id.ll_at_home;
      LinearLayout llAtHome = ViewBindings.findChildViewById(rootView, R.id.ll_at_home);
      if (llAtHome == null) {
        break missingId;
      }

      id = R.id.ll_bluetooth_off;
      LinearLayout llBluetoothOff = ViewBindings.findChildViewById(rootView, R.id.ll_bluetooth_off);
      if (llBluetoothOff == null) {
        break missingId;
      }

      id = R.id.ll_bluetooth_on;
      LinearLayout llBluetoothOn = ViewBindings.findChildViewById(rootView, R.id.ll_bluetooth_on);
      if (llBluetoothOn == null) {
        break missingId;
      }

      id = R.id.ll_nearby;
      LinearLayout llNearby = ViewBindings.findChildViewById(rootView, R.id.ll_nearby);
      if (llNearby == null) {
        break missingId;
      }

      id = R.id.ll_tip_map_type;
      LinearLayout llTipMapType = ViewBindings.findChildViewById(rootView, R.id.ll_tip_map_type);
      if (llTipMapType == null) {
        break missingId;
      }

      id = R.id.ll_wifi_signal;
      LinearLayout llWifiSignal = ViewBindings.findChildViewById(rootView, R.id.ll_wifi_signal);
      if (llWifiSignal == null) {
        break missingId;
      }

      // No id is recorded and no search is made, because svRoot is the root itself. If rootView is
      // not a ScrollView, this cast throws a ClassCastException instead of the missing-view
      // message, and no later lookups run.
      ScrollView svRoot = (ScrollView) rootView;

      // Lookups resume after the root cast, in the same set-id, search, break-on-null pattern.
      id = R.id.tv_at_home;
      FontFitTextView tvAtHome = ViewBindings.findChildViewById(rootView, R.id.tv_at_home);
      if (tvAtHome == null) {
        break missingId;
      }

      id = R.id.tv_empty_power;
      TextView tvEmptyPower = ViewBindings.findChildViewById(rootView, R.id.tv_empty_power);
      if (tvEmptyPower == null) {
        break missingId;
      }

      id = R.id.tv_gps_good;
      FontFitTextView tvGpsGood = ViewBindings.findChildViewById(rootView, R.id.tv_gps_good);
      if (tvGpsGood == null) {
        break missingId;
      }

      id = R.id.tv_gps_weak;
      FontFitTextView tvGpsWeak = ViewBindings.findChildViewById(rootView, R.id.tv_gps_weak);
      if (tvGpsWeak == null) {
        break missingId;
      }

      id = R.id.tv_nearby;
      FontFitTextView tvNearby = ViewBindings.findChildViewById(rootView, R.id.tv_nearby);
      if (tvNearby == null) {
        break missingId;
      }

      id = R.id.tv_offline_signal;
      TextView tvOfflineSignal = ViewBindings.findChildViewById(rootView, R.id.tv_offline_signal);
      if (tvOfflineSignal == null) {
        break missingId;
      }

      id = R.id.tv_saving_power;
      TextView tvSavingPower = ViewBindings.findChildViewById(rootView, R.id.tv_saving_power);
      if (tvSavingPower == null) {
        break missingId;
      }

      id = R.id.tv_time_ago;
      FontFitTextView tvTimeAgo = ViewBindings.findChildViewById(rootView, R.id.tv_time_ago);
      if (tvTimeAgo == null) {
        break missingId;
      }

      // The tip text views are looked up separately from their containers, so a tip text missing
      // from the layout is reported by its own tv_tip id even if its flTip container was found
      // earlier.
      id = R.id.tv_tip_at_home;
      TextView tvTipAtHome = ViewBindings.findChildViewById(rootView, R.id.tv_tip_at_home);
      if (tvTipAtHome == null) {
        break missingId;
      }

      id = R.id.tv_tip_bluetooth_on;
      TextView tvTipBluetoothOn = ViewBindings.findChildViewById(rootView, R.id.tv_tip_bluetooth_on);
      if (tvTipBluetoothOn == null) {
        break missingId;
      }

      id = R.id.tv_tip_charging;
      TextView tvTipCharging = ViewBindings.findChildViewById(rootView, R.id.tv_tip_charging);
      if (tvTipCharging == null) {
        break missingId;
      }

      id = R.id.tv_tip_fs_light;
      TextView tvTipFsLight = ViewBindings.findChildViewById(rootView, R.id.tv_tip_fs_light);
      if (tvTipFsLight == null) {
        break missingId;
      }

      id = R.id.tv_tip_fs_light_waiting;
      TextView tvTipFsLightWaiting = ViewBindings.findChildViewById(rootView, R.id.tv_tip_fs_light_waiting);
      if (tvTipFsLightWaiting == null) {
        break missingId;
      }

      id = R.id.tv_tip_fs_live_tracker;
      TextView tvTipFsLiveTracker = ViewBindings.findChildViewById(rootView, R.id.tv_tip_fs_live_tracker);
      if (tvTipFsLiveTracker == null) {
        break missingId;
      }

      id = R.id.tv_tip_fs_live_tracker_active;
      TextView tvTipFsLiveTrackerActive = ViewBindings.findChildViewById(rootView, R.id.tv_tip_fs_live_tracker_active);
      if (tvTipFsLiveTrackerActive == null) {
        break missingId;
      }

      id = R.id.tv_tip_fs_speaker;
      TextView tvTipFsSpeaker = ViewBindings.findChildViewById(rootView, R.id.tv_tip_fs_speaker);
      if (tvTipFsSpeaker == null) {
        break missingId;
      }

      id = R.id.tv_tip_fs_voice;
      TextView tvTipFsVoice = ViewBindings.findChildViewById(rootView, R.id.tv_tip_fs_voice);
      if (tvTipFsVoice == null) {
        break missingId;
      }

      id = R.id.tv_tip_full_power;
      TextView tvTipFullPower = ViewBindings.findChildViewById(rootView, R.id.tv_tip_full_power);
      if (tvTipFullPower == null) {
        break missingId;
      }

      id = R.id.tv_tip_gps_good;
      TextView tvTipGpsGood = ViewBindings.findChildViewById(rootView, R.id.tv_tip_gps_good);
      if (tvTipGpsGood == null) {
        break missingId;
      }

      id = R.id.tv_tip_gps_weak;
      TextView tvTipGpsWeak = ViewBindings.findChildViewById(rootView, R.id.tv_tip_gps_weak);
      if (tvTipGpsWeak == null) {
        break missingId;
      }

      id = R.id.tv_tip_location;
      TextView tvTipLocation = ViewBindings.findChildViewById(rootView, R.id.tv_tip_location);
      if (tvTipLocation == null) {
        break missingId;
      }

      id = R.id.tv_tip_lower_power;
      TextView tvTipLowerPower = ViewBindings.findChildViewById(rootView, R.id.tv_tip_lower_power);
      if (tvTipLowerPower == null) {
        break missingId;
      }

      id = R.id.tv_tip_nearby;
      TextView tvTipNearby = ViewBindings.findChildViewById(rootView, R.id.tv_tip_nearby);
      if (tvTipNearby == null) {
        break missingId;
      }

      id = R.id.tv_tip_share_location;
      TextView tvTipShareLocation = ViewBindings.findChildViewById(rootView, R.id.tv_tip_share_location);
      if (tvTipShareLocation == null) {
        break missingId;
      }

      id = R.id.tv_tip_strong_signal;
      TextView tvTipStrongSignal = ViewBindings.findChildViewById(rootView, R.id.tv_tip_strong_signal);
      if (tvTipStrongSignal == null) {
        break missingId;
      }

      id = R.id.tv_tip_switch_map_type;
      TextView tvTipSwitchMapType = ViewBindings.findChildViewById(rootView, R.id.tv_tip_switch_map_type);
      if (tvTipSwitchMapType == null) {
        break missingId;
      }

      id = R.id.tv_tip_time_ago;
      TextView tvTipTimeAgo = ViewBindings.findChildViewById(rootView, R.id.tv_tip_time_ago);
      if (tvTipTimeAgo == null) {
        break missingId;
      }

      id = R.id.tv_tip_weak_signal;
      TextView tvTipWeakSignal = ViewBindings.findChildViewById(rootView, R.id.tv_tip_weak_signal);
      if (tvTipWeakSignal == null) {
        break missingId;
      }

      id = R.id.tv_tip_wifi_signal;
      TextView tvTipWifiSignal = ViewBindings.findChildViewById(rootView, R.id.tv_tip_wifi_signal);
      if (tvTipWifiSignal == null) {
        break missingId;
      }

      id = R.id.v_bluetooth_off;
      ImageView vBluetoothOff = ViewBindings.findChildViewById(rootView, R.id.v_bluetooth_off);
      if (vBluetoothOff == null) {
        break missingId;
      }

      id = R.id.v_bluetooth_on;
      ImageView vBluetoothOn = ViewBindings.findChildViewById(rootView, R.id.v_bluetooth_on);
      if (vBluetoothOn == null) {
        break missingId;
      }

      // TrackerPowerView lookups; a plain ImageView or other class under these ids would fail the
      // cast at the assignment.
      id = R.id.v_charging_power;
      TrackerPowerView vChargingPower = ViewBindings.findChildViewById(rootView, R.id.v_charging_power);
      if (vChargingPower == null) {
        break missingId;
      }

      id = R.id.v_empty_power;
      TrackerPowerView vEmptyPower = ViewBindings.findChildViewById(rootView, R.id.v_empty_power);
      if (vEmptyPower == null) {
        break missingId;
      }

      id = R.id.v_full_power;
      TrackerPowerView vFullPower = ViewBindings.findChildViewById(rootView, R.id.v_full_power);
      if (vFullPower == null) {
        break missingId;
      }

      id = R.id.v_low_power;
      TrackerPowerView vLowPower = ViewBindings.findChildViewById(rootView, R.id.v_low_power);
      if (vLowPower == null) {
        break missingId;
      }

      id = R.id.v_offline_signal;
      ImageView vOfflineSignal = ViewBindings.findChildViewById(rootView, R.id.v_offline_signal);
      if (vOfflineSignal == null) {
        break missingId;
      }

      id = R.id.v_saving_power;
      TrackerPowerView vSavingPower = ViewBindings.findChildViewById(rootView, R.id.v_saving_power);
      if (vSavingPower == null) {
        break missingId;
      }

      id = R.id.v_strong_signal;
      ImageView vStrongSignal = ViewBindings.findChildViewById(rootView, R.id.v_strong_signal);
      if (vStrongSignal == null) {
        break missingId;
      }

      id = R.id.v_weak_signal;
      ImageView vWeakSignal = ViewBindings.findChildViewById(rootView, R.id.v_weak_signal);
      if (vWeakSignal == null) {
        break missingId;
      }

      // This is the last lookup; once it passes, every local is known to be non-null and the
      // constructor can be called.
      id = R.id.v_wifi_signal;
      ImageView vWifiSignal = ViewBindings.findChildViewById(rootView, R.id.v_wifi_signal);
      if (vWifiSignal == null) {
        break missingId;
      }

      // Casts rootView again for the root field. The argument order must match the constructor's
      // parameter list exactly, since same-typed arguments would otherwise swap silently.
      return new LayoutHelpBinding((ScrollView) rootView, flEmptyPower, flFunctionButtonContainer,
          flFunctionButtonContainerFg, flGpsStatusContainer, flGpsStatusContainerFg,
          flPowerContainer, flPowerContainerFg, flRightButtonContainer, flRightButtonContainerFg,
          flSavingPower, flSignalContainer, flSignalContainerFg, flTipAtHome, flTipBluetoothOff,
          flTipBluetoothOn, flTipCharging, flTipFsLight, flTipFsLightWaiting, flTipFsLiveTracker,
          flTipFsLiveTrackerActive, flTipFsSpeaker, flTipFsVoice, flTipFullPower, flTipGpsGood,
          flTipGpsWeak, flTipLocation, flTipLowerPower, flTipNearby, flTipOfflineSignal,
          flTipShareLocation, flTipStrongSignal, flTipSwitchMapType, flTipTimeAgo, flTipWeakSignal,
          flTipWifiSignal, flTvBluetoothOff, fsLight, fsLightWaiting, fsLiveTracker,
          fsLiveTrackerActive, fsSpeaker, fsVoice, ivIconMap, ivIconPosition, ivShareLocation,
          llAtHome, llBluetoothOff, llBluetoothOn, llNearby, llTipMapType, llWifiSignal, svRoot,
          tvAtHome, tvEmptyPower, tvGpsGood, tvGpsWeak, tvNearby, tvOfflineSignal, tvSavingPower,
          tvTimeAgo, tvTipAtHome, tvTipBluetoothOn, tvTipCharging, tvTipFsLight,
          tvTipFsLightWaiting, tvTipFsLiveTracker, tvTipFsLiveTrackerActive, tvTipFsSpeaker,
          tvTipFsVoice, tvTipFullPower, tvTipGpsGood, tvTipGpsWeak, tvTipLocation, tvTipLowerPower,
          tvTipNearby, tvTipShareLocation, tvTipStrongSignal, tvTipSwitchMapType, tvTipTimeAgo,
          tvTipWeakSignal, tvTipWifiSignal, vBluetoothOff, vBluetoothOn, vChargingPower,
          vEmptyPower, vFullPower, vLowPower, vOfflineSignal, vSavingPower, vStrongSignal,
          vWeakSignal, vWifiSignal);
    }
    // Reached only through a break, so id holds the id whose lookup failed. getResourceName turns
    // it into a name of the form package:type/entry; a missing tv_gps_weak view, for example,
    // yields a name ending in id/tv_gps_weak.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws a NullPointerException with the resource name appended, so the crash message names
    // the exact id that the layout no longer provides.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
