// Stand-in for the Aliyun push SDK (not served by Maven Central): the push service.
package com.alibaba.sdk.android.push;

public interface CloudPushService {
    void clearNotifications();
}
