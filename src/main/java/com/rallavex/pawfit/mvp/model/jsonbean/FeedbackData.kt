/*
 * Mutable feedback form state: text, contact details, images, a submitted flag, and length and
 * image-count limits.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

class FeedbackData {

    companion object {
        const val MAX_LENGTH = 200
        const val MAX_IMAGES = 8
    }

    var content: String = ""
    var contact: String = ""
    var email: String = ""
    var images: List<String> = listOf()
    var isSubmitted: Boolean = false

}
