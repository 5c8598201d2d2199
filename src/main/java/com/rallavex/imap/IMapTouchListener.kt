package com.rallavex.imap

import android.view.MotionEvent

interface IMapTouchListener {
    /**
     * Each touch arrives as a non-null MotionEvent.
     */
    fun onTouch(e: MotionEvent)
}
