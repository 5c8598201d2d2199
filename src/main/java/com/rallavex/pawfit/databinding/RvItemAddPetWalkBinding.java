/*
 * Declares the binding for the add-pet walk list row. It holds the five views carrying bindings,
 * the two bindable variables, and static factories that inflate or bind the rv_item_add_pet_walk
 * layout and cast the result. The setters are abstract; the implementation class records changes
 * and redraws the views.
 */
package com.rallavex.pawfit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.rallavex.pawfit.R;
import com.rallavex.pawfit.mvp.model.observable.BasePetObservable;
import com.rallavex.pawfit.mvp.ui.view.LifecycleHeaderImageView;

public abstract class RvItemAddPetWalkBinding extends ViewDataBinding {
  @NonNull
  public final ImageView checkIcon;

  @NonNull
  public final LifecycleHeaderImageView headerImage;

  @NonNull
  public final TextView infoText;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView deviceText;

  /**
   * Whether the row is shown as chosen; the implementation treats null like false.
   */
  @Bindable
  protected Boolean selected;

  /**
   * Observable pet whose properties fill the row.
   */
  @Bindable
  protected BasePetObservable pet;

  protected RvItemAddPetWalkBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView checkIcon, LifecycleHeaderImageView headerImage, TextView infoText,
      TextView nameText, TextView deviceText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.checkIcon = checkIcon;
    this.headerImage = headerImage;
    this.infoText = infoText;
    this.nameText = nameText;
    this.deviceText = deviceText;
  }

  @NonNull
  public static RvItemAddPetWalkBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default DataBindingComponent set through DataBindingUtil, if any.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static RvItemAddPetWalkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToParent) {
    return inflate(inflater, root, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static RvItemAddPetWalkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToParent, @Nullable Object component) {
    // inflateInternal inflates the layout and returns its binding; when attachToParent is true,
    // the new root is added to root.
    return (RvItemAddPetWalkBinding) ViewDataBinding.inflateInternal(inflater, R.layout.rv_item_add_pet_walk, root, attachToParent, component);
  }

  @NonNull
  @Deprecated
  public static RvItemAddPetWalkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the root's layout parameters are not resolved against a container.
    return (RvItemAddPetWalkBinding) ViewDataBinding.inflateInternal(inflater, R.layout.rv_item_add_pet_walk, null, false, component);
  }

  public static RvItemAddPetWalkBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RvItemAddPetWalkBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps a view that was already inflated from this layout.
    return (RvItemAddPetWalkBinding) ViewDataBinding.bind(component, view, R.layout.rv_item_add_pet_walk);
  }

  /**
   * The implementation stores the value, marks it dirty and requests a rebind.
   */
  public abstract void setSelected(@Nullable Boolean selected);

  @Nullable
  public Boolean getSelected() {
    return selected;
  }

  public abstract void setPet(@Nullable BasePetObservable pet);

  @Nullable
  public BasePetObservable getPet() {
    return pet;
  }
}
