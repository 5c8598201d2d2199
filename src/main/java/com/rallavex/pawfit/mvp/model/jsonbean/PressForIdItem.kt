/*
 * Holds one icon-and-title entry for the press-for-ID screen with mutable selected and enabled
 * flags. The entry list is not built here: buildItems passes the user and pet records to the
 * current language's builder.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import androidx.annotation.DrawableRes
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.ui.translate.LanguageBuilder

/**
 * 按下获取ID页面的icon，title对象
 */
data class PressForIdItem(@DrawableRes val icon: Int,
                          val title: String,
                          var selected: Boolean,
                          var enable: Boolean) {

    companion object {
        @JvmStatic
        fun buildItems(user: UserRecord, pet: PetRecord): List<PressForIdItem> {
         return LanguageBuilder
             .currentLanguage()
             .buildPressForIdItems(user, pet)
        }

    }
}
