/*
 * Lets the user choose which pet a tracker device should be paired with, and returns that choice
 * to the caller. The caller starts it with newIntent, which carries a device id. The screen lists
 * the user's pets that have no tracker yet. Below the list, a footer offering a new pet appears
 * only while the pet count is under ConstValue.freePetLimit. Either kind of tap sets an OK result
 * with the pet choice and the device id, then finishes. parseResult decodes that result.
 * onPostUpdate reapplies theme colours to the toolbar, page, header and footer.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.common.base.BaseViewBindingActivity
import com.rallavex.pawfit.databinding.ActivityActivateTrackerBinding
import com.rallavex.pawfit.databinding.FootPetActivateTrackerBinding
import com.rallavex.pawfit.databinding.HeaderActivateTrackerBinding
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.setBackgroundTint
import com.rallavex.pawfit.ext.setTint
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.ui.adapter.ActivateTrackerAdapter
import com.rallavex.pawfit.value.ConstValue

class ActivateTrackerActivity : BaseViewBindingActivity<ActivityActivateTrackerBinding>() {
    companion object {
        /**
         * The request and the result intents use the same keys, so parseResult can read back what
         * the click handlers wrote.
         */
        const val EXTRA_PET = "Pet"
        const val EXTRA_DEVICE_ID = "DeviceId"

        @JvmStatic
        fun newIntent(
            context: Context,
            deviceId: String,
        ): Intent {
            val intent = Intent(context, ActivateTrackerActivity::class.java)
            intent.putExtra(EXTRA_DEVICE_ID, deviceId)
            return intent
        }

        /**
         * Pair<选中的petId>
         */
        @JvmStatic
        fun parseResult(data: Intent?): Pair<Long?, String>? {
            // If the pet extra is missing, getLongExtra returns -2L, which marks "no choice". If
            // data is null, pid is null, but deviceId is also null, so the method still returns
            // null.
            val pid = data?.getLongExtra(ActivateTrackerActivity.EXTRA_PET, -2L)
            val deviceId = data?.getStringExtra(ActivateTrackerActivity.EXTRA_DEVICE_ID)
            if (pid == -2L || deviceId == null) {
                return null
            } else {
                // -1L is what the footer click writes, meaning "new pet". For example, extras (-1,
                // "abc") give Pair(null, "abc"), while (7, "abc") give Pair(7, "abc").
                return if (pid == -1L) {
                    Pair(null, deviceId)
                } else {
                    Pair(pid, deviceId)
                }
            }
        }
    }

    private val activateTrackerAdapter by lazy { ActivateTrackerAdapter() }

    private val user by lazy { getCurrentUserRecord() }

    // Inflated reflectively with the list as parent, without attaching
    private val headerBinding by lazy {
        val parent = binding.rvPets
        HeaderActivateTrackerBinding::class.java
            .getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType)
            .invoke(null, LayoutInflater.from(parent.context), parent, false) as HeaderActivateTrackerBinding
    }

    /**
     * Built the same way as the header. It is created on first access even when it is never added
     * to the list, because onPostUpdate styles it unconditionally.
     */
    private val footerBinding by lazy {
        val parent = binding.rvPets
        FootPetActivateTrackerBinding::class.java
            .getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType)
            .invoke(null, LayoutInflater.from(parent.context), parent, false) as FootPetActivateTrackerBinding
    }

    /**
     * This can be null when the extra is absent. initContent checks it before any view setup.
     */
    private val deviceId by lazy { intent.getStringExtra(EXTRA_DEVICE_ID) }

    private fun initView() {
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setupTitle()
        binding.tbTitle.setNavigationOnClickListener {
            finish()
        }
        // The footer is shown only below the limit. For example, with a limit of three, a user
        // with two pets sees it and a user with three does not.
        if (user.pets.size < ConstValue.freePetLimit) {
            footerBinding.ivPetHeader.refreshFrom(
                PetRecord.petOfEmptyRecords(),
                false
            )
            footerBinding.clItem.onClick {
                val intent = Intent()
                intent.putExtra(EXTRA_PET, -1L)
                intent.putExtra(EXTRA_DEVICE_ID, deviceId)
                setResult(RESULT_OK, intent)
                finish()
            }
            activateTrackerAdapter.addFooterView(footerBinding.root)
        }
        activateTrackerAdapter.addHeaderView(headerBinding.root)
        activateTrackerAdapter.bindToRecyclerView(binding.rvPets)
        // Pets that already have a tracker are left out, so only pets without one can be picked.
        activateTrackerAdapter.setNewData(user.pets.filter { !it.hasTracker() })
        // A row tap returns that pet's real pid, unlike the footer, which returns -1L.
        activateTrackerAdapter.clickListener = {
            val intent = Intent()
            intent.putExtra(EXTRA_PET, it.pid)
            intent.putExtra(EXTRA_DEVICE_ID, deviceId)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        // The first pass skips the refresh, because setNewData has just loaded the rows. Later
        // passes rebind them so row colours follow the current theme.
        if (!isInit) {
            activateTrackerAdapter.notifyDataSetChanged()
        }
        darkUtils.applyToolbarBackground(binding.tbTitle)
        binding.clRoot.setBackgroundColor(darkUtils.getPageBackgroundColor())

        headerBinding.tvTitleText.setTextColor(darkUtils.getTextPrimaryColor())

        footerBinding.cvItem.setBackgroundTint(darkUtils.getCardColor())
        footerBinding.tvPetName.setTextColor(darkUtils.getTextAlpha60Color())
        footerBinding.ivArrow.setTint(darkUtils.getTextPrimaryColor())
    }

    override fun initContent(savedInstanceState: Bundle?) {
        // Without a device id, the screen closes before any result is set, so parseResult on the
        // returned data gives null.
        if (deviceId.isNullOrEmpty()) {
            finish()
            return
        }
        initView()
        dispatchUpdate(true)
    }
}
