package com.rallavex.pawfit.mvp.model.room.record;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import com.rallavex.pawfit.mvp.model.jsonbean.AudioData;
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerExtras;
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerVersion;

import java.util.ArrayList;
import java.util.List;

/**
 * A tracker bound to a pet (table `tracker`), with its live-check timers and firmware versions.
 */
@Entity(tableName = "tracker", indices = {@Index(value = {"tid", "uid"}, unique = true)})
public class TrackerRecord {

    // The tracker's own id is tid. This key only identifies the local row.
    @PrimaryKey(autoGenerate = true)
    public long localId;

    public String identity;

    public long gpsLiveCheckTimer;

    public long lightLiveCheckTimer;

    public long speakerLiveCheckTimer;

    public long gpsRequestTime;

    public long dataUsage;

    // The column is named isDebug while the field is debug. Renaming either side changes the
    // schema Room expects.
    @ColumnInfo(name = "isDebug")
    public boolean debug;

    public int tenantId;

    public int projectId;

    public long tid;

    public long uid;

    // This is an object-typed column, so Room can store it only through a type converter for
    // TrackerExtras. The same holds for latestVersion.
    public TrackerExtras trackerExtras;

    public long pid;

    public int state;

    public long audioUpdateTime;

    public long audioUpdateServiceTime;

    public String type;

    public String country;

    public String simServiceStatus;

    // As with isDebug, the stored column names keep the "is" prefix that the fields drop.
    @ColumnInfo(name = "isSavingMode")
    public boolean savingMode;

    @ColumnInfo(name = "isLongBatteryLifeMode")
    public boolean longBatteryLifeMode;

    public TrackerVersion latestVersion;

    public String version;

    public String lastIgnoreVersion;

    public boolean baseSettingSuccess;

    /** The tracker's state came from the cache, not yet from the server. */
    @Ignore
    public boolean openByCache;

    // Not stored, so every row Room loads starts with false here, as with the other @Ignore flags.
    @Ignore
    public boolean remoteShutdown;

    @Ignore
    public boolean autoUpdate;

    @Ignore
    public boolean networkOutageAlert;

    /** The server's status code of the tracker. */
    @Ignore
    public int status;

    /** The power-saving mode has been asked of the tracker since the app started. */
    @Ignore
    public boolean hasQuerySavingMode;

    // The flag is kept only in memory. After a reload, the saving mode counts as not yet asked.
    public boolean isHasQuerySavingMode() { return hasQuerySavingMode; }

    /** The tracker was bound moments ago (its first locations are still to come); not stored. */
    @Ignore
    public boolean isFirstBinding;

    public boolean isFirstBinding() { return isFirstBinding; }

    public void setFirstBinding(boolean firstBinding) { this.isFirstBinding = firstBinding; }

    /** A remote shutdown was sent and the tracker has not gone off yet; not stored. */
    @Ignore
    public boolean isRemoteShutdownPending;

    public boolean isRemoteShutdownPending() { return isRemoteShutdownPending; }

    public void setRemoteShutdownPending(boolean pending) { this.isRemoteShutdownPending = pending; }

    /** A recorded voice is being sent to the tracker (until its upload answer comes); not stored. */
    @Ignore
    public boolean isVoiceUploading;

    public boolean isVoiceUploading() { return isVoiceUploading; }

    public void setVoiceUploading(boolean uploading) { this.isVoiceUploading = uploading; }

    /** The tracker's SIM service is sold by subscription: the server names its service status. */
    public boolean isSubscribable() {
        // Returns false for a null or empty status and true for any other text, so a blank status
        // from the server counts as not subscribable.
        return simServiceStatus != null && !simServiceStatus.isEmpty();
    }

    /** A voice update sent to the tracker less than 360 s ago may still be answered. */
    public boolean isAudioUpdateNotExpire() {
        // Compares the device clock with audioUpdateTime in milliseconds. Sent 300 000 ms ago
        // gives 300 000 < 360 000, so true; at exactly 360 000 ms it is false. A never-set time of
        // 0 makes the difference the whole epoch time, so false.
        return System.currentTimeMillis() - audioUpdateTime < 360_000L;
    }

    /** The voice recordings on the tracker, as the server lists them; not stored. */
    @Ignore
    public List<AudioData> audios = new ArrayList<>();

    // Room skips this field, so a loaded row starts with an empty list. Passing null to setAudios
    // leaves this getter returning null.
    public List<AudioData> getAudios() { return audios; }

