/*
 * Shows the settings of a pet the current user was invited to, found by the pet id in the starting
 * intent. initContent loads the pet from the user, hides rows that never apply, fills the rest
 * through refreshPetProfile and registers on the event bus. The page updates in two ways. A change
 * reported under the tracker key re-runs refreshPetProfile on the UI thread. A refresh message for
 * the same pet id makes reloadPet fetch the record again. onRecycle unregisters from the bus,
 * detaches the listener and disposes pending work.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.rallavex.base.ext.runRxUIThread
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.common.base.fieldchange.FieldChangeRxListener
import com.rallavex.pawfit.ext.allWifis
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.isSupportLongBatteryIgnoreVersion
import com.rallavex.pawfit.ext.sizeSafe
import com.rallavex.pawfit.ext.supportsHardwareVoice
import com.rallavex.pawfit.ext.supportsTemperature
import com.rallavex.pawfit.mvp.model.jsonbean.InviteePetPage
import com.rallavex.pawfit.mvp.model.room.record.InviteePetRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.messenger.message.InviteePetRefreshMessage
import kotlin.jvm.JvmStatic
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

abstract class BaseInviteePetSettingActivity : BaseFamilyPetSettingActivity(), InviteePetPage {

    /**
     * Null until initContent finds the pet and replaced by reloadPet; the field change listener is
     * attached to whichever record this holds.
     */
    private var inviteePet: InviteePetRecord? = null
    protected val fieldChangeListener = FieldChangeRxListener()
    /**
     * Collects the UI-thread work started on tracker changes so onRecycle can dispose it.
     */
    protected val disposables = IDisposablesImpl()
    /**
     * Read from the intent on first use; -1 when the extra is absent.
     */
    val petIdExtra by lazy {
        intent.getLongExtra(PET_ID_EXTRA, -1)
    }

    private val user by lazy {
        AppUser.getUser()
    }

    override fun getPid(): Long {
        return petIdExtra
    }

    /**
     * The Wi-Fi and tracker rows stay visible but lose their arrows, and three rows are removed
     * entirely; this runs once, in initContent.
     */
    private fun hideUnsupportedItems() {
        binding.ppivWifi.hideArrow()
        binding.ppivTracker.hideArrow()
        binding.ppivDataUsage.visibility = View.GONE
        binding.ppivPressForIdAudio.visibility = View.GONE
        binding.ppivDeviceUpdate.visibility = View.GONE
    }

    private fun setupToolbar() {
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setupTitle()
        binding.tbTitle.setNavigationOnClickListener {
            finish()
        }
    }

    /**
     * Detaches the listener from the old record before the lookup, so the stale record no longer
     * triggers redraws; finishes the screen if the pet is no longer found.
     */
    private fun reloadPet() {
        inviteePet?.removePropertyChangeListener(fieldChangeListener)
        val target = user.getInviteePetById(petIdExtra)
        if (target == null) {
            finish()
            return
        }
        this.inviteePet = target
        refreshPetProfile()
    }

    /**
     * Requires inviteePet to be set, or the !! throws. Each call adds the tracker callback and
     * attaches the listener to the record before filling the rows.
     */
    protected open fun refreshPetProfile() {
        val pet = inviteePet!!
        fieldChangeListener.run {
            addRxListener("tracker") {
                // The whole page is redrawn on the UI thread; the subscription is kept so it can
                // be disposed later.
                disposables.add(it.runRxUIThread {
                    refreshPetProfile()
                })
            }
        }
        pet.addPropertyChangeListener(fieldChangeListener)

        //safe zone
        val zonesCount = pet.safeZones.size
        // Picks the singular or plural text: 0 or 1 zones use the zone string, and 3 zones use the
        // zones string formatted with 3.
        if (zonesCount <= 1) {
            binding.ppivSafeZone.setContent(String.format(getString2(R.string.title_pet_settings_content_zone), zonesCount))
        } else {
            binding.ppivSafeZone.setContent(String.format(getString2(R.string.title_pet_settings_content_zones), zonesCount))
        }
        binding.ppivSafeZone.onClick {
            runOnce {
                startActivity(InviteePetSafeZoneActivity.createIntent(this, petIdExtra))
            }
        }

        //tracker
        binding.ppivTracker.setContent(pet.identity)

        //Long Battery Life
        if (pet.isSupportLongBatteryIgnoreVersion()) {
            // With long battery support, the row opens the power save settings on click instead of
            // acting as a switch.
            binding.ppivSaveMode.setOnCheckMode(false)
            binding.ppivSaveMode.onClick {
                runOnce {
                    startActivity(InviteePowerSaveSettingsActivity.newIntent(this, petIdExtra))
                }
            }
        } else {
            // Otherwise the row is a disabled switch that only shows state. It is on only when the
            // pet has a tracker and is in power saving mode.
            binding.ppivSaveMode.setOnCheckMode(true)
            binding.ppivSaveMode.setCheckEnable(false)
            binding.ppivSaveMode.setCheckWithOutChange(if (pet.hasTracker()) pet.isPowerSavingMode else false)
        }

        // With a tracker, the Wi-Fi row shows the number of networks and the temperature row
        // depends on support. Without one, the temperature row stays visible but inert and the
        // Wi-Fi row is cleared.
        if (pet.hasTracker()) {
            //wifis
            val wifis = pet.allWifis()
            // Both a null list and an empty list show the not-selected text.
            if (!wifis.isNullOrEmpty()) {
                binding.ppivWifi.setContent(wifis.size.toString())
            } else {
                binding.ppivWifi.setContent(getString2(R.string.title_pet_settings_content_not_selected))
            }

            //temperature
            if (pet.supportsTemperature()) {
                binding.ppivTemperatureAlert.visibility = View.VISIBLE
                binding.ppivTemperatureAlert.showArrow()
                binding.ppivTemperatureAlert.onClick {
                    runOnce {
                        startActivity(InviteeTemperatureSettingActivity.newIntent(this, petIdExtra))
                    }
                }
            } else {
                binding.ppivTemperatureAlert.visibility = View.GONE
            }
        } else {
            binding.ppivTemperatureAlert.visibility = View.VISIBLE
            binding.ppivTemperatureAlert.hideArrow()
            binding.ppivTemperatureAlert.setOnClickListener(null)
            binding.ppivWifi.setOnClickListener(null)
            binding.ppivWifi.setContent("")
        }
        if (pet.hasTracker()) {
            //pawfit voice
            if (pet.supportsHardwareVoice()) {
                binding.ppivPawfitVoice.visibility = View.VISIBLE
                // The audio count is shown only when requestPawfitVoice is set. For example, 0
                // gives the None text, 1 the singular text and 3 the plural text with 3.
                if (pet.requestPawfitVoice) {
                    val count = pet.audios.sizeSafe
                    val content = String.format(
                        getString2(
                            when {
                                count == 0 -> R.string.None
                                count > 1 -> R.string.content_audio_counts
                                else -> R.string.content_audio_count
                            }
                        ),
                        count
                    )
                    binding.ppivPawfitVoice.setContent(content)
                } else {
                    binding.ppivPawfitVoice.setContent("")
                }

                binding.ppivPawfitVoice.showArrow()
                binding.ppivPawfitVoice.onClick {
                    startActivity(InviteePawfitVoiceActivity.createIntent(this, petIdExtra))
                }
            } else {
                binding.ppivPawfitVoice.visibility = View.GONE
            }
        } else {
            // Without a tracker, the voice row stays visible but blank, with no arrow and no
            // click.
            binding.ppivPawfitVoice.visibility = View.VISIBLE
            binding.ppivPawfitVoice.hideArrow()
            binding.ppivPawfitVoice.setContent("")
            binding.ppivPawfitVoice.setOnClickListener(null)
        }
    }

    /**
     * Applies theme colors to the toolbar, root background, device update icon and both tip texts;
     * isInit is passed through to refreshThemeViews.
     */
    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        getDarkUtils().applyToolbarBackground(binding.tbTitle)
        getDarkUtils().refreshThemeViews(binding.llRoot, isInit)
        binding.llRoot.setBackgroundColor(getDarkUtils().getPageBackgroundColor())
        getDarkUtils().tintImage(binding.ppivDeviceUpdate.getIvContent(), darkColor = getColor2(R.color.colorImageDarkModeTint))
        binding.tipDisconnectionRescue.setTextColor(getDarkUtils().getTextDisabledColor())
        binding.tipPowerSave.setTextColor(getDarkUtils().getTextDisabledColor())
    }

    /**
     * A missing pet finishes the screen before the toolbar is set up, the bus is registered or the
     * update is dispatched.
     */
    override fun initContent(savedInstanceState: Bundle?) {
        val pet = user.getInviteePetById(petIdExtra)
        if (pet == null) {
            finish()
            return
        }
        this.inviteePet = pet
        setupToolbar()

        hideUnsupportedItems()
        refreshPetProfile()
        // Registered only after the first refresh, so a message cannot arrive before the rows are
        // filled.
        EventBus.getDefault().register(this)
        dispatchUpdate(true)
    }

    @Subscribe
    fun onInviteePetRefresh(msg: InviteePetRefreshMessage?) {
        msg ?: return
        if (msg.pid == petIdExtra) {
            reloadPet()
        }
    }

    override fun onRecycle() {
        // Checked first because initContent may finish early without registering.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        inviteePet?.removePropertyChangeListener(fieldChangeListener)
        disposables.dispose()
        super.onRecycle()
    }

    companion object {
        /**
         * Key under which createIntent stores the pet id and petIdExtra reads it.
         */
        const val PET_ID_EXTRA = "Pid"

        @JvmStatic
        fun createIntent(context: Context, petId: Long): Intent {
            // Targets the concrete InviteePetSettingActivity rather than this abstract class.
            val intent = Intent(context, InviteePetSettingActivity::class.java)
            intent.putExtra(PET_ID_EXTRA, petId)
            return intent
        }
    }
}
