/*
 * Carries one pet-sharing message and lets it pass between Android components inside a Parcel.
 * Several getters read the same field under another name: getPetId reads pid, getFromId reads oid,
 * getUserId and getToId read uid, getStatus reads type, getName reads userName, and isActionable
 * reads showTip. A setter therefore changes every getter that shares its field. Only pid, oid,
 * uid, type and showTip have setters; userName, token and time are set only by parsing or by the
 * Parcel constructor.
 */
package com.rallavex.pawfit.mvp.model.jsonbean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A pet-sharing message: a user (uid, userName) asks the owner (oid) to share the pet pid, or the
 * owner accepted or removed the share. type is REQUEST, ACCEPTED, REMOVED, REMOVED_TRACKER or
 * ADDED_TRACKER; token is what accepting the request sends back.
 */
public class PetShareMessage implements Parcelable {

    private long pid;
    private long oid;
    private long uid;
    private String type;
    private String userName;
    private String token;
    private long time;
    private boolean showTip;

    public PetShareMessage() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding or moving a field in
     * one method without the other shifts every later read.
     */
    protected PetShareMessage(Parcel in) {
        pid = in.readLong();
        oid = in.readLong();
        uid = in.readLong();
        type = in.readString();
        userName = in.readString();
        token = in.readString();
        time = in.readLong();
        // showTip travels as one byte, so any non-zero byte reads as true.
        showTip = in.readByte() != 0;
    }

    /**
     * Android finds this static field by name to rebuild messages, and arrays of them, from a
     * Parcel.
     */
    public static final Creator<PetShareMessage> CREATOR = new Creator<PetShareMessage>() {
        @Override
        public PetShareMessage createFromParcel(Parcel in) {
            return new PetShareMessage(in);
        }

        @Override
        public PetShareMessage[] newArray(int size) {
            return new PetShareMessage[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(pid);
        dest.writeLong(oid);
        dest.writeLong(uid);
        dest.writeString(type);
        dest.writeString(userName);
        dest.writeString(token);
        dest.writeLong(time);
        // Writes 1 for true and 0 for false, the byte the Parcel constructor reads back.
        dest.writeByte((byte) (showTip ? 1 : 0));
    }

    /**
     * 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public long getPetId() {
        return pid;
    }

    /**
     * The pet owner's id.
     */
    public long getOid() {
        return oid;
    }

    public void setOid(long oid) {
        this.oid = oid;
    }

    public long getFromId() {
        return oid;
    }

    /**
     * The id of the user the pet is shared with.
     */
    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getUserId() {
        return uid;
    }

    public long getToId() {
        return uid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return type;
    }

    public String getUserName() {
        return userName;
    }

    public String getName() {
        return userName;
    }

    public String getToken() {
        return token;
    }

    public long getTime() {
        return time;
    }

    public boolean isShowTip() {
        return showTip;
    }

    public void setShowTip(boolean showTip) {
        this.showTip = showTip;
    }

    public boolean isActionable() {
        return showTip;
    }

    @Override
    public String toString() {
        // The token is left out of this text.
        return "PetShareMessage{pid=" + pid + ", oid=" + oid + ", uid=" + uid + ", type=" + type
                + ", userName=" + userName + ", time=" + time + ", showTip=" + showTip + "}";
    }
}
