/*
 * Holds a single compile-time title string constant.
 */
package com.rallavex.pawfit

object Value {
    const val title = "登录中文版"
}
