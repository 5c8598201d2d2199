package com.rallavex.gmap

// 控制地图底图背景配色
enum class GMapStyle {
    // 正常
    NORMAL,

    //茄子
    AUBERGINE,

    OTHER
}
