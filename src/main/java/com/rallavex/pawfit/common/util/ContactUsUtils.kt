/*
 * Opens the user's email app through a chooser, addressed to the support address with an empty
 * subject and body, or shows a toast when no handler is available.
 */
package com.rallavex.pawfit.common.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.rallavex.base.ext.isAvailable
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.showToastText

object ContactUsUtils {

    @JvmStatic
    fun sendSupportEmail(context:Context){
        // ACTION_SENDTO with a mailto URI limits the matching apps to email handlers.
        val emailIntent = Intent(
            Intent.ACTION_SENDTO, Uri.fromParts("mailto",R.string.email_support.getString2(), null))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "")
        emailIntent.putExtra(Intent.EXTRA_TEXT, "")
        if (emailIntent.isAvailable){
            // The chooser is started on the given context without FLAG_ACTIVITY_NEW_TASK, so an
            // Activity context is expected.
            context.startActivity(
                Intent.createChooser(
                    emailIntent,
                    ""
                )
            )
        }else{
            context.showToastText(R.string.error_no_email_client.getString2())
        }
    }

}
