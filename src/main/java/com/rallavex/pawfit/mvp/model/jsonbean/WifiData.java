package com.rallavex.pawfit.mvp.model.jsonbean;

import androidx.annotation.Nullable;

import com.rallavex.imap.ILatLng;

import java.util.Objects;

/**
 * A Wi-Fi network as a tracker reports it (the tracker's Wi-Fi list and home Wi-Fi): its name, MAC
 * address, signal strength and security type, and the place it was seen at when one is known.
 * Two entries are the same network when their MAC addresses match.
 */
public class WifiData {

    private String ssid;
    private String mac;
    private int rssi;
    private int security;
    private double latitude;
    private double longitude;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String ssid() {
        return ssid;
    }

    public String getName() {
        return ssid;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getMacAddress() {
        return mac;
    }

    public String getBssid() {
        return mac;
    }

    public void setAddress(String address) {
        this.mac = address;
    }

    /**
     * The key a list matches a row by: the MAC address.
     */
    public String getKey() {
        return mac;
    }

    public String key() {
        return mac;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public int getSecurity() {
        return security;
    }

    public void setSecurity(int security) {
        this.security = security;
    }

    /**
     * Signal bars 0 to 4 from the signal strength.
     */
    public int getLevel() {
        if (rssi > -70) {
            return 4;
        } else if (rssi > -80) {
            return 3;
        } else if (rssi > -90) {
            return 2;
        } else if (rssi > -95) {
            return 1;
        }
        return 0;
    }

    public int signalLevel() {
        return getLevel();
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

    /**
     * The place the network was seen at, or null when none is known (both coordinates 0).
     */
    @Nullable
    public ILatLng getLatLng() {
        if (latitude == 0.0 && longitude == 0.0) {
            return null;
        }
        return new ILatLng(latitude, longitude);
    }

    public void setLatLng(@Nullable ILatLng latLng) {
        this.latitude = latLng == null ? 0.0 : latLng.getLatitudeValue();
        this.longitude = latLng == null ? 0.0 : latLng.getLongitudeValue();
    }

    public ILatLng toLatLng() {
        return new ILatLng(latitude, longitude);
    }

    /**
     * Takes the name, signal and security of a newer report of the same network; a known place
     * is kept when the newer report has none.
     */
    public void update(WifiData other) {
        this.ssid = other.ssid;
        this.rssi = other.rssi;
        this.security = other.security;
        if (other.getLatLng() != null) {
            this.latitude = other.latitude;
            this.longitude = other.longitude;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return Objects.equals(mac, ((WifiData) o).mac);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mac);
    }

    @Override
    public String toString() {
        return "WifiData{ssid=" + ssid + ", mac=" + mac + ", rssi=" + rssi + ", security=" + security
                + ", latitude=" + latitude + ", longitude=" + longitude + "}";
    }
}
