package com.rallavex.pawfit.mvp.ui.callback

import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord

interface OnPetSelectedRefreshListener {
    /**
     * pet 数据发生了变化
     *
     * @param newPets       变化后的宠物列表
     * @param listChange    是否是列表长度变化了
     * @param selection     新的宠物
     */
    fun onPetsChanged(newPets: List<BasePetRecord>, listChange: Boolean, selection: Int)
    fun onPetRefresh()
}
