package com.rallavex.pawfit.jobs

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.mvp.db.AppDatabase
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.activity.MessageCenterActivity
import com.rallavex.pawfit.mvp.ui.activity.MessageGroupActivity
import com.rallavex.pawfit.mvp.ui.activity.MessageSearchActivity
import com.rallavex.pawfit.mvp.ui.view.SearchTitleView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import localserver.AppJobTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** The message centre through its screens, from Main for a pet owner. */
class SupportScreensTest : AppJobTest() {

    private val app get() = RuntimeEnvironment.getApplication() as App

    /** A tracker's push as the push channel hands it to the app. */
    private fun trackerSays(vararg fields: Pair<String, String>) =
        app.firebaseMessageProxy.handleMessage(mapOf(*fields), false, true, false)

    @Test
    fun theMessageCentreGroupsSearchesAndDeletesTheTrackersMessages() {
        val main = logInToMain(petOwner("T" + newId()))
        val rex = AppUser.getUser().pets.single()
        val tid = rex.tracker.tid.toString()
        trackerSays("MSG" to "7", "TRACKER" to tid, "SEQ" to "s1", "isOut" to "true", "zoneId" to "3", "zoneName" to "Home")
        trackerSays("MSG" to "7", "TRACKER" to tid, "SEQ" to "s2", "isOut" to "false", "zoneId" to "3", "zoneName" to "Home")
        trackerSays("MSG" to "4", "TRACKER" to tid, "SEQ" to "s3", "isPower" to "true", "value" to "9")
        tap(main.findViewById<ViewGroup>(R.id.bottom_bar).getChildAt(4))
        tap(main.findViewById(R.id.iv_profile_message))
        val shown = Robolectric.buildActivity(MessageCenterActivity::class.java, nextScreen(main)).setup()
        val centre = shown.get()
        val groups = centre.findViewById<RecyclerView>(R.id.rv_message)
        idle(10_000) // the centre first waits (10 s at most) for pushed messages still being handled
        settle { groups.adapter!!.itemCount == 2 } // one group per pet and kind: safe zone, low battery

        // the search finds them by the zone's name
        tap(centre.findViewById<View>(R.id.view_search_title).findViewById(R.id.v_touch_screen))
        val search = open(MessageSearchActivity::class.java, nextScreen(centre))
        shown.pause().stop() // covered by the search (the scene transition holds the centre's layout until it stops)
        search.findViewById<SearchTitleView>(R.id.view_search_title).edittext.setText("Home")
        repeat(20) { idle(100); Thread.sleep(50) } // the search waits for the typing to pause
        assertTrue(texts(search.findViewById(R.id.rv_message_search)).any { "safe zone Home" in it })
        search.finish()
        shown.restart().start().resume() // back on the centre

        // the safe-zone group tapped: its own screen lists the exit and the return
        tap(rowWith(groups, "Home"))
        val group = open(MessageGroupActivity::class.java, nextScreen(centre))
        settle { texts(group.findViewById(R.id.rv_message)).map { it.trim() }.containsAll(listOf("Rex left the safe zone Home", "Rex entered the safe zone Home")) } // the time is shown beside
        group.finish()

        // the low-battery group deleted: its messages leave the store, the safe-zone ones stay
        tap(centre.findViewById(R.id.iv_grabage))
        tap(rowWith(groups, app.getString(R.string.alert_low_battery)))
        tap(centre.findViewById(R.id.btn_delete))
        val stored = {
            runBlocking(Dispatchers.IO) {
                koin.get<AppDatabase>().query("SELECT msgTypeId FROM message WHERE pid = ?", arrayOf<Any>(rex.pid))
                    .use { c -> generateSequence { if (c.moveToNext()) c.getLong(0) else null }.toList() }
            }
        }
        settle { 201L !in stored() }
        assertEquals(listOf(202L, 202L), stored())
        settle { groups.adapter!!.itemCount == 1 }
    }
}
