/*
 * Shows a pet's safety zones as cards with a map snapshot, name, address, Wi-Fi list, optional
 * zone voice and an on/off switch. Each list entry wraps an ISafeZoneRecord and is drawn by the
 * inner ViewHolder through view binding of a single layout type. While binding, loading
 * placeholders run through a Broccoli object kept per row root in broccoliMap, which
 * releaseBroccoli empties. The switch starts from the sids in safeZoneList; a user toggle goes to
 * checkListener, and the answer it passes back decides whether the switch keeps the new state or
 * returns to the old one.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import com.rallavex.base.ext.onClick
import com.rallavex.imap.IMapHolder
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.util.DrawableUtils
import com.rallavex.pawfit.constant.SafeZoneConstants
import com.rallavex.pawfit.databinding.ItemSaftyZoneMapBinding
import com.rallavex.pawfit.ext.BaseViewHolderWithBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getDrawableRes
import com.rallavex.pawfit.ext.filePath
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.hasSavedImage
import com.rallavex.pawfit.ext.isSupportPawfitVoice
import com.rallavex.pawfit.ext.setBackgroundTint
import com.rallavex.pawfit.ext.setGrey
import com.rallavex.pawfit.ext.tagWithLang
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.ISafeZoneRecord
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.ui.adapter.mulit.NormalItemEntry
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.orhanobut.logger.Logger
import me.samlss.broccoli.Broccoli
import me.samlss.broccoli.PlaceholderParameter

/**
 * safeZoneList holds the sids of enabled zones and is only read here, at bind time; canCheck set
 * to false disables the switch on every row; iMapHolder's language tag is compared with each
 * record's locationLang.
 */
