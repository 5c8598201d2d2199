/*
 * Screen where a pet's walk location update rate (auto, every 40 or 20 seconds) and maximum walk
 * duration (2, 4 or 6 hours) are picked and saved. Each choice is kept as an index into one of two
 * option arrays; selectUpdateRate and selectHour both redraw the rows and store that index. On
 * save, the chosen values are compared with the pet's stored ones and only changed fields go to
 * UpdatePetViewModel, whose success or error observers close the screen or show a toast. isEditing
 * repeats that comparison so the exit dialog can tell whether anything is unsaved.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.databinding.ActivityWalkSettingsBinding
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.mvp.holder.LoadingDialogHolder
import com.rallavex.pawfit.mvp.ui.callback.HasEditListener
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment
import com.rallavex.pawfit.mvp.ui.dialog.OnEditExitDialogHolder
import com.rallavex.pawfit.mvp.viewmodel.UpdatePetViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class WalkSettingsActivity : BaseSimpleActivity(), HasEditListener {

    companion object {

        /**
         * Key under which newIntent stores the pet id and pid reads it back.
         */
        private const val EXTRA_PID = "Pid"

        @JvmStatic
        fun newIntent(context: Context, pid: Long): Intent {
            val intent = Intent(context, WalkSettingsActivity::class.java)
            intent.putExtra(EXTRA_PID,pid)
            return intent
        }
    }

    private lateinit var binding: ActivityWalkSettingsBinding

    override fun getLayoutResId(): Int = R.layout.activity_walk_settings

    /**
     * Falls back to -1 when the extra is missing; lazy so that intent is read only after the
     * activity has it.
     */
    private val pid by lazy { intent.getLongExtra(EXTRA_PID, -1L) }

    private val viewModel: UpdatePetViewModel by viewModel()

    /**
     * Position in updateRateOptions; only selectUpdateRate writes it, and it always passes 0 to 2.
     */
    private var updateRateIndex = 0

    /**
     * Position in maxDurationOptions; only selectHour writes it, with 0 to 2.
     */
    private var maxDurationIndex = 0

    private val loadingDialog by lazy { LoadingDialogHolder(this) }

    private val updateRateOptions: Array<Int>

    private val maxDurationOptions: Array<Int>

    init {
        // Order matches the rows: index 0 is the auto row (stored as 0), 1 is the 40-second row, 2
        // is the 20-second row.
        updateRateOptions = arrayOf(0,40,20)
        // Durations in seconds, for example 60*60*4 = 14400 for the 4-hour row; index 0 holds 0
        // for the 2-hour row.
        maxDurationOptions = arrayOf(0,60*60*4,60*60*6)
    }

    private val user by lazy { getCurrentUserRecord() }

    /**
     * Looked up from the current user record by pid on first use, which is in initView.
     */
    private val pet by lazy { user.getPetsById(pid) }

    private val exitDialog by lazy { OnEditExitDialogHolder(this) }

    // Index of the option, falling back to the first one when the value is not listed
    private fun Array<Int>.indexOfOption(element: Int): Int {
        // For example, a stored walkMax of 21600 gives index 2, while a value not in the array
        // gives 0, selecting the first row.
        return indexOf(element).let { if (it == -1) 0 else it }
    }

    private fun initView(){
        binding.tbTitle.setupNavigation()
        binding.tbTitle.initStyle()
        binding.tbTitle.setNavigationOnClickListener {
            showExitDialog()
        }
        binding.itemAuto.setEnabled(true)
        binding.itemAuto.onClick {
            selectUpdateRate(0)
        }
        binding.item2Hours.setEnabled(true)
        binding.item2Hours.onClick {
            selectHour(0)
        }
        // Premium pets get all rows clickable and start on their stored settings.
        if (pet.isPremium()){
            binding.item40Sec.title = String.format(getString2(R.string.every_seconds),40)
            binding.item20Sec.title = String.format(getString2(R.string.every_seconds),20)
            binding.item2Hours.title = String.format(getString2(R.string.time_unit_hours),2)
            binding.item4Hours.title = String.format(getString2(R.string.time_unit_hours),4)
            binding.item6Hours.title = String.format(getString2(R.string.time_unit_hours),6)
            binding.item4Hours.setTextEnable(true)
            binding.item6Hours.setTextEnable(true)
            binding.item40Sec.setTextEnable(true)
            binding.item20Sec.setTextEnable(true)
            binding.item40Sec.onClick {
                selectUpdateRate(1)
            }
            binding.item20Sec.onClick {
                selectUpdateRate(2)
            }
            binding.item4Hours.onClick {
                selectHour(1)
            }
            binding.item6Hours.onClick {
                selectHour(2)
            }
            selectUpdateRate(updateRateOptions.indexOfOption(pet.walkUpdate.toInt()))
            selectHour(maxDurationOptions.indexOfOption(pet.walkMax))
        }else{
            // Non-premium pets see the premium rows labelled and disabled, their click handlers
            // replaced with empty ones, and both groups start on index 0.
            val premiumStg = " (${getString2(R.string.premium_plan_only)})"
            binding.item40Sec.title = String.format(getString2(R.string.every_seconds),40) + premiumStg
            binding.item20Sec.title = String.format(getString2(R.string.every_seconds),20) + premiumStg
            binding.item2Hours.title = String.format(getString2(R.string.time_unit_hours),2)
            binding.item4Hours.title = String.format(getString2(R.string.time_unit_hours),4) + premiumStg
            binding.item6Hours.title = String.format(getString2(R.string.time_unit_hours),6) + premiumStg
            binding.item4Hours.setTextEnable(false)
            binding.item6Hours.setTextEnable(false)
            binding.item40Sec.setTextEnable(false)
            binding.item20Sec.setTextEnable(false)
            binding.item40Sec.setEnabled(false)
            binding.item40Sec.onClick { }
            binding.item20Sec.setEnabled(false)
            binding.item20Sec.onClick { }
            binding.item4Hours.setEnabled(false)
            binding.item4Hours.onClick {  }
            binding.item6Hours.setEnabled(false)
            binding.item6Hours.onClick {  }
            selectUpdateRate(0)
            selectHour(0)
        }
        // The save button is the only path that sends changes.
        binding.includeSave.tvSave.onClick { submitChanges() }
    }

    private fun initViewModel(){
        // After a successful update, a single-button dialog is shown when the user has a walk
        // running (currentWalkId not 0), and the screen closes once it is dismissed; otherwise it
        // closes at once.
        viewModel.tagSuccess.observe(this) {
            val tag = it.tag
            loadingDialog.hideLoadingDialog()
            if (user.currentWalkId != 0L){
                AppInfoDialogFragment.Builder()
                    .setContentRes(R.string.restart_walk_to_apply)
                    .setSignalMode(true)
                    .setPositiveRes(R.string.choice_ok)
                    .setDismissListener {
                        finish()
                    }.build2().showDialog(supportFragmentManager)
            }else{
                finish()
            }
        }
        // On failure the loading dialog closes and the error text is toasted, leaving the screen
        // open so the user can retry.
        viewModel.tagError.observe(this) {
            val tag = it.tag
            val throwable = it.throwable
            loadingDialog.hideLoadingDialog()
            this.showToastText(throwable.getErrorMessage())
        }
    }

    private fun showExitDialog(){
        // Passes this activity, whose isEditing tells whether the selections differ from the pet's
        // stored values.
        exitDialog.exitAfterEditCheckFor(this)
    }

    /**
     * Highlights exactly one of the three duration rows.
     */
    private fun selectHour(index: Int){
        binding.item2Hours.setItemSelcted(index == 0)
        binding.item4Hours.setItemSelcted(index == 1)
        binding.item6Hours.setItemSelcted(index == 2)
        maxDurationIndex = index
    }

    /**
     * Besides the highlight, shows the tip under the chosen rate and hides the divider under it;
     * the 20-second row has no divider, so only its tip toggles.
     */
    private fun selectUpdateRate(index: Int){
        binding.itemAuto.setItemSelcted(index == 0)
        binding.tvTipsAuto.setVisibility(if (index == 0) View.VISIBLE else View.GONE)
        binding.vDecAuto.setVisibility(if (index == 0) View.GONE else View.VISIBLE)
        binding.item40Sec.setItemSelcted(index == 1)
        binding.tvTips40Sec.setVisibility(if (index == 1) View.VISIBLE else View.GONE)
        binding.vDec40Sec.setVisibility(if (index == 1) View.GONE else View.VISIBLE)
        binding.item20Sec.setItemSelcted(index == 2)
        binding.tvTips20Sec.setVisibility(if (index == 2) View.VISIBLE else View.GONE)
        updateRateIndex = index
    }

    private fun submitChanges(){
        // Holds only the fields whose chosen value differs from the pet's; walkUpdate is compared
        // as an Int.
        val map = HashMap<String,Any>()
        if (pet.walkMax != maxDurationOptions[maxDurationIndex]){
            map["walkMax"] = maxDurationOptions[maxDurationIndex]
        }
        if (pet.walkUpdate.toInt() != updateRateOptions[updateRateIndex]){
            map["walkUpdate"] = updateRateOptions[updateRateIndex]
        }
        // Nothing changed, so the screen closes without a request.
        if (map.isEmpty()){
            finish()
        }else{
            // The loading dialog stays up until the tagSuccess or tagError observer hides it.
            loadingDialog.showLoadingDialog()
            viewModel.updatePet(pet, map)
        }
    }

    override fun createView(): View {
        // initView and onPostUpdate both read binding, so it must be inflated here before they
        // run.
        binding = ActivityWalkSettingsBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onPostUpdate(isInit: Boolean) {
        // Reapplies the theme colours to the toolbar, background, titles, rows, tips and dividers,
        // handing isInit on to each row.
        super.onPostUpdate(isInit)
        darkUtils.applyToolbarBackground(binding.tbTitle)
        binding.llRoot.setBackgroundColor(darkUtils.getPageBackgroundColor())
        binding.tvTitleLocationUpdateRate.setTextColor(darkUtils.getTextPrimaryColor())
        binding.itemAuto.applyTheme(isInit)
        binding.tvTipsAuto.setTextColor(darkUtils.getTextAlpha60Color())
        binding.vDecAuto.setBackgroundColor(darkUtils.getDecLineColor())
        binding.item40Sec.applyTheme(isInit)
        binding.tvTips40Sec.setTextColor(darkUtils.getTextAlpha60Color())
        binding.vDec40Sec.setBackgroundColor(darkUtils.getDecLineColor())
        binding.item20Sec.applyTheme(isInit)
        binding.tvTips20Sec.setTextColor(darkUtils.getTextAlpha60Color())
        binding.tvTitleMaxDuration.setTextColor(darkUtils.getTextPrimaryColor())
        binding.item2Hours.applyTheme(isInit)
        binding.vDec2Hours.setBackgroundColor(darkUtils.getDecLineColor())
        binding.item4Hours.applyTheme(isInit)
        binding.vDec4Hours.setBackgroundColor(darkUtils.getDecLineColor())
        binding.item6Hours.applyTheme(isInit)
    }

    override fun initContent(savedInstanceState: Bundle?) {
        initView()
        initViewModel()
        // Runs after the views and observers are set up, with isInit true.
        dispatchUpdate(true)
    }

    override fun onBackKeyIntercept(): Boolean {
        // The back key is consumed so that the exit dialog decides whether to leave.
        showExitDialog()
        return true
    }

    override val isEditing: Boolean get() {
        // Uses the same checks as submitChanges, so it is true exactly when saving would send a
        // non-empty map.
        return pet.walkMax != maxDurationOptions[maxDurationIndex] || pet.walkUpdate.toInt() != updateRateOptions[updateRateIndex]
    }

    override fun onRecycle() {
        // Releases the loading dialog before the base class cleans up.
        loadingDialog.destroy()
        super.onRecycle()
    }
}
