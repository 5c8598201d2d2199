/*
 * Binds the activity_order_summary layout to typed fields for its toolbar, text labels, images, a
 * Space and several plain touch and background views. clRoot is not searched for: bind takes the
 * root view itself as clRoot, so getRoot() and clRoot return the same object. The other children
 * are fetched by id in a fixed order, and the first one missing stops binding with an exception
 * naming its id. The inflate overloads create the layout and end in the same bind.
 */
package com.rallavex.pawfit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rallavex.pawfit.R;
import com.rallavex.pawfit.mvp.ui.view.FixConstraintLayout;
import com.rallavex.pawfit.mvp.ui.view.ToolbarCompat;

public final class ActivityOrderSummaryBinding implements ViewBinding {
  @NonNull
  private final FixConstraintLayout rootView;

  /**
   * Same object as rootView, since bind assigns the cast root to both.
   */
  @NonNull
  public final FixConstraintLayout clRoot;

  /**
   * Typed ImageView, so the view at fl_switch must be one, or the assignment from the lookup
   * throws ClassCastException.
   */
  @NonNull
  public final ImageView flSwitch;

  @NonNull
  public final ImageView ivChooseSelected;

  /**
   * Typed as Space, so the layout must place a Space at this id.
   */
  @NonNull
  public final Space llAutoRenewal;

  @NonNull
  public final ToolbarCompat tbTitle;

  @NonNull
  public final TextView tvAccept;

  @NonNull
  public final ImageView tvAutoRenewal;

  @NonNull
  public final TextView tvDeviceId;

  @NonNull
  public final TextView tvExpire;

  @NonNull
  public final TextView tvPayNow;

  @NonNull
  public final TextView tvPayTime;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTotalPrice;

  @NonNull
  public final View vBgTop2;

  @NonNull
  public final View vBgTop3;

  @NonNull
  public final View vBottom;

  @NonNull
  public final View vTouch;

  @NonNull
  public final View vWechatTouch;

  /**
   * Receives the root twice, once as rootView and once as clRoot.
   */
  private ActivityOrderSummaryBinding(@NonNull FixConstraintLayout rootView,
      @NonNull FixConstraintLayout clRoot, @NonNull ImageView flSwitch,
      @NonNull ImageView ivChooseSelected, @NonNull Space llAutoRenewal,
      @NonNull ToolbarCompat tbTitle, @NonNull TextView tvAccept,
      @NonNull ImageView tvAutoRenewal, @NonNull TextView tvDeviceId, @NonNull TextView tvExpire,
      @NonNull TextView tvPayNow, @NonNull TextView tvPayTime, @NonNull TextView tvTitle,
      @NonNull TextView tvTotalPrice, @NonNull View vBgTop2, @NonNull View vBgTop3,
      @NonNull View vBottom, @NonNull View vTouch, @NonNull View vWechatTouch) {
    this.rootView = rootView;
    this.clRoot = clRoot;
    this.flSwitch = flSwitch;
    this.ivChooseSelected = ivChooseSelected;
    this.llAutoRenewal = llAutoRenewal;
    this.tbTitle = tbTitle;
    this.tvAccept = tvAccept;
    this.tvAutoRenewal = tvAutoRenewal;
    this.tvDeviceId = tvDeviceId;
    this.tvExpire = tvExpire;
    this.tvPayNow = tvPayNow;
    this.tvPayTime = tvPayTime;
    this.tvTitle = tvTitle;
    this.tvTotalPrice = tvTotalPrice;
    this.vBgTop2 = vBgTop2;
    this.vBgTop3 = vBgTop3;
    this.vBottom = vBottom;
    this.vTouch = vTouch;
    this.vWechatTouch = vWechatTouch;
  }

  @Override
  @NonNull
  public FixConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOrderSummaryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root carries no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOrderSummaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_order_summary, parent, false);
    // Added by hand so that root stays the inflated layout for bind; parent must not be null here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOrderSummaryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast runs before any lookup, so a root of another type throws ClassCastException at
      // once instead of reaching the missing-id report; no null check is needed because the root
      // itself was passed in.
      FixConstraintLayout clRoot = (FixConstraintLayout) rootView;

      // From here each id is set before its lookup, so a break leaves id on the view that was not
      // found.
      id = R.id.fl_switch;
      ImageView flSwitch = ViewBindings.findChildViewById(rootView, id);
      if (flSwitch == null) {
        break missingId;
      }

      id = R.id.iv_choose_selected;
      ImageView ivChooseSelected = ViewBindings.findChildViewById(rootView, id);
      if (ivChooseSelected == null) {
        break missingId;
      }

      id = R.id.ll_auto_renewal;
      Space llAutoRenewal = ViewBindings.findChildViewById(rootView, id);
      if (llAutoRenewal == null) {
        break missingId;
      }

      id = R.id.tb_title;
      ToolbarCompat tbTitle = ViewBindings.findChildViewById(rootView, id);
      if (tbTitle == null) {
        break missingId;
      }

      id = R.id.tv_accept;
      TextView tvAccept = ViewBindings.findChildViewById(rootView, id);
      if (tvAccept == null) {
        break missingId;
      }

      id = R.id.tv_auto_renewal;
      ImageView tvAutoRenewal = ViewBindings.findChildViewById(rootView, id);
      if (tvAutoRenewal == null) {
        break missingId;
      }

      id = R.id.tv_device_id;
      TextView tvDeviceId = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceId == null) {
        break missingId;
      }

      id = R.id.tv_expire;
      TextView tvExpire = ViewBindings.findChildViewById(rootView, id);
      if (tvExpire == null) {
        break missingId;
      }

      id = R.id.tv_pay_now;
      TextView tvPayNow = ViewBindings.findChildViewById(rootView, id);
      if (tvPayNow == null) {
        break missingId;
      }

      id = R.id.tv_pay_time;
      TextView tvPayTime = ViewBindings.findChildViewById(rootView, id);
      if (tvPayTime == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_total_price;
      TextView tvTotalPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalPrice == null) {
        break missingId;
      }

      id = R.id.v_bg_top2;
      View vBgTop2 = ViewBindings.findChildViewById(rootView, id);
      if (vBgTop2 == null) {
        break missingId;
      }

      id = R.id.v_bg_top3;
      View vBgTop3 = ViewBindings.findChildViewById(rootView, id);
      if (vBgTop3 == null) {
        break missingId;
      }

      id = R.id.v_bottom;
      View vBottom = ViewBindings.findChildViewById(rootView, id);
      if (vBottom == null) {
        break missingId;
      }

      id = R.id.v_touch;
      View vTouch = ViewBindings.findChildViewById(rootView, id);
      if (vTouch == null) {
        break missingId;
      }

      // Last lookup; the binding is built only when it succeeds.
      id = R.id.v_wechat_touch;
      View vWechatTouch = ViewBindings.findChildViewById(rootView, id);
      if (vWechatTouch == null) {
        break missingId;
      }

      return new ActivityOrderSummaryBinding((FixConstraintLayout) rootView, clRoot, flSwitch,
          ivChooseSelected, llAutoRenewal, tbTitle, tvAccept, tvAutoRenewal, tvDeviceId, tvExpire,
          tvPayNow, tvPayTime, tvTitle, tvTotalPrice, vBgTop2, vBgTop3, vBottom, vTouch,
          vWechatTouch);
    }
    // Reached only by a break out of the block above; getResourceName turns the numeric id into
    // its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
