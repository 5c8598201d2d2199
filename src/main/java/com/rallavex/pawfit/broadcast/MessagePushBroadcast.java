/*
 * Carries push-message events inside the app as broadcasts on a single action. The static builders
 * pack a tracker id, a payload and a message type into an Intent, getIntentFilter matches that
 * action, and onReceive unpacks the extras and routes them by type to one listener. Voice and
 * switch payloads travel as JSON strings parsed with the shared Gson, while location payloads
 * travel as a Parcelable. Switch message types are first mapped to the 0, 1 and 2 codes the
 * listener's type parameter uses, and the on/off value is derived from fields of the parsed
 * response. App messages and unknown types are dropped.
 */
package com.rallavex.pawfit.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;

import com.google.gson.JsonSyntaxException;
import com.rallavex.pawfit.common.util.GsonsHolder;
import com.rallavex.pawfit.mvp.model.def.TrackerFuncDef;
import com.rallavex.pawfit.mvp.model.jsonbean.FireBaseLocationResponse;
import com.rallavex.pawfit.mvp.model.jsonbean.FireBaseSwitchResponse;
import com.rallavex.pawfit.mvp.model.jsonbean.FireBaseVoiceResponse;
import com.rallavex.pawfit.service.BaseFirebaseMessageProxy;

public class MessagePushBroadcast extends BroadcastReceiver {
    /**
     * The builders and getIntentFilter share this one action, so the receiver sees every message
     * type and tells them apart only by the MsgType extra.
     */
    private static final String ACTION = "com.msg.push";
    private static final String KEY_TRACKER_ID = "TrackerId";
    private static final String KEY_DATA = "Data";
    private static final String KEY_PARCEL_DATA = "ParcelData";
    private static final String KEY_MSG_TYPE = "MsgType";
    /**
     * Null until setListener is called; every branch checks it, so messages that arrive before
     * then reach no one.
     */
    private OnLocationUpdateListener listener;


    public static Intent buildParcelIntent(long trackerId, Parcelable data, int msgType) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(KEY_TRACKER_ID, trackerId);
        intent.putExtra(KEY_PARCEL_DATA, data);
        intent.putExtra(KEY_MSG_TYPE, msgType);
        return intent;
    }

    public static Intent buildDataIntent(long trackerId, String data, int msgType) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(KEY_TRACKER_ID, trackerId);
        intent.putExtra(KEY_DATA, data);
        intent.putExtra(KEY_MSG_TYPE, msgType);
        return intent;
    }

    /**
     * Uses -1 as the tracker id, the same value onReceive falls back to when the TrackerId extra
     * is absent.
     */
    public static Intent buildUntrackedDataIntent(String data, int msgType) {
        return buildDataIntent(-1L, data, msgType);

    }

    public static IntentFilter getIntentFilter() {
        return new IntentFilter(ACTION);
    }

    public void setListener(OnLocationUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String data = intent.getStringExtra(KEY_DATA);
        int msgType = intent.getIntExtra(KEY_MSG_TYPE, -1);
        long trackerId = intent.getLongExtra(KEY_TRACKER_ID, -1L);
        // -1 is the default for a missing MsgType extra, so intents without a type are ignored.
        if (msgType == -1) {
            return;
        }
        if (msgType == BaseFirebaseMessageProxy.MSG_VOICE) {
            //fcm 上报语音控制结果
            if (listener != null) {
                FireBaseVoiceResponse voiceResponse = GsonsHolder.getGson().fromJson(data, FireBaseVoiceResponse.class);
                listener.onVoiceResult(trackerId, voiceResponse.isSuccess());
            }
        } else if (msgType == BaseFirebaseMessageProxy.MSG_LOCATION) {
            //fcm 上报定位
            //通知上报数据，更新数据
            if (listener != null) {
                // Only the Parcelable extra is read here and the Data string is ignored, so a
                // location sent through buildDataIntent arrives as null.
                FireBaseLocationResponse response = intent.getParcelableExtra(KEY_PARCEL_DATA);
                listener.onLocationReceived(trackerId, response);
            }
        } else if (msgType == BaseFirebaseMessageProxy.MSG_APP_MESSAGE) {
            //无需处理
        } else if (msgType == BaseFirebaseMessageProxy.MSG_TRACKER_NOTIFIED) {
            if (listener != null) {
                listener.onTrackerNotified(trackerId);
            }
        } else {
            // push message type -> TrackerFuncDef type
            int switchType = switch (msgType) {
                case BaseFirebaseMessageProxy.MSG_SWITCH_LIVE -> 0;
                case BaseFirebaseMessageProxy.MSG_SWITCH_START_DEFAULT -> 1;
                case BaseFirebaseMessageProxy.MSG_SWITCH_TYPE_2 -> 2;
                default -> -1;
            };
            if (switchType == -1) {
                return;
            }
            FireBaseSwitchResponse response;
            try {
                response = GsonsHolder.getGson().fromJson(data, FireBaseSwitchResponse.class);
                // Gson returns null for null or empty input, so a switch message without a Data
                // extra ends here.
                if (response == null) {
                    return;
                }
                // Type 1 derives on from the type field and type 0 from the mode field; type 2
                // keeps whatever on value was parsed from the JSON.
                if (switchType == 1) {
                    response.setOn("StartDefault".equals(response.getType()));
                } else if (switchType == 0) {
                    response.setOn("Live".equals(response.getMode()));
                }
            } catch (JsonSyntaxException jsonSyntaxException) {
                return;
            }
            if (listener != null) {
                // The derived on value is passed as the listener's isSuccess argument.
                listener.onSwitchResponse(response, switchType, response.isOn());
            }
        }
    }

    public interface OnLocationUpdateListener {

        //通知更新
        void onTrackerNotified(long pawfitTrackerId);

        //切换模式回复
        void onSwitchResponse(FireBaseSwitchResponse response, @TrackerFuncDef int type, boolean isSuccess);

        //定位上报
        void onLocationReceived(long trackerId, FireBaseLocationResponse report);

        //语音模式上报
        void onVoiceResult(long trackerId, boolean isSuccess);
    }
}
