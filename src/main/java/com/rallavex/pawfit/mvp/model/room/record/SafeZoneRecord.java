/*
 * Room entity for one safe zone row whose setters also send change notifications. When a value
 * changes, each setX stores it and then reports the old and new value, under the field's own name,
 * to the PropertyChangeListeners registered through addPropertyChangeListener. Several getters
 * implement ISafeZoneRecord, so callers can use the zone through that interface. The wifis list
 * and the listeners exist only in memory, so both start empty whenever a record object is built
 * anew.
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
 * A safe zone of the user (table `safezone`). Setting a field through its setter tells the listeners added here, under the field's name.
 */
@Entity(tableName = "safezone", indices = {@Index(value = {"sid", "uid"}, unique = true)})
public class SafeZoneRecord implements ISafeZoneRecord {

    // Room ignores this field and Java serialization skips it because it is transient, so it is
    // never a column. It is created with this record as the event source, so each
    // PropertyChangeEvent returns this object from getSource().
    @Ignore
    private final transient PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    public int tenantId;

    public int projectId;

    public String name;

    public double latitude;

    public double longitude;

    public double radius;

    public int type;

    public int shape;

    public int icon;

    public boolean enable;

    public double accuracyThreshold;

    public long uid;

    public Vertices vertices;

    // sid alone is the primary key and is not generated. The caller must set it before insert, and
    // two rows with the same sid clash even when their uid differs.
    @PrimaryKey
    public long sid;

    public String location;

    public String locationLang;

    public int getTenantId() {
        return tenantId;
    }

    // The old value is read before the store and the event is fired after it, so a listener that
    // reads the record sees the new value. PropertyChangeSupport drops an event whose old and new
    // values are equal and not null. For example, setTenantId(3) on a record already at 3 notifies
    // nobody.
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

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        long old = this.uid;
        this.uid = uid;
        changeSupport.firePropertyChange("uid", old, uid);
    }

    @Override
    public Vertices getVertices() {
        return vertices;
    }

    public void setVertices(Vertices vertices) {
        Vertices old = this.vertices;
        this.vertices = vertices;
        changeSupport.firePropertyChange("vertices", old, vertices);
    }

    @Override
    public long getSid() {
        return sid;
    }

    public void setSid(long sid) {
        long old = this.sid;
        this.sid = sid;
        changeSupport.firePropertyChange("sid", old, sid);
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

    // wifis starts as an empty list. setWifis compares the old and new lists with equals, so
    // replacing one empty list with another fires no event. Adding to or removing from the
    // returned list in place never notifies anyone.
    @NonNull
    @Override
    public List<WifiInfo> getWifis() {
        return wifis;
    }

    public void setWifis(@NonNull List<WifiInfo> wifis) {
        List<WifiInfo> old = this.wifis;
        this.wifis = wifis;
        changeSupport.firePropertyChange("wifis", old, wifis);
    }

    // Only the setters notify. Assigning a public field directly, such as name or wifis, changes
    // the record silently. A listener added twice receives each event twice, and
    // removePropertyChangeListener takes away one registration per call.
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }
}
