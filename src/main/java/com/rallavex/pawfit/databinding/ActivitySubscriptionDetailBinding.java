/*
 * Binds the views of the activity_subscription_detail layout to typed fields, so calling code can
 * reach them without repeated lookups. Either inflate overload inflates the layout and passes its
 * root to bind, and a caller with an inflated root may call bind directly. bind casts the root,
 * then checks twenty-one children by ID in sorted order, and builds the instance through the
 * private constructor only when all of them are found. A single missing child ends bind with a
 * NullPointerException naming its resource ID, so no field of a returned binding is null.
 */
package com.rallavex.pawfit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rallavex.pawfit.R;
import com.rallavex.pawfit.mvp.ui.view.FixConstraintLayout;
import com.rallavex.pawfit.mvp.ui.view.ToolbarCompat;

public final class ActivitySubscriptionDetailBinding implements ViewBinding {
  /**
   * This is the same object as clRoot; bind hands the cast root to both parameters, and getRoot()
   * returns it typed as FixConstraintLayout.
   */
  @NonNull
  private final FixConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clNextSubscription;

  @NonNull
  public final FixConstraintLayout clRoot;

  @NonNull
  public final ConstraintLayout clStatus;

  @NonNull
  public final ImageView ivBill;

  @NonNull
  public final ImageView ivCard;

  @NonNull
  public final ImageView ivNextCard;

  @NonNull
  public final ToolbarCompat tbTitle;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvCurrentEffective;

  @NonNull
  public final TextView tvCurrentExpires;

  @NonNull
  public final TextView tvCurrentPlan;

  @NonNull
  public final TextView tvNextCancel;

  @NonNull
  public final TextView tvNextEffective;

  @NonNull
  public final TextView tvNextExpires;

  @NonNull
  public final TextView tvNextOrderNumber;

  @NonNull
  public final TextView tvNextOrderStatus;

  @NonNull
  public final TextView tvNextPlan;

  @NonNull
  public final TextView tvOrderNumber;

  @NonNull
  public final TextView tvOrderStatus;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTitleNextSubscription;

  @NonNull
  public final TextView tvTitleSubscription;

  /**
   * Private, so bind is the only caller, and it gets here only after every lookup has succeeded.
   */
  private ActivitySubscriptionDetailBinding(@NonNull FixConstraintLayout rootView,
      @NonNull ConstraintLayout clNextSubscription, @NonNull FixConstraintLayout clRoot,
      @NonNull ConstraintLayout clStatus, @NonNull ImageView ivBill, @NonNull ImageView ivCard,
      @NonNull ImageView ivNextCard, @NonNull ToolbarCompat tbTitle, @NonNull TextView tvCancel,
      @NonNull TextView tvCurrentEffective, @NonNull TextView tvCurrentExpires,
      @NonNull TextView tvCurrentPlan, @NonNull TextView tvNextCancel,
      @NonNull TextView tvNextEffective, @NonNull TextView tvNextExpires,
      @NonNull TextView tvNextOrderNumber, @NonNull TextView tvNextOrderStatus,
      @NonNull TextView tvNextPlan, @NonNull TextView tvOrderNumber, @NonNull TextView tvOrderStatus,
      @NonNull TextView tvTitle, @NonNull TextView tvTitleNextSubscription,
      @NonNull TextView tvTitleSubscription) {
    this.rootView = rootView;
    this.clNextSubscription = clNextSubscription;
    this.clRoot = clRoot;
    this.clStatus = clStatus;
    this.ivBill = ivBill;
    this.ivCard = ivCard;
    this.ivNextCard = ivNextCard;
    this.tbTitle = tbTitle;
    this.tvCancel = tvCancel;
    this.tvCurrentEffective = tvCurrentEffective;
    this.tvCurrentExpires = tvCurrentExpires;
    this.tvCurrentPlan = tvCurrentPlan;
    this.tvNextCancel = tvNextCancel;
    this.tvNextEffective = tvNextEffective;
    this.tvNextExpires = tvNextExpires;
    this.tvNextOrderNumber = tvNextOrderNumber;
    this.tvNextOrderStatus = tvNextOrderStatus;
    this.tvNextPlan = tvNextPlan;
    this.tvOrderNumber = tvOrderNumber;
    this.tvOrderStatus = tvOrderStatus;
    this.tvTitle = tvTitle;
    this.tvTitleNextSubscription = tvTitleNextSubscription;
    this.tvTitleSubscription = tvTitleSubscription;
  }

