/*
 * Maps InviteeData entries to InviteeRecord objects, stamping each one with the uid and pid given
 * to the constructor. toInvitees sends each entry through toInvitee.
 */
package com.rallavex.pawfit.mvp.model.convert

import com.rallavex.pawfit.mvp.model.jsonbean.InviteeData
import com.rallavex.pawfit.mvp.model.room.record.InviteeRecord

class UserSettingToInviteeConverter(private val uid : Long, private val pid: Long) {

    /**
     * Null input gives an empty list. Order is kept and duplicates are not removed.
     */
    fun toInvitees(datas: List<InviteeData>?) : List<InviteeRecord>{
        val list = arrayListOf<InviteeRecord>()
        datas?.forEach {
            list.add(toInvitee(it))
        }
        return list
    }

    fun toInvitee(userSettingData: InviteeData) : InviteeRecord{
        val invitee = InviteeRecord()
        // The customer value fills both nickname and customer.
        invitee.nickname = userSettingData.customer
        invitee.customer = userSettingData.customer
        invitee.image = userSettingData.image
        invitee.acceptedTime = userSettingData.acceptedTime
        invitee.uid = uid
        invitee.oid = userSettingData.oid
        invitee.pid = pid
        invitee.access = userSettingData.access
        return invitee
    }

}
