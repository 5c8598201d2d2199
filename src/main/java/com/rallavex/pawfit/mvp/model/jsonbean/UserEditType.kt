/*
 * Parcelable sealed cases, each holding the new value of one edited user field.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

sealed class UserEditType : Parcelable {

    @Parcelize
    class Name(val name: String) : UserEditType()

    @Parcelize
    class Email(val email: String) : UserEditType()

    @Parcelize
    class Phone(val phone: String) : UserEditType()

    /**
     * Only this case is a data class, so it alone gets value-based equals and copy.
     */
    @Parcelize
    data class Address(
        val address1: String,
        val address2: String,
        val postCode: String
    ) : UserEditType()
}
