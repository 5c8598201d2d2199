/*
 * Requires an implementer to expose one NoLiveData of Throwable, as ErrorNoLiveDataOwner does.
 */
package com.rallavex.pawfit.mvp.viewmodel.owner

import com.rallavex.pawfit.mvp.ui.holder.NoLiveData

/**
 * 描述:包装了一个已经初始化的NoLiveData属性[error],每个ViewModel可以拥有一个
 * 向UI反馈error
 */
interface IErrorNoLiveDataOwner {


    val error: NoLiveData<Throwable>
}
