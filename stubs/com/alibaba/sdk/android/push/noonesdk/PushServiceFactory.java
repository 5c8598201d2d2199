// Stand-in for the Aliyun push SDK (not served by Maven Central; no push channel runs here): hands
// out the one CloudPushService. Pushes reach the app here only as broadcasts to its
// MessageReceiver, which posts its own notifications, so the service has none of its own to clear.
// init gives this install a device id; register answers with it.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.UUID;

public final class PushServiceFactory {

    private static volatile String deviceId;

    private static final CloudPushService SERVICE = new CloudPushService() {
        @Override
        public void clearNotifications() {
            // Nothing was posted through the push channel.
        }

        @Override
        public void register(Context context, CommonCallback callback) {
            String id = deviceId;
            if (id == null) {
                callback.onFailed("-1", "PushServiceFactory.init was not called");
            } else {
                callback.onSuccess(id);
            }
        }

        @Override
        public String getDeviceId() {
            return deviceId;
        }
    };

    private PushServiceFactory() {
    }

    public static void init(Context context) {
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
        }
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }
}
