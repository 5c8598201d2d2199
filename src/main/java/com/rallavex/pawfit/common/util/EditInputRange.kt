/*
 * A TextWatcher that holds an EditText to maxLength. Each time the text grows past that length, it
 * removes one character and then moves the cursor to the end.
 */
package com.rallavex.pawfit.common.util

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.rallavex.pawfit.ext.moveCursorToEnd

/**
 * [android.widget.EditText] 超出范围的输入值，直接删除.
 *
 * - 当没有指定光标时，直接删除最后一个字符，并调整光标
 * - 当有指定光标时，删除光标前一个字符，并调整光标
 */
class EditInputRange(
    private val editText: EditText,
    private var maxLength: Int = Int.MAX_VALUE
) : TextWatcher {

    override fun beforeTextChanged(
        s: CharSequence?,
        start: Int,
        count: Int,
        after: Int
    ) = Unit

    override fun onTextChanged(
        s: CharSequence?,
        start: Int,
        before: Int,
        count: Int
    ) = Unit

    override fun afterTextChanged(s: Editable) {
        val length = s.length
        if (length > maxLength) {
            val str = s.toString()
            val cursorPosition: Int = editText.selectionStart
            val editTextFinal: String
            // If the cursor is collapsed and sits between 1 and length - 1, the character just
            // before it is dropped: "abcd" with a max of 3 and the cursor at 2 becomes "acd". A
            // selection, or a cursor at either end, drops the last character.
            if (cursorPosition == editText.selectionEnd && cursorPosition < str.length && cursorPosition >= 1) {
                // 取cursor左边的
                val substring1 = str.substring(0, cursorPosition - 1)

                // 取cursor右边的
                val substring2 = str.substring(cursorPosition)

                // 将左边和右边的字符串又拼起来
                editTextFinal = substring1 + substring2

            } else {
                // 将最后一位删除
                editTextFinal = str.substring(0, length - 1)
            }
            // setText fires attached watchers again. While the text stays too long, each pass
            // removes one more character.
            editText.setText(editTextFinal)
            editText.moveCursorToEnd()
        }
    }
}
