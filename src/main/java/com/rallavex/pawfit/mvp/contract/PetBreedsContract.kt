/*
 * Declares the breed picker. loadBreeds takes a pet type constrained by the PetTypeDef annotation,
 * and the view receives the list of BreedHeaderItem groups plus a String-to-Int index map. This
 * View adds no status or loading-dialog calls.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView
import com.rallavex.pawfit.mvp.model.def.PetTypeDef
import com.rallavex.pawfit.mvp.model.jsonbean.BreedHeaderItem

interface PetBreedsContract {

    interface Presenter :BaseSimplePresenter{
        /**
         * 加载宠物Breeds
         */
        fun loadBreeds(@PetTypeDef petType:Int)
    }

    interface IView {
        /**
         * 展示好事Breeds数据
         */
        fun showBreedHeaders(lists: List<BreedHeaderItem>)

        /**
         * 展示好事Breeds索引数据,用来加快选择速度
         */
        fun showBreedIndex(indexMap: Map<String, Int>)
    }

    interface View: BaseSimpleView<Presenter>,IView
}
