package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.databinding.ActivityWalkPetListBinding
import com.rallavex.pawfit.ext.addFragment
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet
import com.rallavex.pawfit.mvp.ui.callback.OnWalkPetListRefreshCallback
import com.rallavex.pawfit.mvp.ui.fragment.WalkPetListFragment

/**
 * Picks the pets of the next walk: WalkPetListFragment in its optional mode, which saves each
 * check to the walk status that the walk tab shows.
 */
class WalkPetListActivity : BaseSimpleActivity(), OnWalkPetListRefreshCallback {

    companion object {
        @JvmStatic
        fun createIntent(context: Context): Intent = Intent(context, WalkPetListActivity::class.java)
    }

    private lateinit var binding: ActivityWalkPetListBinding

    override fun getLayoutResId(): Int = R.layout.activity_walk_pet_list

    override fun createView(): View {
        binding = ActivityWalkPetListBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun initContent(savedInstanceState: Bundle?) {
        binding.tbTitle.initStyle()
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setNavigationOnClickListener { finish() }
        val fragment = supportFragmentManager.findFragmentById(R.id.fl_content) as? WalkPetListFragment
            ?: WalkPetListFragment.newInstance(optional = true).also { addFragment(R.id.fl_content, it) }
        fragment.refreshCallback = this
        dispatchUpdate(true)
    }

    /** The list shows the pets itself (its own empty view when there are none); the selection is saved by the list. */
    override fun onPetsRefreshed(pets: List<IWalkPet>) {
    }
}
