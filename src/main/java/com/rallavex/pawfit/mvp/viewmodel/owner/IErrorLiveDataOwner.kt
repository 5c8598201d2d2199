/*
 * Requires an implementer to expose one mutable Throwable LiveData, as ErrorLiveDataOwner does.
 */
package com.rallavex.pawfit.mvp.viewmodel.owner

import androidx.lifecycle.MutableLiveData

/**
 * 描述:包装了一个已经初始化的liveData属性[error],每个ViewModel可以拥有一个
 * 向UI反馈error
 */
interface IErrorLiveDataOwner {


    val error: MutableLiveData<Throwable>
}
