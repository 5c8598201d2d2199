/*
 * Binds the activity_create_friend layout to its views and two bindable values. The static inflate
 * and bind methods go through ViewDataBinding with R.layout.activity_create_friend and yield a
 * concrete subclass. That subclass passes the layout's views to the constructor. mData and mRecord
 * are read through the getters here, while storing them is left to the abstract setters. The
 * three-argument inflate and single-argument bind use DataBindingUtil's default component, and the
 * overloads taking a component are deprecated.
 */
package com.rallavex.pawfit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.kyleduo.switchbutton.SwitchButton;
import com.rallavex.pawfit.R;
import com.rallavex.pawfit.mvp.model.jsonbean.WalkFriendRegisterData;
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord;
import com.rallavex.pawfit.mvp.ui.view.FixConstraintLayout;
import com.rallavex.pawfit.mvp.ui.view.PetProfileItemView;
import com.rallavex.pawfit.mvp.ui.view.ToolbarCompat;

public abstract class ActivityCreateFriendBinding extends ViewDataBinding {
  @NonNull
  public final Button btnDeleteUser;

  /**
   * The root view, which carries the cl_root id.
   */
  @NonNull
  public final FixConstraintLayout clRoot;

  @NonNull
  public final FrameLayout flSwitch;

  /**
   * The included view_save_in_toolbar, bound when this binding is made.
   */
  @NonNull
  public final ViewSaveInToolbarBinding includeSave;

  @NonNull
  public final CardView ivHeaderCard;

  @NonNull
  public final ImageView ivMyHeader;

  @NonNull
  public final ImageView ivTakePhoto;

  @NonNull
  public final ConstraintLayout llAccessPet;

  @NonNull
  public final PetProfileItemView ppivAddress;

  @NonNull
  public final PetProfileItemView ppivEmail;

  @NonNull
  public final PetProfileItemView ppivName;

  @NonNull
  public final PetProfileItemView ppivPawfitId;

  @NonNull
  public final PetProfileItemView ppivPhone;

  @NonNull
  public final SwitchButton sbSwitch;

  @NonNull
  public final ToolbarCompat tbTitle;

  @NonNull
  public final TextView tvAllowFriendToView;

  @NonNull
  public final TextView tvTitle;

  @Bindable
  protected WalkFriendRegisterData mData;

  @Bindable
  protected WalkFriendRecord mRecord;

  /**
   * Most views arrive as arguments. The root, the included save view and tvAllowFriendToView are
   * instead taken from _root here, so those three depend on the layout's own structure and ids.
   */
  protected ActivityCreateFriendBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnDeleteUser, FrameLayout flSwitch, CardView ivHeaderCard, ImageView ivMyHeader,
      ImageView ivTakePhoto, ConstraintLayout llAccessPet, PetProfileItemView ppivAddress,
      PetProfileItemView ppivEmail, PetProfileItemView ppivName, PetProfileItemView ppivPawfitId,
      PetProfileItemView ppivPhone, SwitchButton sbSwitch, ToolbarCompat tbTitle, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnDeleteUser = btnDeleteUser;
    // The root view itself is cast. A layout whose root is not a FixConstraintLayout fails here
    // with a ClassCastException.
    this.clRoot = (FixConstraintLayout) _root;
    this.flSwitch = flSwitch;
    // The included layout is looked up by its include id under the root and wrapped in its own
    // binding class.
    this.includeSave = ViewSaveInToolbarBinding.bind(_root.findViewById(R.id.include_save));
    this.ivHeaderCard = ivHeaderCard;
    this.ivMyHeader = ivMyHeader;
    this.ivTakePhoto = ivTakePhoto;
    this.llAccessPet = llAccessPet;
    this.ppivAddress = ppivAddress;
    this.ppivEmail = ppivEmail;
    this.ppivName = ppivName;
    this.ppivPawfitId = ppivPawfitId;
    this.ppivPhone = ppivPhone;
    this.sbSwitch = sbSwitch;
    this.tbTitle = tbTitle;
    // This view is found by id instead of being passed in. If no view under the root carries that
    // id, findViewById returns null and the field holds null.
    this.tvAllowFriendToView = _root.findViewById(R.id.tv_allow_friend_to_view);
    this.tvTitle = tvTitle;
  }

  /**
   * Left to the concrete binding. getData reads mData directly, so it shows only what that
   * implementation stores there.
   */
  public abstract void setData(@Nullable WalkFriendRegisterData data);

  @Nullable
  public WalkFriendRegisterData getData() {
    return mData;
  }

  /**
   * Left to the concrete binding. getRecord reads mRecord directly, so it shows only what that
   * implementation stores there.
   */
  public abstract void setRecord(@Nullable WalkFriendRecord record);

  @Nullable
  public WalkFriendRecord getRecord() {
    return mRecord;
  }

  @NonNull
  public static ActivityCreateFriendBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, using the component set on DataBindingUtil as the default.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityCreateFriendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToParent) {
    return inflate(inflater, root, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityCreateFriendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToParent, @Nullable Object component) {
    // inflateInternal inflates the layout and binds it. With attachToParent true, the inflated
    // views are added to root.
    return (ActivityCreateFriendBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_create_friend, root, attachToParent, component);
  }

  @NonNull
  @Deprecated
  public static ActivityCreateFriendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the root's layout parameters from the XML are not resolved against
    // one, and nothing is attached.
    return (ActivityCreateFriendBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_create_friend, null, false, component);
  }

  public static ActivityCreateFriendBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityCreateFriendBinding bind(@NonNull View view, @Nullable Object component) {
    // Builds the binding over a view that is already inflated from activity_create_friend instead
    // of inflating a new one.
    return (ActivityCreateFriendBinding) ViewDataBinding.bind(component, view, R.layout.activity_create_friend);
  }
}
