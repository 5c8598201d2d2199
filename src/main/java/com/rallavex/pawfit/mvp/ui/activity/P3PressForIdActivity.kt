/*
 * Hosts P3UploadAudioFragment for the pet id given in the intent, under a toolbar. Both the
 * toolbar navigation icon and the back key go to showExitDialog, which hands the fragment
 * currently in fl_content to OnEditExitDialogHolder to decide on leaving. Colors for the toolbar
 * and root layout come from darkUtils on each onPostUpdate pass.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.databinding.ActivityPressForIdBinding
import com.rallavex.pawfit.ext.addFragment
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.mvp.ui.callback.UnSupportLanguageChange
import com.rallavex.pawfit.mvp.ui.dialog.OnEditExitDialogHolder
import com.rallavex.pawfit.mvp.ui.fragment.P3UploadAudioFragment
import com.rallavex.pawfit.mvp.ui.view.FixLinearLayout
import com.rallavex.pawfit.point.UiPointor

class P3PressForIdActivity : BaseSimpleActivity(), UnSupportLanguageChange, UiPointor {

    private val petId by lazy {
        // A missing extra gives -1, which is passed to the fragment unchanged.
        intent.getLongExtra(EXTRA_PET_ID, -1L)
    }

    private val layoutRes = R.layout.activity_press_for_id

    // Inflates the binding reflectively through its static inflate(LayoutInflater)
    private val binding by lazy {
        ActivityPressForIdBinding::class.java
            .getMethod("inflate", LayoutInflater::class.java)
            .invoke(null, layoutInflater) as ActivityPressForIdBinding
    }

    override fun getLayoutResId(): Int {
        return layoutRes
    }

    override fun createView(): FixLinearLayout {
        return binding.root
    }

    override fun onPostUpdate(init: Boolean) {
        super.onPostUpdate(init)
        darkUtils.applyToolbarBackground(binding.tbTitle)
        binding.llRoot.setBackgroundColor(darkUtils.getBackgroundColor())
    }

    override fun initContent(savedInstanceState: Bundle?) {
        initToolbar()
        // A restored activity already has the fragment in fl_content from saved state, so adding
        // one only when it is absent avoids stacking a second copy.
        val fragment = supportFragmentManager.findFragmentById(R.id.fl_content)
        if (fragment !is P3UploadAudioFragment) {
            addFragment(
                R.id.fl_content,
                P3UploadAudioFragment.newInstance(petId)
            )
        }
        dispatchUpdate(true)
    }

    private val exitDialogHolder by lazy {
        OnEditExitDialogHolder(this)
    }

    override fun onBackKeyIntercept(): Boolean {
        showExitDialog()
        // Returning true reports the key as handled, so leaving the screen is left to the exit
        // dialog holder.
        return true
    }

    private fun initToolbar() {
        binding.tbTitle.setupNavigation()
        // The dark style is set regardless of theme; only the toolbar background follows darkUtils
        // in onPostUpdate.
        binding.tbTitle.applyDarkStyle()
        binding.tbTitle.setNavigationOnClickListener {
            showExitDialog()
        }
    }

    private fun showExitDialog() {
        // Looks up the fragment at call time rather than caching it, so a fragment re-created
        // after a restore is the one checked.
        exitDialogHolder.exitAfterEditCheckFor(supportFragmentManager.findFragmentById(R.id.fl_content))
    }

    companion object {
        private const val TAG = "P3PressForIdActivity"
        private const val EXTRA_PET_ID = "PetId"
        private const val EXTRA_PENDING_PET_ID = "PendingPetId"

        @JvmStatic
        fun createIntent(context: Context, petId: Long): Intent {
            return Intent(context, P3PressForIdActivity::class.java).apply {
                putExtra(EXTRA_PET_ID, petId)
            }
        }
    }

    override fun getPageName(): String {
        return "profile_pet_audio"
    }

}
