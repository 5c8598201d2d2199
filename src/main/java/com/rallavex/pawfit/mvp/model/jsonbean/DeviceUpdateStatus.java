package com.rallavex.pawfit.mvp.model.jsonbean;

import java.util.ArrayList;
import java.util.List;

/**
 * A firmware upgrade in progress, kept so the upgrade screen can take up again: the pets whose
 * trackers upgrade, when it started (milliseconds), the progress reported last (0..1) and at which
 * tick, and the tick the download finished at (-1 while it runs).
 */
public class DeviceUpdateStatus {

    private List<Long> pids = new ArrayList<>();
    private long startTime;
    private double realProgress;
    private long lastProgressCount;
    public long isDownloadFinish = -1L;

    public static DeviceUpdateStatus startNewUpgradeStatus(List<Long> pids) {
        DeviceUpdateStatus status = new DeviceUpdateStatus();
        status.pids = new ArrayList<>(pids);
        status.startTime = System.currentTimeMillis();
        return status;
    }

    public List<Long> getPids() {
        return pids;
    }

    public long getStartTime() {
        return startTime;
    }

    public double getRealProgress() {
        return realProgress;
    }

    public long getLastProgressCount() {
        return lastProgressCount;
    }

    /**
     * The tick the download finished at, or -1 while it runs.
     */
    public long isDownloadFinish() {
        return isDownloadFinish;
    }

    public void markProgress(double progress, long lastProgressCount) {
        this.realProgress = progress;
        this.lastProgressCount = lastProgressCount;
    }

    public void markDownloadFinish(long count) {
        this.isDownloadFinish = count;
        this.realProgress = 1.0;
        this.lastProgressCount = count;
    }
}
