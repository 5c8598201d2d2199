package com.rallavex.pawfit.mvp.model.room.record

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A user a pet is shared with (table `invitee`).
 */
@Entity(tableName = "invitee", indices = [Index(value = ["oid", "pid"], unique = true), Index(value = ["uid"]), Index(value = ["pid"])])
class InviteeRecord {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    var uid: Long = 0
    var oid: Long = 0
    var image: String? = null
    var customer: String? = null
    var pid: Long = 0

    /** The invitee's picture as a loadable address; the default header when none is set. */
    val imageUri: String
        get() {
            val image = image
            return if (!image.isNullOrBlank()) {
                com.rallavex.pawfit.constant.StoreConstant.toAbsoluteUrl(image)
            } else {
                com.rallavex.pawfit.ext.getResourceUriString(com.rallavex.pawfit.R.drawable.ic_default_header_with_bg)
            }
        }

    var nickname: String? = null
    var access: Int = 0
    var acceptedTime: Long = 0

    /** Changes when the invitee's picture changes, so a cached picture is reloaded; not stored. */
    @Ignore
    var imageSignKey: String? = null
}
