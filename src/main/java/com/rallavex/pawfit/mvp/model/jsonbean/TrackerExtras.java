package com.rallavex.pawfit.mvp.model.jsonbean;

import androidx.annotation.NonNull;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * The live state a tracker reports (online, battery, signal, last location, Wi-Fi access point),
 * stored as JSON with the tracker. Setting a value through its setter tells the listeners added
 * here, under the field's name.
 */
public class TrackerExtras {

    private final transient PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    /** Whether the tracker is connected to the server now. */
    private boolean online;

    /** Battery level as the tracker reports it. */
    private int power;

    private int signal;

    private int signalLevel;

    /** Above 0 when the tracker is on Wi-Fi. */
    private int networkType;

    /** Time of the last location, in seconds. */
    private long utcDateSecond;

    private double latitude;

    private double longitude;

    private float accuracy;

    private String model;

    private boolean premium;

    private boolean open;

    /** Steps counted toward the goal. */
    private int realCount;

    /** Time of the last real fix, in milliseconds. */
    private long lastRealLocationTime;

    private long lastGoalCountTime;

    /** The last location came from the phone over Bluetooth. */
    private boolean bluetoothLocation;

    private boolean needBluetoothLocate;

    private boolean useMp3;

    private boolean audioUpdateFinish;

    private String wifiAccessPointMac;

    private String wifiAccessPointSsid;

    private long bleLightLiveCheckTimer;

