/*
 * Maps payment method beans into PaymentMethodRecord objects. Id, uid, token and type are copied
 * directly, and the display string is parsed as JSON into a CreditCardDisplay through the shared
 * Gson convertor.
 */
package com.rallavex.pawfit.mvp.model.convert

import com.google.gson.reflect.TypeToken
import com.rallavex.pawfit.common.util.GsonsHolder
import com.rallavex.pawfit.mvp.model.jsonbean.CreditCardDisplay
import com.rallavex.pawfit.mvp.model.jsonbean.PaymentMethodData
import com.rallavex.pawfit.mvp.model.room.record.PaymentMethodRecord

class PaymentMethodToRecordConverter{

    /**
     * A null input gives an empty list; otherwise the output keeps the input's order and size.
     */
    fun convertAll(datas:List<PaymentMethodData>?):List<PaymentMethodRecord>{
        if (datas!=null){
            val list=ArrayList<PaymentMethodRecord>(datas.size)
            datas.forEach {
                list.add(convert(it))
            }
            return list
        }else{
            return emptyList()
        }
    }

    fun convert(data: PaymentMethodData):PaymentMethodRecord{
        val record=PaymentMethodRecord()
        record.id=data.id
        record.uid=data.uid
        record.token=data.token
        record.type=data.type
        // For a null or empty display, record.display is left unassigned.
        if (!data.display.isNullOrEmpty()){
            record.display=GsonsHolder.getConvertor().fromJson<CreditCardDisplay>(data.display, object : TypeToken<CreditCardDisplay>(){}.type)
        }
        return record
    }
}
