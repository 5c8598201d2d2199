/*
 * Gathers the fields of a safe zone being edited and turns them into request parameters.
 * toParamMap gives every field for sending the whole zone, while diff compares against a stored
 * SafeZoneRecord and gives only the fields that differ, so an update can send just the changes.
 * The isNew flag is kept beside these but neither map reads it.
 */
package com.rallavex.pawfit.mvp.model.jsonbean;

import com.rallavex.pawfit.mvp.model.room.record.SafeZoneRecord;

import java.util.HashMap;
import java.util.Map;

/**
 * A safe zone to add: its name, icon, type, shape (0 circle, 1 quad), centre and radius in
 * metres, the quad's corners as "lat,lng,lat,lng,..." and its status (1 on).
 */
public class SafeZoneRequest {

    private String name;
    private int icon;
    private int type;
    private int shape;
    private double latitude;
    private double longitude;
    private double radius;
    private String vertices;
    /**
     * Starts at 1, so a request that never calls setStatus asks for the zone to be on.
     */
    private int status = 1;
    /** The request is for a zone not created yet. */
    private boolean isNew;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getShape() {
        return shape;
    }

    public void setShape(int shape) {
        this.shape = shape;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public String getVertices() {
        return vertices;
    }

    public void setVertices(String vertices) {
        this.vertices = vertices;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * True only for status 1; any other value, such as 0, reads as off.
     */
    public boolean getEnable() {
        return status == 1;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    /**
     * The parameters whose value differs from the stored zone (name, icon, type, shape, centre,
     * radius, corners); empty when nothing changed.
     */
    public Map<String, Object> diff(SafeZoneRecord record) {
        Map<String, Object> map = new HashMap<>();
        // A null name counts as empty on both sides, so null against "" is no change and a null
        // name is never put into the map.
        String newName = name == null ? "" : name;
        if (!newName.equals(record.getName() == null ? "" : record.getName())) {
            map.put("name", newName);
        }
        if (icon != record.getIcon()) {
            map.put("icon", icon);
        }
        if (type != record.getType()) {
            map.put("type", type);
        }
        if (shape != record.getShape()) {
            map.put("shape", shape);
        }
        // Exact double comparison, so any difference, however small, counts as a change.
        if (latitude != record.getLatitude()) {
            map.put("latitude", latitude);
        }
        if (longitude != record.getLongitude()) {
            map.put("longitude", longitude);
        }
        if (radius != record.getRadius()) {
            map.put("radius", radius);
        }
        // The stored corners are turned into text with toStoreString so they can be compared as a
        // string with vertices; no stored corners give null.
        String oldVertices = record.getVertices() == null ? null : record.getVertices().toStoreString();
        // A null vertices adds nothing to the map, whatever corners the stored zone holds.
        if (vertices != null && !vertices.equals(oldVertices)) {
            map.put("vertices", vertices);
        }
        // Empty when nothing differs; status and isNew are never compared here.
        return map;
    }

    /**
     * The request's parameters; the map can take more (the zone's Wi-Fi list).
     */
    public Map<String, Object> toParamMap() {
        Map<String, Object> map = new HashMap<>();
        // A null name is sent as "".
        map.put("name", name == null ? "" : name);
        map.put("icon", icon);
        map.put("type", type);
        map.put("shape", shape);
        map.put("latitude", latitude);
        map.put("longitude", longitude);
        map.put("radius", radius);
        // Sent only when set, so a request with no corners has no vertices key.
        if (vertices != null) {
            map.put("vertices", vertices);
        }
        // Always sent here, unlike diff, which never includes status.
        map.put("status", status);
        return map;
    }
}
