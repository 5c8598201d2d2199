package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * The reply to generating the pet's spoken prompt: the address of the audio file.
 */
class GenerateAudioResponse(var url: String? = null)
