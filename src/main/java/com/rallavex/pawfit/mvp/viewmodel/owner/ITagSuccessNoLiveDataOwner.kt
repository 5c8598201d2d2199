/*
 * Requires one NoLiveData of TagSuccess; TagSuccessNoLiveDataOwner supplies it, and
 * TagStatusNoLiveViewModel exposes it by forwarding.
 */
package com.rallavex.pawfit.mvp.viewmodel.owner

import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.ui.holder.NoLiveData

/**
 * 描述:包装了一个已经初始化的noLiveData属性[tagSuccess],每个ViewModel可以拥有一个
 * 向UI反馈success
 */
interface ITagSuccessNoLiveDataOwner {

    val tagSuccess: NoLiveData<TagSuccess>
}
