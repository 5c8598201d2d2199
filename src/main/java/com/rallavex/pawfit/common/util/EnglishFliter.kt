/*
 * Builds a KeyListener that lets only ASCII letters, digits and spaces through. It reports a plain
 * text input type, so a normal text keyboard is shown.
 */
package com.rallavex.pawfit.common.util

import android.text.InputType
import android.text.method.KeyListener
import android.text.method.NumberKeyListener

object EnglishFliter {

    fun createFilter(): KeyListener =  object: NumberKeyListener() {
        override fun getAcceptedChars(): CharArray {
            val data = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 "
            return data.toCharArray()
        }

        override fun getInputType(): Int {
            return InputType.TYPE_CLASS_TEXT
        }
    }
}
