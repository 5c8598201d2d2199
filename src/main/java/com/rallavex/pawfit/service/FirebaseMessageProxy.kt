/*
 * Passes the context and the tracker, message and walk repositories unchanged to
 * BaseFirebaseMessageProxy, adding no behavior of its own.
 */
package com.rallavex.pawfit.service

import android.content.Context
import com.rallavex.pawfit.mvp.model.source.message.MessageDataRepository
import com.rallavex.pawfit.mvp.model.source.tracker.TrackDataRepository
import com.rallavex.pawfit.mvp.model.source.walk.PawfitWalkDataRepository

class FirebaseMessageProxy(
    ctx: Context,
    trackDataRepository: TrackDataRepository,
    messageDataRepository: MessageDataRepository,
    pawfitWalkDataRepository: PawfitWalkDataRepository
) : BaseFirebaseMessageProxy(
    ctx,
    trackDataRepository,
    messageDataRepository,
    pawfitWalkDataRepository
)
