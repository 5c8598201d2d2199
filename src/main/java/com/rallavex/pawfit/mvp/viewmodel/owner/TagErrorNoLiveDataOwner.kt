/*
 * Creates one NoLiveData of TagThrowable per instance; TagStatusNoLiveViewModel holds one and
 * forwards its tagError getter here.
 */
package com.rallavex.pawfit.mvp.viewmodel.owner

import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.ui.holder.NoLiveData

class TagErrorNoLiveDataOwner : ITagErrorNoLiveDataOwner {

    override val tagError = NoLiveData<TagThrowable>()
}
