/*
 * Requires an implementer to expose one NoLiveData of TagThrowable; TagErrorNoLiveDataOwner
 * supplies one, and TagStatusNoLiveViewModel forwards to it.
 */
package com.rallavex.pawfit.mvp.viewmodel.owner

import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.ui.holder.NoLiveData

/**
 * 描述:包装了一个已经初始化的noLiveData属性[tagError],每个ViewModel可以拥有一个
 * 向UI反馈error
 */
interface ITagErrorNoLiveDataOwner {


    val tagError: NoLiveData<TagThrowable>
}
