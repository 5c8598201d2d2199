/*
 * Adapts a possibly null view to i_register_user_name, resolving the peiv_user_first_name row once
 * at construction.
 */
package com.rallavex.pawfit.viewx

import android.view.View
import com.rallavex.pawfit.R
import com.rallavex.pawfit.mvp.ui.view.PetEditorItemView

class register_user_name(private val view: View?) : i_register_user_name {

    /**
     * A null view, or a layout without this id, throws NullPointerException here through the !!
     * while the object is being constructed.
     */
    private val firstNameView: PetEditorItemView = view?.findViewById<PetEditorItemView>(R.id.peiv_user_first_name)!!

    // Not present in this layout, so it stays null
    private var cachedItemView: PetEditorItemView? = null

    override val lastName: PetEditorItemView?
        get() = cachedItemView
    override val firstName: PetEditorItemView
        get() = firstNameView
}
