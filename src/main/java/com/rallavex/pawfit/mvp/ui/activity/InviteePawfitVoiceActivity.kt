/*
 * Shows a read-only list of voice recordings for a pet shared with the current user, picked by the
 * pid passed in the launch intent. initContent closes the page unless that pet exists and has a
 * tracker. Otherwise it sets up the toolbar and list and calls loadPetInfo, which asks
 * PawfitVoiceViewModel for the audios. One callback either fills the list or shows an error, and
 * the other shows or hides a loading dialog. The lateinit binding is set in createView, and
 * onPostUpdate reapplies dark-mode colors to the views.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.databinding.ActivityPawfitVoiceBinding
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.disableChangeAnimations
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.holder.LoadingDialogHolder
import com.rallavex.pawfit.mvp.model.jsonbean.InviteePetPage
import com.rallavex.pawfit.mvp.model.room.record.InviteePetRecord
import com.rallavex.pawfit.mvp.ui.adapter.RvPawfitAudioAdapter
import com.rallavex.pawfit.mvp.viewmodel.PawfitVoiceViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class InviteePawfitVoiceActivity : BaseSimpleActivity(), InviteePetPage {

    /**
     * The pid is read from the intent once and cached, and it is -1 when the extra is missing.
     */
    private val pidLazy = lazy {
        intent.getLongExtra(PID_EXTRA, -1L)
    }

    /**
     * The lookup runs once on first access and its result, which may be null, is kept for the
     * activity's life, so later changes to the user record are not seen.
     */
    private val petLazy = lazy {
        getCurrentUserRecord().getInviteePetById(getPid())
    }
    private val audioAdapterLazy = lazy {
        RvPawfitAudioAdapter(false)
    }
    private lateinit var binding: ActivityPawfitVoiceBinding

    @LayoutRes
    override fun getLayoutResId(): Int = R.layout.activity_pawfit_voice

    private val dialogHolderLazy =
        lazy { LoadingDialogHolder(this) }

    private val dialogHolder: LoadingDialogHolder by dialogHolderLazy

    private val viewModelLazy = viewModel<PawfitVoiceViewModel>()

    private val viewModel: PawfitVoiceViewModel by viewModelLazy


    private val petRecord: InviteePetRecord?
        get() = petLazy.value


    override fun getPid(): Long {
        return pidLazy.value
    }

    private val audioAdapter: RvPawfitAudioAdapter by audioAdapterLazy

    private fun setupToolbar() {
        binding.tbTitle.setupNavigation()
        binding.tbTitle.initStyle()
        binding.tbTitle.setNavigationOnClickListener { onNavigationClick(it) }
        // The add button is hidden, so this page only lists recordings.
        binding.ivAdd.visibility = View.GONE
    }

    private fun onNavigationClick(v: View) {
        finish()
    }

    private fun setupRecyclerView() {
        setupToolbar()
        binding.rvVoice.disableChangeAnimations()
        audioAdapter.bindToRecyclerView(binding.rvVoice)
        binding.rvVoice.isNestedScrollingEnabled = false
    }

    private fun bindAudioList() {
        // A missing pet gives an empty list, so the counter shows 0 rather than failing.
        val audios = petRecord?.audios ?: emptyList()
        audioAdapter.setNewData(audios)
        // The count goes in as the first argument and the fixed 5 as the second, so three
        // recordings format with 3 and 5.
        binding.tvVoiceSize.text =
            String.format(getString2(R.string.title_voice_size), audios.size, 5)
        binding.tvAudioInfoText.visibility = View.GONE
        binding.tvSingle.visibility = View.GONE
    }

    /**
     * The error view is hidden first so a retry clears any old message, and with no pet the method
     * returns before any load starts.
     */
    fun loadPetInfo() {
        binding.fevInfo.animateHide()
        val record = petRecord ?: return
        viewModel.loadAudios(
            record,
            {
                // A null error means the load succeeded, so the loading cover is removed and the
                // list is bound from the pet record.
                if (it == null) {
                    binding.vLoading.visibility = View.GONE
                    bindAudioList()
                } else {
                    binding.fevInfo.show(it.getErrorMessage())
                }
            },
            {
                // The flag says whether the load is in progress and drives the modal dialog.
                if (it) {
                    dialogHolder.showLoadingDialog()
                } else {
                    dialogHolder.hideLoadingDialog()
                }
            }
        )
    }

    override fun initContent(savedInstanceState: Bundle?) {
        // Using != true also treats a null pet as having no tracker, so a bad pid closes the page.
        if (petRecord?.hasTracker() != true) {
            finish()
            return
        }
        setupRecyclerView()
        binding.fevInfo.icon.setImageResource(R.drawable.ic_float_reload)
        // The reload button on the error view simply reruns the same load.
        binding.fevInfo.setOnRefreshClickListener {
            loadPetInfo()
        }
        loadPetInfo()
        dispatchUpdate(true)
    }

    override fun onRecycle() {
        // Reading dialogHolder here creates the holder if it was never used, before it is
        // destroyed.
        dialogHolder.destroy()
        super.onRecycle()
    }

    override fun createView(): View {
        // The return inside apply leaves createView itself, after binding is assigned.
        ActivityPawfitVoiceBinding.inflate(layoutInflater).apply {
            binding = this
            return this@apply.root
        }
    }

    companion object {
        private const val PID_EXTRA = "Pid"
        @JvmStatic
        fun createIntent(context: Context, pid: Long): Intent {
            val intent = Intent(context, InviteePawfitVoiceActivity::class.java)
            intent.putExtra(PID_EXTRA, pid)
            return intent
        }
    }

    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        darkUtils.applyToolbarBackground(binding.tbTitle)
        binding.clRoot.setBackgroundColor(darkUtils.getPageBackgroundColor())
        binding.vLoading.setBackgroundColor(darkUtils.getPageBackgroundColor())
        binding.tvVoiceSize.setTextColor(darkUtils.getTextAlpha60Color())
        binding.tvAudioInfoText.setTextColor(darkUtils.getTextAlpha60Color())
        darkUtils.tintImage(binding.ivAudioTip, darkColor = darkUtils.getImageTint())

        // On later updates the rows are rebound so each item picks up the new colors, while the
        // first pass skips this because the list was just bound.
        if (!isInit) {
            audioAdapter.notifyDataSetChanged()
        }
    }
}
