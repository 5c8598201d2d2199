/*
 * Maps a currency code, case-insensitively, to its symbol. Unknown codes come back uppercased, so
 * "jpy" gives "JPY".
 */
package com.rallavex.pawfit.common.util

object CurrencySymbol {
    @JvmStatic
    fun getSymbol(text:String):String{
        return when(val upper = text.uppercase()){
            "GBP" -> "\u00A3"
            "AUD" -> "A\$"
            "USD" -> "$"
            "CNY" -> "\u00A5"
            "EUR" -> "\u20AC"
            else -> upper
        }
    }
}
