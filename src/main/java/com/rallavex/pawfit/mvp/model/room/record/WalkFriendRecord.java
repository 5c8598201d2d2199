package com.rallavex.pawfit.mvp.model.room.record;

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
}
