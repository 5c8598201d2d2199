/*
 * Holds the user reply as plain mutable properties with no logic: account details at the top, the
 * nested Setting for preferences and alert switches, and the list of safe zones. Properties that
 * are never set keep their defaults: null for text and lists, false for switches and 0 for
 * numbers.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * The server's user data reply: account details, the user's settings and safe zones.
 */
class UserData {
    var email: String? = null
    var lastLoginTime: Long = 0
    var createTime: Long = 0
    var pawfitId: String? = null
    var userSetting: Setting? = null
    /**
     * Null and empty are different values here: null means no list was given, while an empty list
     * means a list with no zones.
     */
    var safeZones: List<SafeZoneData>? = null

    /**
     * The user's settings as the server sends them.
     */
    class Setting {
        var debug: Boolean = false
        var referralCode: String? = null
        var enableReferral: Boolean = false
        var timezone: String? = null
        var appOSType: Int = 0
        var channel: String? = null
        var pushToken: String? = null
        var tenantId: Int = 0
        var projectId: Int = 0
        var sn: String? = null
        var image: String? = null
        var customer: String? = null
        var mobile: String? = null
        var address1: String? = null
        var address2: String? = null
        var postcode: String? = null
        var temperatureUnit: String? = null
        var notification: String? = null
        var safezoneAlert: Boolean = false
        var removalAlert: Boolean = false
        var walkAlert: Boolean = false
        var tempAlert: Boolean = false
        var badgeAlert: Boolean = false
        var goalAlert: Boolean = false
        var msgId: Long = 0
        var mapAccuracy: Double = 0.0
        var country: String? = null
        var language: String? = null
        var unit: String? = null
    }
}
