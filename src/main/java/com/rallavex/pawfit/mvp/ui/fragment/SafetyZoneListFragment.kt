/*
 * Shows one pet's safe zones as a list next to a map. It also loads them, toggles them on or off
 * for the pet, and deletes them. Three injected presenters each get this fragment as their view
 * and report back through the IView callbacks. initView builds the adapter, creates the
 * subscription holder and asks for the zones. showSuccess then fills the list and the touch
 * overlay, and queryAddr looks up any missing addresses. Switch results travel through
 * resultCallbacks, keyed by zone id, until the toggle presenter answers. onDestroyView releases
 * subscriptions, presenters, dialogs and the overlay.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.afollestad.materialdialogs.MaterialDialog
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.utils.ViewGlobal
import com.rallavex.imap.ILatLng
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.ISubscriptioner
import com.rallavex.pawfit.common.base.Subscriptioner
import com.rallavex.pawfit.common.util.DialogCompose
import com.rallavex.pawfit.databinding.FragmentSafetyZoneListBinding
import com.rallavex.pawfit.ext.appContext
import com.rallavex.pawfit.ext.bindDialogCompose
import com.rallavex.pawfit.ext.currentLanguage
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.disableChangeAnimations
import com.rallavex.pawfit.ext.setOnItemMultiClickListener
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.ext.suspendToObservable
import com.rallavex.pawfit.ext.tagWithLang
import com.rallavex.pawfit.ext.toDisplayText
import com.rallavex.pawfit.mvp.contract.SafetyZoneContract
import com.rallavex.pawfit.mvp.contract.SafetyZoneDeleteContract
import com.rallavex.pawfit.mvp.contract.SafetyZoneToggleContract
import com.rallavex.pawfit.mvp.holder.SafetyZoneViewHolder
import com.rallavex.pawfit.mvp.mixmap.BaseMixMapHolderFragment
import com.rallavex.pawfit.mvp.model.room.record.ISafeZoneRecord
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.SafeZoneRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.activity.SafetyZoneListActivity
import com.rallavex.pawfit.mvp.ui.adapter.RvSafetyZoneMapAdapter
import com.rallavex.pawfit.mvp.ui.adapter.mulit.NormalItemEntry
import com.rallavex.pawfit.mvp.ui.dialog.DeleteSafetyZoneWarningDialog
import com.rallavex.pawfit.mvp.ui.dialog.FailToDeletePetsDialog
import com.rallavex.pawfit.mvp.ui.view.LoadingDialogView
import com.rallavex.pawfit.mvp.viewmodel.SafetyZoneListVoiceViewModel
import com.orhanobut.logger.Logger

import io.reactivex.Observable

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * Implements three IView contracts, so the load, toggle and delete presenters all report to this
 * same instance.
 */
