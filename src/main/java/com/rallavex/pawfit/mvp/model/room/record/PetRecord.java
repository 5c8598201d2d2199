package com.rallavex.pawfit.mvp.model.room.record;

import androidx.databinding.Bindable;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.Ignore;

import com.rallavex.pawfit.BR;
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerExtras;
import com.rallavex.pawfit.mvp.model.jsonbean.WalkPetCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * A pet of the user's own (table `pet`). Its tracker is kept beside it, not in the table; the
 * tracker-side values (tid, identity, live-check timers) are read from and written to it.
 */
@Entity(tableName = "pet", indices = {@Index(value = {"uid", "pid"}, unique = true)})
public class PetRecord extends BasePetRecord {

    /** The home Wi-Fi address of a pet that has none: the all-zero BSSID. */
    public static final String EMPTY_WIFI = "00:00:00:00:00:00";

    /** Whether address names no Wi-Fi: null, empty or EMPTY_WIFI. */
    public static boolean isWifiEmpty(String address) {
        return address == null || address.isEmpty() || EMPTY_WIFI.equals(address);
    }

    @Ignore
    public TrackerRecord tracker;

    public String image;

    public String imageSignKey;

    public boolean idname;

    public boolean idaddress;

    public boolean idphone;

    public boolean idpet;

    public boolean idsilence;

    public double homeLat;

    public double homeLng;

    public double accuracy;

    public long wifiUpdateTime;

    public boolean baseSettingSuccess;

    public TrackerRecord getTracker() {
        return tracker;
    }

    public void setTracker(TrackerRecord tracker) {
        this.tracker = tracker;
        notifyPropertyChanged(BR.deviceId);
    }

    @Override
    public boolean hasTracker() {
        return tracker != null;
    }

    /** The voices kept on the pet's tracker; null without a tracker. */
    @Override
    public List<com.rallavex.pawfit.mvp.model.jsonbean.AudioData> getAudios() {
        return tracker != null ? tracker.audios : null;
    }

    /** The power modes are the tracker's; a pet without one is in neither. */
    @Override
    public boolean isPowerSavingMode() {
        return tracker != null && tracker.savingMode;
    }

    @Override
    public void setPowerSavingMode(boolean powerSavingMode) {
        if (tracker != null) {
            tracker.savingMode = powerSavingMode;
        }
    }

    @Override
    public boolean isLongBatteryLifeMode() {
        return tracker != null && tracker.longBatteryLifeMode;
    }

    @Override
    public void setLongBatteryLifeMode(boolean longBatteryLifeMode) {
        if (tracker != null) {
            tracker.longBatteryLifeMode = longBatteryLifeMode;
        }
    }

    @Override
    public TrackerExtras getTrackerExtras() {
        return tracker != null ? tracker.trackerExtras : null;
    }

    /** Kept on the tracker; a pet without one keeps nothing. */
    @Override
    public void setTrackerExtras(TrackerExtras trackerExtras) {
        if (tracker != null) {
            tracker.trackerExtras = trackerExtras;
        }
    }

    @Override
    public long getTid() {
        return tracker != null ? tracker.tid : 0;
    }

    @Override
    public String getIdentity() {
        return tracker != null ? tracker.identity : null;
    }

    @Override
    public long getGpsLiveCheckTimer() {
        return tracker != null ? tracker.gpsLiveCheckTimer : 0;
    }

    @Override
    public void setGpsLiveCheckTimer(long gpsLiveCheckTimer) {
        if (tracker != null) {
            tracker.gpsLiveCheckTimer = gpsLiveCheckTimer;
        }
    }

    @Override
    public long getLightLiveCheckTimer() {
        return tracker != null ? tracker.lightLiveCheckTimer : 0;
    }

    @Override
    public void setLightLiveCheckTimer(long lightLiveCheckTimer) {
        if (tracker != null) {
            tracker.lightLiveCheckTimer = lightLiveCheckTimer;
        }
    }

    @Override
    public long getSpeakerLiveCheckTimer() {
        return tracker != null ? tracker.speakerLiveCheckTimer : 0;
    }

    @Override
    public void setSpeakerLiveCheckTimer(long speakerLiveCheckTimer) {
        if (tracker != null) {
            tracker.speakerLiveCheckTimer = speakerLiveCheckTimer;
        }
    }

    @Override
    public long getGpsRequestTime() {
        return tracker != null ? tracker.gpsRequestTime : 0;
    }

    @Override
    public void setGpsRequestTime(long gpsRequestTime) {
        if (tracker != null) {
            tracker.gpsRequestTime = gpsRequestTime;
        }
    }

    @Bindable
    public String getImageUri() {
        return image;
    }

    public void setImageUri(String imageUri) {
        String old = this.image;
        this.image = imageUri;
        firePropertyChange("imageUri", old, imageUri);
        notifyPropertyChanged(BR.imageUri);
    }

    @Bindable
    public String getImageSignKey() {
        return imageSignKey;
    }

    public void setImageSignKey(String imageSignKey) {
        String old = this.imageSignKey;
        this.imageSignKey = imageSignKey;
        firePropertyChange("imageSignKey", old, imageSignKey);
        notifyPropertyChanged(BR.imageSignKey);
    }

    public boolean isIdname() {
        return idname;
    }

    public void setIdname(boolean idname) {
        boolean old = this.idname;
        this.idname = idname;
        firePropertyChange("idname", old, idname);
    }

