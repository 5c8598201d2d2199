package com.rallavex.pawfit.mvp.model.room.record;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.rallavex.pawfit.BR;
import com.rallavex.pawfit.mvp.model.jsonbean.AudioData;
import com.rallavex.pawfit.mvp.model.jsonbean.PetRequestCache;
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerExtras;
import com.rallavex.pawfit.mvp.model.jsonbean.WalkExtras;
import com.rallavex.pawfit.mvp.model.jsonbean.WifiInfo;
import com.rallavex.pawfit.mvp.model.observable.BasePetObservable;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * The columns a pet of the user's own (table `pet`) and a pet shared with the user (table
 * `invitee_pet`) both hold. The tracker-side values come from the subclass: a pet of the user's
 * own takes them from its tracker, a shared pet stores them itself.
 * Setting a field through its setter tells the listeners added here, under the field's name.
 */
public abstract class BasePetRecord extends BasePetObservable {

    @Ignore
    private final transient PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    /** Set while a voice request to the tracker is on its way; never stored. */
    @Ignore
    public transient boolean isVoiceRequesting;

    @PrimaryKey(autoGenerate = true)
    public long localId;

    public long pid;

    public long uid;

    public String name;

    public int type;

    public String breed;

    public int birthday;

    public double height;

    public double weight;

    public boolean male;

    public int goal;

    public int goalHour;

    public int goalType;

    public int tenantId;

    public int projectId;

    public boolean enable;

    public int upperTemp;

    public int lowerTemp;

    public boolean isMixed;

    public String ssid;

    public String homeWifiAddress;

    public int colorIndex;

    public List<WifiInfo> homeWifis = new ArrayList<>();

    public LinkedHashSet<Long> safeZones = new LinkedHashSet<>();

    public HashSet<Long> disabledSafeZones = new HashSet<>();

    public long lastTrackerId;

    public long getLocalId() {
        return localId;
    }

