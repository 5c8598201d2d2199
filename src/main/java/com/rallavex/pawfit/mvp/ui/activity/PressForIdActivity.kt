/*
 * Hosts a screen that shows an UploadAudioFragment for the pet id carried by the launching intent,
 * which newIntent builds. initContent sets up the toolbar, adds the fragment to fl_content unless
 * one is already there, then calls dispatchUpdate(true). Both the toolbar navigation button and
 * the back key go through showExitDialog, which hands the current content fragment to
 * OnEditExitDialogHolder.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.databinding.ActivityPressForIdBinding
import com.rallavex.pawfit.ext.addFragment
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.mvp.ui.callback.UnSupportLanguageChange
import com.rallavex.pawfit.mvp.ui.dialog.OnEditExitDialogHolder
import com.rallavex.pawfit.mvp.ui.fragment.UploadAudioFragment
import com.rallavex.pawfit.point.UiPointor
import kotlin.jvm.JvmStatic

class PressForIdActivity : BaseSimpleActivity(), UnSupportLanguageChange, UiPointor {

    companion object {
        private const val petIdExtra = "PetId"
        private const val pendingPetIdExtra = "PendingPetId"
        private const val logTag = "PressForIdActivity"

        @JvmStatic
        fun newIntent(context: Context, id: Long): Intent {
            val intent = Intent(context, PressForIdActivity::class.java)
            intent.putExtra(petIdExtra, id)
            return intent
        }
    }

    private lateinit var binding: ActivityPressForIdBinding
    /**
     * Read lazily from the intent; it is -1 when the activity was started without the extra, for
     * example not through newIntent.
     */
    private val petId by lazy { intent.getLongExtra(petIdExtra, -1L) }
    /**
     * Starts as true until setMqttRequired changes it; isMqttRequired reports the current value.
     */
    private var mqttRequired: Boolean = true
    override fun setMqttRequired(required: Boolean) {
        mqttRequired = required
    }

    private val exitDialogHolder by lazy { OnEditExitDialogHolder(this) }

    override fun createView(): View {
        binding = ActivityPressForIdBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        // Recolors the toolbar and root background on the first update and on every later one.
        darkUtils.applyToolbarBackground(binding.tbTitle)
        binding.llRoot.setBackgroundColor(darkUtils.getBackgroundColor())
    }

    override fun isMqttRequired(): Boolean {
        return mqttRequired
    }

    override fun getLayoutResId(): Int = R.layout.activity_press_for_id

    override fun initContent(savedInstanceState: Bundle?) {
        setupToolbar()
        // Skips adding when fl_content already holds an UploadAudioFragment, such as one the
        // fragment manager restored after the activity was recreated, so no second copy is
        // stacked.
        if (supportFragmentManager.findFragmentById(R.id.fl_content) !is UploadAudioFragment) {
            addFragment(R.id.fl_content, UploadAudioFragment.newInstance(this.petId))
        }
        dispatchUpdate(true)
    }

    private fun setupToolbar() {
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setupTitle()
        binding.tbTitle.setNavigationOnClickListener { onNavigationClick(it) }
    }

    private fun onNavigationClick(v: View) {
        showExitDialog()
    }

    /**
     * Returning true consumes the back key, so leaving the screen is left to the exit dialog
     * holder.
     */
    override fun onBackKeyIntercept(): Boolean {
        showExitDialog()
        return true
    }

    private fun showExitDialog() {
        // The fragment passed may be null if nothing is in fl_content.
        exitDialogHolder.exitAfterEditCheckFor(supportFragmentManager.findFragmentById(R.id.fl_content))
    }

    override fun getPageName(): String {
        return "profile_pet_audio"
    }

}