    public boolean isIdaddress() {
        return idaddress;
    }

    public void setIdaddress(boolean idaddress) {
        boolean old = this.idaddress;
        this.idaddress = idaddress;
        firePropertyChange("idaddress", old, idaddress);
    }

    public boolean isIdphone() {
        return idphone;
    }

    public void setIdphone(boolean idphone) {
        boolean old = this.idphone;
        this.idphone = idphone;
        firePropertyChange("idphone", old, idphone);
    }

    public boolean isIdpet() {
        return idpet;
    }

    public void setIdpet(boolean idpet) {
        boolean old = this.idpet;
        this.idpet = idpet;
        firePropertyChange("idpet", old, idpet);
    }

    public boolean isIdsilence() {
        return idsilence;
    }

    public void setIdsilence(boolean idsilence) {
        boolean old = this.idsilence;
        this.idsilence = idsilence;
        firePropertyChange("idsilence", old, idsilence);
    }

    public double getHomeLat() {
        return homeLat;
    }

    public void setHomeLat(double homeLat) {
        double old = this.homeLat;
        this.homeLat = homeLat;
        firePropertyChange("homeLat", old, homeLat);
    }

    public double getHomeLng() {
        return homeLng;
    }

    public void setHomeLng(double homeLng) {
        double old = this.homeLng;
        this.homeLng = homeLng;
        firePropertyChange("homeLng", old, homeLng);
    }

    public double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(double accuracy) {
        double old = this.accuracy;
        this.accuracy = accuracy;
        firePropertyChange("accuracy", old, accuracy);
    }

    public long getWifiUpdateTime() {
        return wifiUpdateTime;
    }

    public void setWifiUpdateTime(long wifiUpdateTime) {
        long old = this.wifiUpdateTime;
        this.wifiUpdateTime = wifiUpdateTime;
        firePropertyChange("wifiUpdateTime", old, wifiUpdateTime);
    }

    public boolean isBaseSettingSuccess() {
        return baseSettingSuccess;
    }

    public void setBaseSettingSuccess(boolean baseSettingSuccess) {
        boolean old = this.baseSettingSuccess;
        this.baseSettingSuccess = baseSettingSuccess;
        firePropertyChange("baseSettingSuccess", old, baseSettingSuccess);
    }

    @Override
    public boolean isInviteePet() {
        return false;
    }

    @Override
    public WalkPetCategory getCategory() {
        return WalkPetCategory.SELF;
    }

    /**
     * Unbinds the pet's tracker: the pet keeps no tracker (lastTrackerId remembers it), and the
     * settings that went with the tracker are handed back to be kept for a later bind; null when
     * the pet had no tracker.
     */
    public LastPetSettingRecord removeTracker() {
        if (tracker == null) {
            return null;
        }
        LastPetSettingRecord setting = new LastPetSettingRecord();
        setting.pid = pid;
        setting.uid = uid;
        setting.idname = idname;
        setting.idaddress = idaddress;
        setting.idphone = idphone;
        setting.idpet = idpet;
        setting.idsilence = idsilence;
        setting.homeWifiAddress = homeWifiAddress;
        setting.ssid = ssid;
        setting.upperTemp = upperTemp;
        setting.lowerTemp = lowerTemp;
        setting.homeWifis = new ArrayList<>(homeWifis);
        setting.model = tracker.trackerExtras != null ? tracker.trackerExtras.model : null;
        setLastTrackerId(tracker.tid);
        setTracker(null);
        return setting;
    }

    /** The stand-in pet with no records (pid -1): shown where no pet is chosen. */
    public static PetRecord petOfEmptyRecords() {
        PetRecord pet = new PetRecord();
        pet.pid = -1;
        return pet;
    }

    /** The "all pets" entry heading a pet list (pid -1). */
    public static PetRecord petOfAllRecords() {
        PetRecord pet = new PetRecord();
        pet.pid = -1;
        return pet;
    }

    /** The placeholder pet (pid -3) an empty pet list shows while the share guide is on. */
    public static PetRecord petOfShareGuide() {
        PetRecord pet = new PetRecord();
        pet.pid = -3;
        return pet;
    }

    /** The stand-in card after the first pets shown: pid -1, named "+count". */
    public static PetRecord petOfOverCount(int count) {
        PetRecord pet = new PetRecord();
        pet.pid = -1;
        pet.name = "+" + count;
        return pet;
    }

    /** The walk settings the server keeps for the pet: location update rate and longest walk. */
    @Ignore
    public long walkUpdate;

    @Ignore
    public int walkMax;

    /** The users this pet is shared with; not stored here (table invitee). */
    @Ignore
    private transient List<InviteeRecord> inviteeRecords = new ArrayList<>();

    public List<InviteeRecord> getInviteeRecords() {
        return inviteeRecords;
    }

    public void setInviteeRecords(List<InviteeRecord> inviteeRecords) {
        List<InviteeRecord> old = this.inviteeRecords;
        this.inviteeRecords = inviteeRecords;
        firePropertyChange("inviteeRecords", old, inviteeRecords);
    }

    /** Drops the user the pet is no longer shared with (same invitee oid). */
    public void removeInviteeRecord(InviteeRecord invitee) {
        List<InviteeRecord> left = new ArrayList<>();
        for (InviteeRecord record : inviteeRecords) {
            if (record.getOid() != invitee.getOid()) {
                left.add(record);
            }
        }
        setInviteeRecords(left);
    }
}
