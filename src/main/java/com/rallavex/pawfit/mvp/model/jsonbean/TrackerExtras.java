package com.rallavex.pawfit.mvp.model.jsonbean;

import androidx.annotation.NonNull;

import com.rallavex.imap.DeviceLocation;
import com.rallavex.imap.ILatLng;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * The live state a tracker reports (online, battery, signal, last location, Wi-Fi access point,
 * Bluetooth requests), stored as JSON with the tracker. Setting a value through its setter tells
 * the listeners added here, under the field's name.
 */
public class TrackerExtras {

    /** Power value of a charging TR3 or later tracker has no level. */
    public static final int NO_POWER_LEVEL = -1;

    /** Power value an older tracker reports while charging. */
    private static final int OLD_MODEL_CHARGING = 5;

    private final transient PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    /** Whether the tracker is connected to the server now. */
    public boolean online;

    /** Battery as the tracker reports it: 0 to 100 on TR3 and later models (negative while charging), 0 to 3 on older ones (5 while charging). */
    public int power;

    public int signal;

    public int signalLevel;

    /** Above 0 when the tracker is on Wi-Fi. */
    public int networkType;

    /** Time of the last location, in seconds. */
    public long utcDateSecond;

    public double latitude;

    public double longitude;

    public float accuracy;

    public String model;

    public boolean premium;

    public boolean open;

    /** Steps counted toward the goal. */
    public int realCount;

    /** Time of the last real fix, in milliseconds. */
    public long lastRealLocationTime;

    public long lastGoalCountTime;

    /** The last location came from the phone over Bluetooth. */
    public boolean bluetoothLocation;

    public boolean needBluetoothLocate;

    public boolean useMp3;

    /** False only while a voice upload to the tracker runs (set when it starts, back when it ends). */
    public boolean audioUpdateFinish = true;

    /** The tracker could not join its home Wi-Fi with the stored password. */
    public boolean wifiPasswordError;

    public String wifiAccessPointMac;

    public String wifiAccessPointSsid;

    public long bleLightLiveCheckTimer;

    public long bleSpeakerLiveCheckTimer;

    public boolean requestLightByBle;

    public boolean requestAudioByBle;

    /** A request to open the tracker's Bluetooth is on its way. */
    public boolean blueToothRequesting;

    public long lastBluetoothOpenSecond;

    /** A fix not yet confirmed as the tracker's location. */
    public DeviceLocation tempLocation;

    public DeviceLocation tempLocationWithNeedBluetooth;

    /** When Bluetooth was last opened on the tracker, in milliseconds (0: never). */
    public long blueOpenTime;

    /** How the server located the tracker: GeoStatus names ("GPS", "LBS", ...). */
    public String geoStatus;

    /** The hemispheres of the server's fix, as the server sends them. */
    public String northLatitude;

    public String eastLongitude;

    /** The tracker asked for assisted-GPS data. */
    public boolean needAGpsReply;

    /** The last fix the phone got from the tracker over Bluetooth (time in milliseconds). */
    public LocationData lastBluetoothLocation;

    /** The tracker is within Bluetooth reach of the phone. */
    public boolean nearBy;

    /** The current location came from a cache. */
    public boolean cacheLocation;

    /** The tracker plays the user's recorded voices. */
    public boolean pawfitVoice;

    /** The tracker can be located over Bluetooth. */
    public boolean bluetooth;

    /** The tracker reports the Wi-Fi networks it sees. */
    public boolean wifiList;

    /** The tracker has Wi-Fi. */
    public boolean wifi;

    /** The tracker supports the walk feature. */
    public boolean dogWalk;

    /** Bluetooth location is tried before the network one. */
    public boolean bluetoothFirst;

    /** The voices were last updated while registering the pet. */
    public boolean audioUpdateInRegister;

    /** The voices on the tracker match the app's language. */
    public boolean audioLangCompat;

    /** When the speaker was switched off over Bluetooth (ms). */
    public long bleSpeakerCloseCheckTimer;

