package com.rallavex.pawfit.mvp.model.room.record;

import androidx.annotation.NonNull;
import androidx.room.Embedded;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.LinkedHashSet;
import java.util.List;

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

    @NonNull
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

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }
}
