// Stand-in for the Aliyun push SDK (not served by Maven Central): the push service.
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {
    void clearNotifications();

    /** Signs this device up for pushes; answers with the device id, or fails before init. */
    void register(Context context, CommonCallback callback);

    /** The id the push channel knows this device by, or null before init. */
    String getDeviceId();
}
