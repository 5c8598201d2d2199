/*
 * Gives callers typed access to the views of layout_subscription_price. inflate creates the tree
 * and passes its root to bind. bind resolves seven child ids in a fixed order and stops at the
 * first one that is absent. The root is cast to ConstraintLayout only after every child is found.
 * The result holds final references into that single tree, whose root getRoot returns.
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
import com.rallavex.pawfit.mvp.ui.view.HeaderImageView;

public final class LayoutSubscriptionPriceBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final ImageView ivBg;
    /**
     * Typed as HeaderImageView, so callers can use that subclass directly.
     */
    @NonNull
    public final HeaderImageView ivPetHeader;
    @NonNull
    public final TextView tvDeviceId;
    /**
     * Typed as FontFitTextView, unlike the plain TextView price fields beside it.
     */
    @NonNull
    public final FontFitTextView tvDiscount;
    @NonNull
    public final TextView tvOriginPrice;
    @NonNull
    public final TextView tvPrice;
    @NonNull
    public final TextView tvYearTip;

    /**
     * Private; bind is the only caller and passes the seven children it has just checked for null.
     */
    private LayoutSubscriptionPriceBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivBg,
            @NonNull HeaderImageView ivPetHeader, @NonNull TextView tvDeviceId, @NonNull FontFitTextView tvDiscount,
            @NonNull TextView tvOriginPrice, @NonNull TextView tvPrice, @NonNull TextView tvYearTip) {
        this.rootView = rootView;
        this.ivBg = ivBg;
        this.ivPetHeader = ivPetHeader;
        this.tvDeviceId = tvDeviceId;
        this.tvDiscount = tvDiscount;
        this.tvOriginPrice = tvOriginPrice;
        this.tvPrice = tvPrice;
        this.tvYearTip = tvYearTip;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutSubscriptionPriceBinding inflate(@NonNull LayoutInflater inflater) {
        // Equivalent to inflate with a null parent and no attach, so the caller must add getRoot
        // to a container itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutSubscriptionPriceBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches; parent, if present, only shapes the root's LayoutParams, and
        // attaching is handled by the branch below.
        View root = inflater.inflate(R.layout.layout_subscription_price, parent, false);
        if (attachToParent) {
            // Only when attachToParent is true; a null parent at that point makes addView throw
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutSubscriptionPriceBinding bind(@NonNull View rootView) {
        // Looks up each required child; the first missing one is reported by its resource name.
        int id;
        missingId: {
            // id tracks the lookup in progress, so a break leaves it at the failed id. If tv_price
            // is absent, the five views before it are found, id equals R.id.tv_price, and
            // tv_year_tip is never searched.
            id = R.id.iv_bg;
            ImageView ivBg = ViewBindings.findChildViewById(rootView, id);
            if (ivBg == null) {
                break missingId;
            }

            id = R.id.iv_pet_header;
            HeaderImageView ivPetHeader = ViewBindings.findChildViewById(rootView, id);
            if (ivPetHeader == null) {
                break missingId;
            }

            id = R.id.tv_device_id;
            TextView tvDeviceId = ViewBindings.findChildViewById(rootView, id);
            if (tvDeviceId == null) {
                break missingId;
            }

            id = R.id.tv_discount;
            FontFitTextView tvDiscount = ViewBindings.findChildViewById(rootView, id);
            if (tvDiscount == null) {
                break missingId;
            }

            id = R.id.tv_origin_price;
            TextView tvOriginPrice = ViewBindings.findChildViewById(rootView, id);
            if (tvOriginPrice == null) {
                break missingId;
            }

            id = R.id.tv_price;
            TextView tvPrice = ViewBindings.findChildViewById(rootView, id);
            if (tvPrice == null) {
                break missingId;
            }

            id = R.id.tv_year_tip;
            TextView tvYearTip = ViewBindings.findChildViewById(rootView, id);
            if (tvYearTip == null) {
                break missingId;
            }

            // The ConstraintLayout cast runs only after all seven lookups pass, so a wrong root
            // type surfaces as ClassCastException here rather than as a missing-view error.
            return new LayoutSubscriptionPriceBinding((ConstraintLayout) rootView, ivBg,
                    ivPetHeader, tvDeviceId, tvDiscount, tvOriginPrice, tvPrice, tvYearTip);
        }
        // Reached only through a break; getResourceName turns the failed id into the name shown in
        // the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
