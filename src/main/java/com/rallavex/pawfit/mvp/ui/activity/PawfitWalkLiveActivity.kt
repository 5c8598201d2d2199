/*
 * Hosts one live-sharing walk fragment in fl_root, keyed by a walk id taken from the intent.
 * initContent either creates that fragment or adopts the one restored after recreation.
 * onNewIntent swaps in a new fragment only when a different valid id arrives, keeping walkId and
 * liveFragment in step. The back key and finishWithConfirm show a confirmation dialog when
 * auto-login is off and the fragment has selected pets, and finish at once otherwise.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.ext.addFragment
import com.rallavex.pawfit.ext.currentLanguage
import com.rallavex.pawfit.ext.replaceExistingFragment
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment
import com.rallavex.pawfit.mvp.ui.fragment.PawfitWalkLiveFragment

/**
 * @desc live sharing的界面
 */
class PawfitWalkLiveActivity : BaseSimpleActivity() {

    companion object {

        private const val EXTRA_WALK_ID = "WalkId"

        @JvmStatic
        fun createIntent(context: Context, walkId: Long): Intent {
            return Intent(context, PawfitWalkLiveActivity::class.java).apply {
                putExtra(EXTRA_WALK_ID, walkId)
            }
        }

        @JvmStatic
        fun createNewTaskIntent(context: Context, walkId: Long): Intent {
            return createIntent(context, walkId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    /**
     * The fragment currently shown in fl_root, held so that finishWithConfirm can read its
     * selected pets; null until initContent runs.
     */
    private var liveFragment: PawfitWalkLiveFragment? = null

    override fun getLayoutResId(): Int = R.layout.fragment_empty

    /**
     * Stays -1 until a walk fragment has been created or restored for a walk id.
     */
    var walkId : Long = -1
        private set

    override fun initContent(savedInstanceState: Bundle?) {
        // This local value shadows the property and is -1 when the extra is missing; that value is
        // still passed to a newly created fragment.
        val walkId = intent.getLongExtra(EXTRA_WALK_ID, -1)
        // After recreation the fragment manager restores the existing fragment, so a new one is
        // added only when fl_root is empty; otherwise walkId and liveFragment come from the
        // restored one.
        val restored = supportFragmentManager.findFragmentById(R.id.fl_root) as? PawfitWalkLiveFragment
        if (restored == null) {
            AppLog.debug("PawfitWalkLiveTag current walk = $walkId")
            this.walkId = walkId
            val fragment = PawfitWalkLiveFragment.newInstance(walkId)
            this.liveFragment = fragment
            addFragment(R.id.fl_root, fragment)
        } else {
            this.walkId = restored.walkId
            this.liveFragment = restored
        }
        dispatchUpdate(true)
    }

    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is consumed by returning true, so the default handling cannot close the screen
        // before the confirmation check.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithConfirm()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null){
            val walkId = intent.getLongExtra(EXTRA_WALK_ID, -1)
            // An id of -1 is ignored. An id equal to the current one keeps the existing fragment
            // and its state, so receiving 42 while showing walk 42 changes nothing.
            if (walkId != -1L) {
                if (walkId != this.walkId){
                    AppLog.debug("PawfitWalkLiveTag new walk = $walkId")
                    this.walkId = walkId
                    val fragment =   PawfitWalkLiveFragment.newInstance(walkId)
                    this.liveFragment = fragment
                    this.replaceExistingFragment(R.id.fl_root, fragment)
                }
            }
        }
    }

    fun finishWithConfirm(){
        val repository = app.recordRepository
        // The exit confirmation is shown only when autoLogin is false.
        if (!repository.autoLogin) {
            (liveFragment as? PawfitWalkLiveFragment)?.let {
                // selectedPets is read only while the fragment is attached to the activity.
                if (it.isAdded) {
                    val selectedPets = it.selectedPets
                    if (selectedPets.isNotEmpty()) {
                        // The exit flag is set as soon as the dialog is shown, before the user
                        // presses OK.
                        repository.liveShareExited = true
                        AppInfoDialogFragment.Builder()
                            .setSignalMode(true)
                            .setPositiveRes(R.string.choice_ok)
                            .setContent(currentLanguage.bindText("LIVE_SHARE_EXIT_TIP", selectedPets))
                            .setPositiveListener { this.finish() }
                            .build2()
                            .showDialog(this.supportFragmentManager)
                        // Returning here skips the immediate finish, so the screen closes only
                        // from the dialog's positive listener.
                        return
                    }
                }
            }
        }

        // Reached when auto-login is on, when the fragment is absent or not attached, or when no
        // pets are selected.
        finish()
    }



}
