/*
 * Callback with the same shape as Android's onActivityResult; data is nullable when no Intent
 * comes back.
 */
package com.rallavex.pawfit.mvp.contract

import android.content.Intent

/**
 * 其他模块需要监听activity的结果时可以用
 */
interface ActivityResultListener {

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
