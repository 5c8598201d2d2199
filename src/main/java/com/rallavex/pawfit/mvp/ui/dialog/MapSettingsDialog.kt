/*
 * Shows a bottom sheet listing four map types, each tied to an integer value, and marks one of
 * them as selected. A tap starts a 100 ms Rx timer that replaces any pending one; when it fires,
 * the tapped item is highlighted and its value goes to onMapTypeSelected. The first highlight
 * comes from the argument set by newInstance. itemValues is filled in initView, so updateSelection
 * has no effect on any item until onCreateDialog has run. The pending timer is disposed before
 * each new tap and in onDetach.
 */
package com.rallavex.pawfit.mvp.ui.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseBottomSheetDialogFragment
import com.rallavex.pawfit.databinding.DialogMapSettingsBinding
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.mvp.ui.view.MapSettingsItem
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class MapSettingsDialog : BaseBottomSheetDialogFragment() {

    /**
     * Read only when the timer fires, so it can be set any time before that.
     */
    var onMapTypeSelected: ((value: Int) -> Unit)? = null

    /**
     * Read once, on first use. If arguments exist but lack the key, Bundle.getInt gives 0, not 1.
     */
    private val currentMapValue by lazy { arguments?.getInt(ARG_MAP_TYPE) ?: 1 }

    /**
     * The one pending delayed selection, or null when none is queued.
     */
    private var subscription: Disposable? = null

    lateinit var binding: DialogMapSettingsBinding

    /**
     * Only items stored here are toggled by updateSelection.
     */
    private val itemValues = HashMap<MapSettingsItem, Int>()

    private fun MapSettingsItem.bindItem(itemValue: Int) {
        onClick {
            // Cancelling first means only the last of several quick taps counts: tapping the value
            // 1 item and then the value 3 item within 100 ms selects only 3.
            cancelSelectionDelay()
            subscription = Observable.just(0)
                .delay(100L, TimeUnit.MILLISECONDS)
                .observeOnMainThread()
                .subscribe({
                    try {
                        // The highlight changes before the callback runs, so it stays even if the
                        // callback throws.
                        updateSelection(itemValue)
                        onMapTypeSelected?.invoke(itemValue)
                    } catch (e: Throwable) {
                        // Errors from the selection callback are ignored
                    }
                }, {})
        }

        // Stored at bind time, not on click, so the initial updateSelection can find every item.
        itemValues[this] = itemValue
    }

    private fun cancelSelectionDelay() {
        subscription?.dispose()
        subscription = null
    }

    private fun initView(view: View) {
        // Each item is tied to the map type value it selects
        binding.itemGmap.bindItem(1)
        binding.itemGmapSatellite.bindItem(0)
        binding.itemOsMap.bindItem(2)
        binding.itemOsmMap.bindItem(3)
        // Must follow the bindItem calls; before them itemValues is empty and nothing would be
        // highlighted.
        updateSelection(currentMapValue)

        binding.ivClose.onClick {
            dismissAllowingStateLoss()
        }
    }

    override fun onRefresh(isInit: Boolean) {
        super.onRefresh(isInit)
        binding.bg.setBackgroundResource(darkUtils.selectRes(R.drawable.bg_dialog_audio, R.drawable.bg_dialog_dark_top_dp_15))
        binding.tvMapSettings.setTextColor(darkUtils.getTextPrimaryColor())
        binding.tvMapType.setTextColor(darkUtils.getTextPrimaryColor())
        darkUtils.tintImage(binding.ivClose, darkColor = darkUtils.getImageTint())
        // The four items get applyTheme only on later refreshes, not on the first one.
        if (!isInit) {
            binding.itemGmap.applyTheme(isInit)
            binding.itemOsMap.applyTheme(isInit)
            binding.itemOsmMap.applyTheme(isInit)
            binding.itemGmapSatellite.applyTheme(isInit)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // binding is lateinit and is set only here. Any earlier access throws.
        binding = DialogMapSettingsBinding.inflate(layoutInflater)
        dialog.setContentView(binding.root)
        initView(binding.root)
        return dialog
    }

    override fun onDetach() {
        // Stops a queued selection from touching views or calling back after the fragment leaves.
        cancelSelectionDelay()
        super.onDetach()
    }

    fun updateSelection(currentValue: Int) {
        // A value that matches no item, such as 5, clears every highlight.
        itemValues.forEach { (item, value) ->
            item.setItemSelected(currentValue == value)
        }
    }

    companion object {
        /**
         * Argument key for the selected map type; 1 is used when no arguments are set.
         */
        const val ARG_MAP_TYPE = "MapType"

        const val TAG = "MapSettingsDialog"

        @JvmStatic
        fun newInstance(type: Int): MapSettingsDialog {
            val fragment = MapSettingsDialog()
            val bundle = Bundle()
            bundle.putInt(ARG_MAP_TYPE, type)
            fragment.arguments = bundle
            return fragment
        }
    }

    fun show(fg: FragmentManager) {
        show(fg, TAG)
    }

}
