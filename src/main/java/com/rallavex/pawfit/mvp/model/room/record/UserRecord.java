package com.rallavex.pawfit.mvp.model.room.record;

import androidx.annotation.NonNull;
import androidx.room.Embedded;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.rallavex.pawfit.mvp.mixmap.MixMapHelper;
import com.rallavex.pawfit.mvp.model.jsonbean.InviteeSafeZoneManager;
import com.rallavex.pawfit.mvp.model.jsonbean.PawfitWalkStatus;
import com.rallavex.pawfit.mvp.model.jsonbean.PetInviteeCache;
import com.rallavex.pawfit.mvp.model.jsonbean.ShareLocationStatus;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The signed-in user (table `user`): account, session and the user's settings. Setting a field
 * through its setter tells the listeners added here, under the field's name; the Pawfit ID is
 * announced as "PawfitId".
 */
@Entity(tableName = "user")
public class UserRecord {

    @Ignore
    private final transient PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    @PrimaryKey
    public long id;

    public String uid;

    public String sid;

    public String account;

    public String email;

    public String password;

    public long sessionId;

    public long lastLoginTime;

    public long createTime;

    public long currentPetId;

    public LinkedHashSet<Long> petSortList = new LinkedHashSet<>();

    public boolean test;

    public int loginType;

    public long currentWalkId;

