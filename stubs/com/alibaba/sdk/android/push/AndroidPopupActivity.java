// Stand-in for the Aliyun push SDK (not served by Maven Central): the screen a system-channel push
// notification opens; it hands the notification's title, summary and extras (intent extras
// "title", "summary" and the rest) to onSysNoticeOpened.
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public abstract class AndroidPopupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("title")) {
            Map<String, String> extMap = new HashMap<>();
            Bundle extras = intent.getExtras();
            for (String key : extras.keySet()) {
                if (!"title".equals(key) && !"summary".equals(key)) {
                    Object value = extras.get(key);
                    extMap.put(key, value == null ? null : value.toString());
                }
            }
            onSysNoticeOpened(intent.getStringExtra("title"), intent.getStringExtra("summary"), extMap);
        }
    }

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extMap);
}
