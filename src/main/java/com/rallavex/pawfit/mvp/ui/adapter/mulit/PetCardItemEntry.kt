/*
 * Wraps pet records as multi-type adapter items, with one subclass for each item type from 0 to 3.
 * The type matches the card count, so an adapter can pick a layout from getItemType and then read
 * petRecord.
 */
package com.rallavex.pawfit.mvp.ui.adapter.mulit

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord

/**
 * 1 ~ 3 张卡片的 Entry，0 张的话由底层显示一张空白的，TYPE 和数量一致
 */
sealed class PetCardItemEntry : MultiItemEntity {

    companion object{
        /**
         * 假占位
         */
        const val TYPE_PLACEHOLDER = 0
        const val TYPE_PET_1 = 1
        const val TYPE_PET_2 = 2
        const val TYPE_PET_3 = 3
    }

    class DataItem0 : PetCardItemEntry(){

        override fun getItemType(): Int = TYPE_PLACEHOLDER
        /**
         * DataItem0 has no record, so any read throws NullPointerException. Callers must check for
         * TYPE_PLACEHOLDER before touching petRecord.
         */
        override val petRecord: BasePetRecord
            get() = throw NullPointerException("Null pet")
    }

    class DataItem1(value: BasePetRecord) : PetCardItemEntry() {
        override val petRecord: BasePetRecord = value
        override fun getItemType(): Int = TYPE_PET_1
    }

    class DataItem2(value: BasePetRecord) : PetCardItemEntry() {
        override val petRecord: BasePetRecord = value
        override fun getItemType(): Int = TYPE_PET_2
    }

    class DataItem3(value: BasePetRecord) : PetCardItemEntry() {
        override val petRecord: BasePetRecord = value
        override fun getItemType(): Int = TYPE_PET_3
    }


    /**
     * DataItem1 to DataItem3 store their constructor value here unchanged.
     */
    abstract val petRecord : BasePetRecord
}
