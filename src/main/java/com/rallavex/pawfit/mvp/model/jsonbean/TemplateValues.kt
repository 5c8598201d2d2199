/*
 * Holds an ordered map from template field keys to typed values (String, Long or Boolean). The
 * class annotation makes Gson use TemplateValuesTypeAdapter to serialize it. toArrayArgs walks the
 * map in insertion order and emits one string per displayable field, so argument order follows the
 * order keys were inserted or read from JSON. The companion's key constants are shared with the
 * adapter, which fixes each key's value type.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import com.google.gson.annotations.JsonAdapter
import com.rallavex.base.interfaces.Jsonable
import com.rallavex.pawfit.mvp.model.room.record.UserRecord

@JsonAdapter(TemplateValuesTypeAdapter::class)
class TemplateValues @JvmOverloads constructor(var values: LinkedHashMap<String, Any> = LinkedHashMap()):Jsonable {

    /**
     * Builds the map from pairs in the given order; a repeated key keeps its last value but the
     * position of its first occurrence.
     */
    constructor(vararg pairs: Pair<String,Any>):this(linkedMapOf(*pairs))

    /**
     * Only FRIEND_NAME, PID, BADGE_NAME, SAFE_ZONE_ID, TIME, STR_VALUE and NUMBER_VALUE add an
     * entry; every other key, known or not, adds nothing. Example: FRIEND_NAME="Ann", BADGE_ID=5,
     * PID=3 gives ["Ann", name of pet 3].
     */
    fun toArrayArgs(user: UserRecord, safezones: Map<Long, String>? = null) =
        ArrayList<String>().apply {
            for ((type, data) in values) {
                when (type) {
                    TYPE_HEADER_IMG -> {
//                    不用实现
                    }
                    TYPE_FRIEND_ID -> Unit
                    // A missing or non-String value still adds an empty string, so the argument
                    // slot is kept.
                    TYPE_FRIEND_NAME -> add(data as? String ?: "")
                    TYPE_TYPE -> Unit
                    TYPE_FRIEND_REQUEST_MSG -> {
//                    不用实现
                    }
                    // The value must be a Long, or the cast throws; a pet the user does not have
                    // gives "?".
                    TYPE_PID -> add(user.getBasePetById(data as Long)?.name ?: "?")
                    TYPE_BADGE_ID -> Unit
                    TYPE_BADGE_NAME -> add(data as? String ?: "")
                    TYPE_BADGE_STEPS->Unit
                    TYPE_WALK_ID -> Unit
                    TYPE_WALK_PET_NAME -> {
//                    不用实现
                    }
                    TYPE_SHARING -> {
//                    不用实现
                    }
                    TYPE_END_TIME -> Unit
                    TYPE_START_TIME -> Unit
                    // SAFE_ZONE_NAME is read here instead of in its own branch, so the name lands
                    // at the SAFE_ZONE_ID position wherever the name key sits in the map.
                    TYPE_SAFE_ZONE_ID -> {
                        val name = safezones?.get(data as Long)
                            ?: values[TYPE_SAFE_ZONE_NAME] as? String ?: "?" // 获取不到安全区数据时用 SAFE_ZONE_NAME，再没有则用 "?"
                        add(name)
                    }
                    TYPE_SAFE_ZONE_NAME -> {
                        Unit
                    }
                    TYPE_AGREE -> {
//                    不用实现
                    }
                    // TIME contributes a single space, not a formatted time, so it still takes one
                    // argument slot.
                    TYPE_TIME -> add(" ")
                    TYPE_STR_VALUE -> add(data as? String ?: "")
                    TYPE_NUMBER_VALUE -> add(data as? String ?: "")
                    TYPE_INFO -> Unit
                    else -> Unit
                }
            }
        }.toTypedArray()

    /**
     * Keys shared with TemplateValuesTypeAdapter; a key without a branch there is skipped when
     * read and not written.
     */
    companion object {
        const val TYPE_HEADER_IMG = "HEADER_IMG" // 头像
        const val TYPE_FRIEND_ID = "FRIEND_ID" // Long
        const val TYPE_FRIEND_NAME = "FRIEND_NAME" // 用户名
        const val TYPE_TYPE = "TYPE_TYPE" // Long
        const val TYPE_FRIEND_REQUEST_MSG = "FRIEND_REQUEST_MSG" // 请求消息
        const val TYPE_PID = "PID" // Long pid
        const val TYPE_BADGE_ID = "BADGE_ID" // Long badge id
        const val TYPE_BADGE_NAME = "BADGE_NAME" // String badge name
        const val TYPE_BADGE_STEPS = "BADGE_STEPS"
        const val TYPE_STR_VALUE = "TYPE_STR_VALUE"
        const val TYPE_NUMBER_VALUE = "TYPE_NUMBER_VALUE"
        const val TYPE_WALK_ID = "WALK_ID" // Long walk id
        const val TYPE_WALK_PET_NAME = "WALK_PET_NAME" // String
        const val TYPE_SHARING = "WALK_SHARING" // Boolean
        const val TYPE_END_TIME = "END_TIME" // Long
        const val TYPE_START_TIME = "START_TIME" // Long
        const val TYPE_SAFE_ZONE_ID = "SAFE_ZONE_ID" // Long 安全区id
        const val TYPE_SAFE_ZONE_NAME = "SAFE_ZONE_NAME" // String 安全区名字
        const val TYPE_AGREE = "AGREE" // Boolean
        const val TYPE_TIME = "TIME" // Long
        const val TYPE_INFO = "TYPE_INFO" // String
    }
}
