/*
 * Immutable snapshot of a position fix: latitude, longitude, accuracy, a millisecond timestamp and
 * an optional provider name. Gson reads and writes it under the short keys in @SerializedName.
 * Parcelable carries it between Android components, with writeToParcel and the Parcel constructor
 * sharing one field order. Queries derive from the stored fields: distance through LatlngUtilsKt,
 * freshness against the current clock, and network origin from the provider.
 */
package com.rallavex.imap;

import android.location.Location;
import android.location.LocationManager;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class DeviceLocation implements Parcelable {

    public static final Parcelable.Creator<DeviceLocation> CREATOR = new Parcelable.Creator<DeviceLocation>() {

        @Override
        public DeviceLocation createFromParcel(Parcel in) {
            return new DeviceLocation(in);
        }

        @Override
        public DeviceLocation[] newArray(int size) {
            return new DeviceLocation[size];
        }
    };
    /**
     * latitude
     */
    @SerializedName("lat")
    private final double latitude;
    /**
     * longitude
     */
    @SerializedName("lng")
    private final double longitude;

    @SerializedName("acc")
    private final float accuracy;
    @SerializedName("time")
    private final long time;
    /**
     * The provider that made the fix (LocationManager's names), null when unknown.
     */
    @SerializedName("provider")
    private final String provider;

    /**
     * Stamps the current wall-clock time and leaves provider null, so isWifiLocation returns
     * false.
     */
    public DeviceLocation(double latitude, double longitude, float accuracy) {
        this(latitude, longitude, accuracy, System.currentTimeMillis());
    }

    /**
     * Reads in the exact order writeToParcel writes (double, double, float, long, string);
     * changing only one side shifts every later field. A null provider round-trips as null.
     */
    protected DeviceLocation(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
        accuracy = in.readFloat();
        time = in.readLong();
        provider = in.readString();
    }

    public DeviceLocation(double latitude, double longitude, float accuracy, long time) {
        this(latitude, longitude, accuracy, time, null);
    }

    public DeviceLocation(double latitude, double longitude, float accuracy, long time, String provider) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.time = time;
        this.provider = provider;
    }

    /**
     * Takes the time from System.currentTimeMillis() rather than location.getTime(), so isRecent
     * measures age since this conversion, not since the fix.
     */
    public static DeviceLocation fromLocation(Location location) {
        return new DeviceLocation(location.getLatitude(), location.getLongitude(),
                location.getAccuracy(), System.currentTimeMillis(), location.getProvider());
    }

    /**
     * Returns a boxed Double so that a null argument yields null instead of throwing.
     */
    public Double distanceTo(DeviceLocation deviceLocation) {
        if (deviceLocation == null) {
            return null;
        }
        return LatlngUtilsKt.distance(
                new ILatLng(latitude, longitude),
                new ILatLng(deviceLocation.latitude, deviceLocation.longitude)
        );
    }

    public float getAccuracy() {
        return accuracy;
    }

    @NotNull
    public ILatLng getLatLng() {
        return new ILatLng(latitude, longitude);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getTime() {
        return time;
    }

    /**
     * The fix came from network positioning (Wi-Fi access points and cell towers), not from GPS.
     */
    public boolean isWifiLocation() {
        // Calling equals on the constant makes a null provider give false rather than throw.
        return LocationManager.NETWORK_PROVIDER.equals(provider);
    }

    /**
     * Valid when the fix's position is, as ILatLng.isValid() decides.
     */
    public boolean isValid() {
        return getLatLng().isValid();
    }

    public boolean isRecent() {
        // 90000 ms is 90 seconds. A fix taken 60000 ms ago is recent and one taken 90000 ms ago is
        // not. A time in the future gives a negative difference and also counts as recent.
        return System.currentTimeMillis() - time < 90000;
    }

    @Override
    public String toString() {
        return "DeviceLocation{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", accuracy=" + accuracy +
                ", time=" + time +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeFloat(accuracy);
        dest.writeLong(time);
        dest.writeString(provider);
    }
}
