/*
 * Shows a dialog for choosing which tracker follows a pet, with the phone as the default choice.
 * After createDialog installs the onDevicePicked handler, a caller passes the device list and pet
 * through dispatchDevicePicked. Tapping the device row then opens a bottom sheet whose first entry
 * is the phone and whose other entries are the devices. The choice is kept in selectedDevice and
 * shown by updateDeviceLabel. Confirm hands selectedDevice to onConfirm and cancel calls onCancel,
 * and each then dismisses the dialog.
 */
package com.rallavex.pawfit.mvp.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import com.afollestad.materialdialogs.MaterialDialog
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleDialogFragment
import com.rallavex.pawfit.databinding.DialogChooseTrackerBinding
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.deviceWidth
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.pxToDp
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet

/**
 * File: ChooseTrackerDialog
 *
 * Des: 选择追踪器设备
 */
class ChooseTrackerDialog : BaseSimpleDialogFragment() {

    companion object {
        @JvmStatic
        fun newInstance() : ChooseTrackerDialog {
            val dialog = ChooseTrackerDialog()
            return dialog
        }
        const val TAG = "ChooseTrackerDialog"
    }

    /**
     * Assigned only in createDialog and cleared in onDestroyView, so a dispatch outside that
     * window does nothing.
     */
    private var onDevicePicked : ((
            devices:List<String>,pet:IWalkPet,selectedDevice:String?) -> Unit)?=null
    /**
     * 用户点击了确认按钮时回调,之后对话框关闭
     */
    var onConfirm:((selectedDevice:String?)->Unit)?=null
    /**
     * 用户点击了取消按钮时回调,之后对话框关闭
     */
    var onCancel:(()->Unit)?=null
    private lateinit var binding : DialogChooseTrackerBinding
    /**
     * Starts false and is read and written only through the isBackKeyEnabled and setBackKeyEnabled
     * overrides.
     */
    private var backKeyEnabled = false


    /**
     * Null means the phone does the tracking; otherwise it holds one of the dispatched device
     * strings.
     */
    var selectedDevice : String?=null

    private val layoutId = R.layout.dialog_choose_tracker

    /**
     * Calls made while the fragment is not added are dropped, not queued; the optional
     * selectedDevice becomes the initial selection shown.
     */
    fun dispatchDevicePicked(
        devices:List<String>,
        pet:IWalkPet,
        selectedDevice : String?=null
    ){
        if(isAdded){
            onDevicePicked?.invoke(devices,pet,selectedDevice)
        }
    }

    /**
     * Needs binding from getCustomView; INVISIBLE keeps the phone hint's space, so the layout does
     * not shift when a device is chosen.
     */
    private fun updateDeviceLabel(){
        //未选中设备,表示当前使用手机进行定位
        binding.tvChoosePhoneToTrack.visibility = if (selectedDevice==null) View.VISIBLE else View.INVISIBLE
        binding.tvDevice.text = this.selectedDevice?:getString2(R.string.Phone)
    }

    /**
     * Reapplies the dark or light colors and backgrounds to every themed view; createDialog calls
     * it once with isInit true.
     */
    override fun onRefresh(isInit: Boolean) {
        super.onRefresh(isInit)
        binding.guideLayoutTracker.setBackgroundColor(
            getDarkUtils().getBackgroundColor())
        binding.tvPetName.setTextColor(
            getDarkUtils().getTextPrimaryColor())
        binding.tvTitle.setTextColor(
            getDarkUtils().getTextPrimaryColor())
        binding.tvChoosePhoneToTrack.setTextColor(
            getDarkUtils().getTextPrimaryColor())
        getDarkUtils().tintImage(
            binding.ivArrow,
            darkColor = getColor2(R.color.colorTextPrimaryWhite))
        binding.llDevice.setBackgroundResource(
            getDarkUtils().selectRes(
                R.drawable.bg_grey_round,
                R.drawable.bg_dark_round_dp_7_5))
        binding.btnNegative.setTextColor(
            getColor2(
            getDarkUtils().selectRes(
                R.color.colorButtonTextGrey,
                R.color.colorTextPrimaryBlack)))
        binding.tvDevice.setTextColor(getColor2(
            getDarkUtils().pickRes(
                R.color.colorTextPrimaryBlackAlpha90,
                R.color.colorTextPrimaryWhite)))
    }

    fun showDialog(fm:FragmentManager){
        show(fm,TAG)
    }

    override fun isBackKeyEnabled(): Boolean {
        return backKeyEnabled
    }


    override fun setBackKeyEnabled(enable: Boolean) {
        backKeyEnabled = enable
    }

    /**
     * Clearing the handler first stops a late dispatchDevicePicked from writing into the views of
     * a destroyed layout.
     */
    override fun onDestroyView() {
        onDevicePicked = null
        super.onDestroyView()
    }

    override fun getLayoutId(): Int = layoutId

    override fun getCustomView(): View {
        binding = DialogChooseTrackerBinding.inflate(layoutInflater)
        return binding.root
    }

    /**
     * If pxToDp turns the device width into 360 dp, the dialog width is 360 × 0.82 = 295.2.
     */
    override val defaultWidth: Float? get() {
        val width = getHostActivity().deviceWidth
        val widthDP = width.pxToDp()
        return widthDP * 0.82f
    }

    override fun createDialog(view: View, savedInstanceState: Bundle?): Dialog {
        // The bottom sheet list is rebuilt on every dispatch: for devices ["A","B"] it is [Phone,
        // A, B].
        onDevicePicked = {devices,pet,selected->
            selectedDevice = selected
            updateDeviceLabel()
            val list = ArrayList<String>()
            list.add(getString2(R.string.Phone))
            list.addAll(devices)
            binding.ivPetHeader.load(pet)
            binding.tvPetName.text = pet.name
            binding.llDevice.onClick {
                val dialog = BottomSheetItemDialog.newInstance(
                    getString2(R.string.Device),
                    list)
                // 第0项为手机,其余为设备
                dialog.setOnItemClickListener { position, _ ->
                    selectedDevice = if (position==0){
                        null
                    }else{
                        // Position is shifted by one for the phone entry, so position 2 maps to
                        // devices[1] = "B".
                        devices[position-1]
                    }
                    updateDeviceLabel()
                }
                dialog.showDialog(childFragmentManager)
            }
        }
        // Passes null when the phone is selected.
        binding.btnPositive.onClick {
            onConfirm?.invoke(selectedDevice)
            dismissAllowingStateLoss()
        }
        binding.btnNegative.onClick {
            onCancel?.invoke()
            dismissAllowingStateLoss()
        }
        // Points the guide at the device row and shows it if the guide decides to.
        binding.guideLayoutTracker.attach(getHostActivity(),binding.llDevice)
        binding.guideLayoutTracker.tryShowGuide()
        onRefresh(true)
        // Back presses and outside touches cannot cancel it, so only the two buttons close it.
        return MaterialDialog.Builder(requireContext())
            .cancelable(false).canceledOnTouchOutside(false)
            .customView(view, false)
            .build()
    }


}