    public void setAudios(List<AudioData> audios) { this.audios = audios; }

    public long getLocalId() { return localId; }

    // On insert, a localId of 0 lets Room generate the key; any other value is written as the key
    // itself.
    public void setLocalId(long localId) { this.localId = localId; }

    public String getIdentity() { return identity; }

    public void setIdentity(String identity) { this.identity = identity; }

    public long getGpsLiveCheckTimer() { return gpsLiveCheckTimer; }

    public void setGpsLiveCheckTimer(long gpsLiveCheckTimer) { this.gpsLiveCheckTimer = gpsLiveCheckTimer; }

    public long getLightLiveCheckTimer() { return lightLiveCheckTimer; }

    public void setLightLiveCheckTimer(long lightLiveCheckTimer) { this.lightLiveCheckTimer = lightLiveCheckTimer; }

    public long getSpeakerLiveCheckTimer() { return speakerLiveCheckTimer; }

    public void setSpeakerLiveCheckTimer(long speakerLiveCheckTimer) { this.speakerLiveCheckTimer = speakerLiveCheckTimer; }

    public long getGpsRequestTime() { return gpsRequestTime; }

    public void setGpsRequestTime(long gpsRequestTime) { this.gpsRequestTime = gpsRequestTime; }

    public long getDataUsage() { return dataUsage; }

    public void setDataUsage(long dataUsage) { this.dataUsage = dataUsage; }

    public boolean isDebug() { return debug; }

    public void setDebug(boolean debug) { this.debug = debug; }

    public int getTenantId() { return tenantId; }

    public void setTenantId(int tenantId) { this.tenantId = tenantId; }

    public int getProjectId() { return projectId; }

    public void setProjectId(int projectId) { this.projectId = projectId; }

    public long getTid() { return tid; }

    public void setTid(long tid) { this.tid = tid; }

    public long getUid() { return uid; }

    public void setUid(long uid) { this.uid = uid; }

    public TrackerExtras getTrackerExtras() { return trackerExtras; }

    public void setTrackerExtras(TrackerExtras trackerExtras) { this.trackerExtras = trackerExtras; }

    public long getPid() { return pid; }

    public void setPid(long pid) { this.pid = pid; }

    // This is the stored state column. The @Ignore status field holds the server's status code,
    // and the two are kept apart.
    public int getState() { return state; }

    public void setState(int state) { this.state = state; }

    public long getAudioUpdateTime() { return audioUpdateTime; }

    // isAudioUpdateNotExpire measures its 360 s window from this value, so it must be in
    // System.currentTimeMillis milliseconds.
    public void setAudioUpdateTime(long audioUpdateTime) { this.audioUpdateTime = audioUpdateTime; }

    public long getAudioUpdateServiceTime() { return audioUpdateServiceTime; }

    public void setAudioUpdateServiceTime(long audioUpdateServiceTime) { this.audioUpdateServiceTime = audioUpdateServiceTime; }

    public String getType() { return type; }

    public void setType(String type) { this.type = type; }

    public String getCountry() { return country; }

    public void setCountry(String country) { this.country = country; }

    public String getSimServiceStatus() { return simServiceStatus; }

    public void setSimServiceStatus(String simServiceStatus) { this.simServiceStatus = simServiceStatus; }

    public boolean isSavingMode() { return savingMode; }

    public void setSavingMode(boolean savingMode) { this.savingMode = savingMode; }

    public boolean isLongBatteryLifeMode() { return longBatteryLifeMode; }

    public void setLongBatteryLifeMode(boolean longBatteryLifeMode) { this.longBatteryLifeMode = longBatteryLifeMode; }

    public TrackerVersion getLatestVersion() { return latestVersion; }

    public void setLatestVersion(TrackerVersion latestVersion) { this.latestVersion = latestVersion; }

    public String getVersion() { return version; }

    public void setVersion(String version) { this.version = version; }

    public String getLastIgnoreVersion() { return lastIgnoreVersion; }

    public void setLastIgnoreVersion(String lastIgnoreVersion) { this.lastIgnoreVersion = lastIgnoreVersion; }

    public boolean isBaseSettingSuccess() { return baseSettingSuccess; }

    // Sets whether the base settings were applied. The flag is a stored column, so it survives a
    // reload, unlike the @Ignore flags above.
    public void setBaseSettingSuccess(boolean baseSettingSuccess) { this.baseSettingSuccess = baseSettingSuccess; }
}
