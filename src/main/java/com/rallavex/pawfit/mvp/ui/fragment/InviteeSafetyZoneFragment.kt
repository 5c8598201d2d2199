/*
 * Shows the safe zones of a pet shared with the current user, as a list and as map overlays.
 * initView shows a loading dialog and asks the presenter for the zones. The presenter answers
 * through showSuccess or showFail, and both render whatever InviteeSafeZoneManager holds.
 * showSafeZones then feeds the list adapter and the overlay holder, and starts background address
 * lookups that refresh single rows by sid. Overlays attach to the map only after the map has
 * loaded and the touch view has been laid out.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.utils.ViewGlobal
import com.rallavex.imap.ILatLng
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.ISubscriptioner
import com.rallavex.pawfit.common.base.Subscriptioner
import com.rallavex.pawfit.common.util.DialogCompose
import com.rallavex.pawfit.databinding.FragmentInviteeSafetyZoneBinding
import com.rallavex.pawfit.ext.disableChangeAnimations
import com.rallavex.pawfit.ext.getAppContext
import com.rallavex.pawfit.ext.getCurrentLanguage
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.suspendToObservable
import com.rallavex.pawfit.ext.tagWithLang
import com.rallavex.pawfit.ext.toDisplayText
import com.rallavex.pawfit.mvp.contract.InviteeSafeZoneContract
import com.rallavex.pawfit.mvp.holder.SafetyZoneViewHolder
import com.rallavex.pawfit.mvp.mixmap.BaseMixMapHolderFragment
import com.rallavex.pawfit.mvp.model.jsonbean.InviteeSafeZoneManager
import com.rallavex.pawfit.mvp.model.room.record.ISafeZoneRecord
import com.rallavex.pawfit.mvp.model.room.record.InviteeSafeZoneRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.activity.SafeZoneActivity
import com.rallavex.pawfit.mvp.ui.adapter.RvSafetyZoneMapAdapter
import com.rallavex.pawfit.mvp.ui.adapter.mulit.NormalItemEntry
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView
import com.rallavex.pawfit.mvp.ui.view.LoadingDialogView
import io.reactivex.Observable
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class InviteeSafetyZoneFragment : BaseMixMapHolderFragment(), InviteeSafeZoneContract.IView {

    companion object {
        private const val PID_ARG_KEY = "Pid"

        @JvmStatic
        fun create(pid: Long): InviteeSafetyZoneFragment {
            return InviteeSafetyZoneFragment().apply {
                arguments = Bundle().apply {
                    putLong(PID_ARG_KEY, pid)
                }
            }
        }
    }

    private lateinit var binding: FragmentInviteeSafetyZoneBinding
    private lateinit var disposed: ISubscriptioner
    /**
     * If arguments is null the !! throws. A Bundle without the key makes getLong return 0.
     */
    private val pid: Long by lazy {
        arguments?.getLong(PID_ARG_KEY)!!
    }

    private val user by lazy {
        AppUser.getInstance()
    }

    /**
     * Throws if AppUser has no invitee pet with this id. It is first read through mapAdapter
     * during initView.
     */
    private val pet by lazy {
        user.getInviteePetById(pid)!!
    }


    private var safetyZoneHolder: SafetyZoneViewHolder? = null

    /**
     * Built from pet.safeZones at first access. After that, rows are replaced only through
     * setNewData in showSafeZones.
     */
    private val mapAdapter: RvSafetyZoneMapAdapter by lazy {
        RvSafetyZoneMapAdapter(
            user, pet, pet.safeZones, iMapHolder, false
        )
    }

    /**
     * Reset to false in initView. onInit reads it to decide whether overlays are reloaded from
     * zones when the fragment is initialised again.
     */
    private var needsRefresh = false

    /**
     * Looks up the manager on every access instead of keeping a reference.
     */
    private val inviteeSafeZoneManager: InviteeSafeZoneManager
        get() = AppUser.getInstance().inviteeSafeZoneManager

    override val containerId: Int get() {
        return R.id.fragment_google_map
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_invitee_safety_zone
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = FragmentInviteeSafetyZoneBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Only this tag is handled. Other success tags are ignored.
     */
    override fun showSuccess(tag: String, msg: String?) {
        if (tag == "QueryInviteeSafeZoneSuccess") {
            hideLoadingDialog()
            showSafeZones(zones)
        }
    }

    /**
     * A failed query still renders the zones the manager already holds, so the list is not left
     * empty just because the request failed.
     */
    override fun showFail(tag: String, msg: String?) {
        if (tag == "QueryInviteeSafeZoneFail") {
            hideLoadingDialog()
            showSafeZones(zones)
        }
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        initRecyclerView()
        needsRefresh = false
        // Must be created before showSafeZones runs, because queryAddr adds its subscription here.
        disposed = Subscriptioner()
        safetyZoneHolder = SafetyZoneViewHolder(
            resources,
            binding.vSafeZoneTouch
        ).apply {
            // When the holder saves a zone, only the matching list row is redrawn, found by sid.
            onSaved = { safeZoneRecord ->
                mapAdapter.refreshSafeZone(safeZoneRecord.sid)
            }
        }
        // The dialog shown here is dismissed by showSuccess or showFail once the presenter
        // answers.
        showLoadingDialog(getString2(R.string.msg_requesting), null)
        inviteePetSafePresenter.queryInviteeSafeZone(pet.oid)
    }

    override fun onResume2() {
        super.onResume2()
        applyMapStyle()
    }

    /**
     * Releases the adapter, the subscriptions and the presenter before the view goes away. With
     * safetyZoneHolder set to null, later onHiddenChange and refreshSafetyZones calls do nothing.
     */
    override fun onDestroyView() {
        mapAdapter.releaseBroccoli()
        disposed.dispose()
        safetyZoneHolder = null
        inviteePetSafePresenter.dispose()
        super.onDestroyView()
    }

    override fun onHiddenChange(hide: Boolean) {
        super.onHiddenChange(hide)
        safetyZoneHolder?.isVisible = !hide
    }

    override fun onMapLoaded() {
        super.onMapLoaded()
        // Waits for a layout pass on the touch view so the holder receives a measured view before
        // initMap and start.
        ViewGlobal.doOnGlobalLayout(binding.vSafeZoneTouch) {
            refreshSafetyZones()
        }
    }

    override fun onInit(isInit: Boolean) {
        super.onInit(isInit)
        // Skipped on the first init. On later ones the dark mode and list rows are redrawn,
        // because the theme may have changed in between.
        if (!isInit) {
            applyMapStyle()
            mapAdapter.notifyDataSetChanged()
            if (needsRefresh) {
                safetyZoneHolder?.replaceAll(zones)
            }
        }
        // Colours are applied on every call, first init included.
        binding.flRoot.setBackgroundColor(getDarkUtils().getBackgroundColor())
        binding.rvSafeZones.setBackgroundColor(
            getDarkUtils().getBackgroundColor()
        )
        binding.tvSafeZoneOfPet
            .setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.tvSafeZoneOfPet.setBackgroundColor(
            getDarkUtils().getBackgroundColor()
        )
    }

    private fun applyMapStyle() {
        // iMap can be used only once the map has been created, so calls made earlier do nothing.
        if (mapCreated) {
            iMap.setDarkMode(getDarkUtils().isDark())
        }
    }

    private fun refreshSafetyZones() {
        if (isDetached) {
            return
        }
        safetyZoneHolder?.initMap(iMap)
        safetyZoneHolder?.start()
    }

    private fun initRecyclerView() {
        // The header is attached to the list so that it sits with the rows.
        binding.header.attachTo(binding.rvSafeZones)
        // Turns off change animations so that row refreshes from refreshSafeZone redraw in place.
        binding.rvSafeZones.disableChangeAnimations()
        mapAdapter.bindToRecyclerView(binding.rvSafeZones)
        binding.tvSafeZoneOfPet.text = String.format(
            getString2(
                R.string.pet_share_safezone_top_text
            ), pet.name
        )
        // A tap opens SafeZoneActivity in show-only mode for the pet's oid and the tapped zone's
        // sid.
        mapAdapter.setOnItemClickListener { _, _, position ->
            runOnce {
                val data = mapAdapter.data[position].data
                val sid = data.sid
                startActivity(
                    SafeZoneActivity.newShowOnlyIntent(
                        act2,
                        pet.oid,
                        sid
                    )
                )
            }
        }
    }

    /**
     * The address lookup reads zones again from the manager rather than using the data argument.
     */
    private fun showSafeZones(data: List<ISafeZoneRecord>) {
        mapAdapter.setNewData(data.map {
            NormalItemEntry(data = it)
        })
        safetyZoneHolder?.replaceAll(data)
        queryAddr(zones)
    }

    /**
     * Read from the manager on each access, so it always reflects the latest stored records.
     */
    val zones: List<InviteeSafeZoneRecord>
        get() = inviteeSafeZoneManager.getInvitees(pet.oid)

    // Looks up addresses for zones whose location is missing or in another language
    private fun queryAddr(data: List<InviteeSafeZoneRecord>) {
        // A zone is skipped only when it has a location and that location is tagged with the map's
        // current language. Otherwise its coordinates are geocoded, and blockingFirst waits for
        // the repository to store the new text before the sid is emitted, so the refreshed row can
        // show it. A failure on one zone is logged and turned into an empty result, so the other
        // zones still finish. The subscription is disposed in onDestroyView.
        disposed.add(
            Observable.fromIterable(data)
                .filter {
                    it.location.isNullOrEmpty() || it.locationLang != iMapHolder.tagWithLang()
                }.flatMap { zone ->
                    suspendToObservable {
                        iMapHolder.getAddress(
                            getAppContext(),
                            ILatLng(
                                zone.latitude,
                                zone.longitude
                            ),
                            getCurrentLanguage().languageTag
                        )
                    }.doOnNext { result ->
                        app.safeZoneRepository.updateInviteeSafeZoneLocation(
                            user, zone,
                            result.toDisplayText(),
                            iMapHolder.tagWithLang()
                        ).blockingFirst()
                    }.map { zone.sid }
                        .doOnError { e ->
                            Log.w("InviteeSafetyZone", "Address lookup failed for zone ${zone.sid}", e)
                        }
                        .onErrorResumeNext(Observable.empty())
                }.observeOnMainThread().subscribe({ sid ->
                    mapAdapter.refreshSafeZone(sid)
                }, {})
        )
    }

    /**
     * Registers the dialog with dialogCompose. hideLoadingDialog removes whichever dialog the
     * dismissal returns.
     */
    fun showLoadingDialog(title: String?, msg: String?): Dialog? {
        return loadingDialogView.showLoadingDialog(title, msg).also {
            dialogCompose.addDialog(it)
        }
    }

    fun hideLoadingDialog(): Dialog? {
        return loadingDialogView.dismissLoadingDialog().also {
            dialogCompose.removeDialog(it)
        }
    }

    private val loadingDialogView: ILoadingDialogView by lazy {
        LoadingDialogView(act2)
    }

    private val dialogCompose: DialogCompose = DialogCompose()

    /**
     * Koin creates the presenter with this fragment as its view. onDestroyView disposes it.
     */
    private val inviteePetSafePresenter: InviteeSafeZoneContract.Presenter by inject {
        parametersOf(this)
    }
}
