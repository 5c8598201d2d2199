/*
 * Glide request helpers that hand the URL and the empty-image flag to
 * App.instance.imageLoaderManager.
 */
package com.rallavex.pawfit.ext

import com.bumptech.glide.RequestBuilder
import com.rallavex.pawfit.App
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord

fun <T : Any> RequestBuilder<T>.loadFriendImage(friend: WalkFriendRecord): RequestBuilder<T> {
    // A null image URI becomes an empty string; isImageEmpty is passed as isRealEmpty.
    return loadImage(friend.getImageUriWithDefault() ?: "", friend.isImageEmpty)
}

fun <T : Any> RequestBuilder<T>.loadImage(url: String, isRealEmpty: Boolean): RequestBuilder<T> {
    return App.instance.imageLoaderManager.loadImage(this, url, isRealEmpty)
}