class RvSafetyZoneMapAdapter(
    private val user: UserRecord,
    private val pet: BasePetRecord,
    private val safeZoneList: MutableSet<Long>,
    private val iMapHolder: IMapHolder,
    private val canCheck: Boolean = true
) : BaseMultiItemQuickAdapter<NormalItemEntry<ISafeZoneRecord>, RvSafetyZoneMapAdapter.ViewHolder>(
    mutableListOf()
) {
    init {
        // Item type 0 is the only registered type, and createBaseViewHolder builds a binding
        // holder for this layout.
        addItemType(0, R.layout.item_safty_zone_map)
    }

    /**
     * Keyed by the row's root view, so a recycled row reuses its Broccoli instead of creating a
     * new one on every bind.
     */
    private val broccoliMap: HashMap<View, Broccoli> = hashMapOf()
    private var checkListener: ((data: ISafeZoneRecord, check: Boolean, callback: (Boolean) -> Unit) -> Unit)? = null

    private val constants: SafeZoneConstants = SafeZoneConstants()
    override fun convert(helper: ViewHolder, item: NormalItemEntry<ISafeZoneRecord>) {
        helper.bindData(item.data)
    }

    override fun createBaseViewHolder(parent: ViewGroup?, layoutResId: Int): ViewHolder {
        return when {
            // Matches the layout registered for type 0 and builds the binding holder that bindData
            // needs.
            layoutResId == R.layout.item_safty_zone_map -> {
                ViewHolder(ItemSaftyZoneMapBinding.inflate(mLayoutInflater, parent, false))
            }
            else -> {
                super.createBaseViewHolder(parent, layoutResId) as ViewHolder
            }
        }
    }

    /**
     * Removes the first entry whose sid matches; indexOfFirst returns -1 when none does, and then
     * nothing changes.
     */
    fun removeSafeZone(sid: Long) {
        this.data.indexOfFirst { it.data.sid == sid }.apply {
            if (this != -1) {
                remove(this)
            }
        }
    }

    /**
     * notifyItemChanged makes the row run bindData again, so a changed record or switch state is
     * redrawn; returns null when no entry has this sid.
     */
    fun refreshSafeZone(sid: Long): ISafeZoneRecord? {
        val index = this.data.indexOfFirst { it.data.sid == sid }
        if (index != -1) {
            notifyItemChanged(index)
            return data[index].data
        }
        return null
    }

    //回调参数为 true 时保持新状态，为 false 时恢复开关
    fun setCheckListener(checkListener: ((data: ISafeZoneRecord, check: Boolean, callback: (Boolean) -> Unit) -> Unit)?) {
        this.checkListener = checkListener
    }

    fun getCheckListener(): ((data: ISafeZoneRecord, check: Boolean, callback: (Boolean) -> Unit) -> Unit)? {
        return checkListener
    }

    inner class ViewHolder(binding: ItemSaftyZoneMapBinding) :
        BaseViewHolderWithBinding<ItemSaftyZoneMapBinding>(binding) {
        private val bg by lazy {
            val drawable = getDrawableRes(R.drawable.bg_colorful_circle)
            if (drawable is GradientDrawable) {
                drawable
            } else {
                null
            }
        }

        /**
         * Set while the switch is changed from code, so the checked-change listener can tell those
         * changes apart from user toggles.
         */
        private var updating: Boolean = false

        //避免重复触发
        private fun updateSwitch(enable: Boolean) {
            // Without the flag, every bind and every revert would call checkListener again and
            // could start a loop.
            updating = true
            binding.ivMap.setGrey(!enable)
            binding.sbSwitch.setCheckedImmediately(enable)
            updating = false
        }

        fun bindData(record: ISafeZoneRecord) {
            // Created on the first bind of this row and stored, so later binds reuse it.
            var broccoli = broccoliMap[binding.root]
            if (broccoli == null) {
                broccoli = Broccoli()
                broccoliMap[binding.root] = broccoli
            }
            // Colours are set on every bind because a recycled row may have been drawn under a
            // different dark-mode state.
            binding.cvZone.setBackgroundTint(getDarkUtils().getCardColor())
            binding.tvZoneName.setTextColor(getDarkUtils().getTextPrimaryColor())
            binding.tvAddr.setTextColor(getDarkUtils().getTextSecondaryColor())
            binding.tvTitleWifiNetwork.setTextColor(getDarkUtils().getTextPrimaryColor())
            binding.tvWifiNetworkList.setTextColor(getDarkUtils().getTextSecondaryColor())
            binding.tvTitleSafetyZoneVoice.setTextColor(getDarkUtils().getTextPrimaryColor())
            binding.tvContentSafetyZoneVoice.setTextColor(getDarkUtils().getTextPrimaryColor())
            // Placeholders from this row's previous record are removed before new ones are added.
            broccoli.removeAllPlaceholders()
            Logger.d("SafetyZone tag = ${record.locationLang}, mapTag = ${iMapHolder.tagWithLang()}")
            // The address is shown only when the map's language tag equals the language the
            // address was saved in.
            if (iMapHolder.tagWithLang() == record.locationLang) {
                binding.tvZoneName.visibility = View.VISIBLE
                if (!record.location.isNullOrEmpty() && iMapHolder.tagWithLang() == record.locationLang) {
                    binding.tvAddr.setText(record.location)
                    binding.tvAddr.visibility = View.VISIBLE
                } else {
                    binding.tvAddr.text = ""
                    binding.tvAddr.visibility = View.GONE
                }
            } else {
                // INVISIBLE keeps the address line's space, so the placeholder has an area to
                // cover.
                binding.tvAddr.setVisibility(View.INVISIBLE)
                //当语言不同时显示
                binding.tvZoneName.setVisibility(View.VISIBLE)
                //添加占位动画
                broccoli.addPlaceholder(
                    PlaceholderParameter.Builder()
                        .setView(binding.tvAddr)
                        .setDrawable(DrawableUtils.createColorDrawable(Color.parseColor("#f5f5f5"), 0f))
                        .build()
                )
                broccoli.addPlaceholder(
                    PlaceholderParameter.Builder()
                        .setView(binding.tvAddr)
                        .setDrawable(DrawableUtils.createColorDrawable(Color.parseColor("#f5f5f5"), 0f))
                        .build()
                )
            }
            //先置空图片
            binding.ivMap.setImageURI(null)
            //没有保存的图片时显示占位
            if (!record.hasSavedImage()) {
                // A zone without a saved snapshot gets a placeholder over the map image in the
                // theme's placeholder colour.
                broccoli.addPlaceholder(
                    PlaceholderParameter.Builder()
                        .setView(binding.ivMap)
                        .setDrawable(DrawableUtils.createColorDrawable(getDarkUtils().getPlaceholderColor(), 0f))
                        .build()
                )
            } else {
                binding.ivMap.setImageURI(Uri.parse(record.filePath))
            }
            // Starts drawing the placeholders added above; when none were added, nothing is
            // covered.
            broccoli.show()
            binding.tvZoneName.text = record.name
            // For example, with safeZoneList {5, 9} and a record with sid 9 the switch starts on
            // and the map is not greyed; with sid 7 the switch is off and the map is grey.
            updateSwitch(safeZoneList.contains(record.sid))
            // Tapping the frame flips the switch, which fires the checked-change listener below;
            // nothing happens when checking is turned off or the switch is disabled.
            binding.flSwitch.onClick {
                if (canCheck && binding.flSwitch.visibility == View.VISIBLE && binding.sbSwitch.isEnabled) {
                    binding.sbSwitch.isChecked = !binding.sbSwitch.isChecked
                }
            }
            binding.sbSwitch.isEnabled = canCheck
            binding.sbSwitch.isClickable = canCheck
            // Set again on every bind so the closure holds this row's current record rather than
            // the one from a recycled bind.
            binding.sbSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
                if (!updating && binding.flSwitch.visibility == View.VISIBLE) {
                    checkListener?.invoke(record, isChecked) {
                        // 根据回调结果同步开关状态
                        if (it) {
                            // For example, when the user turns the switch on and the callback gets
                            // false, updateSwitch(false) turns it back off and greys the map
                            // without calling the listener again.
                            updateSwitch(isChecked)
                        } else {
                            updateSwitch(!isChecked)
                        }
                    }
                }
            }
            if (record.wifis.isNotEmpty()) {
                // joinToString puts ", " between SSIDs; a null ssid becomes an empty entry.
                binding.tvWifiNetworkList.text = record.wifis.map { it.ssid ?: "" }.joinToString()
            } else {
                binding.tvWifiNetworkList.text = getString2(R.string.no_notwork_selected)
            }
            val petRecord = pet as? PetRecord
            val tracker = petRecord?.tracker
            // The voice section needs a PetRecord that has a tracker and supports voice; otherwise
            // both voice views are hidden.
            if (tracker != null && petRecord != null && petRecord.isSupportPawfitVoice()) {
                val audios = if (pet is PetRecord) {
                    pet.audios ?: emptyList()
                } else {
                    emptyList()
                }
                if (user.safetyZoneVoiceHolder.getTrackerVoices(record.sid).orEmpty().isNotEmpty()) {
                    // The voice is looked up by zone sid and tracker tid, and its name is shown
                    // only if a matching id exists in the pet's audios.
                    val voiceId = user.safetyZoneVoiceHolder.getVoiceId(record.sid, tracker.tid)
                    val audioText = audios.find { it.id == voiceId }
                    if (audioText != null) {
                        binding.tvTitleSafetyZoneVoice.setVisibility(View.VISIBLE)
                        binding.tvContentSafetyZoneVoice.setVisibility(View.VISIBLE)
                        binding.tvContentSafetyZoneVoice.setText(audioText.name)
                    } else {
                        binding.tvTitleSafetyZoneVoice.setVisibility(View.GONE)
                        binding.tvContentSafetyZoneVoice.setVisibility(View.GONE)
                    }
                } else {
                    binding.tvTitleSafetyZoneVoice.setVisibility(View.GONE)
                    binding.tvContentSafetyZoneVoice.setVisibility(View.GONE)
                }
            } else {
                binding.tvTitleSafetyZoneVoice.setVisibility(View.GONE)
                binding.tvContentSafetyZoneVoice.setVisibility(View.GONE)
            }
        }
    }

    /**
     * Clears every row's placeholders and empties the map; a later bindData creates a new Broccoli
     * for its row.
     */
    fun releaseBroccoli() {
        broccoliMap.forEach {
            it.value.removeAllPlaceholders()
        }
        broccoliMap.clear()
    }
}
