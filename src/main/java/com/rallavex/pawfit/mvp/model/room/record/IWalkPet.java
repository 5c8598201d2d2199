package com.rallavex.pawfit.mvp.model.room.record;

import com.rallavex.pawfit.mvp.model.jsonbean.WalkExtras;
import com.rallavex.pawfit.mvp.model.jsonbean.WalkPetCategory;

/**
 * A pet that can take part in a walk: the user's own pets, shared pets and walk friends' pets.
 */
public interface IWalkPet {

    long getPid();

    String getName();

    int getBirthday();

    double getWeight();

    WalkPetCategory getCategory();

    /** The tracker's identity, or null when the pet walks with the phone. */
    String getDeviceId();

    String getImageUri();

    String getImageSignKey();

    /** The pet's id on its owner's side. */
    long getOriginPetId();

    boolean isUseMobile();

    /** The owner's name of a friend's pet; null for a pet of the user's own or shared with the user. */
    String getOwnerName();

    /** The pet's state in the current walk (one per pet, kept for the pet's lifetime). */
    WalkExtras getWalkExtras();
}
