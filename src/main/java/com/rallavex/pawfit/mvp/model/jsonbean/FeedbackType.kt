/*
 * A parcelable feedback category tag. The companion hands out shared app, tracker and others
 * instances. Because this is a data class, any FeedbackType with the same tag compares equal to
 * them.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class FeedbackType(
    val tag: String
) : Parcelable {

    companion object {
        private val APP = FeedbackType("app")
        fun app(): FeedbackType {
            return APP
        }

        private val TRACKER = FeedbackType("tracker")
        fun tracker(): FeedbackType {
            return TRACKER
        }

        private val OTHERS = FeedbackType("others")
        fun others(): FeedbackType {
            return OTHERS
        }
    }

}
