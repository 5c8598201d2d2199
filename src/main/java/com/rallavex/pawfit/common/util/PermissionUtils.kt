/*
 * Keeps a set of permission names in secure storage, loaded once at construction. addPermissions
 * saves only when it adds a name not already stored, and containsAny checks only the in-memory
 * set.
 */
package com.rallavex.pawfit.common.util

import com.google.gson.reflect.TypeToken

class PermissionUtils {

    private val data by lazy { SecurelyDataHolder.forPermissionFlag() }

    private val grantedPermissions = HashSet<String>()

    init {
        val gson = GsonsHolder.getConvertor()
        // With no stored value, the empty string is parsed; Gson returns null for empty input,
        // which becomes an empty set.
        val permissionSet =
            gson.fromJson<Set<String>>(
                data.getString(checkMapKey) ?: "", object : TypeToken<Set<String>>() {}.type
            ) ?: emptySet()

        grantedPermissions.clear()
        grantedPermissions.addAll(permissionSet)
    }

    /**
     * 保存到持久存储空间
     */
    private fun save() {
        val gson = GsonsHolder.getConvertor()
        data.putString(checkMapKey, gson.toJson(grantedPermissions))
    }

    /**
     * Returns false when called with no arguments.
     */
    fun containsAny(vararg permissions: String): Boolean {
        return permissions.any { grantedPermissions.contains(it) }
    }

    /**
     * 添加权限后会保存至存储空间
     */
    fun addPermissions(vararg permissions: String) {
        // Duplicates are ignored, and storage is written only when at least one name is new.
        var newPermissionAdded = false
        permissions.forEach { permission ->
            if (!grantedPermissions.contains(permission)) {
                grantedPermissions.add(permission)
                newPermissionAdded = true
            }
        }

        if (newPermissionAdded) {
            save()
        }
    }

    companion object {
        const val logTag = "PermissionUtils"

        const val checkMapKey = "CheckMap"
    }
}
