// Stand-in for the Aliyun push SDK (not served by Maven Central; no push channel runs here): hands
// out the one CloudPushService. Pushes reach the app here only as broadcasts to its
// MessageReceiver, which posts its own notifications, so the service has none of its own to clear.
package com.alibaba.sdk.android.push.noonesdk;

import com.alibaba.sdk.android.push.CloudPushService;

public final class PushServiceFactory {

    private static final CloudPushService SERVICE = new CloudPushService() {
        @Override
        public void clearNotifications() {
            // Nothing was posted through the push channel.
        }
    };

    private PushServiceFactory() {
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }
}
