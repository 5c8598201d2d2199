/*
 * Creates one NoLiveData of TagSuccess per instance; TagStatusNoLiveViewModel holds one and
 * forwards its tagSuccess getter here.
 */
package com.rallavex.pawfit.mvp.viewmodel.owner

import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.ui.holder.NoLiveData

class TagSuccessNoLiveDataOwner : ITagSuccessNoLiveDataOwner {

    override val tagSuccess = NoLiveData<TagSuccess>()
}
