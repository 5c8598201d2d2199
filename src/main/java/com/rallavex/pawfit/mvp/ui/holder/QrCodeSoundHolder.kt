package com.rallavex.pawfit.mvp.ui.holder

import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator

/**
 * Beeps when a QR code has been read, unless the phone is set to silent or vibrate.
 */
class QrCodeSoundHolder(private val context: Context) {

    private var toneGenerator: ToneGenerator? = null

    fun prepare() {
        if (toneGenerator == null) {
            toneGenerator = ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME)
        }
    }

    fun play() {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        if (audioManager.ringerMode == AudioManager.RINGER_MODE_NORMAL) {
            toneGenerator?.startTone(ToneGenerator.TONE_PROP_BEEP, 150)
        }
    }
}
