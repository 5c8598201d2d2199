/*
 * Sorts device model strings into TR families after trimming whitespace. TR1 and TR2 variants must
 * match exactly, while TR3, TR4 and TR5 match any name that starts with the prefix.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

object DeviceModel {

    @JvmStatic
    fun isTr1To5(model: String?): Boolean {
        // Through isTr1Family, a null or blank model makes this true.
        return isTr1Family(model) || isTr3To5(model) || isTr5(model)
    }

    @JvmStatic
    fun isTr1Family(model: String?): Boolean {
        // A missing or blank model counts as the TR1 family
        if (model.isNullOrBlank()) return true
        return when (model.trim()) {
            "TR1" -> true
            "TR1A" -> true
            "TR1B" -> true
            "TR2" -> true
            "TR2A" -> true
            "TR2B" -> true
            else -> false
        }
    }

    @JvmStatic
    fun isTr3To5(model: String?): Boolean {
        return isTr3(model) || isTr4(model) || isTr5(model)
    }

    @JvmStatic
    fun isTr3(model: String?): Boolean {
        // A null model gives false here, unlike in isTr1Family.
        return model?.trim()?.startsWith("TR3") ?: false
    }

    @JvmStatic
    fun isTr4(model: String?): Boolean {
        return model?.trim()?.startsWith("TR4") ?: false
    }

    @JvmStatic
    fun isTr5(model: String?): Boolean {
        return model?.trim()?.startsWith("TR5") ?: false
    }

    /**
     * All four isNotTr5 variants negate isTr5, so a null or blank model gives true.
     */
    @JvmStatic
    fun isNotTr5Strict(model: String?): Boolean {
        return !isTr5(model)
    }

    fun isNotTr5Member(model: String?): Boolean {
        return !isTr5(model)
    }

    @JvmStatic
    fun isNotTr5Check(model: String?): Boolean {
        return !isTr5(model)
    }

    @JvmStatic
    fun isNotTr5(model: String?): Boolean {
        return !isTr5(model)
    }
}
