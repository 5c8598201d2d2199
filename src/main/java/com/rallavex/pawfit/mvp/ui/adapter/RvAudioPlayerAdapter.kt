/*
 * Shows a pet's audio entries as rows, each with a name and an icon. loadAudiosForPet builds the
 * list: an alert entry first, then the pet's own audios, and in some cases a trailing add entry.
 * bindAudio chooses each row's icon by comparing audioId with the special add and alert ids.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavex.pawfit.R
import com.rallavex.pawfit.mvp.model.jsonbean.AudioData
import com.rallavex.pawfit.mvp.model.jsonbean.SpesialAudioData
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord

class RvAudioPlayerAdapter : BaseQuickAdapter<AudioData, RvAudioPlayerAdapter.ViewHolder>(R.layout.rv_item_audio_player) {

    override fun convert(helper: ViewHolder, item: AudioData) {
        helper.bindAudio(item)
    }

    fun loadAudiosForPet(pet: BasePetRecord) {
        val tid = pet.tid
        // Null audios are treated as an empty list, so the alert entry is still shown.
        val audios = pet.audios ?: listOf()
        val list = mutableListOf<AudioData>()
        list.add(SpesialAudioData.createAlertAudio(tid))
        list.addAll(audios)
        // The add entry is appended only when the pet has fewer than five audios, has a tracker
        // and is not an invitee pet. For example, such a pet with three audios gets five rows,
        // while one with five audios gets six rows and no add entry.
        if (audios.size < 5 && pet.hasTracker() && !pet.isInviteePet()){
            list.add(SpesialAudioData.createAudioData(tid))
        }
        setNewData(list)
    }

    class ViewHolder(private val rootView: View) : BaseViewHolder(rootView) {

        fun bindAudio(audio: AudioData) = rootView.run {
            findViewById<TextView>(R.id.tv_audio_name).apply {
                text = audio.name
            }
            when {
                audio.audioId == SpesialAudioData.addId -> findViewById<ImageView>(R.id.iv_icon).setImageResource(R.drawable.ic_audio_add)
                audio.audioId == SpesialAudioData.alertId -> findViewById<ImageView>(R.id.iv_icon).setImageResource(R.drawable.ic_alert_pending)
                else -> findViewById<ImageView>(R.id.iv_icon).setImageResource(R.drawable.ic_voice_pending)
            }

        }
    }
}
