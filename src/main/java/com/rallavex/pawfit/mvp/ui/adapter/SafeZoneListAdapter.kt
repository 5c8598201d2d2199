/*
 * Lists safe zone records, each with an enable switch, and shows an "add" footer while fewer than
 * 10 zones are listed. setRecords, addRecord and remove each update the data and then recheck the
 * footer. For each bound row, convert attaches a FieldChangeRxListener to the record and stores it
 * in listeners, replacing any older one; clearListeners detaches them all. The "name" and "icon"
 * streams go to rxBindListener together with a refresh action that redraws the row. A switch
 * toggle is sent to checkedChangeListener, which answers through a callback that can flip the
 * switch back.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.fieldchange.FieldChangeRxListener
import com.rallavex.pawfit.constant.SafeZoneConstants
import com.rallavex.pawfit.databinding.RvItemSafeZoneListBinding
import com.rallavex.pawfit.ext.bind
import com.rallavex.pawfit.ext.getBinding
import com.rallavex.pawfit.ext.getDrawableRes
import com.rallavex.pawfit.ext.inflateItemView
import com.rallavex.pawfit.mvp.model.room.record.SafeZoneRecord
import com.rallavex.pawfit.mvp.ui.adapter.mulit.NormalItemEntry
import io.reactivex.Observable

class SafeZoneListAdapter :
    BaseMultiItemQuickAdapter<NormalItemEntry<SafeZoneRecord>, BaseViewHolder>(arrayListOf()) {
    /**
     * Supplies iconMap and colorMap, both looked up by record.icon.
     */
    private val constants = SafeZoneConstants()
    /**
     * Holds at most one listener per record, so binding a record again replaces its listener
     * instead of adding another.
     */
    private val listeners = HashMap<SafeZoneRecord, FieldChangeRxListener>()

    /**
     * Inflated on first use and then reused. The click reads footerClickListener at tap time, so
     * it can be set after the footer exists.
     */
    private val footerView: View by lazy {
        val footer = recyclerView.inflateItemView(R.layout.footer_add_safe_zone)
        footer.onClick {
            footerClickListener?.invoke()
        }
        footer
    }

    /**
     * Receives each property observable along with an action that redraws the row. Row name and
     * icon are set only inside that action, so while this is null they are never filled.
     */
    private var rxBindListener: ((Observable<*>, () -> Unit) -> Unit)? = null
    private var checkedChangeListener: ((SafeZoneRecord, Boolean, (Boolean) -> Unit) -> Unit)? =
        null
    private var footerClickListener: (() -> Unit)? = null
    /**
     * Set only while a rejected toggle is being reverted, so that the revert is not reported
     * again.
     */
    private var suppressCheckChange = false

    fun setRxBindListener(onRxBind: ((Observable<*>, () -> Unit) -> Unit)?) {
        this.rxBindListener = onRxBind
    }

    init {
        // This is the only item type. createBaseViewHolder throws for any other layout.
        addItemType(0, R.layout.rv_item_safe_zone_list)
    }

    fun setRecords(records: List<SafeZoneRecord>?) {
        // A null list gives an empty adapter, and the footer is then shown.
        val entries = records?.map { NormalItemEntry(it) } ?: mutableListOf()
        super.setNewData(entries)
        updateFooter()
    }

    fun setCheckedChangeListener(
        callback: (record: SafeZoneRecord, isChecked: Boolean, setChecked: (Boolean) -> Unit) -> Unit
    ) {
        checkedChangeListener = callback
    }

    override fun createBaseViewHolder(parent: ViewGroup?, layoutResId: Int): BaseViewHolder {
        val viewHolder = super.createBaseViewHolder(parent, layoutResId)
        if (layoutResId != R.layout.rv_item_safe_zone_list) {
            throw IllegalStateException()
        }
        // Attaches the view binding to the holder so that convert can fetch it with getBinding.
        return viewHolder.bind(RvItemSafeZoneListBinding::bind)
    }

    fun addRecord(record: SafeZoneRecord) {
        super.addData(NormalItemEntry(record))
        updateFooter()
    }

    fun setFooterClickListener(listener: () -> Unit) {
        footerClickListener = listener
    }

    override fun remove(position: Int) {
        super.remove(position)
        updateFooter()
    }

    // The "add safe zone" footer is only shown while fewer than 10 zones exist
    private fun updateFooter() {
        // For example, 9 zones show the footer, adding a 10th removes it, and removing one brings
        // it back. Checking footerLayoutCount keeps the footer from being added twice.
        val shouldShow = data.size < 10
        if (footerLayoutCount == 0 && shouldShow) {
            addFooterView(footerView)
        } else if (footerLayoutCount == 1 && !shouldShow) {
            removeAllFooterView()
        }
    }

    fun clearListeners() {
        listeners.forEach { entry ->
            entry.key.removePropertyChangeListener(entry.value)
        }
        listeners.clear()
    }

    override fun convert(helper: BaseViewHolder, entry: NormalItemEntry<SafeZoneRecord>) {
        val type = helper.itemViewType
        when (type) {
            0 -> {
                val record = entry.data
                val binding = helper.getBinding<RvItemSafeZoneListBinding>()
                val listener = FieldChangeRxListener()
                // Detaches the record's previous listener first, so repeated binds do not stack
                // listeners on the record.
                listeners.remove(record)?.let { record.removePropertyChangeListener(it) }
                record.addPropertyChangeListener(listener)
                listener.addRxInitListener("name") {
                    dispatchNameChange(binding, record, it)
                }
                listener.addRxInitListener("icon") {
                    dispatchIconChange(record, binding, it)
                }
                listeners[record] = listener

                // The listener is cleared before the state is set, so setting it in code does not
                // run onSwitchChecked with the handler left over from a recycled row.
                binding.sbSwitch.setOnCheckedChangeListener(null)
                binding.sbSwitch.setCheckedImmediately(record.isEnable)
                // A tap on the surrounding frame toggles the switch and goes through the same
                // change handler.
                binding.flSwitch.onClick {
                    binding.sbSwitch.isChecked = !binding.sbSwitch.isChecked
                }
                binding.sbSwitch.setOnCheckedChangeListener { _, isChecked ->
                    onSwitchChecked(record, binding, isChecked)
                }
            }
        }
    }

    // When the listener rejects the change, the switch is reverted without notifying it again
    private fun onSwitchChecked(
        record: SafeZoneRecord,
        binding: RvItemSafeZoneListBinding,
        checked: Boolean
    ) {
        if (suppressCheckChange) {
            return
        }
        // For example, turning a zone on and receiving false sets the switch back off, and the
        // guard keeps that revert from being sent. The guard covers only a revert made inside the
        // callback call. If the callback is never invoked, the switch keeps the new state.
        checkedChangeListener?.invoke(record, checked) { allowed ->
            if (!allowed) {
                suppressCheckChange = true
                binding.sbSwitch.isChecked = !checked
                suppressCheckChange = false
            }
        }
    }

    private fun dispatchNameChange(
        binding: RvItemSafeZoneListBinding,
        record: SafeZoneRecord,
        obs: Observable<*>
    ) {
        this.rxBindListener?.invoke(obs) {
            binding.tvSafeZoneName.text = record.name
        }
    }

    /**
     * Loaded once and used only as a template that is copied for each row.
     */
    private val backgroundDrawable by lazy {
        getDrawableRes(R.drawable.bg_colorful_circle) as? GradientDrawable
    }

    private fun dispatchIconChange(
        record: SafeZoneRecord,
        binding: RvItemSafeZoneListBinding,
        obs: Observable<*>
    ) {
        this.rxBindListener?.invoke(obs) {
            // If a key is missing from iconMap, the current image is left unchanged, and the same
            // applies to colors and colorMap.
            constants.iconMap[record.icon]?.let {
                binding.ivSafeIcon.setImageDrawable(it)
            }

            constants.colorMap[record.icon]?.let {
                binding.ivSafeIcon.run {
                    // Each item gets its own copy so colors are not shared between rows
                    val circle = backgroundDrawable?.constantState?.newDrawable()?.mutate() as? GradientDrawable
                    circle?.setColor(it)
                    background = circle
                }
            }
        }
    }
}