    public void setLocalId(long localId) {
        long old = this.localId;
        this.localId = localId;
        changeSupport.firePropertyChange("localId", old, localId);
    }

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        long old = this.pid;
        this.pid = pid;
        changeSupport.firePropertyChange("pid", old, pid);
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        long old = this.uid;
        this.uid = uid;
        changeSupport.firePropertyChange("uid", old, uid);
    }

    @Bindable
    public String getName() {
        return name;
    }

    public void setName(String name) {
        String old = this.name;
        this.name = name;
        changeSupport.firePropertyChange("name", old, name);
        notifyPropertyChanged(BR.name);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        int old = this.type;
        this.type = type;
        changeSupport.firePropertyChange("type", old, type);
    }

    public String getBreed() {
        return breed;
    }

    public void setBreed(String breed) {
        String old = this.breed;
        this.breed = breed;
        changeSupport.firePropertyChange("breed", old, breed);
    }

    public int getBirthday() {
        return birthday;
    }

    public void setBirthday(int birthday) {
        int old = this.birthday;
        this.birthday = birthday;
        changeSupport.firePropertyChange("birthday", old, birthday);
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        double old = this.height;
        this.height = height;
        changeSupport.firePropertyChange("height", old, height);
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        double old = this.weight;
        this.weight = weight;
        changeSupport.firePropertyChange("weight", old, weight);
    }

    public boolean isMale() {
        return male;
    }

    public void setMale(boolean male) {
        boolean old = this.male;
        this.male = male;
        changeSupport.firePropertyChange("male", old, male);
    }

    public int getGoal() {
        return goal;
    }

    public void setGoal(int goal) {
        int old = this.goal;
        this.goal = goal;
        changeSupport.firePropertyChange("goal", old, goal);
    }

    public int getGoalHour() {
        return goalHour;
    }

    public void setGoalHour(int goalHour) {
        int old = this.goalHour;
        this.goalHour = goalHour;
        changeSupport.firePropertyChange("goalHour", old, goalHour);
    }

    public int getGoalType() {
        return goalType;
    }

    public void setGoalType(int goalType) {
        int old = this.goalType;
        this.goalType = goalType;
        changeSupport.firePropertyChange("goalType", old, goalType);
    }

    public int getTenantId() {
        return tenantId;
    }

    public void setTenantId(int tenantId) {
        int old = this.tenantId;
        this.tenantId = tenantId;
        changeSupport.firePropertyChange("tenantId", old, tenantId);
    }

    public int getProjectId() {
        return projectId;
    }

    public void setProjectId(int projectId) {
        int old = this.projectId;
        this.projectId = projectId;
        changeSupport.firePropertyChange("projectId", old, projectId);
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        boolean old = this.enable;
        this.enable = enable;
        changeSupport.firePropertyChange("enable", old, enable);
    }

    public int getUpperTemp() {
        return upperTemp;
    }

    public void setUpperTemp(int upperTemp) {
        int old = this.upperTemp;
        this.upperTemp = upperTemp;
        changeSupport.firePropertyChange("upperTemp", old, upperTemp);
    }

    public int getLowerTemp() {
        return lowerTemp;
    }

    public void setLowerTemp(int lowerTemp) {
        int old = this.lowerTemp;
        this.lowerTemp = lowerTemp;
        changeSupport.firePropertyChange("lowerTemp", old, lowerTemp);
    }

    public boolean isMixed() {
        return isMixed;
    }

    public void setMixed(boolean mixed) {
        boolean old = this.isMixed;
        this.isMixed = mixed;
        changeSupport.firePropertyChange("mixed", old, mixed);
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        String old = this.ssid;
        this.ssid = ssid;
        changeSupport.firePropertyChange("ssid", old, ssid);
    }

    public String getHomeWifiAddress() {
        return homeWifiAddress;
    }

    public void setHomeWifiAddress(String homeWifiAddress) {
        String old = this.homeWifiAddress;
        this.homeWifiAddress = homeWifiAddress;
        changeSupport.firePropertyChange("homeWifiAddress", old, homeWifiAddress);
    }

    public int getColorIndex() {
        return colorIndex;
    }

    public void setColorIndex(int colorIndex) {
        int old = this.colorIndex;
        this.colorIndex = colorIndex;
        changeSupport.firePropertyChange("colorIndex", old, colorIndex);
    }

    public List<WifiInfo> getHomeWifis() {
        return homeWifis;
    }

    public void setHomeWifis(List<WifiInfo> homeWifis) {
        List<WifiInfo> old = this.homeWifis;
        this.homeWifis = homeWifis;
        changeSupport.firePropertyChange("homeWifis", old, homeWifis);
    }

    public LinkedHashSet<Long> getSafeZones() {
        return safeZones;
    }

    public void setSafeZones(LinkedHashSet<Long> safeZones) {
        LinkedHashSet<Long> old = this.safeZones;
        this.safeZones = safeZones;
        changeSupport.firePropertyChange("safeZones", old, safeZones);
    }

    public HashSet<Long> getDisabledSafeZones() {
        return disabledSafeZones;
    }

    public void setDisabledSafeZones(HashSet<Long> disabledSafeZones) {
        HashSet<Long> old = this.disabledSafeZones;
        this.disabledSafeZones = disabledSafeZones;
        changeSupport.firePropertyChange("disabledSafeZones", old, disabledSafeZones);
    }

    public long getLastTrackerId() {
        return lastTrackerId;
    }

    public void setLastTrackerId(long lastTrackerId) {
        long old = this.lastTrackerId;
        this.lastTrackerId = lastTrackerId;
        changeSupport.firePropertyChange("lastTrackerId", old, lastTrackerId);
    }

    /** A tracker has been bound to the pet (its id is kept after the tracker is removed). */
    public boolean hasBind() {
        return lastTrackerId != 0L;
    }

    public abstract long getTid();

    public abstract String getIdentity();

    public abstract boolean hasTracker();

    /** The pet has a tracker and tracking is enabled for it. */
    public boolean hasEnableTracker() {
        return hasTracker() && isEnable();
    }

    public abstract boolean isPowerSavingMode();

    public abstract void setPowerSavingMode(boolean powerSavingMode);

    public abstract boolean isLongBatteryLifeMode();

    public abstract void setLongBatteryLifeMode(boolean longBatteryLifeMode);

    public abstract TrackerExtras getTrackerExtras();

    public abstract void setTrackerExtras(TrackerExtras trackerExtras);

    /** A pet is premium when its tracker reports a premium subscription. */
    public boolean isPremium() {
        TrackerExtras extras = getTrackerExtras();
        return hasTracker() && extras != null && extras.isPremium();
    }

    /**
     * The tracker's live state; a pet that has none yet gets an empty one.
     */
    @NonNull
    public TrackerExtras getNotNullTrackerExtras() {
        TrackerExtras extras = getTrackerExtras();
        if (extras == null) {
            extras = new TrackerExtras();
            setTrackerExtras(extras);
        }
        return extras;
    }

    public abstract long getGpsLiveCheckTimer();

    public abstract void setGpsLiveCheckTimer(long gpsLiveCheckTimer);

    public abstract long getLightLiveCheckTimer();

    public abstract void setLightLiveCheckTimer(long lightLiveCheckTimer);

    public abstract long getSpeakerLiveCheckTimer();

    public abstract void setSpeakerLiveCheckTimer(long speakerLiveCheckTimer);

    public abstract long getGpsRequestTime();

    public abstract void setGpsRequestTime(long gpsRequestTime);

    public abstract boolean isInviteePet();

    public boolean isVoiceRequesting() {
        return isVoiceRequesting;
    }

    public void setVoiceRequesting(boolean voiceRequesting) {
        isVoiceRequesting = voiceRequesting;
    }

    /** A pet walks with its tracker; without one it walks with the phone. */
    @Override
    public String getDeviceId() {
        return hasTracker() ? getIdentity() : null;
    }

    @Override
    public boolean isUseMobile() {
        return !hasTracker();
    }

    @Override
    public long getOriginPetId() {
        return pid;
    }

    @Override
    public String getOwnerName() {
        return null;
    }

    @Ignore
    private transient WalkExtras walkExtras;

    /** The pet's badges and step figures; not stored. */
    @Ignore
    public final transient PetBadgeHolder petBadgeHolder = new PetBadgeHolder();

    public PetBadgeHolder getPetBadgeHolder() {
        return petBadgeHolder;
    }

    @Ignore
    private transient PetRequestCache requestCache;

    /** The pet's activity and trip replies already fetched this session (one per pet). */
    @NonNull
    public synchronized PetRequestCache getRequestCache() {
        if (requestCache == null) {
            requestCache = new PetRequestCache();
        }
        return requestCache;
    }

    @NonNull
    @Override
    public synchronized WalkExtras getWalkExtras() {
        if (walkExtras == null) {
            walkExtras = new WalkExtras(this);
        }
        return walkExtras;
    }

    // The pet's live request state on this phone; none of it is stored.

    /** When the speaker was last asked for over the network (ms). */
    @Ignore
    public transient long speakerLiveRequestTimer;

    public long getSpeakerLiveRequestTimer() {
        return speakerLiveRequestTimer;
    }

    public void setSpeakerLiveRequestTimer(long speakerLiveRequestTimer) {
        this.speakerLiveRequestTimer = speakerLiveRequestTimer;
    }

    /** When the light was last asked for over the network (ms). */
    @Ignore
    public transient long lightLiveRequestTimer;

    public long getLightLiveRequestTimer() {
        return lightLiveRequestTimer;
    }

    public void setLightLiveRequestTimer(long lightLiveRequestTimer) {
        this.lightLiveRequestTimer = lightLiveRequestTimer;
    }

    /** When live GPS was last asked for (ms). */
    @Ignore
    public transient long gpsLiveRequestTimer;

    public long getGpsLiveRequestTimer() {
        return gpsLiveRequestTimer;
    }

    public void setGpsLiveRequestTimer(long gpsLiveRequestTimer) {
        this.gpsLiveRequestTimer = gpsLiveRequestTimer;
    }

    /** When a location was last asked for (ms). */
    @Ignore
    public transient long locationLiveRequestTimer;

    public long getLocationLiveRequestTimer() {
        return locationLiveRequestTimer;
    }

    public void setLocationLiveRequestTimer(long locationLiveRequestTimer) {
        this.locationLiveRequestTimer = locationLiveRequestTimer;
    }

    /** When a voice was last asked to play (ms). */
    @Ignore
    public transient long voiceRequestingTimer;

    public long getVoiceRequestingTimer() {
        return voiceRequestingTimer;
    }

    public void setVoiceRequestingTimer(long voiceRequestingTimer) {
        this.voiceRequestingTimer = voiceRequestingTimer;
    }

    /** When the tracker last confirmed a voice request (ms). */
    @Ignore
    public transient long voiceLiveCheckTimer;

    public long getVoiceLiveCheckTimer() {
        return voiceLiveCheckTimer;
    }

    public void setVoiceLiveCheckTimer(long voiceLiveCheckTimer) {
        this.voiceLiveCheckTimer = voiceLiveCheckTimer;
    }

    /** Stamped when a speaker request starts; a newer stamp cancels the older request (ms). */
    @Ignore
    public transient long speakerBeforeRequestTimer;

    public long getSpeakerBeforeRequestTimer() {
        return speakerBeforeRequestTimer;
    }

    public void setSpeakerBeforeRequestTimer(long speakerBeforeRequestTimer) {
        this.speakerBeforeRequestTimer = speakerBeforeRequestTimer;
    }

    /** Stamped when a light request starts; a newer stamp cancels the older request (ms). */
    @Ignore
    public transient long lightBeforeRequestTimer;

    public long getLightBeforeRequestTimer() {
        return lightBeforeRequestTimer;
    }

    public void setLightBeforeRequestTimer(long lightBeforeRequestTimer) {
        this.lightBeforeRequestTimer = lightBeforeRequestTimer;
    }

    /** The voice the tracker played last. */
    @Ignore
    public transient long lastPlayingAudioId;

    public long getLastPlayingAudioId() {
        return lastPlayingAudioId;
    }

    public void setLastPlayingAudioId(long lastPlayingAudioId) {
        this.lastPlayingAudioId = lastPlayingAudioId;
    }

    /** How many location replies came since live GPS was switched on. */
    @Ignore
    public transient int gpsOpenReceiverCount;

    public int getGpsOpenReceiverCount() {
        return gpsOpenReceiverCount;
    }

    public void setGpsOpenReceiverCount(int gpsOpenReceiverCount) {
        this.gpsOpenReceiverCount = gpsOpenReceiverCount;
    }

    /** The tracker's count of GPS fixes so far. */
    @Ignore
    public transient int allGpsCount;

    public int getAllGpsCount() {
        return allGpsCount;
    }

    public void setAllGpsCount(int allGpsCount) {
        this.allGpsCount = allGpsCount;
    }

    /** The pet's drawing order on the map (the selected pet on top). */
    @Ignore
    public transient float zIndex;

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    /** A speaker request is on its way. */
    @Ignore
    public transient boolean speakerRequesting;

    public boolean isSpeakerRequesting() {
        return speakerRequesting;
    }

    public void setSpeakerRequesting(boolean speakerRequesting) {
        this.speakerRequesting = speakerRequesting;
    }

    /** A speaker request over Bluetooth awaits its answer. */
    @Ignore
    public transient boolean bleSpeakerWaiting;

    public boolean isBleSpeakerWaiting() {
        return bleSpeakerWaiting;
    }

    public void setBleSpeakerWaiting(boolean bleSpeakerWaiting) {
        this.bleSpeakerWaiting = bleSpeakerWaiting;
    }

    /** A light request over Bluetooth awaits its answer. */
    @Ignore
    public transient boolean bleLightWaiting;

    public boolean isBleLightWaiting() {
        return bleLightWaiting;
    }

    public void setBleLightWaiting(boolean bleLightWaiting) {
        this.bleLightWaiting = bleLightWaiting;
    }

    /** The last live-GPS state the tracker reported. */
    @Ignore
    public transient boolean lastGps;

    public boolean isLastGps() {
        return lastGps;
    }

    public void setLastGps(boolean lastGps) {
        this.lastGps = lastGps;
    }

    /** The last speaker state the tracker reported. */
    @Ignore
    public transient boolean lastSpeak;

    public boolean isLastSpeak() {
        return lastSpeak;
    }

    public void setLastSpeak(boolean lastSpeak) {
        this.lastSpeak = lastSpeak;
    }

    /** The last light state the tracker reported. */
    @Ignore
    public transient boolean lastLight;

    public boolean isLastLight() {
        return lastLight;
    }

    public void setLastLight(boolean lastLight) {
        this.lastLight = lastLight;
    }

    /** Live tracking was switched on from the cached state, not by the user. */
    @Ignore
    public transient boolean openByCache;

    public boolean isOpenByCache() {
        return openByCache;
    }

    public void setOpenByCache(boolean openByCache) {
        this.openByCache = openByCache;
    }

    /** A live-GPS request is on its way. */
    @Ignore
    public transient boolean gpsRequesting;

    public boolean isGpsRequesting() {
        return gpsRequesting;
    }

    public void setGpsRequesting(boolean gpsRequesting) {
        this.gpsRequesting = gpsRequesting;
    }

    /** A location request is on its way. */
    @Ignore
    public transient boolean locationRequesting;

    public boolean isLocationRequesting() {
        return locationRequesting;
    }

    public void setLocationRequesting(boolean locationRequesting) {
        this.locationRequesting = locationRequesting;
    }

    /** Location reports in a row whose accuracy was low (above 25 m); a better one resets it. */
    @Ignore
    public transient int lowSignalSeqCount;

    public int getLowSignalSeqCount() {
        return lowSignalSeqCount;
    }

    public void setLowSignalSeqCount(int lowSignalSeqCount) {
        this.lowSignalSeqCount = lowSignalSeqCount;
    }

    /**
     * The low-GPS card is worth showing: at least 90 s remain of the 10 minute GPS live check.
     */
    public boolean canLowGpsTimeShow() {
        return 600000L - (System.currentTimeMillis() - getGpsLiveCheckTimer()) >= 90000L;
    }

    /** A light request is on its way. */
    @Ignore
    public transient boolean lightRequesting;

    public boolean isLightRequesting() {
        return lightRequesting;
    }

    public void setLightRequesting(boolean lightRequesting) {
        this.lightRequesting = lightRequesting;
    }

    /** The tracker's voice list has been asked for since the app started. */
    @Ignore
    public transient boolean requestPawfitVoice;

    public boolean isRequestPawfitVoice() {
        return requestPawfitVoice;
    }

    public void setRequestPawfitVoice(boolean requestPawfitVoice) {
        this.requestPawfitVoice = requestPawfitVoice;
    }

    /** A failed Bluetooth check of the pet should fall back to the tracker's cached location. */
    @Ignore
    private transient boolean queryLocationOnFail;

    public boolean isQueryLocationOnFail() {
        return queryLocationOnFail;
    }

    public void setQueryLocationOnFail(boolean queryLocationOnFail) {
        this.queryLocationOnFail = queryLocationOnFail;
    }

    /** The voices the server listed last for the tracker, by id. */
    @Ignore
    public transient List<AudioData> newAudios = new ArrayList<>();

    /** The voices of the pet's tracker (as the server listed them last); null without a tracker. */
    public List<AudioData> getAudios() {
        return hasTracker() ? newAudios : null;
    }

    /** A cached location of the tracker has been applied. */
    @Ignore
    public transient boolean hasLocationCache;

    /** The pet is the current companion of its tracker. */
    @Ignore
    public transient boolean companion;

    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        changeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }

    public void addPropertyChangeListener(@NonNull PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(@NonNull PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }
}
