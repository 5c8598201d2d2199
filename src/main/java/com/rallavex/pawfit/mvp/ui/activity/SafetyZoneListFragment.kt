/*
 * Shows one pet's safety zones as a list and as shapes drawn on the map, and lets the user open,
 * switch on or off, and delete each zone. initView builds the list, creates the map touch holder
 * and asks the load presenter for zones. A "LoadSafetyZoneSuccess" result fills both the adapter
 * and the holder and starts address lookups. Load, toggle and delete each go through their own
 * injected presenter, which answers through the IView methods here. Dialogs opened here are
 * tracked in dialogCompose so onDestroyView can dismiss them while it disposes presenters and
 * subscriptions.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.app.Dialog
import android.os.Bundle
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.rallavex.base.ext.applySchedulers
import com.rallavex.imap.AddressResult
import com.rallavex.imap.ILatLng
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.IMapFragment
import com.rallavex.pawfit.common.base.ISubscriptioner
import com.rallavex.pawfit.common.base.Subscriptioner
import com.rallavex.pawfit.common.util.DialogCompose
import com.rallavex.base.utils.ViewGlobal
import com.rallavex.pawfit.ext.appContext
import com.rallavex.pawfit.ext.bindDialogCompose
import com.rallavex.pawfit.ext.currentLanguage
import com.rallavex.pawfit.ext.tagWithLang
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.ext.setOnItemMultiClickListener
import com.rallavex.pawfit.ext.toDisplayText
import com.rallavex.pawfit.ext.suspendToObservable
import com.rallavex.pawfit.ext.disableChangeAnimations
import com.rallavex.pawfit.mvp.contract.SafetyZoneContract
import com.rallavex.pawfit.mvp.contract.SafetyZoneDeleteContract
import com.rallavex.pawfit.mvp.contract.SafetyZoneToggleContract
import com.rallavex.pawfit.mvp.holder.SafetyZoneViewHolder
import com.rallavex.pawfit.mvp.model.room.record.ISafeZoneRecord
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.SafeZoneRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.adapter.RvSafetyZoneMapAdapter
import com.rallavex.pawfit.mvp.ui.adapter.mulit.NormalItemEntry
import com.rallavex.pawfit.mvp.ui.dialog.DeleteSafetyZoneWarningDialog
import com.rallavex.pawfit.mvp.ui.dialog.FailToDeletePetsDialog
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView
import com.rallavex.pawfit.mvp.ui.view.LoadingDialogView
import com.orhanobut.logger.Logger
import io.reactivex.Observable
import com.rallavex.pawfit.databinding.FragmentSafetyZoneListBinding
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class SafetyZoneListFragment : IMapFragment(), SafetyZoneContract.IView, SafetyZoneToggleContract.IView,
    SafetyZoneDeleteContract.IView {
    /**
     * Binds the current view again on every access, so it is usable only while the view exists;
     * requireView throws before creation or after destruction.
     */
    private val binding: FragmentSafetyZoneListBinding
        get() = FragmentSafetyZoneListBinding.bind(requireView())

    override fun getLayoutId(): Int =
        R.layout.fragment_safety_zone_list
    override val containerId: Int
        get() = cn.rallavex.pawfit.R.id.fragment_google_map

    private var viewHolder: SafetyZoneViewHolder? = null

    /**
     * Assigned in initView and disposed in onDestroyView, so queryAddresses must not run outside
     * that span.
     */
    private lateinit var subscriptioner: ISubscriptioner
    /**
     * A missing key yields 0; only a null arguments bundle makes the !! throw.
     */
    private val petIdLazy = lazy {
        arguments?.getLong(PET_ID_ARG)!!
    }
    private val userLazy = lazy {
        AppUser.current()
    }
    /**
     * Resolved on first access and then fixed for the fragment's lifetime, even if the user's pets
     * change later.
     */
    private val petLazy = lazy {
        user.getPetsById(petId)
    }
    /**
     * Keyed by zone sid; a second toggle of the same zone before the first answer replaces the
     * earlier callback.
     */
    private val toggleCallbacks = hashMapOf<Long, ((toggle: Boolean) -> Unit)>()
    /**
     * Created on first access; initRecyclerView is the first caller, so the adapter exists before
     * any data is set.
     */
    private val mapAdapterLazy = lazy {
        RvSafetyZoneMapAdapter(user, pet, pet.safeZones, iMapHolder)
    }

    private val dialogCompose = DialogCompose()

    private val loadingDialogLazy = lazy {
        LoadingDialogView(getBaseActivity())
    }

    private fun initRecyclerView() {
        binding.rvSafeZones.disableChangeAnimations()
        mapAdapterView.bindToRecyclerView(binding.rvSafeZones)
        // Opens the edit screen only when the host is a SafetyZoneListActivity and the fragment is
        // still added; rows with null data are ignored.
        mapAdapterView.setOnItemMultiClickListener { _, _, position ->
            val record = mapAdapterView.data[position]?.data
            if (record != null && isAdded) {
                val activity: SafetyZoneListActivity? = getBaseActivity() as? SafetyZoneListActivity
                activity?.startToUpdate(record.sid)
            }
        }
        // Returning true consumes the long press, so no normal click follows it.
        mapAdapterView.setOnItemLongClickListener { _, _, position ->
            val record = mapAdapterView.data[position]?.data
            if (record != null) {
                showDeleteItemDialog(record as SafeZoneRecord)
            }
            return@setOnItemLongClickListener true
        }
        // The callback is stored before the presenter call so showToggleSuccess or showToggleError
        // can find it by sid.
        mapAdapterView.setCheckListener { zoneRecord, toggle, onResult ->
            toggleCallbacks[zoneRecord.sid] = onResult
            if (toggle){
                togglePresenterView.enableSafetyZoneForPet(pet, zoneRecord as SafeZoneRecord)
            }else{
                togglePresenterView.disableSafetyZoneForPet(pet, zoneRecord as SafeZoneRecord)
            }
        }
    }

    companion object {
        private const val PET_ID_ARG = "PetId"

        @JvmStatic
        fun newInstance(petId: Long): SafetyZoneListFragment {
            val fragment = SafetyZoneListFragment()
            val args = Bundle()
            args.putLong(PET_ID_ARG, petId)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Resolves addresses for zones that have none yet or whose address was resolved in another map language.
     */
    private fun queryAddresses(zones: List<SafeZoneRecord>) {
        // flatMap runs the lookups independently, so sids can arrive out of order; each address is
        // written locally only (toRemote = false) and the write is awaited with blockingFirst
        // before the sid is emitted. Any error ends the whole stream, so zones not yet processed
        // stay unresolved.
        subscriptioner.add(
            Observable.fromIterable(zones).filter {
                // Example: a zone with a stored address whose locationLang matches the current map
                // tag is skipped; the same zone under a different tag is looked up again.
                it.location.isNullOrEmpty() || it.locationLang != iMapHolder.tagWithLang()
            }.flatMap {
                suspendToObservable { iMapHolder.getAddress(
                    appContext,
                    ILatLng(it.latitude, it.longitude),
                    currentLanguage.languageTag
                ) }.doOnNext { result: AddressResult ->
                    app.safeZoneRepository.updateSafeZone(user, it, hashMapOf<String, Any?>("location" to result.toDisplayText(), "locationLang" to iMapHolder.tagWithLang()), toRemote = false).blockingFirst()
                }.map { _: AddressResult ->
                    it.sid
                }
            }.applySchedulers().subscribe({
                Logger.d("noitfySid $it")
                mapAdapterView.refreshSafeZone(it)
            }, {
                Logger.d("queryAddr ${it.message}")
            })
        )
    }

    override fun onMapLoaded() {
        super.onMapLoaded()
        // Waits for the touch view's layout pass before handing the map to the holder; the isAdded
        // check covers a fragment detached before that pass.
        ViewGlobal.doOnGlobalLayout(binding.vSafeZoneTouch, object : ViewGlobal.OnViewGlobalOnceListener {
            override fun onGlobalLayout() {
                if (!isAdded) return
                viewHolder?.initMap(getMap())
                viewHolder?.start()
            }
        })
    }

    /**
     * Any entry in the item list starts the same delete flow, because the callback ignores which
     * entry was chosen.
     */
    private fun showDeleteItemDialog(zone: SafeZoneRecord) {
        MaterialDialog.Builder(getBaseActivity())
            .items(R.array.items_delete)
            .itemsCallback { _, _, _, _ ->
                val thisPet = pet
                val relatedPetAll = user.pets.filter {
                    it.safeZones.contains(zone.sid)
                }
                // No pet uses the zone, or only this pet does: delete at once. Example: the zone
                // is used by this pet and one other, so the size is 2 and the warning dialog lists
                // both pets and deletes only on confirm.
                if (relatedPetAll.isNotEmpty()) {
                    if (relatedPetAll.size == 1 && relatedPetAll[0].pid == thisPet.pid) {
                        deletePresenterView
                            .deleteSafetyZone(zone)
                    } else {
                        val dialog = DeleteSafetyZoneWarningDialog.newInstance()
                        dialog.setPets(relatedPetAll)
                        dialog.onConfirm = {
                            deletePresenterView.deleteSafetyZone(zone)
                        }
                        dialog.showDialog(childFragmentManager)
                    }
                } else {
                    deletePresenterView.deleteSafetyZone(zone)
                }
            }
            .build().apply {
                // Registered so onDestroyView dismisses it if it is still open.
                bindDialogCompose(dialogCompose)
                show()
            }
    }

    /**
     * Refreshes the row and, when it returns a SafeZoneRecord, looks up its address again; the map
     * shape is redrawn only if updatePhoto is set.
     */
    fun updateZone(sid: Long, updatePhoto: Boolean) {
        val map =
            mapAdapterView.refreshSafeZone(sid)
        if (map is SafeZoneRecord) {
            queryAddresses(listOf(map))
            if (updatePhoto) {
                viewHolder?.put(map, 1699L)
            }
        }
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        // The recycler is set up first so the adapter exists before load results reach it, and
        // subscriptioner is assigned before the load call.
        initRecyclerView()
        viewHolder = SafetyZoneViewHolder(resources, binding.vSafeZoneTouch).apply {
            // A zone saved from the map view refreshes only its own row.
            onSaved = {
                mapAdapterView.refreshSafeZone(it.sid)
            }
        }
        subscriptioner = Subscriptioner()
        safetyZonePresenter.loadSafetyZone()
    }

    override fun onDestroyView() {
        // Subscriptions are disposed before the holder stops, and callbacks are cleared, so late
        // lookups or toggle answers no longer touch the list. Touching the presenter properties
        // here also creates any presenter that was never used.
        mapAdapterView.releaseBroccoli()
        subscriptioner.dispose()
        viewHolder?.stop()
        viewHolder = null
        toggleCallbacks.clear()
        deletePresenterView.dispose()
        togglePresenterView.dispose()
        safetyZonePresenter.dispose()
        dialogCompose.dismissAll()
        super.onDestroyView()
    }

    override fun hideLoadingDialog(): Dialog? {
        val dialog = loadingDialogView.hideLoadingDialog()
        // Dropped from dialogCompose so dismissAll does not act on a dialog that is already
        // hidden.
        dialogCompose.removeDialog(dialog)
        return dialog
    }

    override fun showLoadingDialog(title: String?, msg: String?): Dialog? {
        val dialog = loadingDialogView.showLoadingDialog(title, msg)
        dialogCompose.addDialog(dialog)
        return dialog
    }

    override fun showFail(tag: String, msg: String?) {
        // Only a load failure that carries a message shows a toast; every other tag is ignored.
        if (tag == "LoadSafetyZoneFail" && msg != null) {
            getBaseActivity().showToastText(msg)
        }
    }

    override fun showSuccess(tag: String, msg: String?) {
        if (tag == "LoadSafetyZoneSuccess") {
            // Both list and map are rebuilt from all of the user's safe zone records, not only
            // this pet's zone ids.
            val newData =
                user.safeZoneRecords.map { NormalItemEntry<ISafeZoneRecord>(it) }
            mapAdapterView.setNewData(newData)
            viewHolder?.replaceAll(
                user.safeZoneRecords
            )
            queryAddresses(
                user.safeZoneRecords
            )
        }
    }

    /**
     * Adds the row, starts its address lookup and draws it on the map.
     */
    fun addSafeZone(zone: SafeZoneRecord) {
        mapAdapterView.addData(NormalItemEntry<ISafeZoneRecord>(zone))
        queryAddresses(listOf(zone))
        viewHolder?.put(zone, 1699L)
    }

    override fun showToggleSuccess(
        isOpen: Boolean,
        sid: Long
    ) {
        // Reports true whatever isOpen was; the entry is removed so each request is answered once.
        toggleCallbacks[sid]?.invoke(true)
        toggleCallbacks.remove(sid)
    }

    override fun showToggleError(
        isOpen: Boolean,
        sid: Long,
        err: String?
    ) {
        // Reports false so the adapter can reflect the failed switch, then toasts the error if
        // there is one.
        toggleCallbacks[sid]?.invoke(false)
        if (err != null) {
            getBaseActivity().showToastText(err)
        }
        toggleCallbacks.remove(sid)
    }

    override fun showDeleteZoneSuccess(sid: Long) {
        // Removes the zone from list and map, then lets the host activity recompute whether the
        // add button shows.
        mapAdapterView.removeSafeZone(sid)
        viewHolder?.removeBySid(sid)
        val activity: SafetyZoneListActivity? = getBaseActivity() as? SafetyZoneListActivity
        activity?.updateAddButtonVisibility()
    }

    override fun showDeleteZoneError(sid: Long, err: String?) {
        if (err != null) {
            getBaseActivity().showToastText(err)
        }
    }

    override fun showDeleteZoneFailPets(
        sid: Long,
        failPets: List<PetRecord>
    ) {
        // Lists the pets the presenter reports as blocking the delete.
        FailToDeletePetsDialog.newInstance().apply {
            setPets(failPets)
            showDialog(childFragmentManager)
        }
    }

    private val mapAdapterView: RvSafetyZoneMapAdapter
        get() = mapAdapterLazy.value

    private val petId: Long
        get() = petIdLazy.value

    private val pet: PetRecord
        get() = petLazy.value

    private val loadingDialogView: ILoadingDialogView
        get() = loadingDialogLazy.value

    /**
     * Each presenter is injected through Koin with this fragment as its view parameter and created
     * on first access.
     */
    private val togglePresenterLazy = inject<SafetyZoneToggleContract.Presenter> { parametersOf(this) }
    private val safeZonePresenterLazy = inject<SafetyZoneContract.Presenter> { parametersOf(this) }
    private val deletePresenterLazy = inject<SafetyZoneDeleteContract.Presenter> { parametersOf(this) }
    private val safetyZonePresenter: SafetyZoneContract.Presenter
        get() = safeZonePresenterLazy.value

    private val togglePresenterView: SafetyZoneToggleContract.Presenter
        get() = togglePresenterLazy.value

    private val deletePresenterView: SafetyZoneDeleteContract.Presenter
        get() = deletePresenterLazy.value

    /**
     * Read from AppUser.current() once, on first access, and kept afterwards.
     */
    private val user: UserRecord
        get() = userLazy.value
}
