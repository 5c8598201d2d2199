/*
 * Runs a breed picker that hands its answer back through setResult and saves nothing itself: the
 * caller builds the start intent with createIntent and reads the finished result with getBreed,
 * isMixedBreed and isBreedChanged. The opening breed and mixed flag are read from the start intent
 * into lastBreed and lastMixed, while mixed follows the flag as the hosted fragment reports
 * changes through OnBreedSelectedListener. Picking a breed finishes at once with RESULT_OK. The
 * toolbar arrow and the back key both go through leave, which sets a result only when the mixed
 * flag was changed.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.databinding.ActivitySelectPetBreedBinding
import com.rallavex.pawfit.ext.addFragment
import com.rallavex.pawfit.mvp.ui.callback.OnBreedSelectedListener
import com.rallavex.pawfit.mvp.ui.fragment.SelectPetBreedFragment

/**
 * Breed picker for a pet being registered or edited locally: hosts SelectPetBreedFragment and
 * returns the picked breed and mixed flag (getBreed, isMixedBreed). Nothing is sent to the server.
 */
class SelectPetBreedActivity : BaseSimpleActivity(), OnBreedSelectedListener {

    /**
     * The same keys serve the start intent and the result intent, so getBreed reads the picked
     * breed from the result the same way lastBreed reads the opening breed from the start intent.
     */
    companion object {
        private const val EXTRA_BREED = "Breed"
        private const val EXTRA_MIXED = "Mixed"
        private const val EXTRA_PET_TYPE = "PetType"
        private const val EXTRA_LAST_BREED = "LastBreed"

        @JvmStatic
        fun createIntent(context: Context, breed: String?, isMixed: Boolean, petType: Int): Intent {
            return Intent(context, SelectPetBreedActivity::class.java).apply {
                // A null breed is stored as an empty string, so neither lastBreed nor the
                // isBreedChanged comparison ever sees null.
                putExtra(EXTRA_BREED, breed ?: "")
                putExtra(EXTRA_MIXED, isMixed)
                putExtra(EXTRA_PET_TYPE, petType)
            }
        }

        @JvmStatic
        fun getBreed(data: Intent?): String = data?.getStringExtra(EXTRA_BREED) ?: ""

        @JvmStatic
        fun isMixedBreed(data: Intent?): Boolean = data?.getBooleanExtra(EXTRA_MIXED, false) ?: false

        /** True when the returned breed differs from the one the picker was opened with. */
        @JvmStatic
        fun isBreedChanged(data: Intent?): Boolean =
            data != null && getBreed(data) != (data.getStringExtra(EXTRA_LAST_BREED) ?: "")
    }

    private lateinit var binding: ActivitySelectPetBreedBinding

    /**
     * Read lazily from the start intent and fixed for the screen's lifetime; finishWithBreed
     * copies it into the result under EXTRA_LAST_BREED.
     */
    private val lastBreed by lazy { intent.getStringExtra(EXTRA_BREED) ?: "" }

    private val lastMixed by lazy { intent.getBooleanExtra(EXTRA_MIXED, false) }

    /**
     * Seeded from lastMixed in initContent, changed by onMixedSelected, and written into every
     * result.
     */
    private var mixed = false

    override fun getLayoutResId(): Int = R.layout.activity_select_pet_breed

    override fun createView(): View {
        binding = ActivitySelectPetBreedBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun initContent(savedInstanceState: Bundle?) {
        mixed = lastMixed
        binding.tbTitle.initStyle()
        binding.tbTitle.setNavigationOnClickListener { leave() }
        // After recreation the fragment manager has already restored the picker, and adding
        // another would stack a second fragment in fl_content.
        if (supportFragmentManager.findFragmentById(R.id.fl_content) == null) {
            addFragment(
                R.id.fl_content,
                SelectPetBreedFragment.create(true, lastBreed, lastMixed, intent.getIntExtra(EXTRA_PET_TYPE, 0))
            )
        }
        dispatchUpdate(true)
    }

    /**
     * A tapped breed ends the screen at once, and the mixed flag sent with it is whatever
     * onMixedSelected last set.
     */
    override fun onBreedSelected(breed: String) {
        finishWithBreed(breed)
    }

    override fun onMixedSelected(isMixed: Boolean) {
        mixed = isMixed
    }

    /** A changed mixed flag alone is returned with the breed the picker was opened with. */
    private fun leave() {
        // Example: opened with mixed false, the user switches to mixed and presses back; the
        // result carries lastBreed with mixed true, so isBreedChanged is false while isMixedBreed
        // is true.
        if (mixed != lastMixed) {
            finishWithBreed(lastBreed)
        } else {
            // Nothing changed, so no result is set and the caller gets RESULT_CANCELED with null
            // data.
            finish()
        }
    }

    private fun finishWithBreed(breed: String) {
        setResult(Activity.RESULT_OK, Intent().apply {
            putExtra(EXTRA_BREED, breed)
            putExtra(EXTRA_MIXED, mixed)
            // Returning the opening breed lets isBreedChanged compare on the caller's side without
            // the caller keeping what it passed in.
            putExtra(EXTRA_LAST_BREED, lastBreed)
        })
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is consumed here so the default finish cannot bypass leave and its result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            leave()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
