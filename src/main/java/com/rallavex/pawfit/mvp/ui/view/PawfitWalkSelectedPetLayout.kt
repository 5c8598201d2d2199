/*
 * Shows the pets chosen for a walk as a horizontal list and lets the user add or remove them.
 * Assigning pawfitWalkStatus feeds its selectedPets into the adapter. A remove tap in the adapter
 * clears that pet's walk extras, drops it from the status and calls onDataChangeRefresh so the
 * owner can react. The add button only forwards to onAddClickListener, and theme changes recolour
 * the background and redraw the rows.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.rallavex.base.ext.onClick
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.databinding.LayoutPawfitWalkSelectedBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.removeItemAnimator
import com.rallavex.pawfit.mvp.model.jsonbean.PawfitWalkStatus
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet
import com.rallavex.pawfit.mvp.ui.adapter.WalkPetsAdapter

class PawfitWalkSelectedPetLayout @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attr, defStyle), IThemeView, IThemeExclude {

    var onDataChangeRefresh: (() -> Unit)? = null

    private val selectedPetAdapter by lazy {
        WalkPetsAdapter()
    }
    var onAddClickListener: (() -> Unit)? = null

    private val binding = LayoutPawfitWalkSelectedBinding.inflate(LayoutInflater.from(context), this, true)


    var pawfitWalkStatus: PawfitWalkStatus? = null
        set(value) {
            field = value
            // A null status shows an empty list rather than keeping the old rows.
            selectedPetAdapter.setNewData(value?.selectedPets ?: emptyList())
        }

    val selectedPets: List<IWalkPet>
        get() {
            // Reads straight from the current status, so it reflects removals made through the
            // adapter's remove callback without any extra bookkeeping here.
            return pawfitWalkStatus?.selectedPets ?: emptyList()
        }

    init {
        binding.rvSelectedPets.run {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            removeItemAnimator()
        }
        selectedPetAdapter.bindToRecyclerView(binding.rvSelectedPets)
        // Order matters: the pet's walk extras are cleared before it leaves the status, and the
        // owner is told only after both changes are done.
        selectedPetAdapter.removeListener = {
            it.walkExtras.clear()
            pawfitWalkStatus?.removePet(it)
            onDataChangeRefresh?.invoke()
        }
        binding.flAdd.onClick {
            onAddClickListener?.invoke()
        }
    }

    override fun applyTheme(isInit: Boolean) {
        binding.clRoot.setBackgroundColor(getDarkUtils().getBackgroundColor())
        // On the first theming pass only the background is set; later theme changes also rebind
        // every row so the items pick up the new colours.
        if (!isInit) {
            selectedPetAdapter.notifyDataSetChanged()
        }
    }

    /**
     * 仅刷新列表， 不变更数据
     */
    fun refreshSelectedPets() {
        selectedPetAdapter.notifyDataSetChanged()
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        AppLog.debug("PawfitWalkSelectedPetLayout : ${visibility == View.VISIBLE}")
    }
}
