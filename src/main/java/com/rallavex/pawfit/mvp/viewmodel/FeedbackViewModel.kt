/*
 * submit uploads each photo through the given UploadFileViewModel inside one suspendRequest block,
 * then sends the feedback with the collected urls. Every failure, whether in an upload or the
 * final request, ends up in tagError under UploadFeedbackError. With no photos, the feedback is
 * sent with an empty url list.
 */
package com.rallavex.pawfit.mvp.viewmodel

import androidx.lifecycle.viewModelScope
import com.rallavex.pawfit.R
import com.rallavex.pawfit.constant.StoreConstant
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.setNoLiveValue
import com.rallavex.pawfit.ext.suspendRequest
import com.rallavex.pawfit.mvp.model.HttpResponse
import com.rallavex.pawfit.mvp.model.jsonbean.FeedbackData
import com.rallavex.pawfit.mvp.model.jsonbean.ImageWrapper
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.source.feedback.FeedbackRepository
import com.rallavex.pawfit.mvp.viewmodel.owner.TagStatusNoLiveViewModel
import java.io.File
import java.io.IOException
import kotlinx.coroutines.launch

/**
 * Sends a feedback: the attached photos are uploaded first, then the feedback with their urls.
 * A photo that fails to upload fails the whole feedback.
 */
class FeedbackViewModel(
    private val feedbackRepository: FeedbackRepository
) : TagStatusNoLiveViewModel() {

    companion object {
        const val UPLOAD_FEEDBACK_SUCCESS = "UploadFeedbackSuccess"
        const val UPLOAD_FEEDBACK_ERROR = "UploadFeedbackError"
    }

    fun submit(feedback: FeedbackData, uploadFileViewModel: UploadFileViewModel, photos: List<ImageWrapper>) {
        val user = getCurrentUserRecord()
        viewModelScope.launch {
            val response = suspendRequest(0) {
                val urls = ArrayList<String>(photos.size)
                // Photos are uploaded one after another in list order, and the urls keep that
                // order.
                for ((index, photo) in photos.withIndex()) {
                    val file = when (photo) {
                        is ImageWrapper.FileImage -> photo.file
                        is ImageWrapper.UriImage -> File(photo.uri.path ?: throw IOException(photo.uriString()))
                    }
                    // The index keeps names apart when uploads share a millisecond. Photo 1,
                    // dog.png, is named <millis>_1.png, and a file with no extension gets jpg.
                    val name = "${System.currentTimeMillis()}_$index.${file.extension.ifEmpty { "jpg" }}"
                    val (url, error) = uploadFileViewModel.upload(file, StoreConstant.feedbackPath(name))
                    // Throwing stops the loop, so later photos are not uploaded and the feedback
                    // is not sent. Photos already uploaded are not removed.
                    if (error != null) throw error
                    urls.add(url)
                }
                feedbackRepository.uploadFeedback(user, feedback, urls)
            }
            when {
                // A false Content is reported as an error carrying the error_send_request text, so
                // the caller always gets exactly one tagged event.
                response is HttpResponse.Error ->
                    tagError.setNoLiveValue(TagThrowable(UPLOAD_FEEDBACK_ERROR, response.error))

                (response as HttpResponse.Content).value ->
                    tagSuccess.setNoLiveValue(TagSuccess(UPLOAD_FEEDBACK_SUCCESS))

                else -> tagError.setNoLiveValue(
                    TagThrowable(UPLOAD_FEEDBACK_ERROR, RuntimeException(R.string.error_send_request.getString2()))
                )
            }
        }
    }
}
