/*
 * Supplies a fresh MutableLiveData of TagSuccess per instance to satisfy ITagSuccessLiveDataOwner.
 */
package com.rallavex.pawfit.mvp.viewmodel.owner

import androidx.lifecycle.MutableLiveData

import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess

class TagSuccessLiveDataOwner : ITagSuccessLiveDataOwner {

    override val tagSuccess = MutableLiveData<TagSuccess>()
}
