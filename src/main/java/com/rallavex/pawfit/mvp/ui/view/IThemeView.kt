package com.rallavex.pawfit.mvp.ui.view

/**
 * 可以被主题应用到
 */
interface IThemeView {
    /**
     * 被调用的时候请应用主题到该视图
     */
    fun applyTheme(
        isInit: Boolean
    )
}
