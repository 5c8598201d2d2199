/*
 * Filters duplicate or stale MQTT messages. For each pet and message type it keeps the latest time
 * seen, and separately it remembers the message ids passed to markSeen. All three methods are
 * synchronized, so each check-and-update happens atomically.
 */
package com.rallavex.pawfit.common.util;

import com.rallavex.pawfit.ext.MqttMsgExtKt;
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerAndMsgType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MqttSetFilter implements IMqttSetFilter {

    private Map<String, Boolean> seenSequences = new ConcurrentHashMap<>(0);
    private Map<TrackerAndMsgType, Long> lastTimes = new ConcurrentHashMap<>(0);

    @Override
    public synchronized boolean isNewMessage(long petId, int msg, long time) {
        // Special message types bypass the time check and are never recorded.
        if (MqttMsgExtKt.isSpecialMsgType(msg)) return true;
        TrackerAndMsgType key = new TrackerAndMsgType(petId, msg);
        Long lastTime = lastTimes.get(key);
        // Times must strictly increase for each key: after 100, another 100 or a 99 is rejected,
        // while 101 is accepted and stored.
        if (lastTime != null && time <= lastTime) return false;
        lastTimes.put(key, time);
        return true;
    }

    @Override
    public synchronized void markSeen(String id, int msg, long time) {
        seenSequences.put(id, true);
    }

    @Override
    public synchronized boolean isSeen(String sequence) {
        Boolean seen = seenSequences.get(sequence);
        return seen == null ? false : seen;
    }
}
