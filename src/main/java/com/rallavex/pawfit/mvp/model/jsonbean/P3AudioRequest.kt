package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * A sound command sent to a P3 tracker over Bluetooth: the play mode (0 stop), the voice slot to
 * play and how many times (two bytes).
 */
class P3AudioRequest(val mode: Int, val index: Int, val times: Int) {
    companion object {
        /**
         * The slot a recorded voice is played from: voices are stored on the tracker in the slot
         * of their own index (the ID audio in its fixed slot), so the index is the slot.
         */
        @JvmStatic
        fun audioTypeOf(index: Int): Int = index
    }
}
