/*
 * Holds five on/off choices (pet name, user name, contact, address and silence) and builds them
 * from a UserRecord and a PetRecord. The companion's has* checks test whether the matching text is
 * non-blank, and isSilenceSupported tests the pet's device model. toParamMap and fromRecords use
 * these checks, so a flag only counts when its data exists. The object passes through Parcel as
 * five bytes, and equals, hashCode and toString cover every flag.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import android.os.Parcel
import android.os.Parcelable
import com.rallavex.pawfit.ext.deviceModel
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord

class AudioSwitch(
    private var petname: Boolean,
    private var username: Boolean,
    private var contact: Boolean,
    private var address: Boolean,
    private var silence: Boolean
) : Parcelable {

    /**
     * True only when all five flags are false; if any one flag is set, the OR is true and the
     * result is false.
     */
    fun isNone(): Boolean {
        return !(petname or username or contact or address or silence)
    }

    fun isPetName(): Boolean {
        return petname
    }

    fun isUserName(): Boolean {
        return username
    }

    fun isContact(): Boolean {
        return contact
    }

    fun isAddress(): Boolean {
        return address
    }

    fun isSilence(): Boolean {
        return silence
    }

    fun setPetName(boolean: Boolean) {
        petname = boolean
    }

    fun setUserName(boolean: Boolean) {
        username = boolean
    }

    fun setContact(boolean: Boolean) {
        contact = boolean
    }

    fun setAddress(boolean: Boolean) {
        address = boolean
    }

    fun setSilence(boolean: Boolean) {
        silence = boolean
    }

    /**
     * Builds the request parameters keyed idpet, idname, idphone, idaddress and idsilence, each
     * the stored flag ANDed with its data check. For example, petname true with a blank pet name
     * sends idpet false. Unlike fromRecords, silence is not cleared here when other flags are on.
     */
    fun toParamMap(user: UserRecord, pet: PetRecord): HashMap<String, Any> {
        val map = HashMap<String, Any>(5)
        map["idpet"] = petname && hasPetName(pet)
        map["idname"] = username && hasCustomer(user)
        map["idphone"] = contact && hasMobile(user)
        map["idaddress"] = address && hasAddress(user)
        map["idsilence"] = silence && isSilenceSupported(pet)
        return map
    }

    /**
     * Writes one byte per flag, 1 or 0, in the order petname, username, contact, address, silence.
     * The Parcel constructor reads them back in this exact order, so both must change together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (petname) 1 else 0)
        parcel.writeByte(if (username) 1 else 0)
        parcel.writeByte(if (contact) 1 else 0)
        parcel.writeByte(if (address) 1 else 0)
        parcel.writeByte(if (silence) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Any nonzero byte reads back as true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte()
    )

    /**
     * Serves as the Parcelable CREATOR and also holds the data checks shared by toParamMap and the
     * factory methods.
     */
    companion object CREATOR : Parcelable.Creator<AudioSwitch> {
        @JvmStatic
        fun hasAddress(user: UserRecord): Boolean {
            // Counts as having an address when either address1 or address2 is non-blank; only both
            // being null or blank gives false.
            return !(user.userSettingRecord.address1.isNullOrBlank() && user.userSettingRecord.address2.isNullOrBlank())
        }

        @JvmStatic
        fun hasMobile(user: UserRecord): Boolean {
            return !user.userSettingRecord.mobile.isNullOrBlank()
        }

        @JvmStatic
        fun hasPetName(pet: PetRecord): Boolean {
            return !pet.name.isNullOrBlank()
        }

        @JvmStatic
        fun isSilenceSupported(pet: PetRecord): Boolean {
            return DeviceModel.isTr3To5(pet.deviceModel())
        }

        @JvmStatic
        fun hasCustomer(user: UserRecord): Boolean {
            return !user.userSettingRecord.customer.isNullOrBlank()
        }


        override fun createFromParcel(parcel: Parcel): AudioSwitch {
            return AudioSwitch(parcel)
        }

        override fun newArray(size: Int): Array<AudioSwitch?> {
            return arrayOfNulls(size)
        }

        @JvmStatic
        fun create(user: UserRecord, pet: PetRecord): AudioSwitch {
            return AudioSwitch(
                petname = hasPetName(pet),
                username = false,
                contact = hasMobile(user),
                address = false,
                silence = false,
            )
        }

        @JvmStatic
        fun fromRecords(user: UserRecord, pet: PetRecord): AudioSwitch {
            // Each flag needs both the pet's stored setting and the matching data, so a stored
            // setting without data comes back off.
            val petname = pet.isIdpet && hasPetName(pet)
            val username = pet.isIdname && hasCustomer(user)
            val contact = pet.isIdphone && hasMobile(user)
            val address = pet.isIdaddress && hasAddress(user)
            // silence is only on when no other audio is on
            val silence =
                pet.isIdsilence && isSilenceSupported(pet) && !petname && !username && !contact && !address
            return AudioSwitch(petname, username, contact, address, silence)
        }

        @JvmStatic
        fun fromPet(pet: PetRecord): AudioSwitch {
            // Copies the pet's stored settings as they are, without any of the data or device
            // checks.
            return AudioSwitch(
                petname = pet.isIdpet,
                username = pet.isIdname,
                contact = pet.isIdphone,
                address = pet.isIdaddress,
                silence = pet.isIdsilence,
            )
        }

    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AudioSwitch

        if (petname != other.petname) return false
        if (username != other.username) return false
        if (contact != other.contact) return false
        if (address != other.address) return false
        if (silence != other.silence) return false

        return true
    }

    /**
     * Combines the five flags in field order with the usual multiply-by-31 scheme, matching the
     * fields equals compares.
     */
    override fun hashCode(): Int {
        var result = petname.hashCode()
        result = 31 * result + username.hashCode()
        result = 31 * result + contact.hashCode()
        result = 31 * result + address.hashCode()
        result = 31 * result + silence.hashCode()
        return result
    }

    override fun toString(): String {
        return "AudioSwitch(petname=$petname, username=$username, contact=$contact, address=$address, silence=$silence)"
    }

}
