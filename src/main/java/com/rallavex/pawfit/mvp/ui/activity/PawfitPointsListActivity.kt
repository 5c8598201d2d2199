/*
 * Shows badge points sorted highest first, either for the current user or for one pet picked by
 * id. Callers build the intent with createIntent for a pet id or createUserIntent for user mode.
 * initContent reads those extras lazily and closes the screen if pet mode finds no matching pet.
 * Otherwise it binds the adapter with its data and dispatches the first update. onPostUpdate
 * refreshes the list on later updates and reapplies the dark-mode colours on every update.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.databinding.ActivityPawfitPointsListBinding
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.ui.adapter.PawfitPointsAdapter
import kotlin.comparisons.compareBy

class PawfitPointsListActivity : BaseSimpleActivity() {

    companion object {

        private const val EXTRA_PID = "pid"

        private const val EXTRA_IS_USER = "IsUser"

        @JvmStatic
        fun createIntent(context: Context, pid: Long): Intent {
            return Intent(context, PawfitPointsListActivity::class.java).apply {
                putExtra(EXTRA_PID, pid)
            }
        }

        @JvmStatic
        fun createUserIntent(context: Context): Intent {
            return Intent(context, PawfitPointsListActivity::class.java).apply {
                putExtra(EXTRA_IS_USER, true)
            }
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_pawfit_points_list

    private val binding: ActivityPawfitPointsListBinding by lazy {
        ActivityPawfitPointsListBinding.inflate(layoutInflater)
    }

    private val pawfitPointsAdapter: PawfitPointsAdapter by lazy {
        PawfitPointsAdapter()
    }

    /**
     * Falls back to -1 when the extra is absent, as with the user intent; the pet lookup with this
     * id only matters outside user mode.
     */
    private val pid: Long by lazy {
        intent.getLongExtra(EXTRA_PID, -1)
    }

    private val isUser : Boolean by lazy {
        intent.getBooleanExtra(EXTRA_IS_USER, false)
    }

    private val user: UserRecord by lazy {
        getCurrentUserRecord()
    }

    /**
     * Read only in the pet branch of initView, which runs after initContent has checked that a pet
     * exists for pid.
     */
    private val pet by lazy {
        user.getBasePetById(pid)
    }

    override fun initContent(savedInstanceState: Bundle?) {
        // In pet mode an unknown id, for example the -1 default, finishes the screen before any
        // view is set up.
        if (!isUser && user.getBasePetById(pid) == null) {
            finish()
            return
        }
        initView()
        dispatchUpdate(true)
    }

    override fun createView(): ConstraintLayout {
        return binding.root
    }

    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        // On the first dispatch the adapter has just been given its data through setNewData, so a
        // full refresh is only needed on later updates.
        if (!isInit) {
            pawfitPointsAdapter.notifyDataSetChanged()
        }
        // Toolbar and root colours are applied on every update, including the first one.
        darkUtils.applyToolbarBackground(binding.tbTitle)
        binding.clRoot.setBackgroundColor(darkUtils.getBackgroundColor())
    }

    private fun initView() {
        binding.tbTitle.setupTitle()
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setNavigationOnClickListener { onNavigationClick(it) }
        pawfitPointsAdapter.bindToRecyclerView(binding.rvPointsList)
        if (isUser){
            // Highest points first; negating the key turns compareBy's ascending order into
            // descending.
            pawfitPointsAdapter.setNewData(user.badgeHolder.petBadges
                .sortedWith(compareBy { -it.points }))
        }else{
            // Only badges for which isForPet(pet) holds are listed, with the same ordering as
            // the user badges.
            pawfitPointsAdapter.setNewData(pet.petBadgeHolder.petBadges
                .filter { it.isForPet(pet) }
                .sortedWith(compareBy { -it.points }))
        }
    }

    /**
     * The toolbar's navigation button simply closes the screen.
     */
    private fun onNavigationClick(view: View) {
        finish();
    }

}