class SafetyZoneListFragment : BaseMixMapHolderFragment(), SafetyZoneContract.IView,
    SafetyZoneToggleContract.IView, SafetyZoneDeleteContract.IView {

    // 设置布局id
    override fun getLayoutId(): Int = R.layout.fragment_safety_zone_list

    // 设置地图id
    override val containerId: Int = R.id.fragment_google_map

    /**
     * Wraps binding.vSafeZoneTouch. It is created in initView and set to null in onDestroyView,
     * which is why every use goes through ?.
     */
    private var viewHolder: SafetyZoneViewHolder? = null

    // Rx订阅管理器
    private lateinit var disposed: ISubscriptioner

    // 是否加载过
    private var hasLoaded = false

    /**
     * Assigned in createContentView, so any access before that throws because the property is
     * lateinit.
     */
    private lateinit var binding: FragmentSafetyZoneListBinding

    companion object {
        private const val ARG_PET_ID = "PetId"

        @JvmStatic
        fun newInstance(petId: Long): SafetyZoneListFragment {
            val fragment = SafetyZoneListFragment()
            val bundle = Bundle()
            bundle.putLong(ARG_PET_ID, petId)
            fragment.arguments = bundle
            return fragment
        }
    }

    private val pid by lazy {
        // Throws if the fragment has no arguments. If a bundle exists but the key is absent,
        // getLong returns 0.
        arguments?.getLong(ARG_PET_ID)!!
    }

    private val user by lazy {
        AppUser.current()
    }

    private val pet by lazy {
        // Resolved on first use from the current user and pid, so it reflects the user at that
        // moment.
        user.getPetsById(pid)
    }

    /**
     * Holds the pending switch callback for each zone id. A second toggle on the same zone before
     * a reply replaces the first callback.
     */
    private val resultCallbacks = HashMap<Long, (Boolean) -> Unit>()

    private val mapAdapter: RvSafetyZoneMapAdapter by lazy {
        // Built with the pet's safeZones and the map holder. It is lazy, so its first use must
        // come after the map holder exists.
        RvSafetyZoneMapAdapter(user, pet, pet.safeZones, iMapHolder)
    }

    private fun initRecyclerView() {
        binding.rvSafeZones.disableChangeAnimations()
        mapAdapter.bindToRecyclerView(binding.rvSafeZones)
        // A tap opens the update screen only while the fragment is attached and its host is
        // SafetyZoneListActivity.
        mapAdapter.setOnItemMultiClickListener { adapter, view, position ->
            val item: NormalItemEntry<ISafeZoneRecord>? = mapAdapter.data[position]
            val safeZone = item?.data
            safeZone?.let {
                if (isAdded) {
                    val activity = getBaseActivity()
                    if (activity is SafetyZoneListActivity) {
                        activity.startToUpdate(it.sid)
                    }
                }
            }
        }
        mapAdapter.setOnItemLongClickListener { _, _, position ->
            val item: NormalItemEntry<ISafeZoneRecord>? = mapAdapter.data[position]
            val safeZone = item?.data
            safeZone?.let {
                // The long press is consumed by returning true. The cast assumes every row holds a
                // SafeZoneRecord.
                showDeleteItemDialog(it as SafeZoneRecord)
            }
            true
        }
        // The callback is stored before the presenter call so that showToggleSuccess or
        // showToggleError can find it by zone id.
        mapAdapter.setCheckListener { safeZone, isChecked, check ->
            resultCallbacks[safeZone.sid] = check
            // The switch turned on enables the zone for this pet, turned off disables it.
            if (isChecked) {
                safeZoneTogglePresenter.enableSafetyZoneForPet(pet, safeZone as SafeZoneRecord)
            } else {
                safeZoneTogglePresenter.disableSafetyZoneForPet(pet, safeZone as SafeZoneRecord)
            }
        }
    }

    private fun refreshTouchHolder() {
        // Skips the refresh when the fragment is detached, since the map may not be usable then.
        if (!isAdded) {
            return
        }
        viewHolder?.initMap(iMap)
        viewHolder?.start()
    }

    private fun queryAddr(zones: List<SafeZoneRecord>) {
        // Keeps zones with no address, plus zones whose address was fetched under a different
        // language tag. For example, a zone with a stored location and a locationLang that differs
        // from iMapHolder.tagWithLang() is queried again.
        Observable.fromIterable(zones)
            .filter { zone ->
                zone.location.isNullOrEmpty() || zone.locationLang != iMapHolder.tagWithLang()
            }//查询还未查询过地址的安全区的地址
            .flatMap { zone ->
                suspendToObservable {
                    iMapHolder.getAddress(appContext, ILatLng(zone.latitude, zone.longitude), currentLanguage.languageTag)
                }.doOnNext {
                    // blockingFirst waits for the repository write before the zone id is emitted,
                    // so the row refresh reads the stored address.
                    app.safeZoneRepository.updateSafeZone(
                        user, zone, hashMapOf("location" to it.toDisplayText(), "locationLang" to iMapHolder.tagWithLang())
                    ).blockingFirst()
                }.map {
                    zone.sid
                }.doOnError {
                    Logger.d("queryAddr ${it.message}")
                }.onErrorResumeNext(Observable.empty<Long>())
            }
            .observeOnMainThread()
            .subscribe({
                Logger.d("noitfySid $it")
                mapAdapter.refreshSafeZone(it)
            }, {
                Logger.d("queryAddr ${it.message}")
            }).let {
                // Added to disposed so that onDestroyView cancels lookups that are still running.
                disposed.add(it)
            }
    }

    // 安全区开关
    private val safeZoneTogglePresenter: SafetyZoneToggleContract.Presenter by inject {
        parametersOf(this@SafetyZoneListFragment)
    }

    // 安全区加载
    private val safeZonePresenter: SafetyZoneContract.Presenter by inject {
        parametersOf(this@SafetyZoneListFragment)
    }

    // 安全区删除
    private val safetyZoneDeletePresenter: SafetyZoneDeleteContract.Presenter by inject {
        parametersOf(this@SafetyZoneListFragment)
    }

    private fun applyDarkMode() {
        // Without a created map, iMap cannot be styled yet.
        if (mapCreated) {
            iMap.setDarkMode(darkUtils.isDark())
        }
    }

    /**
     * Collects the delete menu and loading dialogs so that dismissAll in onDestroyView closes
     * every one still open.
     */
    private val dialogCompose: DialogCompose = DialogCompose()

    /**
     * 显示删除Dialog
     */
    private fun showDeleteItemDialog(zone: SafeZoneRecord) {
        MaterialDialog.Builder(getBaseActivity())
            .theme(darkUtils.dialogTheme)
            .items(R.array.items_delete)
            .itemsCallback { dialog, _, _, _ ->
                val petsByZoneId = user.pets.filter { e -> zone.sid in e.safeZones }
                if (petsByZoneId.isEmpty() || petsByZoneId.size == 1 && petsByZoneId[0].pid == pet.pid) {
                    safetyZoneDeletePresenter.deleteSafetyZone(zone)
                } else {
                    DeleteSafetyZoneWarningDialog.newInstance().apply {
                        setPets(petsByZoneId)
                        onConfirm = {
                            safetyZoneDeletePresenter.deleteSafetyZone(zone)
                        }
                    }.showDialog(childFragmentManager)
                }
            }
            .build()
            .also {
                it.bindDialogCompose(dialogCompose)
            }
            .show()
    }

    /**
     * 接受PH方法回调
     */
    override fun showFail(tag: String, msg: String?) {
        // Only the load-failure tag is handled; any other tag is ignored.
        when (tag) {
            "LoadSafetyZoneFail" -> {
                msg?.let { getBaseActivity().showToastText(it) }
            }
        }
    }

    override fun showToggleSuccess(isOpen: Boolean, sid: Long) {
        // Reports success to the waiting switch, then drops the entry. If nothing is pending, only
        // the removal happens.
        resultCallbacks[sid]?.let {
            it.invoke(true)
        }
        resultCallbacks.remove(sid)
    }

    private val loadingDialogView by lazy {
        LoadingDialogView(getBaseActivity())
    }

    override fun showLoadingDialog(title: String?, msg: String?): Dialog? {
        // Registered with dialogCompose so the loading dialog is dismissed with the view.
        return loadingDialogView.showLoadingDialog(title, msg).also {
            dialogCompose.addDialog(it)
        }
    }

    override fun showDeleteZoneError(sid: Long, err: String?) {
        err?.let {
            getBaseActivity().showToastText(it)
        }
    }

    override fun onResume2() {
        super.onResume2()
        applyDarkMode()
    }

    override fun showToggleError(isOpen: Boolean, sid: Long, err: String?) {
        // Passes false back to the switch before showing the error and clearing the entry.
        resultCallbacks[sid]?.let {
            it.invoke(false)
        }
        err?.let {
            getBaseActivity().showToastText(it)
        }
        resultCallbacks.remove(sid)
    }

    fun addSafeZone(zone: SafeZoneRecord) {
        mapAdapter.addData(NormalItemEntry(zone))
        // Any failure while scrolling is swallowed so that the address lookup below still runs.
        try {
            binding.rvSafeZones.scrollToPosition(mapAdapter.data.size - 1)
        } catch (e: Throwable) {
        }
        queryAddr(listOf(zone))
        viewHolder?.put(zone, 1699L)
    }

    override fun showDeleteZoneFailPets(sid: Long, failPets: List<PetRecord>) {
        FailToDeletePetsDialog.newInstance().apply {
            setPets(failPets)
        }.showDialog(childFragmentManager)
    }

    override fun showDeleteZoneSuccess(sid: Long) {
        // Removes the zone from both the list and the overlay, then lets the host activity update
        // its add button.
        mapAdapter.removeSafeZone(sid)
        viewHolder?.removeBySid(sid)
        val activity = getBaseActivity()
        if (activity is SafetyZoneListActivity) {
            activity.updateAddButtonVisibility()
        }
    }

    override fun showSuccess(tag: String, msg: String?) {
        when (tag) {
            "LoadSafetyZoneSuccess" -> {
                // The list is rebuilt from getSafeZoneRecords(), while the overlay and address
                // lookup use safeZoneRecords.
                mapAdapter.setNewData(user.getSafeZoneRecords().map {
                    NormalItemEntry(it)
                })
                viewHolder?.replaceAll(user.safeZoneRecords)
                // Set here so that onInit can redraw the overlay only once data has arrived.
                hasLoaded = true
                queryAddr(user.safeZoneRecords)
                voiceViewModel.onSafeZonesLoaded()
            }
        }
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = FragmentSafetyZoneListBinding.inflate(inflater, container, false)
        return binding.root
    }

    private val voiceViewModel: SafetyZoneListVoiceViewModel by viewModel()

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        // Reset on every new view, so a recreated view does not replay stale zones before its own
        // load completes.
        hasLoaded = false
        initRecyclerView()
        viewHolder = SafetyZoneViewHolder(resources, binding.vSafeZoneTouch).apply {
            onSaved = {
                mapAdapter.refreshSafeZone(it.sid)
            }
        }
        voiceViewModel.safeZoneRefresh().observe(viewLifecycleOwner) {
            mapAdapter.refreshSafeZone(it)
        }
        // Created before the load request because showSuccess calls queryAddr, which adds to this
        // lateinit holder.
        disposed = Subscriptioner()
        safeZonePresenter.loadSafetyZone()
        dispatchInit(true)
    }

    override fun onDestroyView() {
        // Tears down in this order: subscriptions, overlay, pending callbacks, presenters, then
        // dialogs. The super call comes last.
        mapAdapter.releaseBroccoli()
        disposed.dispose()
        viewHolder?.stop()
        viewHolder = null
        resultCallbacks.clear()
        safetyZoneDeletePresenter.dispose()
        safeZoneTogglePresenter.dispose()
        safeZonePresenter.dispose()
        dialogCompose.dismissAll()
        super.onDestroyView()
    }

    override fun onMapLoaded() {
        super.onMapLoaded()
        // Defers refreshTouchHolder until vSafeZoneTouch has been laid out.
        ViewGlobal.doOnGlobalLayout(binding.vSafeZoneTouch) {
            refreshTouchHolder()
        }
    }

    override fun onHiddenChange(hide: Boolean) {
        super.onHiddenChange(hide)
        // Keeps the overlay's visibility matching the fragment's hidden state.
        viewHolder?.isVisible = !hide
    }

    override fun onInit(isInit: Boolean) {
        super.onInit(isInit)
        // When isInit is false, reapplies dark mode, rebinds every row and redraws the overlay if
        // zones were already loaded. The background colors are set on every call.
        if (!isInit) {
            applyDarkMode()
            mapAdapter.notifyDataSetChanged()
            loadingDialogView.setInit(isInit)
            if (hasLoaded) {
                viewHolder?.replaceAll(user.safeZoneRecords)
            }
        }
        binding.flRoot.setBackgroundColor(darkUtils.getBackgroundColor())
        binding.rvSafeZones.setBackgroundColor(darkUtils.getBackgroundColor())
    }

    override fun hideLoadingDialog(): Dialog? {
        return loadingDialogView.hideLoadingDialog()
    }

    fun refreshSafeZone(sid: Long, updatePhoto: Boolean) {
        // Returns early when the adapter finds no row for sid or the row is not a SafeZoneRecord.
        // The address is queried again in every other case, while the overlay is updated only when
        // updatePhoto is true.
        val safeZone = mapAdapter.refreshSafeZone(sid) as? SafeZoneRecord ?: return
        queryAddr(listOf(safeZone))
        if (updatePhoto) {
            viewHolder?.put(safeZone, 1699L)
        }
    }
}
