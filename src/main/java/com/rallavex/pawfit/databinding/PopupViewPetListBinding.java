/*
 * Gives callers typed access to the views of popup_view_pet_list, whose root is a
 * DispatchTouchEventConstraintLayout. inflate creates the tree and passes its root to bind. bind
 * casts the root once to serve as clRoot, then resolves five children in a fixed order. It throws
 * at the first child it cannot find. The instance holds final references into that tree, and
 * getRoot returns its root typed as the custom layout.
 */
package com.rallavex.pawfit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rallavex.pawfit.R;
import com.rallavex.pawfit.mvp.ui.view.DispatchTouchEventConstraintLayout;

public final class PopupViewPetListBinding implements ViewBinding {
    @NonNull
    private final DispatchTouchEventConstraintLayout rootView;
    /**
     * Same object as rootView; it comes from the cast in bind rather than a lookup, so it never
     * triggers the missing-view error.
     */
    @NonNull
    public final DispatchTouchEventConstraintLayout clRoot;
    @NonNull
    public final FrameLayout flShowMorePet;
    @NonNull
    public final ImageView ivSelectedShowMorePet;
    /**
     * Declared as plain View, so any view type carrying ll_bg satisfies the lookup.
     */
    @NonNull
    public final View llBg;
    @NonNull
    public final RecyclerView rvSelectPet;
    /**
     * Also plain View, so its lookup only checks that the id exists, not the view's type.
     */
    @NonNull
    public final View vSelectedShowMorePetEnd;

    /**
     * Private; bind is the only caller and supplies arguments it has already null-checked.
     */
    private PopupViewPetListBinding(@NonNull DispatchTouchEventConstraintLayout rootView,
            @NonNull DispatchTouchEventConstraintLayout clRoot, @NonNull FrameLayout flShowMorePet,
            @NonNull ImageView ivSelectedShowMorePet, @NonNull View llBg, @NonNull RecyclerView rvSelectPet,
            @NonNull View vSelectedShowMorePetEnd) {
        this.rootView = rootView;
        this.clRoot = clRoot;
        this.flShowMorePet = flShowMorePet;
        this.ivSelectedShowMorePet = ivSelectedShowMorePet;
        this.llBg = llBg;
        this.rvSelectPet = rvSelectPet;
        this.vSelectedShowMorePetEnd = vSelectedShowMorePetEnd;
    }

    @Override
    @NonNull
    public DispatchTouchEventConstraintLayout getRoot() {
        // Returns the custom layout type, so callers can use its members without casting.
        return rootView;
    }

    @NonNull
    public static PopupViewPetListBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and no attach; the returned tree is detached until the caller
        // adds it somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PopupViewPetListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attach is passed as false in every call, so parent only provides LayoutParams and never
        // receives the view here.
        View root = inflater.inflate(R.layout.popup_view_pet_list, parent, false);
        if (attachToParent) {
            // Executed only when attachToParent is true; parent must then be non-null, or addView
            // throws NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PopupViewPetListBinding bind(@NonNull View rootView) {
        // Looks up each required child; the first missing one is reported by its resource name.
        int id;
        missingId: {
            // The cast is the first step, so a root of any other type throws ClassCastException
            // before any child lookup.
            DispatchTouchEventConstraintLayout clRoot = (DispatchTouchEventConstraintLayout) rootView;

            id = R.id.fl_show_more_pet;
            // Lookups follow constructor order. If rv_select_pet is missing, the three views
            // before it are found, id holds R.id.rv_select_pet, and v_selected_show_more_pet_end
            // is never searched.
            FrameLayout flShowMorePet = ViewBindings.findChildViewById(rootView, id);
            if (flShowMorePet == null) {
                break missingId;
            }

            id = R.id.iv_selected_show_more_pet;
            ImageView ivSelectedShowMorePet = ViewBindings.findChildViewById(rootView, id);
            if (ivSelectedShowMorePet == null) {
                break missingId;
            }

            id = R.id.ll_bg;
            View llBg = ViewBindings.findChildViewById(rootView, id);
            if (llBg == null) {
                break missingId;
            }

            id = R.id.rv_select_pet;
            RecyclerView rvSelectPet = ViewBindings.findChildViewById(rootView, id);
            if (rvSelectPet == null) {
                break missingId;
            }

            id = R.id.v_selected_show_more_pet_end;
            View vSelectedShowMorePetEnd = ViewBindings.findChildViewById(rootView, id);
            if (vSelectedShowMorePetEnd == null) {
                break missingId;
            }

            // The root goes in twice: once as the private root and once as the public clRoot.
            return new PopupViewPetListBinding((DispatchTouchEventConstraintLayout) rootView, clRoot,
                    flShowMorePet, ivSelectedShowMorePet, llBg, rvSelectPet, vSelectedShowMorePetEnd);
        }
        // Only a break reaches this line; id still names the child whose lookup failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
