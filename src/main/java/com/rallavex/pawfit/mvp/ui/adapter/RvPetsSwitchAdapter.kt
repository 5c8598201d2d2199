/*
 * Lists the user's pets as profile cards in a multi-item adapter that uses a single item type.
 * While there are few real pets it shows an add-pet footer, and it can show a share-guide
 * placeholder pet. setPetRecords wraps and sorts the records, decides whether the footer is shown,
 * and puts the placeholder back when the guide flag is on and the list is empty. Each card shows
 * the name, a sex icon, a header image, a share button and a star rating of today's goal progress.
 * Clicks on the footer and on the share button go to listeners set by the caller.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.dpToPx
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.calendarFromMillis
import com.rallavex.pawfit.ext.isToday
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.ProfilePetCompare
import com.rallavex.pawfit.mvp.ui.adapter.mulit.NormalItemEntry
import com.rallavex.pawfit.mvp.ui.view.HeaderImageView
import com.sxu.shadowdrawable.ShadowDrawable

class RvPetsSwitchAdapter(private val context: Context) : BaseMultiItemQuickAdapter<NormalItemEntry<BasePetRecord>, RvPetsSwitchAdapter.ViewHolder>(mutableListOf()) {

    private var addPetClickListener: (() -> Unit)? = null
    private var petClickListener: ((pet: BasePetRecord) -> Unit)? = null
    /**
     * Set by addShareGuideIfEmpty and cleared by removeShareGuide; setPetRecords reads it to
     * restore the placeholder after each reload.
     */
    private var showShareGuide = false

    /**
     * 用于构造 footer
     * 这是一个代理延迟加载。依赖 [RecyclerView] 以来嵌套父控件。当 [RecyclerView] 绑定在 [RvPetsSwitchAdapter]
     * 第一次使用他的嵌套父控件
     */
    private val footerViewLazy = lazy {
        val inflater = LayoutInflater.from(context)
        // recyclerView is read only when the footer is first needed, so by then the adapter must
        // be attached to a RecyclerView whose parent is a ViewGroup.
        inflater.inflate(R.layout.footer_add_pet, recyclerView.parent as ViewGroup, false)
            .apply {
                onClick { addPetClickListener?.invoke() }
            }
    }


    init {
        addItemType(0, R.layout.rv_item_main_profile)
    }

    override fun convert(helper: ViewHolder, item: NormalItemEntry<BasePetRecord>) {
        helper.bindPet(item.item())
    }

    /**
     * Rebuilds the list without the placeholder pet and stops later reloads from adding it back.
     */
    fun removeShareGuide() {
        showShareGuide = false
        val l = mutableListOf<NormalItemEntry<BasePetRecord>>()

        data.forEach {
            // -3 is the pid of the share guide placeholder pet
            if (it.item().pid != -3L) {
                l.add(it)
            }
        }

        setNewData(l)
    }

    fun notifyPetChanged(pid: Long) {
        val index = data.indexOfFirst {
            it.item().pid == pid
        }
        if (index != -1) {
            notifyItemChanged(index)
        }
    }

    fun addShareGuideIfEmpty() {
        showShareGuide = true
        // The placeholder is added only to an empty list; existing pets are left unchanged.
        if (data.isEmpty()) {
            setNewData(mutableListOf(NormalItemEntry(PetRecord.petOfShareGuide() as BasePetRecord)))
        }
    }

    fun setPetRecords(data: List<BasePetRecord>) {
        super.setNewData(
            data.map {
                NormalItemEntry(it)
            }.sortedWith(compareBy(ProfilePetCompare) {
                it.item()
            })
        )

        // Counts the incoming records, not the adapter data, and skips invitee pets; for example,
        // three own pets show the footer however many invitee pets there are.
        val realCount = data.count {
            !it.isInviteePet()
        }
        if (realCount < 4) {
            setFooterView(getLazyFooterView())
        } else {
            removeAllFooterView()
        }

        if (showShareGuide) {
            addShareGuideIfEmpty()
        }


    }

    fun setAddPetListener(listener: () -> Unit) {
        addPetClickListener = listener
    }

    fun setPetClickListener(listener: ((pet: BasePetRecord) -> Unit)?) {
        petClickListener = listener
    }

    fun getPetClickListener() = petClickListener

    private fun getLazyFooterView() = footerViewLazy.value

    inner class ViewHolder(private val rootView: View) : BaseViewHolder(rootView) {

        @SuppressLint("SetTextI18n")
        fun bindPet(pet: BasePetRecord) = rootView.run {
            ShadowDrawable.setShadowDrawable(
                findViewById<ConstraintLayout>(R.id.cl_item),
                getColor2(R.color.white),
                dpToPx(8f),
                getColor2(R.color.colorBlackAlpha5),
                dpToPx(5f), 0, dpToPx(3f)
            )
            findViewById<TextView>(R.id.tv_pet_name).apply {
                val name = pet.name
                text = name
            }
            findViewById<ImageView>(R.id.v_pet_point)
                .setImageResource(if (pet.isMale()) R.drawable.ic_pet_male else R.drawable.ic_pet_female)

            findViewById<HeaderImageView>(R.id.iv_pet_header)
                .refreshFrom(pet, pet.hasEnableTracker())

            updateNameColor(pet, pet.hasEnableTracker())

            findViewById<FrameLayout>(R.id.fl_share_qr_code)
                .apply {
                    // INVISIBLE hides the share button for invitee pets but keeps its space in the
                    // layout.
                    visibility = if (pet.isInviteePet()) View.INVISIBLE else View.VISIBLE
                }
                .onClick {
                    // The listener is read at click time, so one set after binding is still used.
                    getPetClickListener()?.invoke(pet)
                }

            val extras = pet.trackerExtras
            val goalBar = findViewById<RatingBar>(R.id.rb_goal)
            // The rating is zero when there are no tracker extras, when the last goal count is not
            // from today, or when the goal is not positive; the last check also keeps the division
            // below from using a zero goal.
            if (extras == null || !calendarFromMillis(extras.lastGoalCountTime).isToday || pet.goal <= 0L){
                goalBar.rating = 0f
            } else {
                // Progress is scaled to five stars and capped; for example, a realCount equal to
                // the goal gives 5, and twice the goal gives 10, which is capped to 5.
                goalBar.rating = (5 * extras.realCount / pet.goal).toFloat().coerceAtMost(5f)
            }
        }

        private fun updateNameColor(pet: BasePetRecord, isOpen: Boolean) = rootView.run {
            if (isOpen) {
                findViewById<TextView>(R.id.tv_pet_name).setTextColor(getColor2(R.color.colorTextPrimaryBlack))
            } else {
                findViewById<TextView>(R.id.tv_pet_name).setTextColor(getColor2(R.color.colorTextPrimaryDisable))
            }
        }
    }

}
