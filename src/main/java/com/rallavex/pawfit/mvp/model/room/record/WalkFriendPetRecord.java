/*
 * Carries one friend's pet as public fields with plain getters and setters that fire no events,
 * and adapts them to the IWalkFriendPet members it overrides. Several adapter getters remap
 * fields: pid reports the walk-server id, the origin id is petId, one image string serves as both
 * URI and sign key, and the category comes from the family flag. WalkExtras is built lazily from
 * this record and then reused.
 */
package com.rallavex.pawfit.mvp.model.room.record;

import com.rallavex.pawfit.mvp.model.jsonbean.WalkExtras;
import com.rallavex.pawfit.mvp.model.jsonbean.WalkPetCategory;

/**
 * A pet of a walk friend (family member or other friend), as the walk server lists it with its
 * owner. id is the pet's id on the walk server; petId the original pet's id when it is one of the
 * owner's tracked pets.
 */
public class WalkFriendPetRecord extends IWalkFriendPet {

    public long id;

    public long petId;

    public String name;

    public int type;

    public String breed;

    public boolean mixed;

    public boolean male;

    public String image;

    public long owner;

    public long ownerUid;

    public String ownerName;

    public double weight;

    public int birthday;

    public boolean useMobile;

    public boolean family;

    public String deviceId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public long getPetId() {
        return petId;
    }

    @Override
    public void setPetId(long petId) {
        this.petId = petId;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getBreed() {
        return breed;
    }

    public void setBreed(String breed) {
        this.breed = breed;
    }

    public boolean isMixed() {
        return mixed;
    }

    public void setMixed(boolean mixed) {
        this.mixed = mixed;
    }

    public boolean isMale() {
        return male;
    }

    public void setMale(boolean male) {
        this.male = male;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    @Override
    public long getOwner() {
        return owner;
    }

    @Override
    public void setOwner(long owner) {
        this.owner = owner;
    }

    @Override
    public long getOwnerUid() {
        return ownerUid;
    }

    @Override
    public void setOwnerUid(long ownerUid) {
        this.ownerUid = ownerUid;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    @Override
    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    @Override
    public int getBirthday() {
        return birthday;
    }

    public void setBirthday(int birthday) {
        this.birthday = birthday;
    }

    public boolean isUseMobile() {
        return useMobile;
    }

    public void setUseMobile(boolean useMobile) {
        this.useMobile = useMobile;
    }

    public boolean isFamily() {
        return family;
    }

    public void setFamily(boolean family) {
        this.family = family;
    }

    @Override
    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Returns id, the walk-server id, not petId; code that needs the tracked pet's own id must use
     * getOriginPetId.
     */
    @Override
    public long getPid() {
        return id;
    }

    @Override
    public String getImageUri() {
        return image;
    }

    /**
     * Returns the same image string as getImageUri, so both change together when setImage is
     * called.
     */
    @Override
    public String getImageSignKey() {
        return image;
    }

    @Override
    public long getOriginPetId() {
        return petId;
    }

    @Override
    public WalkPetCategory getCategory() {
        // Only FAMILY or OTHERS can result, so a friend's pet is never SELF; for example, family
        // false gives OTHERS.
        return family ? WalkPetCategory.FAMILY : WalkPetCategory.OTHERS;
    }

    /**
     * transient keeps the cached extras out of Java serialization, so a copy restored that way
     * builds new extras on first use.
     */
    private transient WalkExtras walkExtras;

    /**
     * synchronized makes concurrent first calls create a single WalkExtras. Later calls return
     * that same instance even after fields change, since it is never rebuilt.
     */
    @Override
    public synchronized WalkExtras getWalkExtras() {
        if (walkExtras == null) {
            walkExtras = new WalkExtras(this);
        }
        return walkExtras;
    }
}
