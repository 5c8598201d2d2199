/*
 * Shows the user's pets as profile cards under an add-pet header. setPets sorts the records with
 * ProfilePetCompare, wraps each one in NormalItemEntry and attaches the header. It then shows or
 * hides the add button by comparing the number of owned (non-invitee) pets with
 * ConstValue.freePetLimit. convert fills each card with its shadow, name colour, share button and
 * a goal rating taken from the tracker extras. Taps on the header and on the QR-code button go to
 * listeners that the caller sets.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.HeaderAddPetBinding
import com.rallavex.pawfit.databinding.RvItemMainProfileBinding
import com.rallavex.pawfit.ext.appDpToPx
import com.rallavex.pawfit.ext.bind
import com.rallavex.pawfit.ext.calendarFromMillis
import com.rallavex.pawfit.ext.getBinding
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.isToday
import com.rallavex.pawfit.mvp.model.jsonbean.AuthPetHistory
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.PetBadgeRecord
import com.rallavex.pawfit.mvp.model.room.record.ProfilePetCompare
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.ui.adapter.mulit.NormalItemEntry
import com.rallavex.pawfit.mvp.ui.view.ShadowDrawable
import com.rallavex.pawfit.value.ConstValue
import kotlin.math.min

class NewRvPetsSwitchAdapter (private val context: Context): BaseMultiItemQuickAdapter<NormalItemEntry<BasePetRecord>,BaseViewHolder>(
    mutableListOf()
) {

    private var addPetListener: (() -> Unit)? = null
    private var addPetLongClickListener:(() -> Unit)? = null
    var shareQrCodeListener: ((BasePetRecord) -> Unit)? = null
    var authHistoryListener: ((AuthPetHistory) -> Unit)? = null
    init {
        // Maps item type 0 to the profile card layout, and createBaseViewHolder adds a view
        // binding to holders that use this layout.
        addItemType(0, R.layout.rv_item_main_profile)
    }

    /**
     * Inflated on first access against the RecyclerView's parent, so the adapter must already be
     * attached to a RecyclerView. The click handlers read the listener fields when the click
     * happens, so listeners set later still take effect. The long click returns true to consume
     * the event.
     */
    val headerBinding: HeaderAddPetBinding by lazy {
        val binding = HeaderAddPetBinding.inflate(LayoutInflater.from(context),
                recyclerView.parent as ViewGroup, false)
        binding.tvAddPet.onClick {
            addPetListener?.invoke()
        }
        binding.tvAddPet.setOnLongClickListener {
            addPetLongClickListener?.invoke()
            true
        }
        binding
    }


    private val user: UserRecord by lazy {
        getCurrentUserRecord()
    }

    /**
     * Uses the primary text colour when the tracker is enabled and the disabled colour otherwise,
     * both taken from getDarkUtils().
     */
    private fun updatePetNameColor(binding: RvItemMainProfileBinding, petRecord: BasePetRecord,carHasInstalled: Boolean) {
        if (carHasInstalled) {
            binding.tvPetName.setTextColor(getDarkUtils().getTextPrimaryColor())
        } else {
            binding.tvPetName.setTextColor(getDarkUtils().getTextDisabledColor())
        }
    }


    /**
     * Scales realCount to five stars against goal using integer division, capped at 5. For
     * example, realCount 7 with goal 10 gives 35/10 = 3 stars, and realCount 25 gives 12, which is
     * capped to 5. The rating is 0 when there are no tracker extras, when the last count was not
     * today, or when goal is not positive, which also avoids dividing by zero.
     */
    private fun updateGoalRating (petRecord: BasePetRecord, binding: RvItemMainProfileBinding) {
        petRecord.trackerExtras.also {
            if (null != it){
                val calendar = calendarFromMillis(it.lastGoalCountTime)
                if (calendar.isToday  && petRecord.goal > 0) {
                    val rating = it.realCount * 5 / petRecord.goal
                    binding.rbGoal.rating = min(5f, rating.toFloat())
                    return
                }
            }
        }
        binding.rbGoal.rating = 0f
    }


    /**
     * Hides the view when index is out of range or the badge has no drawable. The click listener
     * is cleared only in that hidden case.
     */
    private fun setBadgeImage(badgeList: List<PetBadgeRecord>, imageView: ImageView, index: Int) {
        val badge = badgeList.getOrNull(index)?.badgeDrawable()
        if (null != badge) {
            imageView.visibility = View.VISIBLE

        } else {
            imageView.setOnClickListener(null)
            imageView.visibility = View.GONE
        }
        imageView.setImageDrawable(badge)

    }

    /**
     * Attaches the binding once per created holder so that convert can fetch it with getBinding.
     */
    override fun createBaseViewHolder(parent: ViewGroup?, layoutResId: Int): BaseViewHolder {
        val viewHolder = super.createBaseViewHolder(parent, layoutResId)
        if (layoutResId == R.layout.rv_item_main_profile) {
            return viewHolder.bind(RvItemMainProfileBinding::bind)
        }
        return viewHolder
    }

    private val darkQrCodeTint by lazy {
        getColor2(R.color.colorImageDarkModeTint)
    }

    /**
     * Holders are recycled, so every visibility and listener is set again on each bind and no
     * value from a previous pet stays on the card.
     */
    override fun convert(helper: BaseViewHolder, item: NormalItemEntry<BasePetRecord>) {
        val binding: RvItemMainProfileBinding = helper.getBinding()
        val pet = item.data

        //背景阴影处理
        ShadowDrawable.setShadowDrawable(
            binding.clItem,
            getDarkUtils().getCardColor(),
            appDpToPx(8f),
            getColor2(R.color.colorBlackAlpha5),
            appDpToPx(5f),
            0,
            appDpToPx(3f)
        )


        binding.tvPetName.text = pet.name

        if (pet.isInviteePet) {
            binding.ivItemPetCare.visibility = View.VISIBLE
        } else {
            binding.ivItemPetCare.visibility = View.GONE
        }
        binding.ivPetHeader.refreshFrom(pet, pet.hasEnableTracker())
        updatePetNameColor(binding, pet, pet.hasEnableTracker())

        // INVISIBLE keeps the button's space in the layout for invitee pets.
        binding.flShareQrCode.visibility = if (pet.isInviteePet) View.INVISIBLE else View.VISIBLE
        binding.flShareQrCode.onClick {
            shareQrCodeListener?.invoke(pet)
        }

        binding.llBadges.visibility = View.GONE
        binding.rbGoal.visibility = View.VISIBLE
        updateGoalRating(pet, binding)

        binding.flAuthInfo.visibility = View.GONE
        binding.flAuthInfo.setOnClickListener(null)
        getDarkUtils().tintImage(binding.ivShareQrCode, darkColor = darkQrCodeTint)

    }

    /**
     * Adapter positions count the header, so the data index is shifted by headerLayoutCount. An
     * unknown pid does nothing.
     */
    fun refreshPet(pid: Long) {
        val index = data.indexOfFirst {
            it.data.pid == pid
        }
        if (index != -1) {
            notifyItemChanged(index + headerLayoutCount)
        }
    }

    /**
     * The header is set before the new data. Owned pets are counted from the unsorted input, which
     * holds the same records. With a limit of 3, two owned pets and one invitee pet give 2 < 3, so
     * the add button stays visible.
     */
    fun setPets(data: List<BasePetRecord>) {
        setHeaderView(headerBinding.root)
        super.setNewData(data.sortedWith(ProfilePetCompare).map {
            NormalItemEntry(it)
        })
        var ownerPetSize = 0
        data.forEach {
            if (!it.isInviteePet) {
                ownerPetSize++
            }
        }
        if (ownerPetSize < ConstValue.freePetLimit) {
            headerBinding.tvAddPet.visibility = View.VISIBLE
        } else {
            headerBinding.tvAddPet.visibility = View.INVISIBLE
        }
    }

    fun setAddPetListener(l: () -> Unit) {
        addPetListener = l
    }

    fun setAddPetLongClickListener(l: () -> Unit) {
        addPetLongClickListener = l
    }

}
