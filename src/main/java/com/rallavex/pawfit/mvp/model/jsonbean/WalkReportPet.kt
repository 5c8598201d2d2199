package com.rallavex.pawfit.mvp.model.jsonbean

import com.rallavex.pawfit.mvp.model.room.record.IWalkPet

/**
 * A walk pet as a walk report shows it: the pet (walkPet) with walk extras of its own, so that
 * the report keeps the walk's figures after the pet's live extras are cleared.
 */
class WalkReportPet(val walkPet: IWalkPet) : IWalkPet by walkPet {

    private val reportExtras = WalkExtras(this)

    override fun getWalkExtras(): WalkExtras = reportExtras
}
