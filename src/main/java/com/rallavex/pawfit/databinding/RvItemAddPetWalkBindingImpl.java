/*
 * Implements the add-pet walk row binding: setSelected, setPet and the pet property callbacks OR
 * bits into dirtyFlags and request a rebind, then executeBindings copies and clears the bits and
 * updates only the views their masks select. The check icon follows selected, the header image
 * follows five pet properties, and the name, info and device texts each follow their own
 * properties. Only the pet is observed, in local slot 0.
 */
package com.rallavex.pawfit.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.rallavex.pawfit.ext.WalkPetExtKt;
import com.rallavex.pawfit.mvp.model.observable.BasePetObservable;
import com.rallavex.pawfit.mvp.ui.view.LifecycleHeaderImageView;

public class RvItemAddPetWalkBindingImpl extends RvItemAddPetWalkBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    @Nullable
    private static final SparseIntArray viewIds;
    static {
        includedLayouts = null;
        // Every view is reached through its binding tag, so no id table is needed.
        viewIds = null;
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    /**
     * Bits: 0x1 whole pet, 0x2 selected, 0x4, 0x8, 0x10 and 0x20 single pet properties, and 0x40
     * full rebind; 0x80 and 0x100 are branch bits set on the local copy in executeBindings.
     * Starting at all ones marks everything dirty until the constructor replaces it.
     */
    private long dirtyFlags = -1L;

    public RvItemAddPetWalkBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: the root plus the five bound views.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, includedLayouts, viewIds));
    }
    private RvItemAddPetWalkBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observable slot, used for the pet.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[2]
            , (com.rallavex.pawfit.mvp.ui.view.LifecycleHeaderImageView) bindings[1]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            );
        this.checkIcon.setTag(null);
        this.headerImage.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.infoText.setTag(null);
        this.nameText.setTag(null);
        this.deviceText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Every apply mask in executeBindings includes 0x40, so a full rebind redraws all
            // views.
            dirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Unknown ids return false; a value of the wrong type fails the cast.
        if (4 == variableId) {
            setSelected((Boolean) variable);
        }
        else if (14 == variableId) {
            setPet((BasePetObservable) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSelected(@Nullable java.lang.Boolean selected) {
        // Selected is not observed; only this setter marks it dirty, through bit 0x2.
        this.selected = selected;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    @Override
    public void setPet(@Nullable com.rallavex.pawfit.mvp.model.observable.BasePetObservable pet) {
        // Moves the slot-0 listener to the new pet so its property changes reach onPetChanged.
        updateRegistration(0, pet);
        this.pet = pet;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onPetChanged((com.rallavex.pawfit.mvp.model.observable.BasePetObservable) object, fieldId);
        }
        return false;
    }
    private boolean onPetChanged(com.rallavex.pawfit.mvp.model.observable.BasePetObservable pet, int fieldId) {
        // Field id 0 means the whole pet changed and reuses the setter's bit 0x1, refreshing every
        // pet-derived view.
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 10) {
            synchronized(this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 12) {
            synchronized(this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 9) {
            synchronized(this) {
                dirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 5) {
            synchronized(this) {
                dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copying and clearing under the lock means a change arriving mid-pass queues another
        // rebind instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.Boolean selected = this.selected;
        com.rallavex.pawfit.mvp.model.observable.BasePetObservable pet = this.pet;
        int petColorIndex = 0;
        long selectedFlags = dirtyFlags & 0x42L;
        int checkIconVisibility;
        if (selectedFlags != 0) {
            // safeUnbox maps a null selected value to false, which hides the icon. For example,
            // setSelected(true) sets 0x2, hits mask 0x42 and makes the icon VISIBLE without
            // touching any pet view, since 0x2 lies outside 0x7d.
            boolean checked = ViewDataBinding.safeUnbox(selected);
            if (selectedFlags != 0) {
                // Branch bits on the local copy: 0x100 for checked and 0x80 for unchecked.
                dirtyFlags |= checked ? 0x100L : 0x80L;
            }
            // the check icon is only shown for selected items
            if (!checked) {
                checkIconVisibility = View.GONE;
            } else {
                checkIconVisibility = View.VISIBLE;
            }
        } else {
            // This value is never applied, because the icon is written only under the same 0x42
            // mask that reaches the branch above.
            checkIconVisibility = 0;
        }
        String petName;
        String petImageUri;
        String petDeviceId;
        long petPid;
        String petImageSignKey;
        String petInfo;
        // 0x7d covers every bit except selected (0x2).
        if ((dirtyFlags & 0x7dL) != 0) {
            // Header values are read only when a header bit is dirty and the pet is present;
            // otherwise the header gets pid 0, null strings and color index 0.
            if ((dirtyFlags & 0x5dL) != 0 && pet != null) {
                petColorIndex = pet.getColorIndex();
                petImageUri = pet.getImageUri();
                petName = pet.getName();
                petPid = pet.getPid();
                petImageSignKey = pet.getImageSignKey();
            } else {
                petPid = 0L;
                petImageUri = null;
                petName = null;
                petImageSignKey = null;
            }
            // getInfoText is handed the pet even when it is null, and runs only on a whole-pet
            // change or full rebind, since mask 0x41 contains no property bit.
            petInfo = (dirtyFlags & 0x41L) != 0 ? WalkPetExtKt.getInfoText(pet) : null;
            // The device id is null when no pet is set.
            petDeviceId = (dirtyFlags & 0x61L) != 0 && pet != null ? pet.getDeviceId() : null;
        } else {
            // This branch is reached only when just selected changed; every pet-view mask lies
            // inside 0x7d, so none of these values is written.
            petPid = 0L;
            petInfo = null;
            petDeviceId = null;
            petName = null;
            petImageSignKey = null;
            petImageUri = null;
            petColorIndex = 0;
        }
        if ((dirtyFlags & 0x42L) != 0) {
            this.checkIcon.setVisibility(checkIconVisibility);
        }
        if ((dirtyFlags & 0x5dL) != 0) {
            // The header reloads whenever any of pid, name, sign key, uri or color index may have
            // changed; for example, a name change (0x8) reloads the header and also resets the
            // name text.
            LifecycleHeaderImageView.loadHeader(this.headerImage, petPid, petName, petImageSignKey, petImageUri, petColorIndex, true, true);
        }
        if ((dirtyFlags & 0x41L) != 0) {
            TextViewBindingAdapter.setText(this.infoText, petInfo);
        }
        if ((dirtyFlags & 0x49L) != 0) {
            // The name mask 0x49 lies inside 0x5d, so petName was read during this same pass.
            TextViewBindingAdapter.setText(this.nameText, petName);
        }
        if ((dirtyFlags & 0x61L) != 0) {
            TextViewBindingAdapter.setText(this.deviceText, petDeviceId);
        }
    }
}