  @Override
  @NonNull
  public FixConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySubscriptionDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached: with a null parent the root gets no layout params from a container, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySubscriptionDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets false whatever attachToParent is. The parent supplies layout params only,
    // and the addView below does any attaching, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_subscription_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySubscriptionDetailBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing ID is reported.
    int id;
    // A failed lookup breaks out of this labeled block, skips the remaining lookups and the
    // constructor, and lands on the throw below with id still set. For example, if iv_card is the
    // first lookup to return null, iv_card is what gets reported, even if later views are missing
    // too.
    missingId: {
      // Lookups follow sorted ID order, with the root cast at cl_root's place. If tv_next_plan
      // alone were missing, the fifteen lookups before it would succeed and its ID would be the
      // one in the message.
      id = R.id.cl_next_subscription;
      ConstraintLayout clNextSubscription = ViewBindings.findChildViewById(rootView, id);
      if (clNextSubscription == null) {
        break missingId;
      }

      // The root is cast rather than searched for, so a root of another class fails here with
      // ClassCastException before any later lookup runs.
      FixConstraintLayout clRoot = (FixConstraintLayout) rootView;

      id = R.id.cl_status;
      ConstraintLayout clStatus = ViewBindings.findChildViewById(rootView, id);
      if (clStatus == null) {
        break missingId;
      }

      id = R.id.iv_bill;
      // The generic lookup is cast to ImageView when it is assigned; a view of another class under
      // this ID throws ClassCastException instead of breaking out.
      ImageView ivBill = ViewBindings.findChildViewById(rootView, id);
      if (ivBill == null) {
        break missingId;
      }

      id = R.id.iv_card;
      ImageView ivCard = ViewBindings.findChildViewById(rootView, id);
      if (ivCard == null) {
        break missingId;
      }

      id = R.id.iv_next_card;
      ImageView ivNextCard = ViewBindings.findChildViewById(rootView, id);
      if (ivNextCard == null) {
        break missingId;
      }

      // R.id.tb_title and R.id.tv_title are also used by the pay-subscription and
      // share-walk-report bindings. Each lookup is scoped to this rootView, so the shared IDs
      // resolve to this layout's own views.
      id = R.id.tb_title;
      ToolbarCompat tbTitle = ViewBindings.findChildViewById(rootView, id);
      if (tbTitle == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_current_effective;
      TextView tvCurrentEffective = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentEffective == null) {
        break missingId;
      }

      id = R.id.tv_current_expires;
      TextView tvCurrentExpires = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentExpires == null) {
        break missingId;
      }

      id = R.id.tv_current_plan;
      TextView tvCurrentPlan = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentPlan == null) {
        break missingId;
      }

      // The tv_next_* lookups come after tv_current_* purely because of sorted ID order. Their
      // position only matters for which ID is reported when several are missing.
      id = R.id.tv_next_cancel;
      TextView tvNextCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvNextCancel == null) {
        break missingId;
      }

      id = R.id.tv_next_effective;
      TextView tvNextEffective = ViewBindings.findChildViewById(rootView, id);
      if (tvNextEffective == null) {
        break missingId;
      }

      id = R.id.tv_next_expires;
      TextView tvNextExpires = ViewBindings.findChildViewById(rootView, id);
      if (tvNextExpires == null) {
        break missingId;
      }

      id = R.id.tv_next_order_number;
      TextView tvNextOrderNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvNextOrderNumber == null) {
        break missingId;
      }

      id = R.id.tv_next_order_status;
      TextView tvNextOrderStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvNextOrderStatus == null) {
        break missingId;
      }

      id = R.id.tv_next_plan;
      TextView tvNextPlan = ViewBindings.findChildViewById(rootView, id);
      if (tvNextPlan == null) {
        break missingId;
      }

      // tv_order_number sorts after every tv_next_* ID, so it is checked only after all seven of
      // those have been found.
      id = R.id.tv_order_number;
      TextView tvOrderNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvOrderNumber == null) {
        break missingId;
      }

      id = R.id.tv_order_status;
      TextView tvOrderStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvOrderStatus == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_title_next_subscription;
      TextView tvTitleNextSubscription = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleNextSubscription == null) {
        break missingId;
      }

      id = R.id.tv_title_subscription;
      TextView tvTitleSubscription = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleSubscription == null) {
        break missingId;
      }

      // The arguments follow the constructor's parameter order. With this many TextView
      // parameters, swapping two of them, such as tvOrderNumber and tvOrderStatus, would still
      // compile but would bind the wrong views.
      return new ActivitySubscriptionDetailBinding((FixConstraintLayout) rootView,
          clNextSubscription, clRoot, clStatus, ivBill, ivCard, ivNextCard, tbTitle, tvCancel,
          tvCurrentEffective, tvCurrentExpires, tvCurrentPlan, tvNextCancel, tvNextEffective,
          tvNextExpires, tvNextOrderNumber, tvNextOrderStatus, tvNextPlan, tvOrderNumber,
          tvOrderStatus, tvTitle, tvTitleNextSubscription, tvTitleSubscription);
    }
    // The ID is turned into its full resource name, so a missing tv_title_subscription is reported
    // by name rather than as a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
