/*
 * Keeps the app's dynamic launcher shortcuts in step with the current user's current pet: refresh
 * either removes them or, on the main-thread scope, publishes find, alarm and light shortcuts
 * whose intents carry the pet id and action as JSON. On the way back, ShortCutsHandleActivity
 * reads that JSON out of the launching intent. It is then turned into a ShortCutActionMsg for the
 * current user and posted on the default EventBus.
 */
package com.rallavex.pawfit.mvp.holder

import android.content.Intent
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.util.GsonsHolder
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.model.jsonbean.AppShortCutData
import com.rallavex.pawfit.mvp.model.jsonbean.ShortCutActionMsg
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.activity.ShortCutsHandleActivity
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * The launcher shortcuts of the current pet (find, alarm, light). Each one opens
 * ShortCutsHandleActivity with the pet and its action; the main screen then runs the action.
 */
class AppShortcutsManager(private val app: App) : IAppShortcutsManager {

    /**
     * Set by updateForPet and cleared by clearShortcut; refresh clears it at once but sets it only
     * later, in its launched coroutine.
     */
    private var currentPet: BasePetRecord? = null

    private val scope = MainScope()

    override fun init() {
        refresh()
    }

    override fun refresh() {
        val user = AppUser.currentUser()
        val pet = user?.getBasePetById(user.getCurrentPetId())
        // Without a pet that has a tracker there is nothing a shortcut could ask for.
        if (pet == null || !pet.hasTracker()) {
            clearShortcut()
            return
        }
        scope.launch {
            updateForPet(pet)
        }
    }

    override suspend fun updateForPet(pet: BasePetRecord) {
        currentPet = pet
        val shortcuts = listOf(
            ACTION_FIND to R.string.shortcut_find,
            ACTION_ALARM to R.string.shortcut_alarm,
            ACTION_LIGHT to R.string.shortcut_light
        ).map { (action, label) ->
            val json = GsonsHolder.getGson().toJson(AppShortCutData(pet.pid, action))
            // The action string is also the shortcut id, so every pet yields the same three ids;
            // the long label prefixes the pet name, so a pet named Max gets "Max " followed by the
            // short label.
            ShortcutInfoCompat.Builder(app, action)
                .setShortLabel(getString2(label))
                .setLongLabel("${pet.name} ${getString2(label)}")
                .setIntent(ShortCutsHandleActivity.createIntent(app, json).setAction(Intent.ACTION_VIEW))
                .build()
        }
        // Replaces the app's whole dynamic set, so shortcuts of a previous pet do not linger.
        ShortcutManagerCompat.setDynamicShortcuts(app, shortcuts)
    }

    override fun parseShortcut(intent: Intent?): AppShortCutData? {
        return ShortCutsHandleActivity.extractShortCutData(intent)
    }

    override fun getCurrentPet(): BasePetRecord? = currentPet

    override fun handleShortcut(intent: Intent, data: AppShortCutData?) {
        ShortCutsHandleActivity.putShortCutData(intent, data)
    }

    override fun createActionMsg(user: UserRecord?, data: AppShortCutData?): ShortCutActionMsg? {
        return ShortCutsHandleActivity.toActionMsg(user, data)
    }

    override fun applyIntent(intent: Intent?) {
        // An intent without shortcut data, or data that yields no message for the current user,
        // posts nothing.
        val msg = createActionMsg(AppUser.currentUser(), parseShortcut(intent)) ?: return
        EventBus.getDefault().post(msg)
    }

    override fun clearShortcut() {
        currentPet = null
        // Removes every dynamic shortcut of the app, not only the three published above.
        ShortcutManagerCompat.removeAllDynamicShortcuts(app)
    }

    companion object {
        // The action names ShortCutsHandleActivity.toActionMsg reads.
        const val ACTION_FIND = "Find"
        const val ACTION_ALARM = "ALARM"
        const val ACTION_LIGHT = "Light"
    }
}
