package com.rallavex.pawfit.mvp.holder

/**
 * 具体的preference item 的动作
 */
interface IPreferenceAction {

    /**
     * This suspends, so it must be called from a coroutine.
     */
    suspend fun execute()

}
