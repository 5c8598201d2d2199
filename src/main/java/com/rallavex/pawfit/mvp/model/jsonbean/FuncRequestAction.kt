package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * Des: 用户请求功能操作 (开关Beep 灯等)  仅用作页面更新 不用作状态保存
 */
data class FuncRequestAction(
    /**
     * 必须 用于区分唯一性的字符串
     */
    val identity: String,
    /**
     * 额外条件,用于区分实现类
     * [SPEAKER_TYPE] || [LIGHT_TYPE]
     */
    val funcType: String,
    /**
     * 必须 当前操作形成的状态
     * 操作的值信息 true = 开启 ,false = 关闭
     * 操作的值是 开启状态吗 = true
     * 操作的值是 关闭状态吗 = false
     */
    val isOpen: Boolean,
    /**
     * 当此操作是 网络请求 创建时 = true
     * 当此操作是 本地操作 创建时 = false
     */
    val network: Boolean,
    /**
     * 操作时间
     */
    val time: Long,
    /**
     * 操作成功了吗
     * null  = 未知
     */
    val success: Boolean? = null,
    /**
     * 支持Mqtt信息反馈
     */
    val isMqtt: Boolean = false,
) {

    /**
     * Both factories stamp time with System.currentTimeMillis() and differ only in the network
     * flag.
     */
    companion object {
        /**
         * 本地操作创建, 时间为当前时间
         */
        @JvmStatic
        fun createLocal(
            identity: String,
            isOpen: Boolean,
            type: String,
            success: Boolean? = null,
            isMqtt: Boolean = false
        ): FuncRequestAction {
            // time is part of data-class equality, so two otherwise identical actions made in
            // different milliseconds are not equal.
            return FuncRequestAction(
                identity = identity,
                network = false,
                isOpen = isOpen,
                time = System.currentTimeMillis(),
                funcType = type,
                success = success,
                isMqtt = isMqtt
            )
        }

        /**
         * 网络请求创建, 时间为当前时间
         */
        @JvmStatic
        fun createNetwork(
            identity: String,
            isOpen: Boolean,
            type: String,
            success: Boolean? = null,
            isMqtt: Boolean = false
        ): FuncRequestAction {
            return FuncRequestAction(
                identity = identity,
                network = true,
                isOpen = isOpen,
                time = System.currentTimeMillis(),
                funcType = type,
                success = success,
                isMqtt = isMqtt
            )
        }

        /**
         * An action of a network request (as [createNetwork]), for the callers that record a
         * switch request sent to the server.
         */
        @JvmStatic
        fun create(
            identity: String,
            isOpen: Boolean,
            type: String,
            success: Boolean? = null
        ): FuncRequestAction = createNetwork(identity, isOpen, type, success)

        /**
         * Values meant for funcType; the constructor accepts any string without checking it.
         */
        const val SPEAKER_TYPE = "Speaker"
        const val LIGHT_TYPE = "Light"
    }
}
