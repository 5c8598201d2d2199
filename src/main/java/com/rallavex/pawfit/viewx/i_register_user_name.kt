package com.rallavex.pawfit.viewx

import com.rallavex.pawfit.mvp.ui.view.PetEditorItemView

/**
 * Name fields of the register-name layout; a layout without a last-name field gives null.
 */
interface i_register_user_name {
    val firstName: PetEditorItemView
    val lastName: PetEditorItemView?
}
