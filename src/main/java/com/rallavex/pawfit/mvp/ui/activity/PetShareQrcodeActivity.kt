/*
 * Shows a pet's share QR code and its invitees, and lets the user share the link or open the
 * invitee manager. initContent wires the title bar, pet profile, token observers and UI view model
 * in that order. A share token is requested from ShareTokenViewModel whenever
 * PetShareQrcodeUIViewModel holds no share URL, and its LiveData then drive QR encoding, the
 * loading dialog and the retry button. Invitee lists reach the UI view model at startup, from the
 * pet's property-change stream, and from queries run on resume once a token exists. Rx
 * subscriptions collect in one Subscriptioner, which onRecycle disposes after removing the pet
 * listener.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View

import androidx.annotation.LayoutRes
import androidx.core.view.isGone
import androidx.core.view.isVisible

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder

import com.rallavex.base.ext.runRxUIThread
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.ext.onClick
import com.rallavex.base.ext.subscribeOnComputation
import com.rallavex.base.utils.ViewGlobal
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.common.base.Subscriptioner
import com.rallavex.pawfit.common.base.fieldchange.FieldChangeRxListener
import com.rallavex.pawfit.common.util.ShareUtils
import com.rallavex.pawfit.databinding.ActivityPetShareQrcodeBinding
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.formatAge
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.setBackgroundTint
import com.rallavex.pawfit.ext.setImageBitmapSafe
import com.rallavex.pawfit.ext.setTint
import com.rallavex.pawfit.ext.sizeSafe
import com.rallavex.pawfit.ext.getTouchSlop
import com.rallavex.pawfit.mvp.holder.LifeCycleLoadingDialogHolder
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.adapter.SvPetInviteeAdapter
import com.rallavex.pawfit.mvp.uiviewmodel.PetShareQrcodeUIViewModel
import com.rallavex.pawfit.mvp.viewmodel.PetInviteeViewModel
import com.rallavex.pawfit.mvp.viewmodel.ShareTokenViewModel
import com.rallavex.pawfit.point.UiPointor
import com.rallavex.pawfit.point.recordPoint

import io.reactivex.Observable

import kotlin.math.abs

import org.koin.androidx.viewmodel.ext.android.viewModel

class PetShareQrcodeActivity : BaseSimpleActivity(), UiPointor {

    /**
     * Read lazily from EXTRA_PID, which buildIntent sets; it falls back to -1 when the extra is
     * absent.
     */
    private val pid by lazy {
        intent.getLongExtra(EXTRA_PID, -1)
    }

    /**
     * The same instance is added to the pet in initPetProfile and removed in onRecycle, so it must
     * not be replaced.
     */
    private val fieldChangeListener = FieldChangeRxListener()

    /**
     * Holds the invitee-record and QR-encoding subscriptions until onRecycle disposes them
     * together.
     */
    private val subscriptioner = Subscriptioner()


    private lateinit var binding: ActivityPetShareQrcodeBinding

    @LayoutRes
    private val layoutRes = R.layout.activity_pet_share_qrcode

    private val petInviteeViewModel: PetInviteeViewModel by viewModel()

    private val shareTokenViewModel: ShareTokenViewModel by viewModel()

    private val uiViewModel: PetShareQrcodeUIViewModel by viewModel()

    /**
     * The lookup may yield null for an unknown pid, and initPetProfile finishes the activity in
     * that case.
     */
    private val pet by lazy {
        AppUser.getInstance().getPetsById(pid)
    }

    private val loadingDialog: LifeCycleLoadingDialogHolder by lazy {
        LifeCycleLoadingDialogHolder(this)
    }

    private val svPetInviteeAdapter: SvPetInviteeAdapter by lazy {
        SvPetInviteeAdapter(this)
    }

    override fun createView(): View {
        binding = ActivityPetShareQrcodeBinding.inflate(layoutInflater)
        return binding.root
    }

    /**
     * Recolors views from darkUtils on every update. On later updates (isInit false) it also
     * reapplies the title bar style and reloads darkUtils, which initTitleBar already does on
     * first setup.
     */
    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        binding.clRoot.setBackgroundColor(darkUtils.getPageBackgroundColor())
        binding.tbTitle.setBackgroundColor(darkUtils.getPageBackgroundColor())
        binding.tvTitle.setTextColor(darkUtils.getTextPrimaryColor())
        binding.tvPetName.setTextColor(darkUtils.getTextPrimaryColor())
        binding.tvPetAge.setTextColor(darkUtils.getTextAlpha60Color())
        binding.tvShareQrCode.setTextColor(darkUtils.getTextAlpha60Color())
        darkUtils.tintImage(binding.ivShareQrCode, darkColor = darkUtils.getImageTint())

        binding.cvPetQrCode.setBackgroundTint(darkUtils.getCardColor())
        binding.vDecBottom.setBackgroundColor(darkUtils.getDecLineColor())

        binding.vDec.setBackgroundColor(darkUtils.getDecLineColor())
        binding.ivArrow.setTint(darkUtils.getArrowColor())
        if (!isInit) {
            applyTitleBarStyle()
            darkUtils.reloadMode()
        }
    }

    override fun getLayoutResId(): Int {
        return layoutRes
    }

    override fun initContent(savedInstanceState: Bundle?) {
        initTitleBar()
        initPetProfile()
        initTokenObservers()
        initUiViewModel()
        setInitFinished(true)
    }

    override fun getPageName(): String {
        return "family_petcare"
    }

    /**
     * Paired with onResume, which restarts the query when needed.
     */
    override fun onPause() {
        super.onPause()
        petInviteeViewModel.stopQuery()
    }

    override fun onResume() {
        super.onResume()
        // Queries only after onTokenCreated has run in this instance, and only when the invitee
        // cache has no entry for this pet.
        if (tokenReady && !AppUser.getInstance().petInviteeCache.isCached(pet.pid)) {
            petInviteeViewModel.queryInvitees(pet)
        }
    }

    override fun onRecycle() {
        pet?.removePropertyChangeListener(fieldChangeListener)
        subscriptioner.dispose()
    }


    private fun initTitleBar() {
        binding.tbTitle.setupNavigation()
        applyTitleBarStyle()
        binding.tbTitle.setNavigationOnClickListener { onNavigationClick(it) }
        darkUtils.reloadMode()
    }

    private fun onNavigationClick(v: View) {
        finish()
    }

    private fun applyTitleBarStyle() {
        val dark = darkUtils.isDark()
        if (dark) {
            binding.tbTitle.applyDarkStyle()
        } else {
            binding.tbTitle.applyLightStyle()
        }
    }

    /**
     * Set to true by onTokenCreated; nothing shown here resets it to false.
     */
    private var tokenReady = false

    private fun initPetProfile() {
        if (pet == null) {
            finish()
            return
        }
        // Retry button shown by generateFailed: it shows the loading dialog and requests a new
        // token.
        binding.flRefresh.onClick {
            showRefreshing()
            shareTokenViewModel.createToken(pet)
        }
        setInviteeTouchListener()
        binding.ivPetHeader.refreshFrom(pet)
        binding.tvPetName.text = pet.name
        binding.tvPetAge.text = pet.formatAge()

        binding.tvShareQrCode.text = String.format(
            getString2(R.string.pet_share_qr_code_scan),
            pet.name
        )
        svPetInviteeAdapter.attachTo(binding.flCurrentInvitee)

        // Seeds the list before the change listener is attached, so the first screen already shows
        // the current records.
        val invitees = pet.inviteeRecords
        uiViewModel.setInvitees(invitees)

        fieldChangeListener.addRxInitListener("inviteeRecords") {
            observeInviteeRecords(it)
        }
        binding.ivShareQrCode.onClick {
            // Null and blank URLs both do nothing, so no share sheet opens before a token exists.
            val shareUrl = uiViewModel.shareUrl.value ?: return@onClick
            if (shareUrl.isNotBlank()) {
                ShareUtils.shareText(this, shareUrl)
                recordPoint("clk_petcare_share")
            }
        }
        pet.addPropertyChangeListener(fieldChangeListener)

        // A URL already held by the UI view model, for example one kept across a configuration
        // change, is reused instead of creating another token.
        if (uiViewModel.shareUrl.value.isNullOrEmpty()) {
            showRefreshing()
            shareTokenViewModel.createToken(pet)
        }


    }

    /**
     * Each emission re-reads pet.inviteeRecords on the UI thread rather than using the emitted
     * value.
     */
    private fun observeInviteeRecords(observable: Observable<*>) {
        val disposable = observable
            .runRxUIThread {
                uiViewModel.setInvitees(pet.inviteeRecords)
            }
        subscriptioner.add(disposable)
    }

    private fun initUiViewModel() {
        uiViewModel.loading.observe(this) {
            if (it) {
                loadingDialog.showLoadingDialog()
            } else {
                loadingDialog.hideLoadingDialog()
            }
        }
        // generateFailed shows flRefresh; tapping it creates a new token, and onTokenCreated hides
        // it again.
        uiViewModel.generateFailed.observe(this) {
            binding.flRefresh.isVisible = it
        }
        uiViewModel.shareUrl.observe(this) { nShareUrl ->
            binding.ivShareQrCode.isClickable = !nShareUrl.isNullOrEmpty()
            if (nShareUrl.isNullOrEmpty()) {
                return@observe
            }
            // Encode once the view is laid out so its width is known
            ViewGlobal.doOnGlobalLayout(binding.ivQrCode) {
                try {
                    val disposable = Observable.fromCallable {
                        // Encodes a square bitmap whose side is the view's width in pixels, on the
                        // computation scheduler, with the result delivered on the main thread.
                        QRCodeEncoder.syncEncodeQRCode(nShareUrl, binding.ivQrCode.width)
                    }.subscribeOnComputation()
                        .observeOnMainThread()
                        .subscribe({
                            binding.ivQrCode.setImageBitmapSafe(it)
                            hideRefreshing()
                        }, {
                            hideRefreshing()
                            // An encoding error marks generation as failed, which shows flRefresh
                            // for a retry.
                            uiViewModel.setGenerateFailed(true)
                        })
                    subscriptioner.add(disposable)
                } catch (e: Exception) {
                    hideRefreshing()
                }
            }
        }
        uiViewModel.invitees.observe(this) {
            svPetInviteeAdapter.invitees = it
            // An empty list disables the touch overlay, so no tap can reach openInviteeManager.
            binding.vTouchInvitee.isEnabled = it.sizeSafe != 0
            binding.ivArrow.isGone = it.isEmpty()
        }
    }

    private fun initTokenObservers() {
        petInviteeViewModel.tagSuccess.observe(this) {
            onQuerySuccess(it)
        }

        shareTokenViewModel.tokenEvent().observe(this) {
            onTokenCreated(it)
        }
        shareTokenViewModel.tagError.observe(this) {
            onTokenFailed(it)
        }
    }

    private fun onQuerySuccess(success: TagSuccess) {
        // Only the invitee-query success tag updates the list; every other tag is ignored.
        when (success.tag) {
            "QueryPetInviteeSuccess" -> {
                uiViewModel.setInvitees(pet.inviteeRecords)
            }

            else -> {}
        }
    }

    private fun onTokenCreated(shareUrl: String) {
        // Storing the URL triggers the shareUrl observer, which encodes the QR image and hides
        // loading.
        uiViewModel.setShareUrl(shareUrl)
        uiViewModel.setGenerateFailed(false)
        // Lets onResume start invitee queries from now on.
        tokenReady = true
    }

    private fun onTokenFailed(fail: TagThrowable) {
        val tag = fail.tag
        val throwable = fail.throwable
        // Only token-creation failures are handled; they show the retry button and hide loading.
        when (tag) {
            "CreateTokenFail" -> {
                uiViewModel.setGenerateFailed(true)
                hideRefreshing()
            }

            else -> {}
        }
    }

    /**
     * Tap-detection state shared across the touch events of one gesture.
     */
    private var touchDownX = 0f
    private var touchDownY = 0f
    private var tapPending = false

    fun setInviteeTouchListener() {
        binding.vTouchInvitee.setOnTouchListener { _, event ->
            binding.flInviteeWithArrow.dispatchTouchEvent(event)
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    tapPending = true
                    touchDownX = event.x
                    touchDownY = event.y
                }

                // Example with a slop of 8 px: a touch down at (100, 50) followed by a move to
                // (109, 52) gives dx 9 > 8, which cancels the tap, so the following ACTION_UP
                // opens nothing.
                MotionEvent.ACTION_MOVE -> {
                    if (tapPending) {
                        val dx = event.x - touchDownX
                        val dy = event.y - touchDownY
                        if (
                            (abs(dx) > getTouchSlop())
                            ||
                            (abs(dy) > getTouchSlop())
                        ) {
                            tapPending = false
                        }
                    }
                }

                MotionEvent.ACTION_UP -> {
                    if (tapPending) {
                        // tapPending is not cleared here, but the next ACTION_DOWN resets it.
                        openInviteeManager()
                    }
                }
            }
            // Consuming every event keeps ACTION_MOVE and ACTION_UP arriving at this listener.
            return@setOnTouchListener true
        }
    }

    /**
     * 显示对qr的loading
     */
    private fun showRefreshing() {
        uiViewModel.setLoading(true)
    }

    /**
     * 隐藏对qr的loading
     */
    private fun hideRefreshing() {
        uiViewModel.setLoading(false)
    }

    private fun openInviteeManager() {
        // Checks the list again at tap time, because it may have emptied since the overlay was
        // enabled.
        if (uiViewModel.invitees.value.sizeSafe != 0) {
            runOnce {
                startActivity(InviteeManagerActivity.createIntent(this, pid))
            }
        }
    }

    companion object {
        @JvmStatic
        fun buildIntent(context: Context, pid: Long): Intent {
            val intent = Intent(context, PetShareQrcodeActivity::class.java)
            intent.putExtra(EXTRA_PID, pid)
            return intent
        }

        private const val EXTRA_PID = "Pid"
    }
}
