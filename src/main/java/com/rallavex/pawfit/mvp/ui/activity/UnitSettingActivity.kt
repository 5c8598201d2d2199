/*
 * Lets the user choose metric or imperial units and save that choice to their profile. The adapter
 * starts on the unit from UnitHolder and tracks the selection. isEditing compares that selection
 * with UnitHolder's current unit, and Save sends an update through the profile presenter only when
 * they differ. The presenter reports back through showSuccess, which closes the screen, or
 * showFail, which shows a toast. Back presses and the toolbar arrow both go through the exit
 * dialog holder instead of closing directly.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.databinding.ActivityUnitSettingBinding
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.mvp.contract.UserProfileUpdateContract
import com.rallavex.pawfit.mvp.holder.LoadingDialogHolder
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.ui.adapter.UnitAdapter
import com.rallavex.pawfit.mvp.ui.callback.HasEditListener
import com.rallavex.pawfit.mvp.ui.dialog.OnEditExitDialogHolder
import com.rallavex.pawfit.mvp.ui.translate.unit.IUnit
import com.rallavex.pawfit.mvp.ui.translate.unit.ImperialUnit
import com.rallavex.pawfit.mvp.ui.translate.unit.MetricUnit
import com.rallavex.pawfit.mvp.ui.translate.unit.UnitHolder
import kotlin.jvm.JvmStatic
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

@StabilityInferred(parameters = 0)
class UnitSettingActivity : BaseSimpleActivity(),UserProfileUpdateContract.IView, HasEditListener {
    companion object {

        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context, UnitSettingActivity::class.java)
        }
    }

    private lateinit var binding: ActivityUnitSettingBinding

    private val layoutId = R.layout.activity_unit_setting

    private val dialogHolder by lazy {LoadingDialogHolder(this)}

    /**
     * This is read once, on first use, and the adapter is built from it to mark the initial
     * selection.
     */
    private val currentUnit: IUnit by lazy { UnitHolder.getUnit() }

    private val unitAdapter: UnitAdapter by lazy { UnitAdapter(currentUnit) }

    private val userProfileUpdatePresenter: UserProfileUpdateContract.Presenter by inject { parametersOf(this) }

    /**
     * The list shows units in this order, with metric first and imperial second.
     */
    private val units: List<IUnit> by lazy { listOf(MetricUnit(), ImperialUnit()) }

    private val user: UserRecord by lazy { getCurrentUserRecord() }

    private val onExitExitDialogHolder by lazy { OnEditExitDialogHolder(this) }


    override fun createView(): View {
        binding = ActivityUnitSettingBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        // On the first pass, setupList has just filled the list. Later calls redraw the rows, and
        // every call reapplies the dark-mode toolbar and page background.
        if (!isInit) {
            unitAdapter.notifyDataSetChanged()
        }
        getDarkUtils().applyToolbarBackground(binding.tbTitle)
        binding.llRoot.setBackgroundColor(getDarkUtils().getPageBackgroundColor())
    }

    override fun getLayoutResId(): Int = layoutId

    override fun initContent(savedInstanceState: Bundle?) {
        setupList()

        binding.includeSave.tvSave.onClick {
            // If the original unit is still selected, Save sends nothing and the screen stays
            // open.
            if (isEditing){
                // The unit is saved as its type's tag, under the "unit" key of the update map.
                val units = unitAdapter.current.unitType.tag
                userProfileUpdatePresenter.updateUserProfile(hashMapOf("unit" to units))
            }
        }

        setTouchable(true)

    }


    private fun setupList(){
        initToolbar()
        unitAdapter.bindToRecyclerView(binding.rvUnits)
        unitAdapter.setNewData(units)
    }

    private fun initToolbar(){
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setupTitle()
        binding.tbTitle.setNavigationOnClickListener {
            showExitDialog()
        }
    }

    /**
     * Returning true marks the back press as handled here, so only the exit dialog path can close
     * the screen.
     */
    override fun onBackKeyIntercept(): Boolean {
        showExitDialog()
        return true
    }

    private fun showExitDialog(){
        onExitExitDialogHolder.exitAfterEditCheckFor(this)
    }

    override val isEditing: Boolean get() {
        // This compares against UnitHolder's current value each time rather than the cached
        // currentUnit.
        return unitAdapter.current.unitType.tag != UnitHolder.getUnit().unitType.tag
    }

    override fun hideLoadingDialog(): Dialog? {
        return dialogHolder.hideLoadingDialog()
    }

    override fun showLoadingDialog(title: String?, msg: String?): Dialog? {
        return dialogHolder.showLoadingDialog(title,msg)
    }

    /**
     * Only the "updateFail" tag is handled, and only when a message is present; any other tag is
     * ignored.
     */
    override fun showFail(tag: String, msg: String?) {
        if (tag == "updateFail"){
            if (msg != null){
                this.showToastText(msg)
            }
        }
    }


    override fun showSuccess(tag: String, msg: String?) {
        if (tag == "updateSuccess"){
            finish()
        }
    }
}
