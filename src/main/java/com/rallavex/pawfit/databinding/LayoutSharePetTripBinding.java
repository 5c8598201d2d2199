/*
 * Gives callers typed access to the views of layout_share_pet_trip. inflate builds the tree and
 * hands its root to bind. bind takes the root itself as clRoot, then resolves four child ids in
 * order. Any missing child makes it throw instead of returning. The instance keeps final
 * references into that one tree, reachable from getRoot.
 */
package com.rallavex.pawfit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rallavex.pawfit.R;
import com.rallavex.pawfit.mvp.mixmap.MixMapLogoView;
import com.rallavex.pawfit.mvp.ui.view.RoundedImageView;

public final class LayoutSharePetTripBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    /**
     * Same object as rootView, exposed a second time under this name; it is never looked up, so it
     * can never be reported missing.
     */
    @NonNull
    public final ConstraintLayout clRoot;
    @NonNull
    public final ImageView icShareIcon;
    /**
     * Typed as MixMapLogoView, so callers reach that view's own members directly.
     */
    @NonNull
    public final MixMapLogoView ivLogoView;
    @NonNull
    public final RoundedImageView ivTrip;
    @NonNull
    public final RecyclerView rvInfo;

    /**
     * Private; only bind calls it, and only after every lookup has returned non-null.
     */
    private LayoutSharePetTripBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout clRoot,
            @NonNull ImageView icShareIcon, @NonNull MixMapLogoView ivLogoView, @NonNull RoundedImageView ivTrip,
            @NonNull RecyclerView rvInfo) {
        this.rootView = rootView;
        this.clRoot = clRoot;
        this.icShareIcon = icShareIcon;
        this.ivLogoView = ivLogoView;
        this.ivTrip = ivTrip;
        this.rvInfo = rvInfo;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutSharePetTripBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and no attach, leaving the root detached and sized only by what
        // the caller later gives it.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutSharePetTripBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attach is always false here, so inflate never attaches through the inflater; parent,
        // when given, just lends its LayoutParams type.
        View root = inflater.inflate(R.layout.layout_share_pet_trip, parent, false);
        if (attachToParent) {
            // Needs a non-null parent whenever attachToParent is true; with a null parent this
            // call throws NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutSharePetTripBinding bind(@NonNull View rootView) {
        // Looks up each required child; the first missing one is reported by its resource name.
        int id;
        missingId: {
            // The cast comes before any lookup, so a root that is not a ConstraintLayout throws
            // ClassCastException before any child is checked.
            ConstraintLayout clRoot = (ConstraintLayout) rootView;

            id = R.id.ic_share_icon;
            // Lookups run in constructor order. For example, if iv_trip is missing, ic_share_icon
            // and iv_logo_view are found, id holds R.id.iv_trip, and rv_info is never searched.
            ImageView icShareIcon = ViewBindings.findChildViewById(rootView, id);
            if (icShareIcon == null) {
                break missingId;
            }

            id = R.id.iv_logo_view;
            MixMapLogoView ivLogoView = ViewBindings.findChildViewById(rootView, id);
            if (ivLogoView == null) {
                break missingId;
            }

            id = R.id.iv_trip;
            RoundedImageView ivTrip = ViewBindings.findChildViewById(rootView, id);
            if (ivTrip == null) {
                break missingId;
            }

            id = R.id.rv_info;
            RecyclerView rvInfo = ViewBindings.findChildViewById(rootView, id);
            if (rvInfo == null) {
                break missingId;
            }

            // rootView is passed twice, once as the private root and once as the public clRoot, so
            // both fields refer to the same view.
            return new LayoutSharePetTripBinding((ConstraintLayout) rootView, clRoot, icShareIcon,
                    ivLogoView, ivTrip, rvInfo);
        }
        // Only a break from the block above reaches here; id names the first child that could not
        // be found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
