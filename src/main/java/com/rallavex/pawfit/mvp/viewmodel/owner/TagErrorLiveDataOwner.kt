/*
 * Supplies a fresh MutableLiveData of TagThrowable per instance to satisfy ITagErrorLiveDataOwner.
 */
package com.rallavex.pawfit.mvp.viewmodel.owner

import androidx.lifecycle.MutableLiveData

import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable

class TagErrorLiveDataOwner : ITagErrorLiveDataOwner {

    override val tagError = MutableLiveData<TagThrowable>()
}
