/*
 * Lists the row kinds of the walking screen as sealed subclasses, and getItemType maps each one to
 * its own view type constant. Only TitleItemEntity carries data, a title string.
 */
package com.rallavex.pawfit.mvp.ui.adapter.mulit

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 散步页面的item实体
 */
sealed class PawfitWalkItemEntity() : MultiItemEntity {
    class MarkerItemEntity: PawfitWalkItemEntity()
    class TestItemEntity : PawfitWalkItemEntity()
    class MapItemEntity: PawfitWalkItemEntity()
    class PetsItemEntity: PawfitWalkItemEntity()
    class StatusEntity: PawfitWalkItemEntity()
    class TitleItemEntity(val title:String): PawfitWalkItemEntity()


    override fun getItemType(): Int {
        return when (this) {
            is MapItemEntity -> TYPE_MAP
            is PetsItemEntity -> TYPE_PETS
            is MarkerItemEntity -> TYPE_MARKER
            is StatusEntity -> TYPE_STATUS
            is TestItemEntity -> TYPE_TEST
            is TitleItemEntity -> TYPE_HEADER
        }
    }

    companion object {
        const val TYPE_HEADER = 0
        /**
         * TYPE_TITLE is an alias of TYPE_HEADER, so title rows report 0.
         */
        const val TYPE_TITLE = TYPE_HEADER
        const val TYPE_PETS = 1
        const val TYPE_MAP = 2
        const val TYPE_MARKER = 3
        const val TYPE_STATUS = 4
        /**
         * Int.MAX_VALUE keeps the test row's type apart from the values 0 to 4 used by the other
         * rows.
         */
        const val TYPE_TEST = Int.MAX_VALUE
    }
}
