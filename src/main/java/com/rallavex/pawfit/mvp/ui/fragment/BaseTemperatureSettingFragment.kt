/*
 * Lets the user choose a pet's upper and lower temperature alert thresholds from two bottom-sheet
 * lists, sends the range to the tracker, and then saves it to the pet profile. Each picker stores
 * an index into an integer array of Celsius values, and a title list at the same positions shows
 * the label. saveSettings checks tracker status first, then shows the loading dialog and asks the
 * temperature presenter to send the range. A "RequestSuccess" result starts a timeout. A matching
 * tracker broadcast cancels that timeout and submits the values through the profile presenter, and
 * its success or failure closes the dialog.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.rallavex.base.ext.runRxUIThread
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.pawfit.R
import com.rallavex.pawfit.broadcast.TemperatureBroadcast
import com.rallavex.pawfit.common.base.BaseSimpleFragment
import com.rallavex.pawfit.common.base.Const
import com.rallavex.pawfit.common.base.ISubscriptioner
import com.rallavex.pawfit.common.base.Subscriptioner
import com.rallavex.pawfit.common.base.fieldchange.FieldChangeRxListener
import com.rallavex.pawfit.common.util.DialogCompose
import com.rallavex.pawfit.databinding.FragmentTemperatureSettingBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getIntArray
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.showToast
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.mvp.contract.LongBatteryCommandShower
import com.rallavex.pawfit.mvp.contract.PetProfileEditContract
import com.rallavex.pawfit.mvp.contract.TemperatureSettingContract
import com.rallavex.pawfit.mvp.holder.LongBatteryCommandHelper
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerActiveStatus
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.callback.HasEditListener
import com.rallavex.pawfit.mvp.ui.dialog.BottomSheetItemDialog
import com.rallavex.pawfit.mvp.ui.holder.CheckBleHolder
import com.rallavex.pawfit.mvp.ui.translate.unit.temperature.Temperature
import com.rallavex.pawfit.mvp.ui.translate.unit.temperature.TemperatureUnit
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView
import com.rallavex.pawfit.mvp.ui.view.LoadingDialogView
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.beans.PropertyChangeEvent
import java.util.HashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import com.rallavex.pawfit.point.setClickListener

open class BaseTemperatureSettingFragment : BaseSimpleFragment(),
    TemperatureSettingContract.IView,
    PetProfileEditContract.IView,
    HasEditListener,
    LongBatteryCommandShower {
    /**
     * Read once, only by initProfile, to seed the upper picker; open so a subclass can supply
     * another starting value.
     */
    protected open val initUpperTemp by lazy { pet.upperTemp }

    protected open val initLowerTemp by lazy { pet.lowerTemp }

    private val layoutId = R.layout.fragment_temperature_setting

    /**
     * Built lazily with childFragmentManager, so it must not be touched before the fragment is
     * attached.
     */
    private val longBatteryHelper by lazy {
        LongBatteryCommandHelper(app, childFragmentManager, this)
    }

    private val bleHolder by lazy {
        CheckBleHolder(-1, childFragmentManager)
    }

    /**
     * Both presenters get this fragment as their view, and both are disposed in onDestroyView.
     */
    private val temperaturePresenter:TemperatureSettingContract.Presenter by inject {
        parametersOf(this)
    }

    private val petProfilePresenter:PetProfileEditContract.Presenter by inject {
        parametersOf(this)
    }

    /**
     * Read once, so the titles keep the unit that was current when they were first built.
     */
    private val currentTemperatureUnit by lazy {
        AppUser.getUser().userSettingRecord.currentTemperatureUnit
    }

    /**
     * Same positions as upperValues: -1 becomes the "not alert" text, and any other entry is taken
     * as Celsius, converted to the user's unit, and formatted with format2(0, true). A list index
     * chosen in the dialog therefore picks the value at the same index.
     */
    private val upperTitles by lazy {
        upperValues.map { upper ->
            if (upper == -1) {
                getString2(R.string.not_alert)
            } else {
                Temperature(upper.toDouble(), TemperatureUnit.CELSIUS).convertTo(currentTemperatureUnit)
                    .format2(
                        0, true
                    )
            }
        }
    }

    /**
     * Built the same way as upperTitles, aligned by position with lowerValues.
     */
    private val lowerTitles by lazy {
        lowerValues.map { lower ->
            if (lower == -1) {
                getString2(R.string.not_alert)
            } else {
                Temperature(lower.toDouble(), TemperatureUnit.CELSIUS).convertTo(currentTemperatureUnit)
                    .format2(
                        0, true
                    )
            }
        }
    }

    private val upperValues by lazy {
        getIntArray(R.array.alert_temperature_up_values)
    }

    private val lowerValues by lazy {
        getIntArray(R.array.alert_temperature_down_values)
    }

    private lateinit var binding: FragmentTemperatureSettingBinding

    /**
     * The !! fails only when arguments is null; a missing key would give 0 instead, so the
     * fragment should be made through newInstance.
     */
    protected open val petId by lazy {
        this.arguments?.getLong(PET_ID_ARG)!!
    }


    private val user by lazy {
        AppUser.getUser()
    }

    /**
     * Resolved once, so listener registration in initProfile and removal in onDestroyView act on
     * the same object.
     */
    protected open val pet by lazy {
        user.getPetsById(petId)
    }

    /**
     * Holds the pending reply timeout; it is null whenever no timeout is waiting.
     */
    private var disposable: Disposable? = null

    /**
     * Stays -1 until initProfile runs; isEditing and saveSettings index arrays with it, so they
     * depend on that setup.
     */
    protected var upperIndex: Int = -1

    protected var lowerIndex: Int = -1

    private val loadingDialogView: ILoadingDialogView by lazy {
        LoadingDialogView(act2)
    }
    private val dialogCompose = DialogCompose()

    /**
     * 代表此dialog是否为该类的dialog
     */
    private var dialogShowing = false

    private val localBroadcastManager by lazy {
        LocalBroadcastManager.getInstance(act2)
    }

    private val temperatureBroadcast by lazy { TemperatureBroadcast() }

    /**
     * Sends the pet's property-change events, by property name, to the subscribe functions
     * registered in initProfile.
     */
    private val fieldChangeListener = FieldChangeRxListener()
    
    private val subscriptioner: ISubscriptioner = Subscriptioner()

    /**
     * 隐藏该类的loading dialog
     */
    override fun hideLoadingDialog(): Dialog? {
        // Clearing dialogShowing makes initBroadcast's listener ignore any acknowledgement that
        // arrives afterwards.
        return loadingDialogView.hideLoadingDialog().apply {
            dialogShowing = false
            dialogCompose.removeDialog(this)
        }
    }

    override fun getLayoutId(): Int {
        return layoutId
    }

    override val checkBleHolder: CheckBleHolder get() {
        return bleHolder
    }

    override fun showFail(tag: String, msg: String?) {
        // "RequestFail" hides the dialog and shows the message only when one is given;
        // "UpdateFail" only hides the dialog; any other tag is ignored.
        when (tag) {
            "RequestFail" -> {
                hideLoadingDialog()
                if (msg != null) {
                    act2.showToastText(msg)
                }
            }
            "UpdateFail" -> {
                hideLoadingDialog()
            }
        }
    }

    /**
     * 注意 需要显示dialog用这个方式,使其可自动消失
     */
    override fun showLoadingDialog(title: String?, msg: String?): Dialog? =
        loadingDialogView.showLoadingDialog(title, msg).apply {
            dialogShowing = true
            dialogCompose.addDialog(this)
        }

    override fun onUpdateResult(map: HashMap<String, Any>, single: Boolean, msg: String?) {
        super<PetProfileEditContract.IView>.onUpdateResult(map, single, msg)
    }

    override fun onUpdateFinished() {
        super<PetProfileEditContract.IView>.onUpdateFinished()
    }


    /**
     * 延迟后仍未收到回应则视为超时
     */
    override fun showSuccess(tag: String, msg: String?) {
        when (tag) {
            "RequestSuccess" -> {
                // Waits Const.getPetPeriod(pet) seconds; if no matching broadcast has disposed
                // this timer by then, it closes the dialog and shows the device-not-responding
                // toast.
                disposable = Observable.just(0).delay(Const.getPetPeriod(pet), TimeUnit.SECONDS)
                    .observeOnMainThread().subscribe {
                    disposable = null
                    hideLoadingDialog()
                    act2.showToast(R.string.error_device_not_response)
                }
            }
            "UpdateSuccess" -> {
                hideLoadingDialog()
            }
        }
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun hideLoading() {
        hideLoadingDialog()
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = FragmentTemperatureSettingBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * initProfile sets up the pickers and their starting indices before the receiver is
     * registered, so a broadcast handled later already has valid indices to read.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        initProfile()
        initBroadcast()
        checkBleHolder.setFragment(this)
        dispatchInit(true)
    }

    fun onRequestEnd() {
        hideLoadingDialog()
    }

    private fun setLowerTemp(temp: Int) {
        // A value missing from the array falls back to index 1, not 0; that fallback then makes
        // isEditing true, because the shown value no longer equals the stored one.
        lowerIndex = lowerValues.indexOf(temp)
        if (lowerIndex == -1)
            lowerIndex = 1
        binding.ppivLowerValue.setContent(lowerTitles[lowerIndex])
    }

    private fun setUpperTemp(temp: Int) {
        upperIndex = upperValues.indexOf(temp)
        if (upperIndex == -1)
            upperIndex = 1
        binding.ppivUpperValue.setContent(upperTitles[upperIndex])
    }

    /**
     * 应用夜间模式
     */
    override fun onInit(isInit: Boolean) {
        super.onInit(isInit)
        binding.ppivLowerValue.applyTheme(isInit)
        binding.ppivUpperValue.applyTheme(isInit)
        binding.llRoot.setBackgroundColor(getDarkUtils().getBackgroundColor())
    }

    /**
     * Compares the values at the selected indices with the pet's stored values, so choosing the
     * stored value again counts as no edit.
     */
    override val isEditing: Boolean get() {
        return upperValues[upperIndex] != pet.upperTemp || lowerValues[lowerIndex] != pet.lowerTemp
    }

    fun saveSettings() {
        lifecycleScope.launch {
            // An error only shows its text, if any. A StatusLastActive result shows that status
            // and sends nothing. Any other result opens the loading dialog, which sets
            // dialogShowing so the tracker's acknowledgement will be accepted, and then sends the
            // chosen range.
            longBatteryHelper.checkStatus(user, pet , this@BaseTemperatureSettingFragment
            ) { lastTopBoxStatus, e ->
                if (e != null) {
                    val text = LongBatteryCommandHelper.errorText(e, false)
                    if (text != null) {
                        act2.showToastText(text)
                    }
                } else {
                    if (lastTopBoxStatus is TrackerActiveStatus.StatusLastActive) {
                        longBatteryHelper.showStatus(act2, lastTopBoxStatus, false)
                    } else {
                        showLoadingDialog(getString2(R.string.msg_requesting), null)
                        temperaturePresenter.setTemperatureRange(
                            pet, upperValues[upperIndex], lowerValues[lowerIndex]
                        )
                    }
                }
            }
        }
    }

    /**
     * Forwards the result so the BLE holder can handle its own requests.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        checkBleHolder.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Disposing the subscriptions and timer and unregistering the receiver keeps pet changes,
     * timeouts and broadcasts from reaching a torn-down view.
     */
    override fun onDestroyView() {
        subscriptioner.dispose()
        pet.removePropertyChangeListener(fieldChangeListener)
        localBroadcastManager.unregisterReceiver(temperatureBroadcast)
        disposable?.dispose()
        petProfilePresenter.dispose()
        temperaturePresenter.dispose()
        super.onDestroyView()
    }

    private fun initBroadcast() {

        // Acts only while this fragment's dialog is showing and the ack comes from this pet's
        // tracker. It cancels the timeout and submits the current selection under the same field
        // names that fieldChangeListener watches.
        temperatureBroadcast.setListener( { ack ->
            if (dialogShowing) {
                val tracker = pet.tracker
                if (tracker != null && ack.trackId == tracker.tid) {
                    // 取消超时等待并提交pet profile
                    disposable?.dispose()
                    disposable = null
                    petProfilePresenter.updatePetProfile(pet, hashMapOf<String, Any>(
                        "upperTemp" to upperValues[upperIndex],
                        "lowerTemp" to lowerValues[lowerIndex]
                    ), false)

                }
            }
        })

        localBroadcastManager.registerReceiver(
            temperatureBroadcast,
            TemperatureBroadcast.createIntentFilter()
        )
    }

    private fun initProfile() {

        // Picking an item only changes upperIndex and the label; nothing is sent until
        // saveSettings.
        binding.ppivUpperValue.setClickListener("clk_pet_temp_up") {
            BottomSheetItemDialog.newInstance(
                getString2( R.string.pet_setting_temperature_upper_title),
                upperTitles
            ).apply {
                setOnItemClickListener { i, _ ->
                    upperIndex = i
                    binding.ppivUpperValue.setContent(upperTitles[i])
                }
            }.show(childFragmentManager, "pet_temp_up")
        }

        binding.ppivLowerValue.setClickListener("clk_pet_temp_low") {
            BottomSheetItemDialog.newInstance(
                getString2(R.string.pet_setting_temperature_lower_title),
                lowerTitles
            ).apply {
                setOnItemClickListener { i, _ ->
                    lowerIndex = i
                    binding.ppivLowerValue.setContent(lowerTitles[i])
                }
            }.show(childFragmentManager, "pet_temp_low")
        }

        // The handlers are registered before the listener is attached to the pet; onDestroyView
        // detaches it.
        fieldChangeListener.addRxListener(
            "upperTemp",
            ::subscribeUpperTemp
        )
        fieldChangeListener.addRxListener(
            "lowerTemp",
            ::subscribeLowerTemp
        )
        pet.addPropertyChangeListener(fieldChangeListener)

        // init value
        setUpperTemp(initUpperTemp)
        // The starting values go through the same lookup, so a stored value missing from the array
        // shows the entry at index 1.
        setLowerTemp(
            initLowerTemp
        )
    }

    /**
     * Re-reads pet.upperTemp on the UI thread rather than using the event's value; the
     * subscription is kept in subscriptioner so onDestroyView can dispose it.
     */
    private fun subscribeUpperTemp(observable: Observable<PropertyChangeEvent>) {
        subscriptioner.add(
            observable.runRxUIThread {
                setUpperTemp(pet.upperTemp)
            }
        )
    }

    /**
     * Mirrors subscribeUpperTemp for the lower threshold.
     */
    private fun subscribeLowerTemp(observable: Observable<PropertyChangeEvent>) {
        subscriptioner.add(
            observable.runRxUIThread {
                setLowerTemp(pet.lowerTemp)
            }
        )
    }

    override fun onStart() {
        super.onStart()
        checkBleHolder.runCancelCallback()
    }

    companion object {
        private const val PET_ID_ARG = "PetId"

        @JvmStatic
        fun newInstance(petId: Long): TemperatureSettingFragment {
            return TemperatureSettingFragment().apply {
                arguments = Bundle().apply {
                    putLong(PET_ID_ARG, petId)
                }
            }
        }
    }
}
