/*
 * Binds a pet-profile screen: a pet registration object, a friend record, a Boolean flag and a
 * breed view model supply the text of eight profile item views, along with the size item's
 * visibility and editability. Setters and observer callbacks only OR bits into dirtyFlags and
 * request a rebind. Later, executeBindings takes and clears those bits in one locked step and
 * updates only the views whose masks they hit. Three observables are watched by local slot: 0 is
 * the registration data, 1 is the breed-map LiveData, and 2 is the pet record read from the
 * registration data; the last two are re-registered on every pass that reads them.
 */
package com.rallavex.pawfit.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.rallavex.pawfit.common.util.PetProfileFieldTransfer;
import com.rallavex.pawfit.mvp.model.jsonbean.WalkPetRegisterData;
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord;
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord;
import com.rallavex.pawfit.mvp.ui.view.FixLinearLayout;
import com.rallavex.pawfit.mvp.ui.view.PetProfileItemView;
import com.rallavex.pawfit.mvp.viewmodel.BreedLoadViewModel;

import java.util.Map;

public class ActivityWalkPetProfileBindingImpl extends ActivityWalkPetProfileBinding {

    /**
     * No include layouts are used here, so this stays null.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    @Nullable
    private static final SparseIntArray viewIds;
    static {
        includedLayouts = null;
        // Maps views that have no binding expression to their slots in the 15-entry bindings array
        // built by mapBindings; slots 0 through 9 hold the root and the bound views.
        viewIds = new SparseIntArray();
        viewIds.put(cn.rallavex.pawfit.R.id.tv_title, 10);
        viewIds.put(cn.rallavex.pawfit.R.id.iv_header_card, 11);
        viewIds.put(cn.rallavex.pawfit.R.id.iv_my_header, 12);
        viewIds.put(cn.rallavex.pawfit.R.id.iv_take_photo, 13);
        viewIds.put(cn.rallavex.pawfit.R.id.tv_delete, 14);
    }

    /**
     * Bit set of pending changes: 0x1 registration data, 0x2 breed map, 0x4 pet record, 0x8 friend
     * record, 0x10 flag, 0x20 view model, 0x40 through 0x4000 single registration properties, and
     * 0x8000 a full rebind; executeBindings also sets higher branch bits on its local copy. It
     * starts as all ones so everything counts as dirty until the constructor replaces it.
     */
    private long dirtyFlags = -1L;

    @NonNull
    private final FixLinearLayout rootLayout;

    public ActivityWalkPetProfileBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills 15 slots from the view tree, using viewIds to place views that are
        // found only by id.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 15, includedLayouts, viewIds));
    }

    private ActivityWalkPetProfileBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 is the number of observable slots this binding may register, matching the three
        // cases handled in onFieldChange.
        super(bindingComponent, root, 3
            , (androidx.cardview.widget.CardView) bindings[11]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[13]
            , (com.rallavex.pawfit.mvp.ui.view.PetProfileItemView) bindings[6]
            , (com.rallavex.pawfit.mvp.ui.view.PetProfileItemView) bindings[4]
            , (com.rallavex.pawfit.mvp.ui.view.PetProfileItemView) bindings[9]
            , (com.rallavex.pawfit.mvp.ui.view.PetProfileItemView) bindings[2]
            , (com.rallavex.pawfit.mvp.ui.view.PetProfileItemView) bindings[8]
            , (com.rallavex.pawfit.mvp.ui.view.PetProfileItemView) bindings[5]
            , (com.rallavex.pawfit.mvp.ui.view.PetProfileItemView) bindings[3]
            , (com.rallavex.pawfit.mvp.ui.view.PetProfileItemView) bindings[7]
            , (com.rallavex.pawfit.mvp.ui.view.ToolbarCompat) bindings[1]
            , (android.widget.TextView) bindings[14]
            , (com.rallavex.pawfit.mvp.ui.view.FontFitTextView) bindings[10]
            );
        this.rootLayout = (com.rallavex.pawfit.mvp.ui.view.FixLinearLayout) bindings[0];
        // The tags that let mapBindings find each bound view are cleared once the views are held
        // in fields.
        this.rootLayout.setTag(null);
        this.ageItem.setTag(null);
        this.breedItem.setTag(null);
        this.recordItem.setTag(null);
        this.nameItem.setTag(null);
        this.sizeItem.setTag(null);
        this.weightItem.setTag(null);
        this.genderItem.setTag(null);
        this.sterilizationItem.setTag(null);
        this.toolbar.setTag(null);
        setRootTag(root);
        // Schedules the first full bind, so the views reflect the variables' initial null state.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Only the full-rebind bit is set, yet every apply mask in executeBindings includes
            // 0x8000, so all views are refreshed.
            dirtyFlags = 0x8000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, even a single property change.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Routes a variable id to its typed setter; an unknown id returns false so the caller
        // knows it was not bound, and a value of the wrong type fails the cast with
        // ClassCastException.
        boolean variableSet = true;
        if (14 == variableId) {
            setPetRegisterData((WalkPetRegisterData) variable);
        }
        else if (13 == variableId) {
            setWalkFriendRecord((WalkFriendRecord) variable);
        }
        else if (18 == variableId) {
            setFlag((Boolean) variable);
        }
        else if (3 == variableId) {
            setBreedLoadViewModel((BreedLoadViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setWalkFriendRecord(@Nullable com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord ffBookRecord) {
        // The friend record is not observed, so edits to its contents do not trigger a rebind;
        // only calling this setter again does.
        this.walkFriendRecord = ffBookRecord;
        synchronized(this) {
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }
    @Override
    public void setPetRegisterData(@Nullable com.rallavex.pawfit.mvp.model.jsonbean.WalkPetRegisterData petRegisterData) {
        // Registering first moves the slot-0 listener off any previous registration object and
        // onto this one, so its property changes reach onPetRegisterChanged.
        updateRegistration(0, petRegisterData);
        this.petRegisterData = petRegisterData;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }
    @Override
    public void setFlag(@Nullable java.lang.Boolean flag) {
        // Bit 0x10 re-evaluates the size item's visibility; the flag is only consulted when a
        // friend record is present.
        this.flag = flag;
        synchronized(this) {
            dirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }
    @Override
    public void setBreedLoadViewModel(@Nullable com.rallavex.pawfit.mvp.viewmodel.BreedLoadViewModel breedLoadViewModel) {
        // The view model itself is not observed; its breed-map LiveData is registered under slot 1
        // in executeBindings.
        this.breedLoadViewModel = breedLoadViewModel;
        synchronized(this) {
            dirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onPetRegisterChanged((com.rallavex.pawfit.mvp.model.jsonbean.WalkPetRegisterData) object, fieldId);
            case 1 :
                return onLiveMapChanged((androidx.lifecycle.MutableLiveData<java.util.Map<java.lang.String, java.lang.String>>) object, fieldId);
            case 2 :
                return onPetRecordChanged((com.rallavex.pawfit.mvp.model.room.record.BasePetRecord) object, fieldId);
        }
        return false;
    }
    private boolean onPetRegisterChanged(com.rallavex.pawfit.mvp.model.jsonbean.WalkPetRegisterData petRegisterData, int fieldId) {
        // Field id 0 stands for a change of the whole object and sets the same bit as the setter,
        // so every view derived from the registration refreshes.
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 12) {
            synchronized(this) {
                dirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 19) {
            synchronized(this) {
                dirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 2) {
            synchronized(this) {
                dirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 11) {
            synchronized(this) {
                dirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == 17) {
            synchronized(this) {
                dirtyFlags |= 0x400L;
            }
            return true;
        }
        else if (fieldId == 1) {
            synchronized(this) {
                dirtyFlags |= 0x800L;
            }
            return true;
        }
        else if (fieldId == 21) {
            synchronized(this) {
                dirtyFlags |= 0x1000L;
            }
            return true;
        }
        else if (fieldId == 13) {
            synchronized(this) {
                dirtyFlags |= 0x2000L;
            }
            return true;
        }
        else if (fieldId == 6) {
            synchronized(this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 20) {
            synchronized(this) {
                dirtyFlags |= 0x4000L;
            }
            return true;
        }
        return false;
    }
    private boolean onLiveMapChanged(androidx.lifecycle.MutableLiveData<java.util.Map<java.lang.String, java.lang.String>> liveMap, int fieldId) {
        // Fires when the breed-map LiveData emits; bit 0x2 redraws the breed item with the new
        // map.
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onPetRecordChanged(com.rallavex.pawfit.mvp.model.room.record.BasePetRecord petRecord, int fieldId) {
        // Any change to the registered pet record redraws the record item through bit 0x4.
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Flags are copied and cleared under the lock, so a change arriving during the pass sets
        // fresh bits and causes another rebind instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        WalkPetRegisterData petRegisterData = this.petRegisterData;
        WalkFriendRecord ffBookRecord = this.walkFriendRecord;
        Boolean flag = this.flag;
        BreedLoadViewModel breedLoadViewModel = this.breedLoadViewModel;
        String breedDescription = null;
        boolean isCat;
        String breed;
        String petRecordText;
        String petAge;
        String petName;
        String petWeight;
        String petSterilization;
        String petSize;
        String petGender;

        // 0xffe7 covers every low bit except the friend record (0x8) and the flag (0x10), neither
        // of which feeds any text here.
        if ((dirtyFlags & 0xffe7L) != 0) {
            // Breed and species are read only when a breed-related bit is dirty and registration
            // data is present; otherwise breed is null and isCat is false.
            if ((dirtyFlags & 0x8323L) != 0 && petRegisterData != null) {
                isCat = petRegisterData.isCat();
                breed = petRegisterData.getBreed();
            } else {
                breed = null;
                isCat = false;
            }
            if ((dirtyFlags & 0xc005L) != 0) {
                boolean registered;
                BasePetRecord petRecord;
                if (petRegisterData != null) {
                    registered = petRegisterData.isRegistered();
                    petRecord = petRegisterData.getPetRecord();
                } else {
                    petRecord = null;
                    registered = false;
                }
                // Re-registering slot 2 on each pass makes the binding track whichever record the
                // registration data currently holds, so a replaced record stops driving rebinds.
                updateRegistration(2, petRecord);
                // Missing registration data counts as unregistered with no record; for example,
                // null data gives toRecordText(null, false).
                petRecordText = PetProfileFieldTransfer.toRecordText(petRecord, registered);
            } else {
                petRecordText = null;
            }
            // Each text below is computed only when its own property bit, the whole-object bit
            // 0x1, or the full-rebind bit 0x8000 is set; with no registration data the converters
            // receive null, or 0 in the case of age.
            petGender = (dirtyFlags & 0x8081L) != 0 ? PetProfileFieldTransfer.toGenderText(petRegisterData != null ? petRegisterData.getGender() : null) : null;
            petAge = (dirtyFlags & 0x8801L) != 0 ? PetProfileFieldTransfer.toAgeText(petRegisterData != null ? petRegisterData.getAge() : 0) : null;
            // The name is used without conversion and is null when there is no registration data.
            petName = (dirtyFlags & 0x8041L) != 0 && petRegisterData != null ? petRegisterData.getName() : null;
            petSterilization = (dirtyFlags & 0x9001L) != 0 ? PetProfileFieldTransfer.toSterilizationText(petRegisterData != null ? petRegisterData.getSterilization() : null) : null;
            petSize = (dirtyFlags & 0xa001L) != 0 ? PetProfileFieldTransfer.toSizeText(petRegisterData != null ? petRegisterData.getSize() : null) : null;
            petWeight = (dirtyFlags & 0x8401L) != 0 ? PetProfileFieldTransfer.toWeightText(petRegisterData != null ? petRegisterData.getWeight() : null) : null;
        } else {
            // This branch is reached only when no registration-related bit is set; each mask that
            // applies these values lies inside 0xffe7, so none of them is written to a view.
            petWeight = null;
            breed = null;
            petRecordText = null;
            petGender = null;
            petAge = null;
            petName = null;
            petSize = null;
            petSterilization = null;
            isCat = false;
        }

        // Without a friend record, the size item stays visible whatever the flag holds.
        boolean showSizeItem = true;
        // A full rebind, a friend-record change or a flag change all recompute whether a friend
        // record is present.
        long friendFlags = dirtyFlags & 0x8018L;
        boolean noFriendRecord;
        if (friendFlags != 0) {
            noFriendRecord = ffBookRecord == null;
            if (friendFlags != 0) {
                if (noFriendRecord) {
                    // Branch bits on the local copy: 0x20000 means no friend record and 0x10000
                    // means one is present; the latter gates the flag read below.
                    dirtyFlags |= 0x20000L;
                } else {
                    dirtyFlags |= 0x10000L;
                }
            }
        } else {
            noFriendRecord = false;
        }

        if ((dirtyFlags & 0x8323L) != 0) {
            // The breed-map LiveData is re-registered in slot 1 each time the breed text is
            // rebuilt, so a new view model's map is observed and its emissions set bit 0x2; a
            // missing view model passes a null map to toBreedText.
            LiveData<Map<String, String>> breedLoadtoMap = (breedLoadViewModel != null) ? breedLoadViewModel.getBreedMap() : null;
            updateLiveDataRegistration(1, breedLoadtoMap);
            breedDescription = PetProfileFieldTransfer.toBreedText(breed, isCat, breedLoadtoMap != null ? breedLoadtoMap.getValue() : null);
        }

        // safeUnbox turns a null flag into false. For example, with a friend record set and the
        // flag null, flagValue is false and the size item becomes GONE; with no friend record it
        // stays VISIBLE.
        boolean flagValue = (dirtyFlags & 0x10000L) != 0 ? ViewDataBinding.safeUnbox(flag) : false;
        long visibilityFlags = dirtyFlags & 0x8018L;
        int sizeItemVisibility;
        if (visibilityFlags != 0) {
            // with a friend record set, the item is only shown while the flag is on
            if (!noFriendRecord) {
                showSizeItem = flagValue;
            }
            if (visibilityFlags != 0) {
                // Records which visibility branch was taken on the local copy: 0x80000 for shown
                // and 0x40000 for hidden.
                dirtyFlags |= showSizeItem ? 0x80000L : 0x40000L;
            }
            sizeItemVisibility = !showSizeItem ? View.GONE : View.VISIBLE;
        } else {
            // This value is never applied, because the visibility below is set only under the same
            // 0x8018 mask that reaches the branch above.
            sizeItemVisibility = 0;
        }

        // Each view is written only when its mask is hit; for example, a weight change (0x400)
        // touches the weight item alone.
        if ((dirtyFlags & 0x8801L) != 0) {
            PetProfileItemView.setContent(this.ageItem, petAge);
        }
        if ((dirtyFlags & 0x8323L) != 0) {
            PetProfileItemView.setContent(this.breedItem, breedDescription);
        }
        if ((dirtyFlags & 0xc005L) != 0) {
            PetProfileItemView.setContent(this.recordItem, petRecordText);
        }
        if ((dirtyFlags & 0x8041L) != 0) {
            PetProfileItemView.setContent(this.nameItem, petName);
        }
        if ((dirtyFlags & 0x8018L) != 0) {
            // The size item's visibility and content are independent: visibility follows the
            // friend record and flag, while content follows the size property.
            this.sizeItem.setVisibility(sizeItemVisibility);
        }
        if ((dirtyFlags & 0xa001L) != 0) {
            PetProfileItemView.setContent(this.sizeItem, petSize);
        }
        if ((dirtyFlags & 0x8008L) != 0) {
            // The size item is editable only when no friend record is set; a change to the flag
            // alone does not re-run this step.
            PetProfileItemView.setEditable(this.sizeItem, noFriendRecord);
        }
        if ((dirtyFlags & 0x8401L) != 0) {
            PetProfileItemView.setContent(this.weightItem, petWeight);
        }
        if ((dirtyFlags & 0x8081L) != 0) {
            PetProfileItemView.setContent(this.genderItem, petGender);
        }
        if ((dirtyFlags & 0x9001L) != 0) {
            PetProfileItemView.setContent(this.sterilizationItem, petSterilization);
        }
    }
}
