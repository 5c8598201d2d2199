/*
 * Shows walk shares from friends, giving each sharing user one LiveShareByFriendFragment in
 * fl_content. Every intent, whether at launch or through onNewIntent, is handled the same way. A
 * fragment is added only when none yet carries the tag built from the response's byUser, and it is
 * committed at once. The back key pops fragments while more than one back-stack entry remains,
 * then finishes the activity. A dark status-bar font is applied in initContent and again on every
 * later update.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import androidx.compose.runtime.internal.StabilityInferred
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.ext.addFragmentToBackStack
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.mvp.model.jsonbean.WalkShareResponse
import com.rallavex.pawfit.mvp.ui.fragment.LiveShareByFriendFragment

@StabilityInferred(parameters = 0)
class LiveShareByFriendActivity:BaseSimpleActivity(){
    override fun getLayoutResId(): Int = R.layout.activity_friend_request
    override fun initContent(savedInstanceState: Bundle?) {
        handleIntent(intent)
        getDarkUtils().applyStatusBarDarkFont(this)
        dispatchUpdate(true)
    }

    /**
     * Every back key press is consumed here, so the default back handling never runs.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        // The first update is skipped because initContent has already applied the font.
        if (!isInit){
            getDarkUtils().applyStatusBarDarkFont(this)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        this.handleIntent(intent)
    }

    /**
     * Does nothing if the intent is null or carries no WalkShareResponse.
     */
    private fun handleIntent(intent: Intent?){
        if (intent == null){
            return
        }
        val response = intent.getParcelableExtra<WalkShareResponse>(EXTRA_RESPONSE)?:return
        // The tag is the data class's toString, such as "WalkPetMsg(walk=42)", so a repeat share
        // from the same user finds the existing fragment and adds nothing.
        val tag = WalkPetMsg(response.byUser).toString()
        supportFragmentManager.findFragmentByTag(tag)?: run {
            this.addFragmentToBackStack(R.id.fl_content,LiveShareByFriendFragment.newInstance(response),tag)
            // Runs the transaction at once, so a share arriving straight afterwards can find this
            // fragment by its tag and is not added twice.
            this.supportFragmentManager.executePendingTransactions()
        }
    }

    fun handleBack(){
        // Pops only while more than one entry remains; with one or none left, the activity
        // finishes instead.
        if(supportFragmentManager.backStackEntryCount > 1){
            supportFragmentManager.popBackStack()
            supportFragmentManager.executePendingTransactions()
            return
        }
        finish()
    }
    companion object{
        private const val EXTRA_RESPONSE ="LiveShareByFriend"

        @JvmStatic
        fun createIntent(context:Context,walkShareResponse: WalkShareResponse): Intent {
            return Intent(context, LiveShareByFriendActivity::class.java).apply {
                putExtra(EXTRA_RESPONSE,walkShareResponse)
            }
        }
        @JvmStatic
        fun createNewTaskIntent(context: Context,message: WalkShareResponse):Intent{
            return this.createIntent(context,message)
                .apply {
                    this.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
        }
    }

    /**
     * Used only to build the fragment tag from a user id.
     */
    private data class WalkPetMsg(val walk: Long)
}