    public boolean hasUseWalk;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        long old = this.id;
        this.id = id;
        changeSupport.firePropertyChange("id", old, id);
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        String old = this.uid;
        this.uid = uid;
        changeSupport.firePropertyChange("uid", old, uid);
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        String old = this.sid;
        this.sid = sid;
        changeSupport.firePropertyChange("sid", old, sid);
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        String old = this.account;
        this.account = account;
        changeSupport.firePropertyChange("account", old, account);
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        String old = this.email;
        this.email = email;
        changeSupport.firePropertyChange("email", old, email);
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        String old = this.password;
        this.password = password;
        changeSupport.firePropertyChange("password", old, password);
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        long old = this.sessionId;
        this.sessionId = sessionId;
        changeSupport.firePropertyChange("sessionId", old, sessionId);
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        long old = this.lastLoginTime;
        this.lastLoginTime = lastLoginTime;
        changeSupport.firePropertyChange("lastLoginTime", old, lastLoginTime);
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        long old = this.createTime;
        this.createTime = createTime;
        changeSupport.firePropertyChange("createTime", old, createTime);
    }

    public long getCurrentPetId() {
        return currentPetId;
    }

    public void setCurrentPetId(long currentPetId) {
        long old = this.currentPetId;
        this.currentPetId = currentPetId;
        changeSupport.firePropertyChange("currentPetId", old, currentPetId);
    }

    public LinkedHashSet<Long> getPetSortList() {
        return petSortList;
    }

    public void setPetSortList(LinkedHashSet<Long> petSortList) {
        LinkedHashSet<Long> old = this.petSortList;
        this.petSortList = petSortList;
        changeSupport.firePropertyChange("petSortList", old, petSortList);
    }

    public boolean isTest() {
        return test;
    }

    public void setTest(boolean test) {
        boolean old = this.test;
        this.test = test;
        changeSupport.firePropertyChange("test", old, test);
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        int old = this.loginType;
        this.loginType = loginType;
        changeSupport.firePropertyChange("loginType", old, loginType);
    }

    public long getCurrentWalkId() {
        return currentWalkId;
    }

    public void setCurrentWalkId(long currentWalkId) {
        long old = this.currentWalkId;
        this.currentWalkId = currentWalkId;
        changeSupport.firePropertyChange("currentWalkId", old, currentWalkId);
    }

    public boolean isHasUseWalk() {
        return hasUseWalk;
    }

    public void setHasUseWalk(boolean hasUseWalk) {
        boolean old = this.hasUseWalk;
        this.hasUseWalk = hasUseWalk;
        changeSupport.firePropertyChange("hasUseWalk", old, hasUseWalk);
    }

    @Embedded
    public UserSettingRecord userSettingRecord = new UserSettingRecord();

    @Ignore
    @NotToLocal
    public String pawfitId = "";

    @NonNull
    public UserSettingRecord getUserSettingRecord() {
        return userSettingRecord;
    }

    public void setUserSettingRecord(@NonNull UserSettingRecord userSettingRecord) {
        UserSettingRecord old = this.userSettingRecord;
        this.userSettingRecord = userSettingRecord;
        changeSupport.firePropertyChange("userSettingRecord", old, userSettingRecord);
    }

    public String getPawfitId() {
        return pawfitId;
    }

    public void setPawfitId(String pawfitId) {
        String old = this.pawfitId;
        this.pawfitId = pawfitId;
        changeSupport.firePropertyChange("PawfitId", old, pawfitId);
    }

    /**
     * The Pawfit ID for display: at most maxLength characters, followed by "..." when cut.
     */
    public String getPawfitIdMaxLengthText(int maxLength) {
        String text = pawfitId == null ? "" : pawfitId;
        if (text.length() <= maxLength) {
            return text;
        }
        return text.substring(0, maxLength) + "...";
    }

    /**
     * Brings the pet order up to date with the given pets: pets already sorted keep their place,
     * pets no longer given are dropped and new ones go to the end in the given order.
     */
    public void refreshPetSortList(List<Long> pidList) {
        LinkedHashSet<Long> sorted = new LinkedHashSet<>();
        if (petSortList != null) {
            for (Long pid : petSortList) {
                if (pidList.contains(pid)) {
                    sorted.add(pid);
                }
            }
        }
        sorted.addAll(pidList);
        setPetSortList(sorted);
    }

    /** The user's own pets, kept beside the row, not in the table. */
    @Ignore
    public List<PetRecord> pets = new ArrayList<>();

    /** The pets other users share with this user, kept beside the row. */
    @Ignore
    public List<InviteePetRecord> inviteePets = new ArrayList<>();

    /** The voices chosen for the user's safety zones, per tracker. */
    @Ignore
    public final SafetyZoneVoiceHolder safetyZoneVoiceHolder = new SafetyZoneVoiceHolder();

    public SafetyZoneVoiceHolder getSafetyZoneVoiceHolder() {
        return safetyZoneVoiceHolder;
    }

    /** The user's walks: the running one, the last one, the history and the selected pets. */
    @Ignore
    public final transient PawfitWalkStatus pawfitWalkStatus = new PawfitWalkStatus(this);

    public PawfitWalkStatus getPawfitWalkStatus() {
        return pawfitWalkStatus;
    }

    /** The user's badges and the pets' badges. */
    @Ignore
    public final transient BadgeHolder badgeHolder = new BadgeHolder(this);

    public BadgeHolder getBadgeHolder() {
        return badgeHolder;
    }

    /** The map type each map screen shows for this user. */
    @Ignore
    public final transient MixMapHelper mixMapHelper = new MixMapHelper(this);

    public MixMapHelper getMixMapHelper() {
        return mixMapHelper;
    }

    /** The location share the user hosts or takes part in. */
    @Ignore
    public final transient ShareLocationStatus shareLocationStatus = new ShareLocationStatus(this);

    public ShareLocationStatus getShareLocationStatus() {
        return shareLocationStatus;
    }

    /** Which pets' invitee lists have been fetched this session. */
    @Ignore
    public final transient PetInviteeCache petInviteeCache = new PetInviteeCache();

    public PetInviteeCache getPetInviteeCache() {
        return petInviteeCache;
    }

    /** The authorisations the user gave friends over the user's pets. */
    @Ignore
    public final transient com.rallavex.pawfit.mvp.model.jsonbean.AuthPetInfoHolder authPetInfoHolder =
            new com.rallavex.pawfit.mvp.model.jsonbean.AuthPetInfoHolder();

    public com.rallavex.pawfit.mvp.model.jsonbean.AuthPetInfoHolder getAuthPetInfoHolder() {
        return authPetInfoHolder;
    }

    /** The user's own safety zones have been fetched from the server this session. */
    @Ignore
    public transient boolean safetyZoneLoaded;

    public void addSafeZone(SafeZoneRecord record) {
        List<SafeZoneRecord> records = new ArrayList<>(safeZoneRecords);
        records.add(record);
        safeZoneRecords = records;
    }

    /** Drops the zone with the same sid. */
    public void removeSafeZone(SafeZoneRecord record) {
        List<SafeZoneRecord> records = new ArrayList<>();
        for (SafeZoneRecord zone : safeZoneRecords) {
            if (zone.sid != record.sid) {
                records.add(zone);
            }
        }
        safeZoneRecords = records;
    }

    /** The user's own safety zones by sid. */
    public Map<Long, SafeZoneRecord> getSidMap() {
        Map<Long, SafeZoneRecord> map = new LinkedHashMap<>();
        for (SafeZoneRecord zone : safeZoneRecords) {
            map.put(zone.sid, zone);
        }
        return map;
    }

    /** Keeps the safety zones an owner (oid) shares with the user. */
    public void setOidSafeZoneMap(long oid, List<InviteeSafeZoneRecord> records) {
        inviteeSafeZoneManager.putRecords(oid, records);
    }

    /** The safety zones of the pets shared with the user, per owner. */
    @Ignore
    public final transient InviteeSafeZoneManager inviteeSafeZoneManager = new InviteeSafeZoneManager();

    public InviteeSafeZoneManager getInviteeSafeZoneManager() {
        return inviteeSafeZoneManager;
    }

    /** The user's billing items and payment customer, kept beside the row. */
    @Ignore
    public transient UserFlavorsRecord userFlavors = new UserFlavorsRecord();

    public UserFlavorsRecord getUserFlavors() {
        return userFlavors;
    }

    public void setUserFlavors(UserFlavorsRecord userFlavors) {
        this.userFlavors = userFlavors;
    }

    /** The safety zones of the user's own pets, kept beside the row. */
    @Ignore
    public List<SafeZoneRecord> safeZoneRecords = new ArrayList<>();

    public List<SafeZoneRecord> getSafeZoneRecords() {
        return safeZoneRecords;
    }

    public void setSafeZoneRecords(List<SafeZoneRecord> safeZoneRecords) {
        this.safeZoneRecords = safeZoneRecords;
    }

    /** The pets the user chose for walks (table user_walk_selected_pet), kept beside the row. */
    @Ignore
    public List<UserWalkSelectedPetRecord> userWalkSelectedPetRecords = new ArrayList<>();

    public List<UserWalkSelectedPetRecord> getUserWalkSelectedPetRecords() {
        return userWalkSelectedPetRecords;
    }

    public void setUserWalkSelectedPetRecords(List<UserWalkSelectedPetRecord> userWalkSelectedPetRecords) {
        this.userWalkSelectedPetRecords = userWalkSelectedPetRecords;
    }

    /** Set when the walk friends changed on the server side and are to be listed again. */
    @Ignore
    public transient boolean needToRefreshFriends;

    public boolean isNeedToRefreshFriends() {
        return needToRefreshFriends;
    }

    public void setNeedToRefreshFriends(boolean needToRefreshFriends) {
        this.needToRefreshFriends = needToRefreshFriends;
    }

    /** The uids of the user's walk friends, as the accepted friend requests name them. */
    @Ignore
    public final transient Set<Long> friendIds = new LinkedHashSet<>();

    /** Tells the listeners that friendIds changed (under "friendIds"). */
    public void callChangeWalkFriendsId() {
        changeSupport.firePropertyChange("friendIds", null, friendIds);
    }

    /** Tells the listeners that the walk friends changed (under "WalkFriends"): family, then others. */
    public void callChangeWalkFriends() {
        List<WalkFriendRecord> friends = new ArrayList<>(familyFriends);
        friends.addAll(otherFriends);
        changeSupport.firePropertyChange("WalkFriends", null, friends);
    }

    /** When the user last opened the message list after a push (ms). */
    @Ignore
    public transient long lastHandleMessageFinishTime;

    /** When the last message was pushed to the user (ms). */
    @Ignore
    public transient long lastPushMessageTime;

    /** The pets with a tracker that is switched on: own pets first, then the shared ones. */
    private List<BasePetRecord> openPetsExcept(BasePetRecord except) {
        List<BasePetRecord> open = new ArrayList<>();
        for (BasePetRecord pet : getAllPets()) {
            if (pet.isEnable() && pet.hasTracker() && pet.getPid() != except.getPid()) {
                open.add(pet);
            }
        }
        return open;
    }

    /**
     * Before pet's tracker is switched on: with no other pet on, it becomes the current pet;
     * otherwise the current choice stays.
     */
    public void resetCurrentPidBeforeOpen(BasePetRecord pet) {
        if (openPetsExcept(pet).isEmpty()) {
            setCurrentPetId(pet.getPid());
        }
    }

    /**
     * Before pet's tracker is switched off: with no pet left on the current pet is none (-2), with
     * one left it is that pet, and if pet itself was current the choice goes to all pets (-1).
     */
    public void resetCurrentPidBeforeClose(BasePetRecord pet) {
        List<BasePetRecord> left = openPetsExcept(pet);
        if (left.isEmpty()) {
            setCurrentPetId(-2L);
        } else if (left.size() == 1) {
            setCurrentPetId(left.get(0).getPid());
        } else if (currentPetId == pet.getPid()) {
            setCurrentPetId(-1L);
        }
    }

    /** The user's walk friends who are family, and the other ones, kept beside the row. */
    @Ignore
    private List<WalkFriendRecord> familyFriends = new ArrayList<>();

    @Ignore
    private List<WalkFriendRecord> otherFriends = new ArrayList<>();

    public List<WalkFriendRecord> getFamilyFriends() {
        return familyFriends;
    }

    public void setFamilyFriends(List<WalkFriendRecord> familyFriends) {
        List<WalkFriendRecord> old = this.familyFriends;
        this.familyFriends = familyFriends == null ? new ArrayList<>() : familyFriends;
        changeSupport.firePropertyChange("familyFriends", old, this.familyFriends);
    }

    public List<WalkFriendRecord> getOtherFriends() {
        return otherFriends;
    }

    public void setOtherFriends(List<WalkFriendRecord> otherFriends) {
        List<WalkFriendRecord> old = this.otherFriends;
        this.otherFriends = otherFriends == null ? new ArrayList<>() : otherFriends;
        changeSupport.firePropertyChange("otherFriends", old, this.otherFriends);
    }

    public List<PetRecord> getPets() {
        return pets;
    }

    public void setPets(List<PetRecord> pets) {
        List<PetRecord> old = this.pets;
        this.pets = pets == null ? new ArrayList<>() : new ArrayList<>(pets);
        changeSupport.firePropertyChange("pets", old, this.pets);
    }

    public List<InviteePetRecord> getInviteePets() {
        return inviteePets;
    }

    public void setInviteePets(List<InviteePetRecord> inviteePets) {
        List<InviteePetRecord> old = this.inviteePets;
        this.inviteePets = inviteePets == null ? new ArrayList<>() : new ArrayList<>(inviteePets);
        changeSupport.firePropertyChange("inviteePets", old, this.inviteePets);
    }

    /** The own pets first, then the shared ones. */
    public List<BasePetRecord> getAllPets() {
        List<BasePetRecord> all = new ArrayList<>(pets.size() + inviteePets.size());
        all.addAll(pets);
        all.addAll(inviteePets);
        return all;
    }

    public PetRecord getPetsById(long pid) {
        for (PetRecord pet : pets) {
            if (pet.pid == pid) {
                return pet;
            }
        }
        return null;
    }

    public InviteePetRecord getInviteePetById(long pid) {
        for (InviteePetRecord pet : inviteePets) {
            if (pet.pid == pid) {
                return pet;
            }
        }
        return null;
    }

    /** An own pet is found before a shared one with the same pid. */
    public BasePetRecord getBasePetById(long pid) {
        PetRecord pet = getPetsById(pid);
        if (pet != null) {
            return pet;
        }
        return getInviteePetById(pid);
    }

    public void addPet(PetRecord pet) {
        List<PetRecord> updated = new ArrayList<>(pets);
        updated.add(pet);
        setPets(updated);
    }

    /** Puts pet in the place of the own pet with the same pid. */
    public void refreshPet(PetRecord pet) {
        List<PetRecord> updated = new ArrayList<>(pets);
        for (int i = 0; i < updated.size(); i++) {
            if (updated.get(i).pid == pet.pid) {
                updated.set(i, pet);
            }
        }
        setPets(updated);
    }

    /**
     * Removes the pet, own or shared, with this pid. When it was the current pet, the first pet
     * left becomes current (0 when none is left).
     */
    public void removePetById(long pid) {
        List<PetRecord> ownLeft = new ArrayList<>();
        for (PetRecord pet : pets) {
            if (pet.pid != pid) {
                ownLeft.add(pet);
            }
        }
        List<InviteePetRecord> sharedLeft = new ArrayList<>();
        for (InviteePetRecord pet : inviteePets) {
            if (pet.pid != pid) {
                sharedLeft.add(pet);
            }
        }
        setPets(ownLeft);
        setInviteePets(sharedLeft);
        if (currentPetId == pid) {
            List<BasePetRecord> all = getAllPets();
            setCurrentPetId(all.isEmpty() ? 0 : all.get(0).pid);
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }
}
