/*
 * Lambda-based text watching, a tap-only EditText, and setting text with a clamped cursor.
 */
package com.rallavex.pawfit.ext

import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import kotlin.math.min

fun EditText.addTextChangedCallback(callback: (CharSequence?, start: Int, before: Int, count: Int) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) = Unit
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            callback.invoke(s, start, before, count)
        }
    })
}

fun EditText.setOnEditClick(onClickListener: (View) -> Unit) {
    isFocusable = true
    isClickable = true
    keyListener = null
    // With keyListener null no typing is possible; returning true consumes every touch, so the
    // click fires only on ACTION_UP.
    setOnTouchListener { view, event ->
        requestFocus()
        if (event.action == MotionEvent.ACTION_UP) {
            onClickListener.invoke(view)
        }
        true
    }
}

fun EditText.setTextWithMaxLength(editable: CharSequence?, maxlength: Int = Int.MAX_VALUE) {
    setText(editable)
    // The cursor goes to min(length, maxlength), so 10 chars with a max of 6 puts it at 6; the
    // text itself is not cut.
    setSelection(min(length(), maxlength))
}
