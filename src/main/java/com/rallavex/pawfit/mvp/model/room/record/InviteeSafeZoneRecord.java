/*
 * Maps a shared zone's row to public fields for Room while letting listeners follow edits. Each
 * setter saves the old value, assigns the new one, then hands both to a java.beans
 * PropertyChangeSupport. That object calls every added listener unless old and new are equal;
 * setting radius to 50.0 over 50.0, for example, tells no one. Direct writes to the public fields,
 * as Room makes, bypass the setters and fire nothing. The wifi list satisfies the zone interface
 * but stays out of the table.
 */
package com.rallavex.pawfit.mvp.model.room.record;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.rallavex.pawfit.mvp.model.jsonbean.Vertices;
import com.rallavex.pawfit.mvp.model.jsonbean.WifiInfo;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * A safe zone of a pet shared with the user, owned by user oid (table `invitee_safezone`). Setting a field through its setter tells the listeners added here, under the field's name.
 */
@Entity(tableName = "invitee_safezone", indices = {@Index(value = {"sid", "oid"}, unique = true)})
public class InviteeSafeZoneRecord implements ISafeZoneRecord {

    // Marked @Ignore and transient so that neither Room nor Java serialization treats it as data.
    // It is built with this record as the event source.
    @Ignore
    private final transient PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    // sid alone keys the row, so one sid maps to one stored zone across all owners.
    @PrimaryKey
    public long sid;

    public long oid;

    public long uid;

    public String name;

    public double latitude;

    public double longitude;

    public double radius;

    // type and accuracyThreshold are stored but are not part of the zone interface, so screens
    // reading through that interface see neither.
    public int type;

    public int shape;

    public int icon;

    public Vertices vertices;

    public boolean enable;

    public double accuracyThreshold;

    public String location;

    public String locationLang;

    @Override
    public long getSid() {
        return sid;
    }

    public void setSid(long sid) {
        long old = this.sid;
        this.sid = sid;
        // Primitives are boxed for the event, so equal values compare equal and no event is sent.
        changeSupport.firePropertyChange("sid", old, sid);
    }

    public long getOid() {
        return oid;
    }

    public void setOid(long oid) {
        long old = this.oid;
        this.oid = oid;
        changeSupport.firePropertyChange("oid", old, oid);
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        long old = this.uid;
        this.uid = uid;
        changeSupport.firePropertyChange("uid", old, uid);
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        String old = this.name;
        this.name = name;
        changeSupport.firePropertyChange("name", old, name);
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        double old = this.latitude;
        this.latitude = latitude;
        changeSupport.firePropertyChange("latitude", old, latitude);
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        double old = this.longitude;
        this.longitude = longitude;
        changeSupport.firePropertyChange("longitude", old, longitude);
    }

    @Override
    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        double old = this.radius;
        this.radius = radius;
        changeSupport.firePropertyChange("radius", old, radius);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        int old = this.type;
        this.type = type;
        changeSupport.firePropertyChange("type", old, type);
    }

    @Override
    public int getShape() {
        return shape;
    }

    public void setShape(int shape) {
        int old = this.shape;
        this.shape = shape;
        changeSupport.firePropertyChange("shape", old, shape);
    }

    @Override
    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        int old = this.icon;
        this.icon = icon;
        changeSupport.firePropertyChange("icon", old, icon);
    }

    @Override
    public Vertices getVertices() {
        return vertices;
    }

    public void setVertices(Vertices vertices) {
        Vertices old = this.vertices;
        this.vertices = vertices;
        // Whether this fires for a new but equal Vertices depends on how Vertices defines equals.
        changeSupport.firePropertyChange("vertices", old, vertices);
    }

    // Has no @Override, yet it satisfies the interface's isEnable property, because that Kotlin
    // property compiles to an isEnable() getter.
    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        boolean old = this.enable;
        this.enable = enable;
        changeSupport.firePropertyChange("enable", old, enable);
    }

    public double getAccuracyThreshold() {
        return accuracyThreshold;
    }

    public void setAccuracyThreshold(double accuracyThreshold) {
        double old = this.accuracyThreshold;
        this.accuracyThreshold = accuracyThreshold;
        changeSupport.firePropertyChange("accuracyThreshold", old, accuracyThreshold);
    }

    @Override
    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        String old = this.location;
        this.location = location;
        changeSupport.firePropertyChange("location", old, location);
    }

    @Override
    public String getLocationLang() {
        return locationLang;
    }

    public void setLocationLang(String locationLang) {
        String old = this.locationLang;
        this.locationLang = locationLang;
        changeSupport.firePropertyChange("locationLang", old, locationLang);
    }

    /**
     * The Wi-Fi networks of the zone, as the server lists them; not stored in the table.
     */
    @NonNull
    @Ignore
    public List<WifiInfo> wifis = new ArrayList<>();

    @NonNull
    @Override
    public List<WifiInfo> getWifis() {
        // Returns the live list, so adding or removing items through it changes the zone without
        // any event; only setWifis notifies listeners.
        return wifis;
    }

    public void setWifis(@NonNull List<WifiInfo> wifis) {
        List<WifiInfo> old = this.wifis;
        this.wifis = wifis;
        // List equality compares elements, so a different list holding the same items fires
        // nothing.
        changeSupport.firePropertyChange("wifis", old, wifis);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // A null listener is ignored, and a listener added twice is called twice for each change.
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        // Removes one registration; removing a listener that was never added does nothing.
        changeSupport.removePropertyChangeListener(listener);
    }
}
