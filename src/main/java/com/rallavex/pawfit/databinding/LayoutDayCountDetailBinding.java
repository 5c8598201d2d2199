/*
 * Gives callers typed access to the views of layout_day_count_detail, so they need no lookups of
 * their own. Either inflate overload builds the view tree and passes its root to bind. bind
 * resolves five child ids in a fixed order and creates the instance through the private
 * constructor. bind can also be called on a tree inflated elsewhere. Every field is set once and
 * points into the tree whose root getRoot returns.
 */
package com.rallavex.pawfit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rallavex.pawfit.R;
import com.rallavex.pawfit.mvp.ui.view.FontFitTextView;

/**
 * Instances are immutable holders; the views they reference stay owned by the tree under rootView.
 */
public final class LayoutDayCountDetailBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    /**
     * Found among the root's children by id, so it is a separate FrameLayout from rootView.
     */
    @NonNull
    public final FrameLayout flDayCountDetail;
    @NonNull
    public final ImageView ivLocateStatus;
    @NonNull
    public final ImageView ivWaitTime;
    /**
     * Typed as FontFitTextView, so callers reach that subclass's members without casting.
     */
    @NonNull
    public final FontFitTextView tvCount;
    @NonNull
    public final TextView tvTime;

    /**
     * Private, so each instance comes from bind, which has already checked every argument for
     * null.
     */
    private LayoutDayCountDetailBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout flDayCountDetail,
            @NonNull ImageView ivLocateStatus, @NonNull ImageView ivWaitTime, @NonNull FontFitTextView tvCount,
            @NonNull TextView tvTime) {
        this.rootView = rootView;
        this.flDayCountDetail = flDayCountDetail;
        this.ivLocateStatus = ivLocateStatus;
        this.ivWaitTime = ivWaitTime;
        this.tvCount = tvCount;
        this.tvTime = tvTime;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutDayCountDetailBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent and no attach, so the returned root is detached and its own layout
        // attributes have no parent to turn into LayoutParams.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutDayCountDetailBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation always passes attach false, so parent here only supplies LayoutParams; the
        // attach is done separately below.
        View root = inflater.inflate(R.layout.layout_day_count_detail, parent, false);
        if (attachToParent) {
            // Runs only when attachToParent is true, and then parent must be non-null or addView
            // throws NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutDayCountDetailBinding bind(@NonNull View rootView) {
        // Looks up each required child; the first missing one is reported by its resource name.
        int id;
        missingId: {
            // id is reassigned before each lookup, so after a break it holds the id that failed.
            // For example, if iv_wait_time is absent, the first two lookups succeed, id equals
            // R.id.iv_wait_time, and tv_count and tv_time are never searched.
            id = R.id.fl_day_count_detail;
            FrameLayout flDayCountDetail = ViewBindings.findChildViewById(rootView, id);
            if (flDayCountDetail == null) {
                break missingId;
            }

            id = R.id.iv_locate_status;
            ImageView ivLocateStatus = ViewBindings.findChildViewById(rootView, id);
            if (ivLocateStatus == null) {
                break missingId;
            }

            id = R.id.iv_wait_time;
            ImageView ivWaitTime = ViewBindings.findChildViewById(rootView, id);
            if (ivWaitTime == null) {
                break missingId;
            }

            id = R.id.tv_count;
            FontFitTextView tvCount = ViewBindings.findChildViewById(rootView, id);
            if (tvCount == null) {
                break missingId;
            }

            id = R.id.tv_time;
            TextView tvTime = ViewBindings.findChildViewById(rootView, id);
            if (tvTime == null) {
                break missingId;
            }

            // The root is cast only after all five lookups succeed, so a root that is not a
            // FrameLayout but has every child fails here with ClassCastException.
            return new LayoutDayCountDetailBinding((FrameLayout) rootView, flDayCountDetail,
                    ivLocateStatus, ivWaitTime, tvCount, tvTime);
        }
        // Reached only through a break; the resource name gives the exception a readable id
        // instead of the raw int.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
