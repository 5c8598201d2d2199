/*
 * Keeps per-pet settings as a Room row with plain getters and setters that only assign and fire no
 * events. The unique (uid, pid) index means a second row for the same pair conflicts with the
 * first. homeWifis is stored in a single column through WifiListConverter.
 */
package com.rallavex.pawfit.mvp.model.room.record;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.rallavex.pawfit.mvp.model.jsonbean.WifiInfo;
import com.rallavex.pawfit.mvp.model.room.converter.WifiListConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings a pet had before its tracker was unbound, restored when a tracker is bound again
 * (table `last_pet_setting`, one row per owner and pet).
 */
@Entity(tableName = "last_pet_setting", indices = {@Index(value = {"uid", "pid"}, unique = true)})
@TypeConverters({WifiListConverter.class})
public class LastPetSettingRecord {

    // With autoGenerate, a new record keeps the default id of 0 until Room assigns one on insert.
    @PrimaryKey(autoGenerate = true)
    public long id;

    public long pid;

    public long uid;

    public boolean idname;

    public boolean idaddress;

    public boolean idphone;

    public boolean idpet;

    public boolean idsilence;

    public String homeWifiAddress;

    public String ssid;

    // upperTemp and lowerTemp are separate ints, and nothing here checks that upper stays at or
    // above lower.
    public int upperTemp;

    public int lowerTemp;

    // Starts as an empty list, so a new record reads no networks rather than null. setHomeWifis
    // stores whatever reference it is given.
    public List<WifiInfo> homeWifis = new ArrayList<>();

    public String model;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public boolean isIdname() {
        return idname;
    }

    public void setIdname(boolean idname) {
        this.idname = idname;
    }

    public boolean isIdaddress() {
        return idaddress;
    }

    public void setIdaddress(boolean idaddress) {
        this.idaddress = idaddress;
    }

    public boolean isIdphone() {
        return idphone;
    }

    public void setIdphone(boolean idphone) {
        this.idphone = idphone;
    }

    public boolean isIdpet() {
        return idpet;
    }

    public void setIdpet(boolean idpet) {
        this.idpet = idpet;
    }

    public boolean isIdsilence() {
        return idsilence;
    }

    public void setIdsilence(boolean idsilence) {
        this.idsilence = idsilence;
    }

    public String getHomeWifiAddress() {
        return homeWifiAddress;
    }

    public void setHomeWifiAddress(String homeWifiAddress) {
        this.homeWifiAddress = homeWifiAddress;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public int getUpperTemp() {
        return upperTemp;
    }

    public void setUpperTemp(int upperTemp) {
        this.upperTemp = upperTemp;
    }

    public int getLowerTemp() {
        return lowerTemp;
    }

    public void setLowerTemp(int lowerTemp) {
        this.lowerTemp = lowerTemp;
    }

    public List<WifiInfo> getHomeWifis() {
        // Returns the stored list itself, so changes made through it land in this record.
        return homeWifis;
    }

    public void setHomeWifis(List<WifiInfo> homeWifis) {
        this.homeWifis = homeWifis;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
