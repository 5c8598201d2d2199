package com.rallavex.pawfit.mvp.model.room.record;

import com.rallavex.pawfit.mvp.model.jsonbean.WalkExtras;
import com.rallavex.pawfit.mvp.model.jsonbean.WalkPetCategory;

/**
 * A walk pet that is no longer among the user's or friends' pets: it keeps what the walk saved
 * of it (id, device, category, name, weight, image, birthday).
 */
public class WalkReportUnknowPet implements IWalkPet {

    public long pid;

    public String deviceId;

    public boolean useMobile;

    /** "SELF", "FAMILY" or anything else for a friend's pet. */
    public String category;

    public String name;

    public double weight;

    public String image;

    public int birthday;

    private transient WalkExtras walkExtras;

    @Override
    public long getPid() {
        return pid;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getBirthday() {
        return birthday;
    }

    @Override
    public double getWeight() {
        return weight;
    }

    @Override
    public WalkPetCategory getCategory() {
        if ("SELF".equals(category)) {
            return WalkPetCategory.SELF;
        }
        if ("FAMILY".equals(category)) {
            return WalkPetCategory.FAMILY;
        }
        return WalkPetCategory.OTHERS;
    }

    @Override
    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public String getImageUri() {
        return image;
    }

    @Override
    public String getImageSignKey() {
        return image;
    }

    @Override
    public long getOriginPetId() {
        return pid;
    }

    @Override
    public boolean isUseMobile() {
        return useMobile;
    }

    @Override
    public String getOwnerName() {
        return null;
    }

    @Override
    public synchronized WalkExtras getWalkExtras() {
        if (walkExtras == null) {
            walkExtras = new WalkExtras(this);
        }
        return walkExtras;
    }
}
