/*
 * Extension helpers for EditText that place the cursor, limit length, show or hide the soft
 * keyboard, restrict key input to digits and run IME action callbacks. Each of the three listener
 * helpers sets imeOptions and installs the view's single editor-action listener. Calling two of
 * them on one field therefore keeps only the last.
 */
package com.rallavex.pawfit.ext

import android.content.Context
import android.text.InputType
import android.text.method.DigitsKeyListener
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.rallavex.pawfit.common.util.EditInputRange

fun EditText.moveCursorToEnd() {
    setSelection(text.toString().length)
}

fun EditText.setMaxLength(maxLength: Int) {
    addTextChangedListener(EditInputRange(this, maxLength))
}

fun EditText.setOnDoneListener(call: () -> Boolean) {
    imeOptions = EditorInfo.IME_ACTION_DONE
    // Returns the result of call for Done and false for any other action, which leaves those
    // actions to the system.
    setOnEditorActionListener { _, actionId: Int, _ ->
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            call.invoke()
        } else false
    }
}

/**
 * 设置对应控件 next 按钮的回调
 */
fun EditText.setOnNextListener(call: () -> Boolean) {
    imeOptions = EditorInfo.IME_ACTION_NEXT
    setOnEditorActionListener { _, actionId: Int, _ ->
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            call.invoke()
        } else false
    }
}

fun EditText.setOnSearchListener(call: () -> Boolean) {
    imeOptions = EditorInfo.IME_ACTION_SEARCH
    setOnEditorActionListener { _, actionId: Int, _ ->
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            call.invoke()
        } else false
    }
}

fun EditText.showKeyboardAndFocus() {
    // The view must be focusable before requestFocus, which otherwise returns without focusing;
    // the cursor then moves to the end of the text.
    isFocusable = true
    isFocusableInTouchMode = true
    requestFocus()
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(this, InputMethodManager.SHOW_FORCED)
    moveCursorToEnd()
}

fun EditText.hideSoftInput() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(windowToken, 0)
}

fun EditText.setLocalizedDigitsInput() {
    // Accepts only ASCII digits plus the characters returned by getDecimalSeparatorString.
    keyListener = DigitsKeyListener.getInstance("0123456789" + getDecimalSeparatorString())
}

fun EditText.setNumericInput() {
    inputType = InputType.TYPE_CLASS_NUMBER
    keyListener = DigitsKeyListener.getInstance("0123456789")
}

fun EditText.countNewlines(): Int {
    // Counts '\n' only, so "a\nb\n" gives 2.
    return text.toString().count { it == '\n' }
}
