/*
 * Requires an implementer to expose one MutableLiveData of TagSuccess; TagSuccessLiveDataOwner
 * supplies a ready instance.
 */
package com.rallavex.pawfit.mvp.viewmodel.owner

import androidx.lifecycle.MutableLiveData

import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess

/**
 * 描述:包装了一个已经初始化的liveData属性[tagSuccess],每个ViewModel可以拥有一个
 * 向UI反馈success
 */
interface ITagSuccessLiveDataOwner {

    val tagSuccess: MutableLiveData<TagSuccess>

}
