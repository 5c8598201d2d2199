/*
 * Shows that the device update succeeded and the version now on the pet's tracker. create stores
 * the pet id in the arguments, and pid and pet are resolved lazily from them and from
 * AppUser.current(). initView asks LocationCacheViewModel to refresh that pet's location before
 * dispatching init. The version text is set each time the fragment becomes visible, and the text
 * colors are set on every onInit.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleFragment
import com.rallavex.pawfit.databinding.FragmentDeviceUpdateSuccessBinding
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.versionText
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.viewmodel.LocationCacheViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class UpdateDeviceSuccessFragment : BaseSimpleFragment() {

    companion object {
        private const val PID_KEY = "Pid"

        @JvmStatic
        fun create(pid: Long): UpdateDeviceSuccessFragment {
            val fragment = UpdateDeviceSuccessFragment()
            fragment.arguments = Bundle().apply {
                putLong(PID_KEY, pid)
            }
            return fragment
        }
    }

    private lateinit var binding: FragmentDeviceUpdateSuccessBinding

    private val layoutId: Int = R.layout.fragment_device_update_success

    /**
     * The !! throws only when arguments is null; a bundle without the key gives the default 0 from
     * getLong.
     */
    private val pid: Long by lazy { arguments?.getLong(PID_KEY)!! }
    /**
     * Read on first use in initView, so the pet must already be in the current user's records when
     * the view is created.
     */
    private val pet: PetRecord by lazy { AppUser.current().getPetsById(pid) }

    private val locationCacheViewModel: LocationCacheViewModel by viewModel()



    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = FragmentDeviceUpdateSuccessBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        locationCacheViewModel.refreshLocation(pet)
        dispatchInit(true)
    }

    override fun onHiddenChange(hide: Boolean) {
        super.onHiddenChange(hide)
        if (!hide) {
            // The tracker's own version is used when it is present; otherwise versionText from
            // latestVersion is used, and an empty string when either is absent. Because orEmpty is
            // applied only to that fallback, a non-null version always wins.
            binding.tvCurrentLatestVersion.text = String.format(
                getString2(R.string.device_last_version_content),
                pet.tracker?.version ?: pet.tracker?.latestVersion?.versionText.orEmpty()
            )
        }
    }

    override fun onInit(isInit: Boolean) {
        super.onInit(isInit)
        // This runs for both true and false isInit, so the text colors are reapplied on every init
        // dispatch.
        binding.tvCurrentIsLatestVersion.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.tvCurrentLatestVersion.setTextColor(getDarkUtils().getTextPrimaryColor())
    }
}
