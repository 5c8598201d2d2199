/*
 * Hosts the confirmation screen for pet-share invitations. Each PetShareMessage, whether it
 * arrives with the launching intent or through onNewIntent, becomes a PetShareEnsureFragment
 * pushed onto the back stack in fl_content. The fragment is tagged with the AgreeInvitee string
 * built from pid and uid, so the same invitation is never stacked twice. The toolbar navigation
 * and the hardware back key both go through goBack, which unwinds one invitation at a time.
 * initToolbar applies the title style and status bar font once, and onPostUpdate reapplies them on
 * later updates along with the root background.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.databinding.ActivityPetShareEnsureBinding
import com.rallavex.pawfit.ext.addFragmentToBackStack
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.mvp.model.jsonbean.PetShareMessage
import com.rallavex.pawfit.mvp.ui.fragment.PetShareEnsureFragment

/**
 * 宠物分享确认信息
 */
class PetShareEnsureActivity : BaseSimpleActivity() {
    /**
     * Assigned in createView, and every other method reads it, so createView must run before
     * initContent or onPostUpdate.
     */
    private lateinit var binding: ActivityPetShareEnsureBinding

    override fun createView(): View {
        binding = ActivityPetShareEnsureBinding.inflate(layoutInflater)
        return binding.root
    }

    /**
     * initContent calls dispatchUpdate(true), where initToolbar has just styled the title and
     * status bar, so that work is skipped; later updates (isInit false) reapply it after a theme
     * change. The background is repainted in both cases.
     */
    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        if (!isInit) {
            darkUtils.applyStatusBarDarkFont(this)
            updateTitleTheme()
        }
        binding.clRoot.setBackgroundColor(darkUtils.getBackgroundColor())
    }

    private val layoutId: Int = R.layout.activity_pet_share_ensure
    override fun getLayoutResId(): Int {
        return layoutId
    }

    // toString() 作为 Fragment 的 tag
    data class AgreeInvitee(val pid: Long, val inviteeId: Long)

    override fun initContent(savedInstanceState: Bundle?) {
        initToolbar()
        /**
         * Adds only when the container is empty; after recreation the fragment manager restores
         * the existing fragments, and adding again would duplicate them.
         */
        if (supportFragmentManager.findFragmentById(R.id.fl_content) == null) {
            // The intent must carry the message: a launch without it throws at the non-null
            // assertion.
            val message: PetShareMessage = intent?.getParcelableExtra<PetShareMessage>(
                SHARE_MESSAGE_KEY
            )!!
            // The message uid fills inviteeId, so pid 5 with uid 9 gives the tag
            // "AgreeInvitee(pid=5, inviteeId=9)" through the data class toString.
            val invitee = AgreeInvitee(message.pid, message.uid)
            if (supportFragmentManager.findFragmentByTag(invitee.toString()) == null) {
                addFragmentToBackStack(
                    R.id.fl_content,
                    PetShareEnsureFragment.newInstance(message), invitee.toString()
                )
            }
        }
        dispatchUpdate(true)
    }

    private fun initToolbar() {
        binding.tbTitle.setupNavigation()
        updateTitleTheme()
        darkUtils.applyStatusBarDarkFont(this)
        binding.tbTitle.setNavigationOnClickListener { v -> onNavigationClick(v) }
    }


    private fun onNavigationClick(v: View) {
        goBack()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun updateTitleTheme() {
        if (darkUtils.isDark()) {
            binding.tbTitle.applyDarkStyle()
        } else {
            binding.tbTitle.applyLightStyle()
        }
    }

    /**
     * With two invitations stacked, back pops to the first one; with one left, the activity
     * finishes instead of leaving fl_content empty. The pop runs immediately, so the stack has
     * settled before the method returns.
     */
    fun goBack() {
        if (supportFragmentManager.backStackEntryCount > 1) {
            supportFragmentManager.popBackStackImmediate()
            supportFragmentManager.executePendingTransactions()
        } else {
            finish()
        }
    }

    /**
     * Runs when an existing instance receives a new intent. A different invitation is stacked on
     * top, while a repeat of one already shown is ignored. A null intent or a missing message is
     * silently skipped here, unlike in initContent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            val message: PetShareMessage? =
                intent.getParcelableExtra(SHARE_MESSAGE_KEY)
            if (message != null) {
                val invitee = AgreeInvitee(message.pid, message.uid)
                if (supportFragmentManager.findFragmentByTag(invitee.toString()) == null) {
                    addFragmentToBackStack(
                        R.id.fl_content,
                        PetShareEnsureFragment.newInstance(message), invitee.toString()
                    )
                    // Commits the add at once, so a second intent arriving right after finds this
                    // tag through findFragmentByTag.
                    supportFragmentManager.executePendingTransactions()
                }
            }
        }
    }

    companion object {
        private const val SHARE_MESSAGE_KEY: String =
            "ShareMessage"


        @JvmStatic
        fun newIntent(context: Context, message: PetShareMessage): Intent {
            val intent = Intent(context, PetShareEnsureActivity::class.java)
            intent.putExtra(SHARE_MESSAGE_KEY, message)
            return intent
        }


        @JvmStatic
        fun newTaskIntent(context: Context, message: PetShareMessage): Intent {
            val intent = newIntent(context, message)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            return intent
        }
    }
}
