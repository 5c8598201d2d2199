package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * Whether the app went through its start (NORMAL) or its process was restarted in the middle of
 * a screen (KILL, the state it starts in).
 */
enum class AppStatus {
    KILL, NORMAL
}
