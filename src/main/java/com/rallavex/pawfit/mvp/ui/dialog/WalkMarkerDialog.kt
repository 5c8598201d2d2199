/*
 * Lists pet and walk-marker record pairs in a dialog whose title names the group of the first
 * record's marker type. After create() and showDialog(), createDialog installs dataListener and
 * binds the adapter. Callers then push whole lists with dispatchData and drop single records with
 * removeRecord. Both calls do nothing while the fragment is not added. The adapter is the shared
 * state: it holds the list both paths change and the delete callback exposed as itemClickListener.
 * The dialog closes itself when its last record is removed or the close button is pressed.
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
import com.rallavex.pawfit.databinding.DialogWalkMarkerBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.deviceWidth
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.pxToDp
import com.rallavex.pawfit.mvp.model.jsonbean.PawfitWalkMarkerGroup
import com.rallavex.pawfit.mvp.model.jsonbean.WalkMarkerRecord
import com.rallavex.pawfit.mvp.model.jsonbean.WalkMarkerRvData
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet
import com.rallavex.pawfit.mvp.ui.adapter.RvWalkMarkerAdapter
import kotlin.jvm.JvmStatic

class WalkMarkerDialog : BaseSimpleDialogFragment() {

    private lateinit var binding: DialogWalkMarkerBinding
    private val layoutRes = R.layout.dialog_walk_marker
    private val adapter by lazy { RvWalkMarkerAdapter() }

    companion object {
        const val TAG = "WalkMarkerDialog"

        @JvmStatic
        fun create(): WalkMarkerDialog {
            return WalkMarkerDialog()
        }
    }

    override fun onRefresh(isInit: Boolean) {
        super.onRefresh(isInit)
        // The first refresh skips the list update because the adapter was only just bound. Colours
        // are applied again on every refresh so they follow the current dark-mode setting.
        if (!isInit) {
            adapter.notifyDataSetChanged()
        }
        binding.tvTitle.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.clRoot.setBackgroundColor(getDarkUtils().getBackgroundColor())
    }

    /**
     * Stored on the lazily created adapter, so it can be set before the dialog is shown and the
     * value survives later refreshes.
     */
    var itemClickListener: ((IWalkPet, WalkMarkerRecord) -> Unit)?
        get() = adapter.deleteListener
        set(value) {
            adapter.deleteListener = value
        }

    fun removeRecord(removedMarker: WalkMarkerRecord) {
        //remove
        if (!isAdded) {
            return
        }
        val data = adapter.data
        val iterator = data.iterator()
        // Scans the whole list, so every entry whose record id matches is removed, not just the
        // first. An unknown id changes nothing but still leads to a redraw.
        while (iterator.hasNext()) {
            val item = iterator.next()
            val (_, it) = item
            if (removedMarker.id == it.id) {
                iterator.remove()
            }
        }
        //finish
        if (data.isEmpty()) {
            dismissAllowingStateLoss()
        } else {
            adapter.notifyDataSetChanged()
        }
    }

    fun showDialog(fg: FragmentManager) {
        show(fg, TAG)
    }

    /**
     * Null until createDialog assigns it, so data dispatched before that is dropped.
     */
    private var dataListener: ((List<Pair<IWalkPet, WalkMarkerRecord>>) -> Unit)? = null

    fun dispatchData(datas: List<Pair<IWalkPet, WalkMarkerRecord>>) {
        if (!isAdded) {
            return
        }
        dataListener?.invoke(datas)
    }

    /**
     * Defaults to true and is only changed through setBackKeyEnabled.
     */
    private var cancelable = true

    override fun isBackKeyEnabled(): Boolean {
        return cancelable
    }

    override fun setBackKeyEnabled(enabled: Boolean) {
        cancelable = enabled
    }

    override fun getLayoutId(): Int {
        return layoutRes
    }

    override fun getCustomView(): View {
        binding = DialogWalkMarkerBinding.inflate(layoutInflater)
        return binding.root
    }

    override val defaultWidth: Float? get() {
        // For example, a screen width that converts to 360 dp gives a dialog width of 288.
        val wdp = getHostActivity().deviceWidth.pxToDp()
        return wdp * 0.8F
    }

    override fun createDialog(view: View, savedInstanceState: Bundle?): Dialog {
        // Replaces the adapter list and builds the title from the first pair only. An unknown type
        // yields no WalkMarkerRvData and therefore a null group, which gives an empty title. The
        // !! below cannot fail, because a non-null group means walkMarkerRvData was non-null.
        dataListener = {
            adapter.setNewData(it)
            if (it.isEmpty()) {
                binding.tvTitle.text = ""
            } else {
                val (_, item) = it[0]
                val walkMarkerRvData = WalkMarkerRvData.forType(item.type)
                val walkMarkerType = walkMarkerRvData?.type
                val group = walkMarkerType?.group
                if (group == PawfitWalkMarkerGroup.ACTIVITY) {
                    binding.tvTitle.text = String.format(
                        getString2(R.string.title_activity_record),
                        walkMarkerRvData!!.text.invoke()
                    )
                } else if (group == PawfitWalkMarkerGroup.REACTION) {
                    binding.tvTitle.text = String.format(
                        getString2(R.string.title_reaction_record),
                        walkMarkerRvData!!.text.invoke()
                    )
                } else {
                    binding.tvTitle.text = ""
                }
            }
        }
        binding.btnSignal.onClick { dismissAllowingStateLoss() }

        // Binding must happen before the initial refresh so that later data updates reach
        // rvContent.
        adapter.bindToRecyclerView(binding.rvContent)
        // Passing true marks this as the initial refresh, so onRefresh applies the colours without
        // notifying the adapter.
        notifyRefresh(true)
        return MaterialDialog.Builder(requireContext())
            .cancelable(false)
            .canceledOnTouchOutside(false)
            .customView(view, false)
            .build()
    }

}
