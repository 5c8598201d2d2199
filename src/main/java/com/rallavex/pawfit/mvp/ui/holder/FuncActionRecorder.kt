/*
 * Accepts any FuncRequestAction and discards it; record has no effect.
 */
package com.rallavex.pawfit.mvp.ui.holder

import com.rallavex.pawfit.mvp.model.jsonbean.FuncRequestAction

/**
 * 功能执行记录
 */
object FuncActionRecorder {
    fun record(action: FuncRequestAction) {
        //不做任何记录
    }
}
