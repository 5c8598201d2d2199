/*
 * Combines a TagSuccess channel and a TagThrowable channel into an abstract ViewModel base by
 * holding one owner object of each and forwarding both interface properties to them.
 */
package com.rallavex.pawfit.mvp.viewmodel.owner

import androidx.lifecycle.ViewModel

import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.ui.holder.NoLiveData

/**
 * 描述:包含[com.rallavex.pawfit.mvp.ui.holder.NoLiveData]
 *
 */
abstract class TagStatusNoLiveViewModel : ViewModel(), ITagSuccessNoLiveDataOwner,
    ITagErrorNoLiveDataOwner {

    private val successOwner = TagSuccessNoLiveDataOwner()
    private val errorOwner = TagErrorNoLiveDataOwner()
    /**
     * Computed getters rather than stored fields, so a subclass can override which object is
     * returned.
     */
    override val tagError: NoLiveData<TagThrowable> get() = errorOwner.tagError
    override val tagSuccess: NoLiveData<TagSuccess> get() = successOwner.tagSuccess
}
