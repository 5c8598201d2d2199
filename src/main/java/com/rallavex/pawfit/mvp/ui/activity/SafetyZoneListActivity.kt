/*
 * Shows the safe zones of one pet, whose id arrives as an intent extra, and hosts the list
 * fragment in fl_container. The pet is looked up once in initContent, and the activity closes if
 * it is not found. The add button and startToUpdate open SafeZoneActivity under two request codes.
 * onActivityResult then routes the outcome into the fragment: a new zone is handed over through
 * shareBox, an edit comes back as an id and an update view, and a deletion comes back as a special
 * result code.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.databinding.ActivitySafetyZoneListBinding
import com.rallavex.pawfit.ext.addFragment
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.SafeZoneRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.fragment.SafetyZoneListFragment
import com.rallavex.pawfit.point.UiPointor

class SafetyZoneListActivity : BaseSimpleActivity(), UiPointor {

    companion object {

        private const val EXTRA_PET_ID = "PetId"
        /**
         * These two request codes let onActivityResult tell an add result from an edit or delete
         * result.
         */
        private const val REQUEST_ADD_ZONE = 1590
        private const val REQUEST_UPDATE_ZONE = 1591

        @JvmStatic
        fun newIntent(context: Context, petId: Long): Intent {
            val intent = Intent(context, SafetyZoneListActivity::class.java)
            intent.putExtra(EXTRA_PET_ID, petId)
            return intent
        }
    }

    private lateinit var binding: ActivitySafetyZoneListBinding

    private val layoutId = R.layout.activity_safety_zone_list

    /**
     * Falls back to -1 when the intent or extra is missing; being lazy, the intent is read on
     * first use in initContent.
     */
    private val petIdLazy = lazy { intent?.getLongExtra(EXTRA_PET_ID, -1L) ?: -1L }

    private val petId: Long
        get() = petIdLazy.value

    private lateinit var pet: PetRecord
    private var listFragment: Fragment? = null

    override fun createView(): View {
        binding = ActivitySafetyZoneListBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        getDarkUtils().applyToolbarBackground(binding.tbTitle)
    }

    override fun getLayoutResId(): Int {
        return layoutId
    }

    override fun initContent(savedInstanceState: Bundle?) {
        // An unknown id, including the -1 fallback, finishes the screen before the title,
        // listeners or fragment are set up, so pet stays uninitialized.
        val foundPet = getCurrentUserRecord().getPetsById(petId) ?: run {
            finish()
            return
        }
        pet = foundPet
        initTitle()

        // After recreation the fragment manager has already restored the fragment in fl_container,
        // so it is reused rather than adding a second one.
        listFragment = supportFragmentManager.findFragmentById(R.id.fl_container)
        if (listFragment == null) {
            val fragment = SafetyZoneListFragment.newInstance(petId)
            addFragment(R.id.fl_container, fragment)
            listFragment = fragment
        }

        dispatchUpdate(true)
    }

    override fun getPageName(): String {
        return "profile_pet_safety_zone"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_ADD_ZONE && resultCode == Activity.RESULT_OK) {
            // The new zone comes back through shareBox under this key rather than in the result
            // intent, and it is only passed on if present and the fragment is attached.
            shareBox.consume("SAFE_ZONE_NEW_RECORD") { record: SafeZoneRecord? ->
                if (record != null && listFragment?.isAdded == true) {
                    (listFragment as? SafetyZoneListFragment)?.addSafeZone(
                        record
                    )
                }
            }

        } else if (requestCode == REQUEST_UPDATE_ZONE && resultCode == Activity.RESULT_OK) {
            // A result without a zone id is ignored.
            val id = SafeZoneActivity.parseSafeZoneId(data) ?: return
            val updateView = SafeZoneActivity.parseUpdateView(data)
            (listFragment as? SafetyZoneListFragment)?.refreshSafeZone(id, updateView)
        } else if (requestCode == REQUEST_UPDATE_ZONE) {
            if (SafeZoneActivity.isSafeZoneResultCode(resultCode)) {
                val id = SafeZoneActivity.parseSafeZoneId(data) ?: return
                (listFragment as? SafetyZoneListFragment)?.showDeleteZoneSuccess(id)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-checked on every resume because the zone count can change while SafeZoneActivity is
        // in front.
        updateAddButtonVisibility()
    }

    private fun initTitle() {
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setupTitle()
        binding.tbTitle.setNavigationOnClickListener {
            finish()
        }

        binding.ivAddZones.onClick {
            // For a pet without a tracker, a toast with the pet's name formatted into it is shown
            // instead of opening the editor.
            if (!pet.hasTracker()) {
                showToastText(
                    String.format(getString2(R.string.pet_without_tracker), pet.name)
                )
                return@onClick
            }
            runOnce {
                // Clears any entry left under SAFE_ZONE_RECORD before the add screen opens.
                shareBox.remove("SAFE_ZONE_RECORD")
                startActivityForResult(
                    SafeZoneActivity.newIntent(this, pid = petId, startType = 0),
                    REQUEST_ADD_ZONE
                )
            }
        }
        updateAddButtonVisibility()
    }

    // The add button is hidden once the user has 10 or more safe zones
    fun updateAddButtonVisibility() {
        // The count covers all of the user's safe zone records, not just this pet's, so 10 zones
        // spread over several pets already hide the button.
        binding.ivAddZones.visibility =
            if (AppUser.getUser().safeZoneRecords.size >= 10) View.GONE else View.VISIBLE
    }

    /**
     * Opens the editor for an existing zone with its id as sid; the outcome returns under
     * REQUEST_UPDATE_ZONE.
     */
    fun startToUpdate(id: Long) {
        runOnce {
            startActivityForResult(
                SafeZoneActivity.newIntent(
                    this,
                    sid = id,
                    pid = petId,
                    startType = 0
                ),
                REQUEST_UPDATE_ZONE
            )
        }
    }
}
