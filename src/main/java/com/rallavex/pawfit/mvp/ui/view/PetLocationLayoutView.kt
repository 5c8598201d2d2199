/*
 * Shows a pet's location as a card with two status lines. The first line holds the pet's location
 * title plus one of: offline, a cycling "acquiring satellites" dot animation, or how long ago the
 * tracker last updated. The second line holds a WiFi or safe-zone note, a distance with compass
 * direction from the user, or an inaccuracy warning. setPet hands off to applyPet, which cancels
 * any previous refresh job, wires the map tap, renders once, then re-renders every 300 ms while
 * the lifecycle is started. currentDotIndex and gpsSearching carry animation state from one tick
 * to the next.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleCoroutineScope
import com.rallavex.base.ext.onClick
import com.rallavex.base.utils.AppLog
import com.rallavex.imap.ILatLng
import com.rallavex.imap.distance
import com.rallavex.pawfit.mvp.holder.AppLocationHolder
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.util.DirectionUtils
import com.rallavex.pawfit.common.util.TextStyleBuilder
import com.rallavex.pawfit.databinding.ViewLayoutPetLocationBinding
import com.rallavex.pawfit.ext.currentLatLng
import com.rallavex.pawfit.ext.getColorForView
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getQuantityString
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.isGps
import com.rallavex.pawfit.ext.isLatLngInside
import com.rallavex.pawfit.ext.setTint
import com.rallavex.pawfit.ext.viewDpToPxEdit
import com.rallavex.pawfit.mvp.model.jsonbean.TrackerExtras
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.InviteePetRecord
import com.rallavex.pawfit.point.setClickListener
import com.sxu.shadowdrawable.ShadowDrawable
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlin.jvm.JvmOverloads
import kotlin.math.abs

class PetLocationLayoutView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attr, defStyle), IThemeView, IThemeExclude {

    /**
     * Invoked with the location title and the pet's coordinates when the map area is tapped and
     * those coordinates are valid.
     */
    var toMapCallback: ((String, ILatLng) -> Unit)? = null

    /**
     * Limits logging to the first exception thrown from setPet for this view instance.
     */
    private var errorLogged = false
    /**
     * Builds the three frames of the satellite-search animation. Each frame has the same number of
     * dot characters. Frames 0 and 1 append their dots in two pieces and call
     * color(Color.TRANSPARENT) after the second piece; frame 2 appends all three dots as one
     * piece.
     */
    class AcquiringSatellite(petLocationTitle: String) {

        /**
         * Lazy, so the frames are built once per instance and only when GPS searching is first
         * shown.
         */
        val acquiringSatellitesArray by lazy {
            val list = ArrayList<SpannableString>()
            val acquiring_satellites =
                getString2(com.rallavex.pawfit.R.string.Acquiring_satellites)
            repeat(3) {
                val text = TextStyleBuilder().apply {
                    append(petLocationTitle)
                    append("(")
                    append(acquiring_satellites)
                   when(it) {
                        0 -> {
                            append(".")
                            append("..")
                            color(Color.TRANSPARENT)
                        }
                        1 -> {
                            append("..")
                            append(".")
                            color(Color.TRANSPARENT)
                        }
                        else -> {
                            append("...")
                        }
                    }
                    append(")")
                }.build()
                list.add(text)
            }
            list
        }
    }

    /**
     * Invoked when the touch area beside the inaccuracy message is tapped.
     */
    var showGpsInaccurateCallback: (() -> Unit)? = null
    /**
     * The running refresh loop; applyPet replaces it on each call.
     */
    var lastJob: Job? = null
    private var binding: ViewLayoutPetLocationBinding
    /**
     * Index of the next animation frame to show.
     */
    var currentDotIndex = 0
    /**
     * Searching state from the previous tick, kept to detect when searching starts.
     */
    private var gpsSearching: Boolean = false

    private fun updateStatusLines(
        pet: BasePetRecord,
        petLocationText: String,
        acquiringSatellite: AcquiringSatellite
    ) {
        val trackerExtras = pet.notNullTrackerExtras
        val isGpsSearch = pet.isGps() && pet.notNullTrackerExtras
            .isGpsSearchingStatus(pet.gpsLiveCheckTimer)
        // The frame index resets only when searching starts, not on every tick, so a new search
        // begins at the first frame.
        if (isGpsSearch && gpsSearching != isGpsSearch) {
            currentDotIndex = 0
        }
        gpsSearching = isGpsSearch
        var dot: CharSequence?
        // true once the text already contains the pet location title
        var containsPetLocationText: Boolean
        // Offline is checked first, so an offline tracker never shows the search animation.
        if (!trackerExtras.isOnline()) {
            containsPetLocationText = false
            dot = getString2(R.string.Offline)
        } else if(isGpsSearch){
            val satellites = acquiringSatellite.acquiringSatellitesArray
            if(satellites.isNotEmpty()) {
                containsPetLocationText = true
                // Example with 3 frames: if currentDotIndex is 2, frame 2 is shown and the index
                // wraps to 0 for the next tick.
                val index = currentDotIndex % satellites.size
                currentDotIndex = (index + 1) % satellites.size
                dot = satellites.getOrNull(index % satellites.size)
            } else {
                containsPetLocationText = false
                dot = buildUpdateTimeText(trackerExtras)
            }
        } else {
            containsPetLocationText  = false
            dot = buildUpdateTimeText(trackerExtras)
        }
        // Any text that doesn't already include the title is wrapped as title(text), e.g. the
        // title followed by the update age in parentheses.
        if(!containsPetLocationText&&!dot.isNullOrEmpty()) {
            dot = "$petLocationText($dot)"
            containsPetLocationText = true
        }
        if (!containsPetLocationText) {
            dot = petLocationText
        }
        binding.tvPetStatusLine1.text = dot
        binding.hintTvPetStatusLine1.text = dot
        val userLatLng: ILatLng? = AppLocationHolder.currentLatLng
        val petLatLng: ILatLng? = pet.currentLatLng()
        // At 10.3 or above, the distance line is replaced by the inaccuracy message, and the
        // question icon and its touch target are shown.
        if (trackerExtras.accuracy >= 10.3) {
            binding.tvPetStatusLine2.setText(com.rallavex.pawfit.R.string.content_location_inaccurate)
            binding.hintTvPetStatusLine2.setText(com.rallavex.pawfit.R.string.content_location_inaccurate)
            binding.ivQuestion.visibility = View.VISIBLE
            binding.vTouchGpsInaccurate.visibility = View.VISIBLE
        } else {
            val line2 = buildDistanceText(
                pet = pet,
                trackerExtras = trackerExtras,
                userLatLng = userLatLng,
                petLatLng = petLatLng
            )
            binding.tvPetStatusLine2.text = line2
            binding.hintTvPetStatusLine2.text = line2
            // The icon is made INVISIBLE so it keeps its space, while the touch target is made
            // GONE so it stops taking taps.
            binding.ivQuestion.visibility = View.INVISIBLE
            binding.vTouchGpsInaccurate.visibility = View.GONE
        }
    }

    init {
        // Inflates the layout and attaches it to this view.
        binding = ViewLayoutPetLocationBinding.inflate(LayoutInflater.from(context), this, true)
        binding.cvRoot.onClick { }
        binding.vTouchGpsInaccurate.setClickListener(triggerUI = "navi_help"){
            showGpsInaccurateCallback?.invoke()
        }
        // Applies the initial colors and card background.
        applyTheme(true)
    }

    /**
     * Resolved on first use, which happens only in the safe-zone lookup.
     */
    private val user by lazy {
        getCurrentUserRecord()
    }

    /**
     * Binding a null pet blanks all four text views and removes the map tap. Because the old job
     * is cancelled first, no refresh loop runs afterwards.
     */
    private fun applyPet(pet: BasePetRecord?, lifecycleScope: LifecycleCoroutineScope) {
        cancelLastJob()
        if (pet == null) {
            binding.tvPetStatusLine1.text = " "
            binding.tvPetStatusLine2.text = " "
            binding.hintTvPetStatusLine1.text = " "
            binding.hintTvPetStatusLine2.text = " "
            binding.vOpenMapTouch.setOnClickListener(null)
            return
        }
        // Resetting this lets a pet that is already searching start the animation at frame 0.
        gpsSearching = false
        val petLocationText = String.format(
            getString2(R.string.title_pet_location),
            pet.name ?: ""
        )
        binding.vOpenMapTouch.setClickListener(triggerUI = "navi_map") {
            // Coordinates are read at tap time rather than at bind time, so the latest position is
            // passed on.
            val latLng = pet.currentLatLng() ?: return@setClickListener
            if (latLng.isValid()) {
                toMapCallback?.invoke(petLocationText, latLng)
            }
        }
        // One frame set per bound pet, shared by every tick of the loop.
        val acquiringSatellite = AcquiringSatellite(petLocationText)
        updateStatusSafely(pet, petLocationText, acquiringSatellite)
        // launchWhenStarted suspends the loop while the lifecycle is below STARTED. The loop ends
        // when the job is cancelled or the scope is destroyed. Each tick advances the dots one
        // frame (a full cycle takes 900 ms) and refreshes the update age.
        lastJob = lifecycleScope.launchWhenStarted {
            while (this.isActive) {
                delay(300L)
                updateStatusSafely(pet, petLocationText, acquiringSatellite)
            }
        }
    }

    /**
     * Returns an empty string when either location is missing or invalid. A WiFi or safe-zone text
     * takes precedence over the distance and is shown without a direction.
     */
    private fun buildDistanceText(
        pet: BasePetRecord,
        trackerExtras: TrackerExtras, userLatLng: ILatLng?, petLatLng: ILatLng?
    ): String {
        if (userLatLng == null || petLatLng == null || !userLatLng.isValid() || !petLatLng.isValid()
        ) {
            return ""
        }
        var text: String
        var withDirection = true

        val distanceKM = userLatLng.distance(petLatLng)
        val distanceM = distanceKM * 1000.0
        val text1 = buildWifiLocationText(pet, trackerExtras)
        if (text1 == null) {
            // Examples: 37 m gives the near-by text with no direction; 437.8 m rounds down to 430
            // m with a ">" prefix; 3.7 km gives 3 km; 25 km is capped at 10 km.
            if (distanceM < 50) {
                text = getString2(R.string.text_locate_near_by)
                withDirection = false
            } else if (distanceKM < 1.0) {
                text = ">" + String.format(
                    getString2(com.rallavex.pawfit.R.string.unit_distance_m),
                    (distanceM.toInt() / 10) * 10
                )
            } else if (distanceKM < 10.0) {
                text = ">" + String.format(
                    getString2(com.rallavex.pawfit.R.string.unit_distance_km),
                    (distanceKM).toInt()
                )
            } else {
                text = ">" + String.format(
                    getString2(com.rallavex.pawfit.R.string.unit_distance_km),
                    (10)
                )
            }
        } else {
            text = text1
            withDirection = false
        }

        if (withDirection) {
            val direction = DirectionUtils.computeDirectionIndex(userLatLng, petLatLng)
            val directionName = DirectionUtils.directionName(direction)
            // The direction name is prefixed only when there is text to attach it to.
            if (text.isNotEmpty()) {
                text = directionName + " " + text
            }
        }
        return text
    }

    /**
     * A near-by tracker that is offline always gets the near-by text. Otherwise a result needs a
     * TR3-or-above tracker and a non-empty SSID. Null tells the caller to fall back to the
     * distance.
     */
    private fun buildWifiLocationText(pet: BasePetRecord, trackerExtras: TrackerExtras): String? {
        if (trackerExtras.isNearBy() && !trackerExtras.isOnline()) {
            return getString2(R.string.text_locate_near_by)
        }
        val ssid = trackerExtras.wifiAccessPointSsid
        if (!trackerExtras.isTR3OrAbove() || ssid.isNullOrEmpty()) {
            return null
        }
        // Invitee pets read their zones from the invitee manager, keyed by pet.oid; other pets use
        // the user's own zones.
        val safeZoneRecords =
            if (pet is InviteePetRecord) {
                user.inviteeSafeZoneManager.getSafeZones(pet.oid).values.toList()
            } else {
                user.safeZoneRecords
            }
        // Picks the first zone that is linked to this pet by sid, is enabled, lists the connected
        // access point's MAC (ignoring case), and contains the tracker position.
        val center = safeZoneRecords.filter {
            pet.safeZones.contains(it.sid)
        }.find {
            it.isEnable && it.wifis.any {
                it.mac.equals(
                    trackerExtras.wifiAccessPointMac,
                    ignoreCase = true
                )
            } && it.isLatLngInside(trackerExtras.position)
        }
        return if (center != null) {
            String.format(getString2(R.string.at_safety_zone), center.name)
        } else {
            String.format(getString2(R.string.near_location_format), ssid)
        }
    }

    /**
     * Returns the not-available text when the timestamp is zero or negative.
     */
    private fun buildUpdateTimeText(trackerExtras: TrackerExtras): String {
        val update = trackerExtras.utcDateSecond
        if (update <= 0) {
            return getString2(R.string.na)
        }
        val currentSecond = System.currentTimeMillis() / 1000
        // abs treats a timestamp that is ahead of the device clock the same as one the same
        // distance behind.
        val intervalS: Int = abs(currentSecond - update).toInt()
        // Examples: 3 s gives the within-5-seconds text; 42 s uses the minute plural with 42; 600
        // s gives 10 minutes; 7200 s gives 2 hours; anything up to exactly 24 hours still uses the
        // day plural; 25 hours gives the over-24-hours text.
        if(intervalS<=5) {
            return getString2(R.string.intervals_in_5_second)
        }
        val minute = intervalS / 60
        if(intervalS<60) {
            return getQuantityString(R.plurals.intervals_in_1_min,intervalS,intervalS)
        }
        val hour = minute / 60
        if(hour<1) {
            return getQuantityString(R.plurals.intervals_in_1_hour,minute,minute)
        }
        if(hour<=24) {
            return getQuantityString(R.plurals.intervals_in_1_day,hour,hour)
        }
        return getString2(R.string.intervals_over_24_hour)
    }

    /**
     * Redraws the root card's shadow background with the current card and shadow colors, then
     * recolors the text views and tints the icons from the same theme source.
     */
    override fun applyTheme(isInit: Boolean) {
        ShadowDrawable.setShadowDrawable(
            binding.cvRoot,
            getDarkUtils().getCardColor(),
            viewDpToPxEdit(5f),
            getColorForView(R.color.text_shadow),
            viewDpToPxEdit(4f),
            0,
            0
        )

        binding.tvPetStatusLine1.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.tvPetStatusLine2.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.tvOpenMaps.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.ivQuestion.setTint(getDarkUtils().getArrowColor())
        binding.ivPetLocationLogo.setTint(getDarkUtils().getArrowColor())
        binding.ivArrow.setTint(getDarkUtils().getArrowColor())
    }

    /**
     * Stops the refresh loop; callers can use it to halt updates without binding a new pet.
     */
    fun cancelLastJob() {
        lastJob?.cancel()
        lastJob = null
    }

    /**
     * Catches any Throwable from binding so a bad record can't crash the host; only the first one
     * is logged.
     */
    fun setPet(pet: BasePetRecord?, lifecycleScope: LifecycleCoroutineScope) {
        try {
            applyPet(pet, lifecycleScope)
        } catch (e: Throwable) {
            if(!errorLogged) {
                errorLogged = true
                AppLog.errorWithTag("PetLocationLayoutView",AppLog.getStackTraceString2(e))
            }
        }
    }

    /**
     * If rendering fails, all four lines are blanked and the loop keeps running, so the next tick
     * retries. Errors raised while blanking are also swallowed.
     */
    private fun updateStatusSafely(pet: BasePetRecord,
                                   petLocationText: String,
                                   acquiringSatellite: AcquiringSatellite) {
        try {

            updateStatusLines(pet, petLocationText, acquiringSatellite)

        } catch (e: Throwable) {
            try {
                binding.tvPetStatusLine1.text = " "
                binding.tvPetStatusLine2.text = " "
                binding.hintTvPetStatusLine1.text = " "
                binding.hintTvPetStatusLine2.text = " "
            } catch (_: Throwable) {
            }
        }
    }
}
