/*
 * Replaces both status channels of TagStatusNoLiveViewModel with StickyNoLiveData instances held
 * by this class, so subclasses and their observers get those objects instead.
 */
package com.rallavex.pawfit.mvp.viewmodel.owner

import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.ui.holder.StickyNoLiveData

/**
 * 描述:包含[com.rallavex.pawfit.mvp.ui.holder.StickyNoLiveData]
 *
 */
abstract class TagStatusStickyNoLiveViewModel : TagStatusNoLiveViewModel() {

    private val stickyError = StickyNoLiveData<TagThrowable>()
    private val stickySuccess = StickyNoLiveData<TagSuccess>()
    /**
     * Narrowing the type compiles only because StickyNoLiveData is a subtype of NoLiveData;
     * callers typed against the base class still receive these sticky objects.
     */
    override val tagError: StickyNoLiveData<TagThrowable> get() = stickyError
    override val tagSuccess: StickyNoLiveData<TagSuccess> get() = stickySuccess

}
