package com.rallavex.pawfit.constant

/**
 * The message templates MessageFilter renders for the pets, safe zones and temperatures a filter
 * names: 400 and 404 per pet, 401 and 402 per safe zone, 403 per temperature.
 */
object MessageTemplateConstants {
    @JvmField
    val MESSAGE_TEMPLATE_ARRAY: LongArray = longArrayOf(400L, 401L, 402L, 403L, 404L)
}
