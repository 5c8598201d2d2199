package com.rallavex.pawfit.mvp.model.room.record;

import com.rallavex.pawfit.mvp.model.jsonbean.WalkMarkerRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * A pet selected for a walk, as the walk keeps it: id is the selection's id on the walk server,
 * pid the pet; category "SELF", "FAMILY" or "OTHERS"; tracked by deviceId or by the phone
 * (useMobile); its figures, markers, message and the authorisation remark (JSON).
 */
public class WalkSelectedPetRecord {

    public long id;

    public long pid;

    public String category = "";

    public String deviceId = "";

    public boolean useMobile;

    public List<WalkMarkerRecord> markers = new ArrayList<>();

    public double distance;

    public String status;

    public int steps;

    public double avgPace;

    public String name;

    public double weight;

    public int birthday;

    public String image;

    public long startTime;

    public long endTime;

    public String message = "";

    public String remark;

    public boolean isUseMobile() {
        return useMobile;
    }
}
