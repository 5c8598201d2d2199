/*
 * Requires an implementer to expose one MutableLiveData carrying TagThrowable values;
 * TagErrorLiveDataOwner supplies a ready instance.
 */
package com.rallavex.pawfit.mvp.viewmodel.owner

import androidx.lifecycle.MutableLiveData

import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable

/**
 * 描述:包装了一个已经初始化的liveData属性[tagError],每个ViewModel可以拥有一个
 * 向UI反馈error
 */
interface ITagErrorLiveDataOwner {


    val tagError: MutableLiveData<TagThrowable>
}
