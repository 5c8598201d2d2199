package com.rallavex.pawfit.common.base

import android.net.Uri
import android.util.Base64
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.isDebugBuild

object QrCodeConst {

    // ==================== Alphanumeric Filter (non-regex) ====================

    private fun isAlphanumeric(c: Char): Boolean {
        return c in 'A'..'Z' || c in 'a'..'z' || c in '0'..'9'
    }

    /**
     * Chỉ giữ lại A-Z, a-z, 0-9 trong [text], vứt mọi ký tự khác.
     */
    fun filterAlphanumeric(text: String?): String {
        // Null or empty input gives an empty string; for example "ab-1 Z!" becomes "ab1Z".
        if (text.isNullOrEmpty()) return ""
        val sb = StringBuilder()
        for (c in text) {
            if (isAlphanumeric(c)) sb.append(c)
        }
        return sb.toString()
    }

    // ==================== URI Parsing ====================

    /**
     * Phân tích URI watchlogin, trả về cặp uuid và os.
     *
     */
    fun parseLoginUri(uriString: String?): Pair<String, Int>? {
        return try {
            val uri = Uri.parse(uriString)
            if (uri.scheme != "pawfit" || uri.host != "watchlogin") return null
            val uuid = uri.getQueryParameter("uuid")
            val os = try {
                uri.getQueryParameter("os")?.takeIf { it.isNotBlank() }?.toInt() ?: 0
            } catch (_: Exception) {
                0
            }

            if (uuid.isNullOrEmpty()) return null
            return uuid to os
        } catch (_: Exception) {
            return null
        }
    }
    fun isAddFriendLink(uriString: String?): Boolean {
        // Scheme and host are not checked; the link needs a non-empty id and a type equal to the
        // type_add_friend string resource.
        return try {
            val uri = Uri.parse(uriString)
            val id = uri.getQueryParameter("id")
            if (id.isNullOrEmpty()) return false
            val type = uri.getQueryParameter("type")
            type == getString2(R.string.type_add_friend)
        } catch (_: Exception) {
            false
        }
    }
    fun isAppUserLink(appUserId: Long, uriString: String?): Boolean {
        return false
    }
    fun isMapUrl(url: String?): Boolean {
        // This is an exact string match, so an added query string or trailing slash does not
        // match.
        return url == "https://www.vendor.example/scode/map1.html" || url == "https://www.vendor.example/scode/map0.html" || url == "https://www.vendor.example/scode/coord.html"
    }

    /**
     * Kiem tra link co query param "token" khong rong.
     */
    fun hasTokenParam(uriString: String?): Boolean {
        return try {
            val uri = Uri.parse(uriString)
            val token = uri.getQueryParameter("token")
            !token.isNullOrEmpty()
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Kiem tra text QR co dung 8 ky tu alphanumeric [A-Za-z0-9].
     */
    fun isValidShareCode(text: String?): Boolean {
        // Only ASCII letters and digits count: "aB3dE9xZ" passes, while "aB3d-9xZ" fails, and so
        // does any length other than 8.
        if (text == null || text.length != 8) return false
        for (c in text) {
            if (c !in 'A'..'Z' && c !in 'a'..'z' && c !in '0'..'9') return false
        }
        return true
    }

    /**
     * Kiem tra URI watchlogin co uuid hay khong.
     *
     */
    fun hasWatchLoginUuid(uriString: String?): Boolean {
        // In non-debug builds this returns false before any parsing.
        if (!isDebugBuild()) return false
        return try {
            val uri = Uri.parse(uriString)
            if (uri.scheme != "pawfit" || uri.host != "watchlogin") return false
            val uuid = uri.getQueryParameter("uuid")
            !uuid.isNullOrEmpty()
        } catch (_: Exception) {
            false
        }
    }

    fun decodeEncodedId(encodedId: String?): Long? {
        return runCatching {
            // runCatching is inline, so this return leaves decodeEncodedId with null. The decoded
            // text must be a decimal Long; for example "MTIz" decodes to "123" and gives 123. Bad
            // Base64 or non-numeric text gives null through getOrNull.
            if(encodedId.isNullOrEmpty()) return null
            Base64.decode(encodedId, Base64.DEFAULT).toString(charset("UTF-8")).toLong()
        }.getOrNull()
    }
    fun decodeBase64(name: String?): String? {
        return runCatching {
            if(name.isNullOrEmpty()) return null
            // The decoded bytes are read as UTF-8; for example "aGk=" gives "hi".
            Base64.decode(name, Base64.DEFAULT).toString(charset("UTF-8"))
        }.getOrNull()
    }
}