    /** When the light was switched off over Bluetooth (ms). */
    public long bleLightCloseCheckTimer;

    /** When the phone last scanned for the tracker over Bluetooth (ms). */
    public long lastBluetoothScanTime;

    /** When the tracker's companion users were last checked (ms). */
    public long lastCompanionCheckTime;

    /** The user the tracker currently walks with as companion (0: none). */
    public long companionUserId;

    /** Until when the companion holds the tracker, in seconds (0: no companion). */
    public long companionUserExpireTime;

    /** A fix older than this no longer counts as the tracker's automatic location (seconds). */
    private static final long AUTO_LOCATION_EXPIRE_SECONDS = 30 * 60;

    /** TR3 and later models report power as a percentage. */
    public static boolean isModelTr3OrAbove(String model) {
        return DeviceModel.isTr3To5(model);
    }

    public static boolean isP3Charging(int power) {
        return power < 0;
    }

    /** The percentage of a TR3 or later tracker; NO_POWER_LEVEL while it charges. */
    public static int getP3PowerLevel(int power) {
        if (isP3Charging(power)) {
            return NO_POWER_LEVEL;
        }
        return Math.min(power, 100);
    }

    public boolean isTR3OrAbove() {
        return isModelTr3OrAbove(model);
    }

    public boolean isCharging() {
        return isTR3OrAbove() ? isP3Charging(power) : power == OLD_MODEL_CHARGING;
    }

    /** The battery level in the model's own scale. */
    public int getPowerLevel() {
        return isTR3OrAbove() ? getP3PowerLevel(power) : power;
    }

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

