/*
 * Binds the views of the activity_pay_subscription layout to typed fields, so calling code can
 * reach them without doing its own lookups. Both inflate overloads end in bind, and a caller that
 * already has an inflated root can call bind directly. bind checks every required child before it
 * runs the private constructor, so a returned instance never holds a null view; a missing child
 * ends in an exception instead.
 */
package com.rallavex.pawfit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rallavex.pawfit.R;
import com.rallavex.pawfit.mvp.ui.view.FixConstraintLayout;
import com.rallavex.pawfit.mvp.ui.view.ToolbarCompat;

public final class ActivityPaySubscriptionBinding implements ViewBinding {
  /**
   * This is the same object as clRoot: bind casts the root to FixConstraintLayout and passes it
   * for both parameters.
   */
  @NonNull
  private final FixConstraintLayout rootView;

  @NonNull
  public final FixConstraintLayout clRoot;

  @NonNull
  public final RecyclerView rvPlans;

  @NonNull
  public final ToolbarCompat tbTitle;

  @NonNull
  public final TextView tvBuyNow;

  @NonNull
  public final TextView tvSubscribeTip;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTitleSelectPlan;

  private ActivityPaySubscriptionBinding(@NonNull FixConstraintLayout rootView,
      @NonNull FixConstraintLayout clRoot, @NonNull RecyclerView rvPlans,
      @NonNull ToolbarCompat tbTitle, @NonNull TextView tvBuyNow,
      @NonNull TextView tvSubscribeTip, @NonNull TextView tvTitle,
      @NonNull TextView tvTitleSelectPlan) {
    this.rootView = rootView;
    this.clRoot = clRoot;
    this.rvPlans = rvPlans;
    this.tbTitle = tbTitle;
    this.tvBuyNow = tvBuyNow;
    this.tvSubscribeTip = tvSubscribeTip;
    this.tvTitle = tvTitle;
    this.tvTitleSelectPlan = tvTitleSelectPlan;
  }

  @Override
  @NonNull
  public FixConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPaySubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPaySubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater, since it always gets false here. The parent only
    // supplies layout params, and the addView below attaches when asked, so passing attachToParent
    // true with a null parent throws there.
    View root = inflater.inflate(R.layout.activity_pay_subscription, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPaySubscriptionBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing ID is reported.
    int id;
    // The labeled block lets any failed lookup break to the throw below while id still holds the
    // ID that was being searched. IDs are checked in sorted order, so if tv_buy_now and tv_title
    // were both missing, only tv_buy_now would be reported.
    missingId: {
      // clRoot is not searched for, because it is the root itself; a root of any other class fails
      // this cast with ClassCastException.
      FixConstraintLayout clRoot = (FixConstraintLayout) rootView;

      id = R.id.rv_plans;
      // The generic lookup is cast to the declared type when it is assigned, so a view of a
      // different class under this ID throws ClassCastException instead of breaking out.
      RecyclerView rvPlans = ViewBindings.findChildViewById(rootView, id);
      if (rvPlans == null) {
        break missingId;
      }

      id = R.id.tb_title;
      ToolbarCompat tbTitle = ViewBindings.findChildViewById(rootView, id);
      if (tbTitle == null) {
        break missingId;
      }

      id = R.id.tv_buy_now;
      TextView tvBuyNow = ViewBindings.findChildViewById(rootView, id);
      if (tvBuyNow == null) {
        break missingId;
      }

      id = R.id.tv_subscribe_tip;
      TextView tvSubscribeTip = ViewBindings.findChildViewById(rootView, id);
      if (tvSubscribeTip == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_title_select_plan;
      TextView tvTitleSelectPlan = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleSelectPlan == null) {
        break missingId;
      }

      return new ActivityPaySubscriptionBinding((FixConstraintLayout) rootView, clRoot, rvPlans,
          tbTitle, tvBuyNow, tvSubscribeTip, tvTitle, tvTitleSelectPlan);
    }
    // getResourceName turns the numeric ID into its full resource name, so the message names the
    // view rather than showing a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
