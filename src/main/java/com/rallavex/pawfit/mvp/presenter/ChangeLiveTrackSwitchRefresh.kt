/*
 * Continues a successful switch response. When GPS was requested, it stamps the pet's
 * gpsRequestTime with the current time, saves it through the track data repository and emits the
 * same response again; otherwise it emits the response unchanged.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import io.reactivex.Observable
import io.reactivex.ObservableSource
import kotlin.jvm.internal.Ref

private class ChangeLiveTrackSwitchRefresh(
    private val gpsRequested: Ref.BooleanRef,
    private val pet: BasePetRecord,
    private val presenter: TrackerLocationPresenter,
    private val user: UserRecord
) : Function1<JsonResponse<Void>, ObservableSource<out JsonResponse<Void>>> {
    override fun invoke(resp: JsonResponse<Void>): ObservableSource<out JsonResponse<Void>> {
        if (!gpsRequested.element) {
            return Observable.just(resp)
        }
        // The failure handler resets this to 0 when the same flag is set.
        pet.gpsRequestTime = System.currentTimeMillis()
        return presenter.getTrackDataRepository().saveGpsRequestTime(user, pet).map { resp }
    }
}
