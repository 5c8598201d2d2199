/*
 * Binds a WalkFriendRegisterData (data) and a WalkFriendRecord (record) to the create-friend
 * screen's views. Each setter stores its value, sets a dirty bit and requests a rebind. Data is
 * also registered in observer slot 0, so its property changes reach onFieldChange and set
 * per-property bits. executeBindings later snapshots and clears the bits under the object lock,
 * reads only the values whose bits are set, and writes each view only when its mask matches. The
 * flag mapping comment at the end of the class lists what each bit means.
 */
package com.rallavex.pawfit.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ActivityCreateFriendBindingImpl extends ActivityCreateFriendBinding {

    /**
     * Null because the layout has no included layouts.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Views that have IDs but no bound expressions get slots 7 to 14 of the bindings array.
     * mapBindings fills slots 0 to 6 from the tagged views, with the root at 0.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(cn.rallavex.pawfit.R.id.tv_title, 7);
        sViewsWithIds.put(cn.rallavex.pawfit.R.id.iv_header_card, 8);
        sViewsWithIds.put(cn.rallavex.pawfit.R.id.iv_my_header, 9);
        sViewsWithIds.put(cn.rallavex.pawfit.R.id.iv_take_photo, 10);
        sViewsWithIds.put(cn.rallavex.pawfit.R.id.ppiv_address, 11);
        sViewsWithIds.put(cn.rallavex.pawfit.R.id.ll_access_pet, 12);
        sViewsWithIds.put(cn.rallavex.pawfit.R.id.fl_switch, 13);
        sViewsWithIds.put(cn.rallavex.pawfit.R.id.btn_delete_user, 14);
    }

    @NonNull
    private final com.rallavex.pawfit.mvp.ui.view.FixConstraintLayout rootLayout;

    public ActivityCreateFriendBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 15 is the slot count, 0 through 14.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }

    private ActivityCreateFriendBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 matches the single registration slot, 0, used by setData and onFieldChange.
        super(bindingComponent, root, 1,
                (android.widget.Button) bindings[14], (android.widget.FrameLayout) bindings[13], (androidx.cardview.widget.CardView) bindings[8], (android.widget.ImageView) bindings[9], (android.widget.ImageView) bindings[10], (androidx.constraintlayout.widget.ConstraintLayout) bindings[12], (com.rallavex.pawfit.mvp.ui.view.PetProfileItemView) bindings[11], (com.rallavex.pawfit.mvp.ui.view.PetProfileItemView) bindings[4], (com.rallavex.pawfit.mvp.ui.view.PetProfileItemView) bindings[2], (com.rallavex.pawfit.mvp.ui.view.PetProfileItemView) bindings[3], (com.rallavex.pawfit.mvp.ui.view.PetProfileItemView) bindings[5], (com.kyleduo.switchbutton.SwitchButton) bindings[6], (com.rallavex.pawfit.mvp.ui.view.ToolbarCompat) bindings[1], (android.widget.TextView) bindings[7]
        );
        // mapBindings located these views by their tags, and clearing the tags leaves them free
        // for other use.
        this.ppivEmail.setTag(null);
        this.ppivName.setTag(null);
        this.ppivPawfitId.setTag(null);
        this.ppivPhone.setTag(null);
        this.sbSwitch.setTag(null);
        this.rootLayout = (com.rallavex.pawfit.mvp.ui.view.FixConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.tbTitle.setTag(null);
        // Stores this binding on the root view so it can be found from that view later.
        setRootTag(root);
        // invalidateAll sets flag 0x20, which every mask in executeBindings includes, so the first pass fills every view.
        invalidateAll();
    }

    @Override
    public void setRecord(@Nullable com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord Record) {
        this.mRecord = Record;
        synchronized (this) {
            // Bit 0x2 is in mask 0x22, which recomputes the pawfit ID row's visibility and text.
            mDirtyFlags |= 0x2L;
        }
        // BR.record
        notifyPropertyChanged(16);
        // Schedules executeBindings rather than running it now, so several setter calls can share
        // one pass.
        super.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Also true before the first pass, since the field starts with all bits set.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 8 and 16 are the IDs that DataBinderMapperImpl names friend and record. Any other ID,
        // such as 12, returns false and sets nothing.
        if (8 == variableId) {
            setData((com.rallavex.pawfit.mvp.model.jsonbean.WalkFriendRegisterData) variable);
        } else if (16 == variableId) {
            setRecord((com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setData(@Nullable com.rallavex.pawfit.mvp.model.jsonbean.WalkFriendRegisterData Data) {
        // Registering data in slot 0 routes its property changes through onFieldChange into onChangeData.
        updateRegistration(0, Data);
        this.mData = Data;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // BR.friend
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This assigns rather than ORs. 0x20 alone is enough, since every mask in executeBindings includes
            // it.
            mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 is registered, so any other slot reports no change and causes no rebind.
        switch (localFieldId) {
            case 0:
                return onChangeData((com.rallavex.pawfit.mvp.model.jsonbean.WalkFriendRegisterData) object, fieldId);
        }
        return false;
    }

    /**
     * Each property ID sets its own bit. A name change (12) sets 0x4, which only mask 0x25 tests,
     * so only the name row is rewritten. A whole-object change (0) sets 0x1, which is present in
     * all four data masks. Unknown IDs return false and trigger nothing.
     */
    private boolean onChangeData(com.rallavex.pawfit.mvp.model.jsonbean.WalkFriendRegisterData Data, int fieldId) {
        // BR._all
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // BR.name
        else if (fieldId == 12) {
            synchronized (this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // BR.email
        else if (fieldId == 7) {
            synchronized (this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // BR.phone
        else if (fieldId == 15) {
            synchronized (this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing under the lock means a change that arrives mid-pass sets fresh bits
        // for a later pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        java.lang.String dataPhone = null;
        boolean dataChecked = false;
        java.lang.String dataName = null;
        java.lang.String RecordGetPawfitId = null;
        com.rallavex.pawfit.mvp.model.jsonbean.WalkFriendRegisterData data = mData;
        com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord Record = mRecord;
        java.lang.String dataEmail = null;
        int recordVisibility = 0;
        boolean recordNotNull = false;

        // 0x3d is 0x1, 0x4, 0x8, 0x10 and 0x20 together, so this block runs for any change that
        // touches data.
        if ((dirtyFlags & 0x3dL) != 0) {
            if ((dirtyFlags & 0x31L) != 0) {
                // With null data the values stay null or false, so the rows are written with null
                // and the switch is set unchecked.
                if (data != null) {
                    // read data.phone
                    dataPhone = data.getPhone();
                }
            }
            if ((dirtyFlags & 0x21L) != 0) {
                if (data != null) {
                    // read data.checked
                    dataChecked = data.isChecked();
                }
            }
            if ((dirtyFlags & 0x29L) != 0) {
                if (data != null) {
                    // read data.email
                    dataEmail = data.getEmail();
                }
            }
            if ((dirtyFlags & 0x25L) != 0) {
                if (data != null) {
                    // read data.name
                    dataName = data.getName();
                }
            }
        }
        // 0x22 covers a new record (0x2) or invalidateAll (0x20).
        if ((dirtyFlags & 0x22L) != 0) {

                // read Record != null
                recordNotNull = (Record) != (null);
            if((dirtyFlags & 0x22L) != 0) {
                if(recordNotNull) {
                        // These bits go only into the local copy. Of the four, only 0x200 is
                        // tested later, where it gates the pawfit ID read.
                        dirtyFlags |= 0x80L;
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x100L;
                }
            }

                // read Record != null ? View.VISIBLE : View.GONE
                recordVisibility = recordNotNull ? (android.view.View.VISIBLE) : (android.view.View.GONE);
        }
        // Example: setRecord with a non-null record sets 0x2, recordNotNull becomes true, 0x200 is
        // added and getPawfitId is read. With a null record the text stays null and the row is
        // GONE.
        if ((dirtyFlags & 0x200L) != 0) {

                if (Record != null) {
                    // read Record.pawfitId
                    RecordGetPawfitId = Record.getPawfitId();
                }
        }

        // Each view is written only when its mask hits. An email change (0x8) matches only 0x29
        // and leaves the other rows untouched.
        if ((dirtyFlags & 0x29L) != 0) {
            com.rallavex.pawfit.mvp.ui.view.PetProfileItemView.setContent(this.ppivEmail, dataEmail);
        }
        if ((dirtyFlags & 0x25L) != 0) {
            com.rallavex.pawfit.mvp.ui.view.PetProfileItemView.setContent(this.ppivName, dataName);
        }
        if ((dirtyFlags & 0x22L) != 0) {
            this.ppivPawfitId.setVisibility(recordVisibility);
            com.rallavex.pawfit.mvp.ui.view.PetProfileItemView.setContent(this.ppivPawfitId, RecordGetPawfitId);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            com.rallavex.pawfit.mvp.ui.view.PetProfileItemView.setContent(this.ppivPhone, dataPhone);
        }
        // onChangeData has no bit for the checked state, so the switch refreshes only on a
        // whole-data change (0x1) or on invalidateAll (0x20).
        if ((dirtyFlags & 0x21L) != 0) {
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.sbSwitch, dataChecked);
        }
    }
    // dirty flags
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): data
        flag 1 (0x2L): Record
        flag 2 (0x4L): data.name
        flag 3 (0x8L): data.email
        flag 4 (0x10L): data.phone
        flag 5 (0x20L): null
        flag 6 (0x40L): Record == null
        flag 7 (0x80L): Record != null
        flag 8 (0x100L): Record == null
        flag 9 (0x200L): Record != null, read Record.pawfitId
    flag mapping end*/
}
