package com.rallavex.pawfit.mvp.model.room.record;

import com.rallavex.pawfit.constant.StoreConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * A walk friend of the user: a family member or another friend the user walks or shares
 * locations with, together with the profile the user keeps for that friend.
 */
public class WalkFriendRecord {

    public long id;

    public long uid;

    public long hostId;

    public String name;

    public String image;

    public String email;

    public String mobile;

    public String pawfitId;

    public String address1;

    public String address2;

    public String postcode;

    public long acceptedTime;

    public boolean allow;

    public boolean family;

    public String getPawfitId() {
        return pawfitId;
    }

    public boolean isAllow() {
        return allow;
    }

    /** The friend's pets. */
    public List<WalkFriendPetRecord> pets = new ArrayList<>();

    public List<WalkFriendPetRecord> getPets() {
        return pets;
    }

    public void setPets(List<WalkFriendPetRecord> pets) {
        this.pets = pets;
    }

    public boolean isImageEmpty() {
        return image == null || image.isEmpty();
    }

    /**
     * The friend's image, or, when it is empty, the path the friend's profile image is kept under
     * (none without a uid).
     */
    public String getImageUriWithDefault() {
        if (uid == 0L || !isImageEmpty()) {
            return image;
        }
        return StoreConstant.toAbsoluteUrl(StoreConstant.userProfileImagePath(String.valueOf(uid)));
    }
}
