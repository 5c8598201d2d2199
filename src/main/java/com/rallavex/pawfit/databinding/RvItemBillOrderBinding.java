/*
 * Gives callers typed access to the views of rv_item_bill_order. The layout's ConstraintLayout
 * root is exposed both as getRoot and as clRoot. inflate builds the tree and hands the root to
 * bind. bind performs 18 child lookups in a fixed order, one for each remaining field. It throws
 * at the first id it cannot find, so an instance exists only when every view is present. All
 * fields are final references into one tree; nothing is copied or refreshed after construction.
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
import com.rallavex.pawfit.mvp.ui.view.FontFitTextView;

public final class RvItemBillOrderBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    /**
     * Same object as rootView; bind takes it by cast, not lookup, so it cannot be the view
     * reported missing.
     */
    @NonNull
    public final ConstraintLayout clRoot;
    /**
     * The only image view here; the rest are text views and one divider typed as plain View.
     */
    @NonNull
    public final ImageView ivComplete;
    /**
     * This and the next six fields form one group, declared in the same order as the seven label
     * fields from tvDeviceId to tvTotalSum. The shared order is visible in the names only; nothing
     * in the class links a label to its value.
     */
    @NonNull
    public final TextView tvContentDeviceId;
    @NonNull
    public final TextView tvContentEffectiveDate;
    @NonNull
    public final TextView tvContentExpirationDate;
    /**
     * Typed as FontFitTextView, unlike its neighbours; tvContentPurchaseTime is the only other
     * field of that type.
     */
    @NonNull
    public final FontFitTextView tvContentPaymentMethod;
    @NonNull
    public final FontFitTextView tvContentPurchaseTime;
    @NonNull
    public final TextView tvContentSubscriptionPlan;
    @NonNull
    public final TextView tvContentTotalSum;
    /**
     * The label fields from here to tvTotalSum are plain TextView and are looked up after all
     * seven content fields.
     */
    @NonNull
    public final TextView tvDeviceId;
    @NonNull
    public final TextView tvEffectiveDate;
    @NonNull
    public final TextView tvExpirationDate;
    @NonNull
    public final TextView tvOrderNumber;
    @NonNull
    public final TextView tvOrderStatus;
    @NonNull
    public final TextView tvPaymentMethod;
    @NonNull
    public final TextView tvPurchaseTime;
    @NonNull
    public final TextView tvSubscriptionPlan;
    @NonNull
    public final TextView tvTotalSum;
    /**
     * Declared as plain View, so its lookup accepts any view type with the v_line1 id.
     */
    @NonNull
    public final View vLine1;

    /**
     * Private, with 20 parameters: the root, clRoot, and the 18 looked-up children, which bind
     * passes only after each has been checked for null.
     */
    private RvItemBillOrderBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout clRoot,
            @NonNull ImageView ivComplete, @NonNull TextView tvContentDeviceId,
            @NonNull TextView tvContentEffectiveDate, @NonNull TextView tvContentExpirationDate,
            @NonNull FontFitTextView tvContentPaymentMethod, @NonNull FontFitTextView tvContentPurchaseTime,
            @NonNull TextView tvContentSubscriptionPlan, @NonNull TextView tvContentTotalSum,
            @NonNull TextView tvDeviceId, @NonNull TextView tvEffectiveDate, @NonNull TextView tvExpirationDate,
            @NonNull TextView tvOrderNumber, @NonNull TextView tvOrderStatus, @NonNull TextView tvPaymentMethod,
            @NonNull TextView tvPurchaseTime, @NonNull TextView tvSubscriptionPlan, @NonNull TextView tvTotalSum,
            @NonNull View vLine1) {
        this.rootView = rootView;
        this.clRoot = clRoot;
        this.ivComplete = ivComplete;
        this.tvContentDeviceId = tvContentDeviceId;
        this.tvContentEffectiveDate = tvContentEffectiveDate;
        this.tvContentExpirationDate = tvContentExpirationDate;
        this.tvContentPaymentMethod = tvContentPaymentMethod;
        this.tvContentPurchaseTime = tvContentPurchaseTime;
        this.tvContentSubscriptionPlan = tvContentSubscriptionPlan;
        this.tvContentTotalSum = tvContentTotalSum;
        this.tvDeviceId = tvDeviceId;
        this.tvEffectiveDate = tvEffectiveDate;
        this.tvExpirationDate = tvExpirationDate;
        this.tvOrderNumber = tvOrderNumber;
        this.tvOrderStatus = tvOrderStatus;
        this.tvPaymentMethod = tvPaymentMethod;
        this.tvPurchaseTime = tvPurchaseTime;
        this.tvSubscriptionPlan = tvSubscriptionPlan;
        this.tvTotalSum = tvTotalSum;
        this.vLine1 = vLine1;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        // Returns the same object as clRoot; both names give the root ConstraintLayout.
        return rootView;
    }

    @NonNull
    public static RvItemBillOrderBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and no attach, so the root's own layout attributes are not
        // turned into LayoutParams and the caller must place the view.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RvItemBillOrderBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches; a parent passed here only lets the inflater build LayoutParams
        // for the root.
        View root = inflater.inflate(R.layout.rv_item_bill_order, parent, false);
        if (attachToParent) {
            // Runs only when attachToParent is true; parent must then be non-null, or addView
            // throws NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RvItemBillOrderBinding bind(@NonNull View rootView) {
        // Looks up each required child; the first missing one is reported by its resource name.
        int id;
        missingId: {
            // The cast runs before any lookup, so a root that is not a ConstraintLayout throws
            // ClassCastException before any child is checked.
            ConstraintLayout clRoot = (ConstraintLayout) rootView;

            id = R.id.iv_complete;
            // id is reassigned before each of the 18 lookups, so after a break it holds the failed
            // id. For example, if tv_order_status is absent, the first 12 lookups succeed, id
            // equals R.id.tv_order_status, and the 5 lookups after it never run.
            ImageView ivComplete = ViewBindings.findChildViewById(rootView, id);
            if (ivComplete == null) {
                break missingId;
            }

            id = R.id.tv_content_device_id;
            TextView tvContentDeviceId = ViewBindings.findChildViewById(rootView, id);
            if (tvContentDeviceId == null) {
                break missingId;
            }

            id = R.id.tv_content_effective_date;
            TextView tvContentEffectiveDate = ViewBindings.findChildViewById(rootView, id);
            if (tvContentEffectiveDate == null) {
                break missingId;
            }

            id = R.id.tv_content_expiration_date;
            TextView tvContentExpirationDate = ViewBindings.findChildViewById(rootView, id);
            if (tvContentExpirationDate == null) {
                break missingId;
            }

            id = R.id.tv_content_payment_method;
            // The lookup returns whatever view carries this id; if that view is not a
            // FontFitTextView, the assignment fails with ClassCastException rather than the
            // missing-view error.
            FontFitTextView tvContentPaymentMethod = ViewBindings.findChildViewById(rootView, id);
            if (tvContentPaymentMethod == null) {
                break missingId;
            }

            id = R.id.tv_content_purchase_time;
            FontFitTextView tvContentPurchaseTime = ViewBindings.findChildViewById(rootView, id);
            if (tvContentPurchaseTime == null) {
                break missingId;
            }

            id = R.id.tv_content_subscription_plan;
            TextView tvContentSubscriptionPlan = ViewBindings.findChildViewById(rootView, id);
            if (tvContentSubscriptionPlan == null) {
                break missingId;
            }

            id = R.id.tv_content_total_sum;
            TextView tvContentTotalSum = ViewBindings.findChildViewById(rootView, id);
            if (tvContentTotalSum == null) {
                break missingId;
            }

            id = R.id.tv_device_id;
            TextView tvDeviceId = ViewBindings.findChildViewById(rootView, id);
            if (tvDeviceId == null) {
                break missingId;
            }

            id = R.id.tv_effective_date;
            TextView tvEffectiveDate = ViewBindings.findChildViewById(rootView, id);
            if (tvEffectiveDate == null) {
                break missingId;
            }

            id = R.id.tv_expiration_date;
            TextView tvExpirationDate = ViewBindings.findChildViewById(rootView, id);
            if (tvExpirationDate == null) {
                break missingId;
            }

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

            id = R.id.tv_payment_method;
            TextView tvPaymentMethod = ViewBindings.findChildViewById(rootView, id);
            if (tvPaymentMethod == null) {
                break missingId;
            }

            id = R.id.tv_purchase_time;
            TextView tvPurchaseTime = ViewBindings.findChildViewById(rootView, id);
            if (tvPurchaseTime == null) {
                break missingId;
            }

            id = R.id.tv_subscription_plan;
            TextView tvSubscriptionPlan = ViewBindings.findChildViewById(rootView, id);
            if (tvSubscriptionPlan == null) {
                break missingId;
            }

            id = R.id.tv_total_sum;
            TextView tvTotalSum = ViewBindings.findChildViewById(rootView, id);
            if (tvTotalSum == null) {
                break missingId;
            }

            id = R.id.v_line1;
            // Last of the 18 lookups; a miss here still means all 17 earlier views were found.
            View vLine1 = ViewBindings.findChildViewById(rootView, id);
            if (vLine1 == null) {
                break missingId;
            }

            // Arguments follow the field order exactly, with rootView cast a second time to fill
            // the root slot beside clRoot.
            return new RvItemBillOrderBinding((ConstraintLayout) rootView, clRoot, ivComplete,
                    tvContentDeviceId, tvContentEffectiveDate, tvContentExpirationDate,
                    tvContentPaymentMethod, tvContentPurchaseTime, tvContentSubscriptionPlan,
                    tvContentTotalSum, tvDeviceId, tvEffectiveDate, tvExpirationDate,
                    tvOrderNumber, tvOrderStatus, tvPaymentMethod, tvPurchaseTime,
                    tvSubscriptionPlan, tvTotalSum, vLine1);
        }
        // Reached only through a break; the resource name for id gives the exception a readable
        // name for the first missing child.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
