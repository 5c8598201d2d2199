/*
 * Holds a walk friend's form fields for data binding, checks them, and turns them into request
 * maps, a WalkFriendRecord or a Parcel. loadFromRecord fills the fields from a stored record.
 * validate checks a new friend, while validateChanges calls diffMap first and checks only the
 * fields that changed. toFieldMap sends every set field, and diffMap sends only the changes plus
 * the friend id. Parceling goes through the companion Parceler, so write and create must keep the
 * same field order.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import android.os.Parcel
import android.os.Parcelable
import androidx.databinding.BaseObservable
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.util.UserProfileChecker
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord
import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize

@Parcelize
class WalkFriendRegisterData : BaseObservable(), Parcelable {

    /**
     * Each instance builds its own checker; the Parceler never writes it, so create gets a fresh
     * one from the constructor.
     */
    private val profileChecker = UserProfileChecker()

    /**
     * Full name as one string, which both validation methods split on spaces into a first and a
     * last name.
     */
    var name = ""

    var email = ""

    var mobile = ""

    var address1 = ""

    var address2 = ""

    var postcode = ""

    /**
     * Exposed to the layout as isChecked, written to the Parcel as 1 or 0, and sent as "allow" by
     * diffMap.
     */
    var isAllow = false

    /** The friend's phone number, as the create-friend layout binds it. */
    val phone: String
        get() = mobile

    /** The friend may see the user's pets, as the create-friend layout binds it. */
    val isChecked: Boolean
        get() = isAllow

    fun validate(): String? {
        // Only the first two space-separated parts count: "Ann Lee Smith" gives Ann and Lee, and
        // "Ann" gives Ann and an empty last name.
        val (firstName, lastName) = name.split(" ")
            .let { (it.getOrNull(0) ?: "") to (it.getOrNull(1) ?: "") }

        // The first non-null check result is returned, so checks run in this order and stop at the
        // first failure. At least one of email or mobile must be filled, and each is checked only
        // when it is non-blank.
        return profileChecker.checkName(firstName, lastName)
            ?: (if (email.isNullOrBlank() && mobile.isNullOrBlank())
                R.string.error_create_walk_friend_with_contract.getString2()
            else null)
            ?: (if (email.isNullOrBlank()) null else profileChecker.checkEmail(email))
            ?: (if (mobile.isNullOrBlank()) null else profileChecker.checkPhone(mobile))
            ?: profileChecker.checkAddress(address1, address2)
            ?: profileChecker.checkPostCode(postcode)
    }

    /**
     * Validates only the fields that differ from [friend].
     * The second value is false when nothing has changed.
     */
    fun validateChanges(friend: WalkFriendRecord): Pair<String?, Boolean> {
        val fieldMap = diffMap(friend)
        if (fieldMap.isEmpty()) {
            return null to false
        }
        // These locals shadow the properties and are null (empty for name) when a field is
        // unchanged, so unchanged fields skip their checks.
        val name = fieldMap["name"] as? String ?: ""
        val email = fieldMap["email"] as? String
        val address1 = fieldMap["address1"] as? String
        val address2 = fieldMap["address2"] as? String
        val postcode = fieldMap["postcode"] as? String
        val mobile = fieldMap["mobile"] as? String
        val (firstName, lastName) = name.split(" ")
            .let { (it.getOrNull(0) ?: "") to (it.getOrNull(1) ?: "") }

        // The contact rule and the phone check read the current properties rather than the diff,
        // so they run even when email or mobile is unchanged. The email, address and postcode
        // checks run only on changed values. A change to isAllow alone still makes the map
        // non-empty, so the method returns true.
        return (
            (
                if (name.isEmpty()) null
                else profileChecker.checkName(firstName, lastName)
            )
            ?: (if (this.email.isNullOrBlank() && this.mobile.isNullOrBlank())
                R.string.error_create_walk_friend_with_contract.getString2()
            else null)
            ?: (if (email.isNullOrBlank()) null else profileChecker.checkEmail(email))
            ?: (if (this.mobile.isNullOrBlank()) null else profileChecker.checkPhone(this.mobile))
            ?: (if (address1.isNullOrEmpty() && address2.isNullOrEmpty()) {
                null
            } else {
                profileChecker.checkAddress(address1, address2)
            })
            ?: (if (postcode.isNullOrEmpty()) null else profileChecker.checkPostCode(postcode))
        ) to true
    }

    /**
     * Name, mobile and email are always sent, even when empty; the address lines and postcode are
     * sent only when non-blank.
     */
    fun toFieldMap(): HashMap<String, Any?> {
        return hashMapOf<String, Any?>().also {
            it["name"] = name
            it["mobile"] = mobile
            it["email"] = email
            if (address1.isNotBlank()) {
                it["address1"] = address1
            }
            if (address2.isNotBlank()) {
                it["address2"] = address2
            }
            if (postcode.isNotBlank()) {
                it["postcode"] = postcode
            }
        }
    }

    fun diffMap(friend: WalkFriendRecord): HashMap<String, Any?> {
        return hashMapOf<String, Any?>().also {
            if (name != friend.name) {
                it["name"] = name
            }
            if (email != friend.email) {
                it["email"] = email
            }
            if (address1 != friend.address1) {
                it["address1"] = address1
            }
            if (address2 != friend.address2) {
                it["address2"] = address2
            }
            if (postcode != friend.postcode) {
                it["postcode"] = postcode
            }
            if (mobile != friend.mobile) {
                it["mobile"] = mobile
            }
            // This runs before the allow check, so a change to isAllow alone yields just {allow}
            // without the friend id, and the id itself never counts as a change.
            if (it.isNotEmpty()) {
                it["friend"] = friend.id
            }
            if (isAllow != friend.isAllow) {
                it["allow"] = isAllow
            }
        }
    }

    /**
     * Null record fields become empty strings, so the form fields never hold null.
     */
    fun loadFromRecord(friend: WalkFriendRecord) {
        this.name = friend.name ?: ""
        this.email = friend.email ?: ""
        this.isAllow = friend.isAllow
        this.mobile = friend.mobile ?: ""
        this.address1 = friend.address1 ?: ""
        this.address2 = friend.address2 ?: ""
        this.postcode = friend.postcode ?: ""
    }

    @JvmOverloads
    fun toRecord(id: Long, friend: WalkFriendRecord? = null): WalkFriendRecord {
        // An existing record is updated in place and id is ignored; otherwise a new record takes
        // id.
        val walkFriend = friend ?: WalkFriendRecord().apply {
            this.id = id
        }
        walkFriend.name = name
        walkFriend.email = email
        walkFriend.mobile = mobile
        walkFriend.address1 = address1
        walkFriend.address2 = address2
        walkFriend.postcode = postcode
        return walkFriend
    }

    companion object : Parceler<WalkFriendRegisterData> {
        /**
         * Writes seven values in a fixed order that create reads back in the same order, with
         * isAllow stored as 1 or 0.
         */
        override fun WalkFriendRegisterData.write(parcel: Parcel, flags: Int) {
            parcel.writeString(name)
            parcel.writeString(email)
            parcel.writeString(mobile)
            parcel.writeString(address1)
            parcel.writeString(address2)
            parcel.writeString(postcode)
            parcel.writeInt(if (isAllow) 1 else 0)
        }

        override fun create(parcel: Parcel): WalkFriendRegisterData =
            WalkFriendRegisterData().apply {
                name = parcel.readString() ?: ""
                email = parcel.readString() ?: ""
                mobile = parcel.readString() ?: ""
                address1 = parcel.readString() ?: ""
                address2 = parcel.readString() ?: ""
                postcode = parcel.readString() ?: ""
                isAllow = parcel.readInt() != 0
            }
    }
}
