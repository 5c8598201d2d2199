/*
 * Adapts a layout view to i_edit_user_name. The first-name row (et_user_first_name) is looked up
 * once at construction, and lastName returns cachedItemView.
 */
package com.rallavex.pawfit.viewx

import android.view.View
import com.rallavex.pawfit.R
import com.rallavex.pawfit.mvp.ui.view.PetEditorItemView

class edit_user_name(private val view: View) : i_edit_user_name {

    private val firstNameView: PetEditorItemView = view.findViewById(R.id.et_user_first_name)

    // Not present in this layout, so it stays null
    private var cachedItemView: PetEditorItemView? = null

    override val lastName: PetEditorItemView?
        get() = cachedItemView
    override val firstName: PetEditorItemView
        get() = firstNameView
}