    private long bleSpeakerLiveCheckTimer;

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        boolean old = this.online;
        this.online = online;
        changeSupport.firePropertyChange("online", old, online);
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        int old = this.power;
        this.power = power;
        changeSupport.firePropertyChange("power", old, power);
    }

    public int getSignal() {
        return signal;
    }

    public void setSignal(int signal) {
        int old = this.signal;
        this.signal = signal;
        changeSupport.firePropertyChange("signal", old, signal);
    }

    public int getSignalLevel() {
        return signalLevel;
    }

    public void setSignalLevel(int signalLevel) {
        int old = this.signalLevel;
        this.signalLevel = signalLevel;
        changeSupport.firePropertyChange("signalLevel", old, signalLevel);
    }

    public int getNetworkType() {
        return networkType;
    }

    public void setNetworkType(int networkType) {
        int old = this.networkType;
        this.networkType = networkType;
        changeSupport.firePropertyChange("networkType", old, networkType);
    }

    public long getUtcDateSecond() {
        return utcDateSecond;
    }

    public void setUtcDateSecond(long utcDateSecond) {
        long old = this.utcDateSecond;
        this.utcDateSecond = utcDateSecond;
        changeSupport.firePropertyChange("utcDateSecond", old, utcDateSecond);
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        double old = this.latitude;
        this.latitude = latitude;
        changeSupport.firePropertyChange("latitude", old, latitude);
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        double old = this.longitude;
        this.longitude = longitude;
        changeSupport.firePropertyChange("longitude", old, longitude);
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        float old = this.accuracy;
        this.accuracy = accuracy;
        changeSupport.firePropertyChange("accuracy", old, accuracy);
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        String old = this.model;
        this.model = model;
        changeSupport.firePropertyChange("model", old, model);
    }

    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        boolean old = this.premium;
        this.premium = premium;
        changeSupport.firePropertyChange("premium", old, premium);
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        boolean old = this.open;
        this.open = open;
        changeSupport.firePropertyChange("open", old, open);
    }

    public int getRealCount() {
        return realCount;
    }

    public void setRealCount(int realCount) {
        int old = this.realCount;
        this.realCount = realCount;
        changeSupport.firePropertyChange("realCount", old, realCount);
    }

    public long getLastRealLocationTime() {
        return lastRealLocationTime;
    }

    public void setLastRealLocationTime(long lastRealLocationTime) {
        long old = this.lastRealLocationTime;
        this.lastRealLocationTime = lastRealLocationTime;
        changeSupport.firePropertyChange("lastRealLocationTime", old, lastRealLocationTime);
    }

    public long getLastGoalCountTime() {
        return lastGoalCountTime;
    }

    public void setLastGoalCountTime(long lastGoalCountTime) {
        long old = this.lastGoalCountTime;
        this.lastGoalCountTime = lastGoalCountTime;
        changeSupport.firePropertyChange("lastGoalCountTime", old, lastGoalCountTime);
    }

    public boolean isBluetoothLocation() {
        return bluetoothLocation;
    }

    public void setBluetoothLocation(boolean bluetoothLocation) {
        boolean old = this.bluetoothLocation;
        this.bluetoothLocation = bluetoothLocation;
        changeSupport.firePropertyChange("bluetoothLocation", old, bluetoothLocation);
    }

    public boolean isNeedBluetoothLocate() {
        return needBluetoothLocate;
    }

    public void setNeedBluetoothLocate(boolean needBluetoothLocate) {
        boolean old = this.needBluetoothLocate;
        this.needBluetoothLocate = needBluetoothLocate;
        changeSupport.firePropertyChange("needBluetoothLocate", old, needBluetoothLocate);
    }

    public boolean isUseMp3() {
        return useMp3;
    }

    public void setUseMp3(boolean useMp3) {
        boolean old = this.useMp3;
        this.useMp3 = useMp3;
        changeSupport.firePropertyChange("useMp3", old, useMp3);
    }

    public boolean isAudioUpdateFinish() {
        return audioUpdateFinish;
    }

    public void setAudioUpdateFinish(boolean audioUpdateFinish) {
        boolean old = this.audioUpdateFinish;
        this.audioUpdateFinish = audioUpdateFinish;
        changeSupport.firePropertyChange("audioUpdateFinish", old, audioUpdateFinish);
    }

    public String getWifiAccessPointMac() {
        return wifiAccessPointMac;
    }

    public void setWifiAccessPointMac(String wifiAccessPointMac) {
        String old = this.wifiAccessPointMac;
        this.wifiAccessPointMac = wifiAccessPointMac;
        changeSupport.firePropertyChange("wifiAccessPointMac", old, wifiAccessPointMac);
    }

    public String getWifiAccessPointSsid() {
        return wifiAccessPointSsid;
    }

    public void setWifiAccessPointSsid(String wifiAccessPointSsid) {
        String old = this.wifiAccessPointSsid;
        this.wifiAccessPointSsid = wifiAccessPointSsid;
        changeSupport.firePropertyChange("wifiAccessPointSsid", old, wifiAccessPointSsid);
    }

    public long getBleLightLiveCheckTimer() {
        return bleLightLiveCheckTimer;
    }

    public void setBleLightLiveCheckTimer(long bleLightLiveCheckTimer) {
        long old = this.bleLightLiveCheckTimer;
        this.bleLightLiveCheckTimer = bleLightLiveCheckTimer;
        changeSupport.firePropertyChange("bleLightLiveCheckTimer", old, bleLightLiveCheckTimer);
    }

    public long getBleSpeakerLiveCheckTimer() {
        return bleSpeakerLiveCheckTimer;
    }

    public void setBleSpeakerLiveCheckTimer(long bleSpeakerLiveCheckTimer) {
        long old = this.bleSpeakerLiveCheckTimer;
        this.bleSpeakerLiveCheckTimer = bleSpeakerLiveCheckTimer;
        changeSupport.firePropertyChange("bleSpeakerLiveCheckTimer", old, bleSpeakerLiveCheckTimer);
    }

    /** Records the Wi-Fi access point the tracker is connected to. */
    public void setWifiAccessPoint(String mac, String ssid) {
        setWifiAccessPointMac(mac);
        setWifiAccessPointSsid(ssid);
    }

    public void clearWifiAccessPoint() {
        setWifiAccessPoint(null, null);
    }

    public void addPropertyChangeListener(@NonNull PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(@NonNull PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }
}
