/*
 * Lists the two measurement systems; each tag is the exact text UnitHolder matches against the
 * stored user setting.
 */
package com.rallavex.pawfit.mvp.ui.translate.unit

enum class UnitType(val tag: String) {
    IMPERIAL("IMPERIAL"),
    METRIC("METRIC"),
}
