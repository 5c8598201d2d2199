/*
 * Edits the breed of a saved pet and writes each change through the PetProfileEditContract
 * presenter instead of returning a result. The pet is looked up by the id extra in AppUser;
 * without it initContent closes the screen, and the later handlers either return or just finish. A
 * picked breed is sent together with the current mixed flag, while leaving with only the flag
 * changed sends that field alone. The screen finishes when the presenter reports updateSuccess,
 * and stays open with a toast when it reports updateFail with a message.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.databinding.ActivitySelectPetBreedBinding
import com.rallavex.pawfit.ext.addFragment
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.mvp.contract.PetProfileEditContract
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.callback.OnBreedSelectedListener
import com.rallavex.pawfit.mvp.ui.fragment.SelectPetBreedFragment
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView
import com.rallavex.pawfit.mvp.ui.view.LoadingDialogView
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

/**
 * Breed editor of an existing pet: the picked breed (with the mixed flag) is saved to the pet
 * through PetProfileEditContract, and the screen closes once the update succeeded.
 */
class UpdatePetBreedActivity : BaseSimpleActivity(), OnBreedSelectedListener,
    PetProfileEditContract.IView {

    companion object {
        private const val EXTRA_PID = "Pid"
        private const val EXTRA_BREED = "Breed"
        private const val EXTRA_MIXED = "Mixed"

        @JvmStatic
        fun createIntent(context: Context, pid: Long, breed: String?, isMixed: Boolean): Intent {
            return Intent(context, UpdatePetBreedActivity::class.java).apply {
                putExtra(EXTRA_PID, pid)
                putExtra(EXTRA_BREED, breed ?: "")
                putExtra(EXTRA_MIXED, isMixed)
            }
        }
    }

    private lateinit var binding: ActivitySelectPetBreedBinding

    /**
     * Looked up once; null when there is no AppUser instance or getPetsById finds no pet for the
     * id, including the -1 default of a missing extra.
     */
    private val pet by lazy { AppUser.getInstance()?.getPetsById(intent.getLongExtra(EXTRA_PID, -1L)) }

    private val lastMixed by lazy { intent.getBooleanExtra(EXTRA_MIXED, false) }

    /**
     * Seeded from lastMixed in initContent, changed by onMixedSelected, and put into every update
     * map.
     */
    private var mixed = false

    private val loadingDialog: ILoadingDialogView by lazy { LoadingDialogView(this) }

    /**
     * Koin builds the presenter with this activity as its view, so the show and hide callbacks
     * below are how it reports back.
     */
    private val presenter: PetProfileEditContract.Presenter by inject { parametersOf(this) }

    override fun getLayoutResId(): Int = R.layout.activity_select_pet_breed

    override fun createView(): View {
        binding = ActivitySelectPetBreedBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun initContent(savedInstanceState: Bundle?) {
        // Without the pet there is nothing to save to, so the screen closes before the picker is
        // added.
        val pet = pet ?: run {
            finish()
            return
        }
        mixed = lastMixed
        binding.tbTitle.initStyle()
        binding.tbTitle.setNavigationOnClickListener { leave() }
        // Skipped after recreation, when the fragment manager has already restored the picker.
        if (supportFragmentManager.findFragmentById(R.id.fl_content) == null) {
            addFragment(
                R.id.fl_content,
                SelectPetBreedFragment.create(true, intent.getStringExtra(EXTRA_BREED) ?: "", lastMixed, pet.type)
            )
        }
        dispatchUpdate(true)
    }

    override fun onBreedSelected(breed: String) {
        val pet = pet ?: return
        // The screen does not finish here but waits for showSuccess, so a failed update leaves the
        // user on the picker to try again; with mixed true the map carries the breed and ismixed
        // true.
        presenter.updatePetProfile(pet, hashMapOf("breed" to breed, "ismixed" to mixed))
    }

    override fun onMixedSelected(isMixed: Boolean) {
        mixed = isMixed
    }

    /** A changed mixed flag alone is saved on leaving; otherwise the screen just closes. */
    private fun leave() {
        val pet = pet
        // Example: opened with mixed true, switched to false and back pressed, only ismixed false
        // is sent and the screen closes on success; with the flag unchanged no request is made.
        if (pet != null && mixed != lastMixed) {
            presenter.updatePetProfile(pet, hashMapOf("ismixed" to mixed))
        } else {
            finish()
        }
    }

    override fun showSuccess(tag: String, msg: String?) {
        // Other tags are ignored, so only a completed update closes the screen.
        if (tag == PetProfileEditContract.updateSuccess) {
            finish()
        }
    }

    override fun showFail(tag: String, msg: String?) {
        // A failure that carries no message stays silent.
        if (tag == PetProfileEditContract.updateFail && msg != null) {
            showToastText(msg)
        }
    }

    override fun showLoadingDialog(title: String?, msg: String?): Dialog? {
        return loadingDialog.showLoadingDialog(title, msg)
    }

    override fun hideLoadingDialog(): Dialog? {
        return loadingDialog.hideLoadingDialog()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            leave()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Disposes the presenter and dismisses a loading dialog that is still showing before the base
     * cleanup runs.
     */
    override fun onRecycle() {
        presenter.dispose()
        loadingDialog.hideLoadingDialog()?.dismiss()
        super.onRecycle()
    }
}
