/*
 * Public fields and getters expose the same values, so a direct write to a field is seen by its
 * getter. The getters convert nothing: vertices and wifis stay unparsed JSON text, null when the
 * payload lacks them, and numeric fields keep their Java default of 0 when a key is absent.
 */
package com.rallavex.pawfit.mvp.model.jsonbean;

/**
 * A safe zone as the server sends it. The vertices and the Wi-Fi list come as JSON text.
 */
public class SafeZoneData {
    public long id;
    public long sid;
    public String name;
    public double latitude;
    public double longitude;
    public double radius;
    public double accuracyThreshold;
    public int type;
    public int shape;
    public int icon;
    public int tenantId;
    public int projectId;
    /**
     * Raw JSON of the zone's corners, returned as is by getVertices.
     */
    public String vertices;
    /**
     * Raw JSON of the zone's Wi-Fi list, returned as is by getWifis.
     */
    public String wifis;
    public boolean enable;

    public long getId() {
        return id;
    }

    public long getSid() {
        return sid;
    }

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getRadius() {
        return radius;
    }

    public double getAccuracyThreshold() {
        return accuracyThreshold;
    }

    public int getType() {
        return type;
    }

    public int getShape() {
        return shape;
    }

    public int getIcon() {
        return icon;
    }

    public int getTenantId() {
        return tenantId;
    }

    public int getProjectId() {
        return projectId;
    }

    public String getVertices() {
        return vertices;
    }

    public String getWifis() {
        return wifis;
    }

    public boolean isEnable() {
        return enable;
    }
}
