/*
 * Receives a shortcut launch whose data arrives as a JSON string, parses it into AppShortCutData,
 * and always finishes without showing UI of its own. If the app is not in the NORMAL status, the
 * parsed data is forwarded as an extra to SplashActivity. Otherwise it is turned into a
 * ShortCutActionMsg and posted on EventBus, but only while a session is active and the resumed
 * activity is a BaseMainActivity on its map page; in any other case it is dropped. The companion
 * builds the launch intent and converts data to messages, and it also stores or takes out the
 * parsed data on other intents.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.util.GsonsHolder
import com.rallavex.pawfit.mvp.model.jsonbean.AppShortCutData
import com.rallavex.pawfit.mvp.model.jsonbean.AppStatus
import com.rallavex.pawfit.mvp.model.jsonbean.ShortCutActionMsg
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import org.greenrobot.eventbus.EventBus

class ShortCutsHandleActivity : AppCompatActivity() {

    private fun postActionMsg(data: AppShortCutData) {
        // A null message means there is no user, or the pet or action is unsupported, and in that
        // case nothing is posted.
        val msg = toActionMsg(AppUser.getUser(), data) ?: return
        EventBus.getDefault().post(msg)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_empty)
        val app = App.instance
        val json = intent.getStringExtra(EXTRA_SHORT_CUT_DATA)
        // Malformed JSON becomes null through runCatching, so a bad shortcut just closes the
        // activity instead of crashing.
        val data = runCatching {
            if (json.isNullOrEmpty()) {
                null
            } else {
                GsonsHolder.getGson().fromJson(json, AppShortCutData::class.java)
            }
        }.getOrNull()
        if (data == null) {
            finish()
            return
        } else if (app.appStatus != AppStatus.NORMAL) {
            //进入app并消息转达
            // The app is not running normally, so it starts from the launch screen with the data.
            startActivity(Intent(this, SplashActivity::class.java).also {
                // Unlike the incoming intent, this forwards the parsed object rather than the JSON
                // string, which matches how extractShortCutData reads it.
                it.putExtra(EXTRA_SHORT_CUT_DATA, data)
            })
            finish()
        } else {
            //当前活动是地图，直接消息转达
            if (app.isInSession) {
                val page = app.lifeCycleCallbacks.resumedActivityWp
                if (page is BaseMainActivity) {
                    if (page.currentPage == page.MAP_PAGE) {
                        postActionMsg(data)
                    }
                }
            }
            finish()
        }
    }

    companion object {
        const val EXTRA_SHORT_CUT_DATA = "ShortCutData"

        const val TAG = "ShortCutHandleActivity"

        @JvmStatic
        fun toActionMsg(
            user: UserRecord?,
            data: AppShortCutData?
        ): ShortCutActionMsg? {
            // Each failing check returns null: no data, no user, an unknown pet, a pet without a
            // tracker or a disabled pet.
            data ?: return null
            val pid = data.petId
            val action = data.action
            return if (user != null) {
                val pet = user.getBasePetById(pid)
                if (pet != null && pet.hasTracker() && pet.isEnable()) {
                    // The matching is exact and case-sensitive, so "ALARM" gives code 2 while
                    // "alarm" or "Alarm" gives null.
                    when (action) {
                        "Find" -> ShortCutActionMsg(pet.pid, 1)
                        "ALARM" -> ShortCutActionMsg(pet.pid, 2)
                        "Light" -> ShortCutActionMsg(pet.pid, 3)
                        else -> null
                    }
                } else {
                    null
                }
            } else {
                null
            }
        }

        @JvmStatic
        fun createIntent(context: Context, data: String): Intent {
            return Intent(
                context,
                ShortCutsHandleActivity::class.java
            ).apply {
                // NEW_TASK lets a non-activity context start this activity; CLEAR_TOP with
                // SINGLE_TOP clears any activities above an existing instance instead of stacking
                // another copy.
                addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                            or Intent.FLAG_ACTIVITY_CLEAR_TOP
                            or Intent.FLAG_ACTIVITY_SINGLE_TOP
                )
                putExtra(EXTRA_SHORT_CUT_DATA, data)
            }
        }

        @JvmStatic
        fun putShortCutData(intent: Intent, data: AppShortCutData?) {
            if (data == null) {
                // A null value removes any earlier extra so stale shortcut data is not carried
                // along.
                intent.removeExtra(EXTRA_SHORT_CUT_DATA)
            } else {
                intent.putExtra(EXTRA_SHORT_CUT_DATA, data)
            }
        }

        @JvmStatic
        fun extractShortCutData(intent: Intent?): AppShortCutData? {
            val data = intent?.getParcelableExtra<AppShortCutData>(EXTRA_SHORT_CUT_DATA)
            // The extra is removed after reading, so a second check on the same intent returns
            // null and the shortcut is handled only once.
            intent?.removeExtra(EXTRA_SHORT_CUT_DATA)
            return data
        }
    }


}