    /** What the tracker's plan allows: the premium plan's settings while premium, else the basic ones. */
    public IPlanSettings getPlanSettings() {
        return premium ? PremiumPlanSettings.INSTANCE : BasicPlanSettings.INSTANCE;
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

    public boolean isWifiPasswordError() {
        return wifiPasswordError;
    }

    public void setWifiPasswordError(boolean wifiPasswordError) {
        boolean old = this.wifiPasswordError;
        this.wifiPasswordError = wifiPasswordError;
        changeSupport.firePropertyChange("wifiPasswordError", old, wifiPasswordError);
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

    public boolean isRequestLightByBle() {
        return requestLightByBle;
    }

    public void setRequestLightByBle(boolean requestLightByBle) {
        boolean old = this.requestLightByBle;
        this.requestLightByBle = requestLightByBle;
        changeSupport.firePropertyChange("requestLightByBle", old, requestLightByBle);
    }

    public boolean isRequestAudioByBle() {
        return requestAudioByBle;
    }

    public void setRequestAudioByBle(boolean requestAudioByBle) {
        boolean old = this.requestAudioByBle;
        this.requestAudioByBle = requestAudioByBle;
        changeSupport.firePropertyChange("requestAudioByBle", old, requestAudioByBle);
    }

    public boolean isBlueToothRequesting() {
        return blueToothRequesting;
    }

    public void setBlueToothRequesting(boolean blueToothRequesting) {
        boolean old = this.blueToothRequesting;
        this.blueToothRequesting = blueToothRequesting;
        changeSupport.firePropertyChange("blueToothRequesting", old, blueToothRequesting);
    }

    public long getLastBluetoothOpenSecond() {
        return lastBluetoothOpenSecond;
    }

    public void setLastBluetoothOpenSecond(long lastBluetoothOpenSecond) {
        long old = this.lastBluetoothOpenSecond;
        this.lastBluetoothOpenSecond = lastBluetoothOpenSecond;
        changeSupport.firePropertyChange("lastBluetoothOpenSecond", old, lastBluetoothOpenSecond);
    }

    public DeviceLocation getTempLocation() {
        return tempLocation;
    }

    public void setTempLocation(DeviceLocation tempLocation) {
        DeviceLocation old = this.tempLocation;
        this.tempLocation = tempLocation;
        changeSupport.firePropertyChange("tempLocation", old, tempLocation);
    }

    public DeviceLocation getTempLocationWithNeedBluetooth() {
        return tempLocationWithNeedBluetooth;
    }

    public void setTempLocationWithNeedBluetooth(DeviceLocation tempLocationWithNeedBluetooth) {
        DeviceLocation old = this.tempLocationWithNeedBluetooth;
        this.tempLocationWithNeedBluetooth = tempLocationWithNeedBluetooth;
        changeSupport.firePropertyChange("tempLocationWithNeedBluetooth", old, tempLocationWithNeedBluetooth);
    }

    public boolean isBlueOpen() {
        return blueOpenTime != 0;
    }

    /** Marks Bluetooth as opened now; false forgets the last opening. */
    public void setBlueOpen(boolean blueOpen) {
        long old = blueOpenTime;
        blueOpenTime = blueOpen ? System.currentTimeMillis() : 0;
        changeSupport.firePropertyChange("blueOpenTime", old, blueOpenTime);
    }

    /** Whether Bluetooth was opened on the tracker less than withinMillis ago. */
    public boolean isOpen(long withinMillis) {
        return blueOpenTime != 0 && System.currentTimeMillis() - blueOpenTime < withinMillis;
    }

    /** Takes a new location: coordinates, accuracy and its time in seconds. */
    public void setLocation(@NonNull ILatLng latLng, float accuracy, long timeSecond) {
        setLatitude(latLng.getLatitude());
        setLongitude(latLng.getLongitude());
        setAccuracy(accuracy);
        setUtcDateSecond(timeSecond);
        cacheLocation = false;
        fireLocation();
    }

    /** A fix of the tracker (time in seconds); listeners of "Location" are told when notify. */
    public void setLocation(double latitude, double longitude, long timeSecond, boolean notify) {
        setLocation(latitude, longitude, timeSecond, notify, true);
    }

    public void setLocation(double latitude, double longitude, double accuracy, long timeSecond, boolean notify) {
        setAccuracy((float) accuracy);
        setLocation(latitude, longitude, timeSecond, notify, true);
    }

    /** real is false for a fix taken from a cache (the server's or the phone's last one). */
    public void setLocation(double latitude, double longitude, long timeSecond, boolean notify, boolean real) {
        setLatitude(latitude);
        setLongitude(longitude);
        setUtcDateSecond(timeSecond);
        cacheLocation = !real;
        if (notify) {
            fireLocation();
        }
    }

    public boolean isPawfitVoice() {
        return pawfitVoice;
    }

    public void setPawfitVoice(boolean pawfitVoice) {
        this.pawfitVoice = pawfitVoice;
    }

    public boolean isBluetooth() {
        return bluetooth;
    }

    public void setBluetooth(boolean bluetooth) {
        this.bluetooth = bluetooth;
    }

    public boolean isWifiList() {
        return wifiList;
    }

    public void setWifiList(boolean wifiList) {
        this.wifiList = wifiList;
    }

    public boolean isWifi() {
        return wifi;
    }

    public void setWifi(boolean wifi) {
        this.wifi = wifi;
    }

    public boolean isDogWalk() {
        return dogWalk;
    }

    public void setDogWalk(boolean dogWalk) {
        this.dogWalk = dogWalk;
    }

    public boolean isBluetoothFirst() {
        return bluetoothFirst;
    }

    public void setBluetoothFirst(boolean bluetoothFirst) {
        this.bluetoothFirst = bluetoothFirst;
    }

    public boolean isAudioUpdateInRegister() {
        return audioUpdateInRegister;
    }

    public void setAudioUpdateInRegister(boolean audioUpdateInRegister) {
        this.audioUpdateInRegister = audioUpdateInRegister;
    }

    public boolean isAudioLangCompat() {
        return audioLangCompat;
    }

    public void setAudioLangCompat(boolean audioLangCompat) {
        this.audioLangCompat = audioLangCompat;
    }

    public long getBleSpeakerCloseCheckTimer() {
        return bleSpeakerCloseCheckTimer;
    }

    public void setBleSpeakerCloseCheckTimer(long bleSpeakerCloseCheckTimer) {
        this.bleSpeakerCloseCheckTimer = bleSpeakerCloseCheckTimer;
    }

    public long getBleLightCloseCheckTimer() {
        return bleLightCloseCheckTimer;
    }

    public void setBleLightCloseCheckTimer(long bleLightCloseCheckTimer) {
        this.bleLightCloseCheckTimer = bleLightCloseCheckTimer;
    }

    public long getLastBluetoothScanTime() {
        return lastBluetoothScanTime;
    }

    public void setLastBluetoothScanTime(long lastBluetoothScanTime) {
        this.lastBluetoothScanTime = lastBluetoothScanTime;
    }

    public long getLastCompanionCheckTime() {
        return lastCompanionCheckTime;
    }

    public void setLastCompanionCheckTime(long lastCompanionCheckTime) {
        this.lastCompanionCheckTime = lastCompanionCheckTime;
    }

    public long getCompanionUserId() {
        return companionUserId;
    }

    public long getCompanionUserExpireTime() {
        return companionUserExpireTime;
    }

    /** The last location as a map position; null when the tracker has none. */
    public ILatLng getPosition() {
        if (utcDateSecond == 0L) {
            return null;
        }
        ILatLng latLng = new ILatLng(latitude, longitude);
        return latLng.isValid() ? latLng : null;
    }

    /** The tracker has never been located. */
    public boolean isNotLocated() {
        return getPosition() == null;
    }

    /** The last location is older than the automatic location period, or there is none. */
    public boolean isOutOfAutoLocation() {
        return isNotLocated()
                || System.currentTimeMillis() / 1000L - utcDateSecond > AUTO_LOCATION_EXPIRE_SECONDS;
    }

    /** The tracker's Wi-Fi list is used for home Wi-Fi (instead of the phone's scan). */
    public boolean useTrackerWifiList() {
        return wifiList;
    }

    private void fireLocation() {
        changeSupport.firePropertyChange("Location", null, new ILatLng(latitude, longitude));
    }

    /** Located by GPS (the server's geoStatus "GPS" or "ALL"). */
    public boolean isGpsLocation() {
        return GeoStatus.isAccurate(geoStatus);
    }

    /**
     * The GPS live check opened at gpsLiveCheckTimer (milliseconds; 0: none open) is still
     * acquiring satellites: the tracker asks for assisted-GPS data.
     */
    public boolean isGpsSearchingStatus(long gpsLiveCheckTimer) {
        return gpsLiveCheckTimer != 0L && needAGpsReply;
    }

    /** The GPS live check has closed: the tracker's pending assisted-GPS request is dropped. */
    public void cleanGpsSearchStatus() {
        needAGpsReply = false;
    }

    /** Located from the Wi-Fi access point the tracker reported. */
    public boolean isWiFiLocation() {
        return GeoStatus.LBS_NAME.equals(geoStatus) && wifiAccessPointMac != null && !wifiAccessPointMac.isEmpty();
    }

    /** The location came from a cache, not from the tracker itself. */
    public boolean isCacheLocation() {
        return cacheLocation;
    }

    public String getGeoStatus() {
        return geoStatus;
    }

    public void setGeoStatus(String geoStatus) {
        String old = this.geoStatus;
        this.geoStatus = geoStatus;
        changeSupport.firePropertyChange("geoStatus", old, geoStatus);
    }

    public boolean isNearBy() {
        return nearBy;
    }

    public void setNearBy(boolean nearBy) {
        boolean old = this.nearBy;
        this.nearBy = nearBy;
        changeSupport.firePropertyChange("nearBy", old, nearBy);
    }

    public void removeTempLocationWithNeedBluetooth() {
        setTempLocationWithNeedBluetooth(null);
    }

    /** Records the Wi-Fi access point the tracker is connected to. */
    public void setWifiAccessPoint(String ssid, String mac) {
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
