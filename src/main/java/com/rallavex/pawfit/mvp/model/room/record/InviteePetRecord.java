/*
 * Extends the base pet record with the columns a shared pet carries, and overrides the base's pet
 * accessors so that a shared pet answers from those columns. Most setters store the value and then
 * call the inherited firePropertyChange with the field name, the old value and the new value. That
 * way observers see each change under the field's own name. The two power-mode flags are the
 * exception: marked @Ignore, they stay out of the table and their setters fire nothing. They hold
 * only what was set on this object in memory.
 */
package com.rallavex.pawfit.mvp.model.room.record;

import androidx.databinding.Bindable;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Index;

import com.rallavex.pawfit.mvp.model.jsonbean.TrackerExtras;
import com.rallavex.pawfit.mvp.model.jsonbean.WalkPetCategory;

/**
 * A pet another user shares with this user (table `invitee_pet`). Unlike an own pet, its tracker
 * values (tid, identity, live-check timers) are stored in the same row.
 */
@Entity(tableName = "invitee_pet", indices = {@Index(value = {"uid", "pid"}, unique = true)})
public class InviteePetRecord extends BasePetRecord {

    public long oid;

    public String imageId;

    public long tid;

    public String identity;

    public TrackerExtras trackerExtras;

    // Stored with the row, so a reload keeps the last request time. The three live-check timers
    // below are stored the same way, and each of their setters fires a change.
    public long gpsRequestTime;

    public long gpsLiveCheckTimer;

    public long lightLiveCheckTimer;

    public long speakerLiveCheckTimer;

    // Stored and fired on change, so unlike the power-mode flags it survives a reload.
    public boolean viewOnMap;

    /** The tracker's power modes as the owner set them; not stored. */
    @Ignore
    public boolean powerSavingMode;

    @Ignore
    public boolean longBatteryLifeMode;

    public long getOid() {
        return oid;
    }

    public void setOid(long oid) {
        // The old value is captured before the assignment so that the event can carry both values.
        // Every firing setter below uses the same order.
        long old = this.oid;
        this.oid = oid;
        firePropertyChange("oid", old, oid);
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        String old = this.imageId;
        this.imageId = imageId;
        firePropertyChange("imageId", old, imageId);
    }

    /** A shared pet's image is named by its image id. */
    @Bindable
    @Override
    public String getImageUri() {
        // Returns the id unchanged; no address is built from it here.
        return imageId;
    }

    /** The image id changes with the image, so it also keys the cached picture. */
    @Override
    public String getImageSignKey() {
        return imageId;
    }

    @Override
    public long getTid() {
        return tid;
    }

    public void setTid(long tid) {
        long old = this.tid;
        this.tid = tid;
        firePropertyChange("tid", old, tid);
    }

    @Override
    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        String old = this.identity;
        this.identity = identity;
        firePropertyChange("identity", old, identity);
    }

    @Override
    public boolean isPowerSavingMode() {
        return powerSavingMode;
    }

    @Override
    public void setPowerSavingMode(boolean powerSavingMode) {
        this.powerSavingMode = powerSavingMode;
    }

    @Override
    public boolean isLongBatteryLifeMode() {
        return longBatteryLifeMode;
    }

    @Override
    public void setLongBatteryLifeMode(boolean longBatteryLifeMode) {
        this.longBatteryLifeMode = longBatteryLifeMode;
    }

    @Override
    public TrackerExtras getTrackerExtras() {
        return trackerExtras;
    }

    @Override
    public void setTrackerExtras(TrackerExtras trackerExtras) {
        TrackerExtras old = this.trackerExtras;
        this.trackerExtras = trackerExtras;
        firePropertyChange("trackerExtras", old, trackerExtras);
    }

    /** A shared pet has a tracker when the owner has bound one to it. */
    @Override
    public boolean hasTracker() {
        // A tid of 0 means no tracker. A row whose tid was never set keeps the field default of 0,
        // and this method then returns false.
        return tid != 0;
    }

    @Override
    public long getGpsRequestTime() {
        return gpsRequestTime;
    }

    @Override
    public void setGpsRequestTime(long gpsRequestTime) {
        long old = this.gpsRequestTime;
        this.gpsRequestTime = gpsRequestTime;
        firePropertyChange("gpsRequestTime", old, gpsRequestTime);
    }

    @Override
    public long getGpsLiveCheckTimer() {
        return gpsLiveCheckTimer;
    }

    @Override
    public void setGpsLiveCheckTimer(long gpsLiveCheckTimer) {
        long old = this.gpsLiveCheckTimer;
        this.gpsLiveCheckTimer = gpsLiveCheckTimer;
        firePropertyChange("gpsLiveCheckTimer", old, gpsLiveCheckTimer);
    }

    @Override
    public long getLightLiveCheckTimer() {
        return lightLiveCheckTimer;
    }

    @Override
    public void setLightLiveCheckTimer(long lightLiveCheckTimer) {
        long old = this.lightLiveCheckTimer;
        this.lightLiveCheckTimer = lightLiveCheckTimer;
        firePropertyChange("lightLiveCheckTimer", old, lightLiveCheckTimer);
    }

    @Override
    public long getSpeakerLiveCheckTimer() {
        return speakerLiveCheckTimer;
    }

    @Override
    public void setSpeakerLiveCheckTimer(long speakerLiveCheckTimer) {
        long old = this.speakerLiveCheckTimer;
        this.speakerLiveCheckTimer = speakerLiveCheckTimer;
        firePropertyChange("speakerLiveCheckTimer", old, speakerLiveCheckTimer);
    }

    public boolean isViewOnMap() {
        return viewOnMap;
    }

    public void setViewOnMap(boolean viewOnMap) {
        boolean old = this.viewOnMap;
        this.viewOnMap = viewOnMap;
        firePropertyChange("viewOnMap", old, viewOnMap);
    }

    @Override
    public boolean isInviteePet() {
        // Always true, which marks this record apart from an own pet.
        return true;
    }

    @Override
    public WalkPetCategory getCategory() {
        // Every shared pet falls in the FAMILY walk category, regardless of any of its fields.
        return WalkPetCategory.FAMILY;
    }
}
