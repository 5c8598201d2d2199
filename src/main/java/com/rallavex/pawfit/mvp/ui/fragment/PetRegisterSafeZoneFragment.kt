/*
 * Shows the safe zones offered during pet registration and hands the selected zone IDs to the host
 * activity when the registration step finishes. The presenter is injected with this fragment as
 * its view. On every resume it supplies the zones, and only the enabled ones reach the adapter.
 * The adapter gets the same set object as its selectedIds, so that set is what getFinishObservable
 * later passes on. Tapping add opens SafeZoneActivity in new mode, and the list is refilled when
 * this fragment resumes.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.os.Bundle
import android.view.View
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleFragment
import com.rallavex.pawfit.mvp.contract.SafeZoneListContract
import com.rallavex.pawfit.mvp.model.exceptions.NotImplements
import com.rallavex.pawfit.mvp.model.room.record.SafeZoneRecord
import com.rallavex.pawfit.mvp.ui.activity.SafeZoneActivity
import com.rallavex.pawfit.mvp.ui.adapter.SafeZoneListRegisterAdapter
import com.rallavex.pawfit.mvp.ui.callback.SafezoneSetCallback
import com.rallavex.pawfit.mvp.ui.callback.StepFinishCallback
import com.rallavex.pawfit.point.recordPoint
import io.reactivex.Observable
import com.rallavex.pawfit.databinding.FragmentPetSafeZoneListInRegisterBinding
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

/**
 * A simple [Fragment] subclass.
 * Use the [PetRegisterSafeZoneFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class PetRegisterSafeZoneFragment : BaseSimpleFragment(), StepFinishCallback,
    SafeZoneListContract.IView {
    /**
     * Binds to the current root view on every read, so it works only while the view exists;
     * requireView throws before creation or after destruction.
     */
    private val binding: FragmentPetSafeZoneListInRegisterBinding
        get() = FragmentPetSafeZoneListInRegisterBinding.bind(requireView())

    override fun getLayoutId(): Int = R.layout.fragment_pet_safe_zone_list_in_register
    private val adapter: SafeZoneListRegisterAdapter = SafeZoneListRegisterAdapter()
    /**
     * Koin resolves the presenter lazily on first use, passing this fragment as the view
     * parameter.
     */
    private val presenter: SafeZoneListContract.Presenter by inject { parametersOf(this) }
    /**
     * Shared by reference with the adapter's selectedIds, and duplicate IDs collapse because it is
     * a set.
     */
    private var safeZoneIds: HashSet<Long> = hashSetOf()

    /**
     * On subscription, passes the selected IDs to the host activity if it implements
     * SafezoneSetCallback; the safe cast skips the call for any other host.
     */
    override fun getFinishObservable(): Observable<Boolean> {
        return Observable.create {
            val safeZoneSet = getBaseActivity() as? SafezoneSetCallback
            safeZoneSet?.onSafeZonesSet(safeZoneIds)
        }
    }

    // The presenter's view callbacks are not supported on this screen.
    override fun hideLoadingDialog(): Nothing {
        throw NotImplements.create()
    }

    override fun showSafeZones(data: List<SafeZoneRecord>?): Nothing {
        throw NotImplements.create()
    }

    override fun showFail(tag: String, msg: String?): Nothing {
        throw NotImplements.create()
    }

    override fun showLoadingDialog(title: String?, msg: String?): Nothing {
        throw NotImplements.create()
    }

    override fun showSuccess(tag: String, msg: String?): Nothing {
        throw NotImplements.create()
    }

    override fun onDestroyView() {
        // Releases the presenter's resources before the view is torn down.
        presenter.dispose()
        super.onDestroyView()
    }

    override fun onResume() {
        // Rereads the zones on each resume so zones added in SafeZoneActivity appear. For example,
        // three zones with one disabled show two rows, and a null result gives an empty list.
        adapter.setNewData(presenter.getSafeZones()?.filter {
            return@filter it.isEnable
        }?.toList() ?: arrayListOf())
        super.onResume()
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Assigned before the adapter is attached to the RecyclerView, so the list renders against
        // the shared selection set.
        adapter.selectedIds = safeZoneIds
        adapter.bindToRecyclerView(binding.rvZoneList)
        adapter.setOnAddZoneClickListener {
            // Records the click event before launching the zone editor.
            recordPoint("clk_pet_register_add_zone")
            startActivity(
                SafeZoneActivity.newIntent(
                    getBaseActivity(), startType = SafeZoneActivity.START_TYPE_NEW
                )
            )
        }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment PetRegisterSafeZoneFragment.
         */

        @JvmStatic
        fun newInstance() = PetRegisterSafeZoneFragment()
    }
}
