package com.rallavex.pawfit.mvp.holder

import android.content.Intent
import com.rallavex.pawfit.mvp.model.jsonbean.AppShortCutData
import com.rallavex.pawfit.mvp.model.jsonbean.ShortCutActionMsg
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord

/**
 * Builds and handles app shortcuts for a pet.
 */
interface IAppShortcutsManager {

    fun init()

    suspend fun updateForPet(pet: BasePetRecord)

    /**
     * The intent may be null and the result is nullable, so callers must handle the case where no
     * shortcut data is found.
     */
    fun parseShortcut(intent: Intent?): AppShortCutData?

    fun getCurrentPet(): BasePetRecord?

    fun handleShortcut(intent: Intent, data: AppShortCutData?)

    /**
     * Both user and data may be null, and callers must handle a null message.
     */
    fun createActionMsg(user: UserRecord?, data: AppShortCutData?): ShortCutActionMsg?

    fun clearShortcut()

    /**
     * Builds the shortcuts again for the signed-in user's current pet.
     */
    fun refresh()

    /**
     * Runs the shortcut action an intent carries, if any.
     */
    fun applyIntent(intent: Intent?)

}
