/*
 * Exports the last seven days of location records for one pet, or for every tracked pet of the
 * current user, into one CSV file per pet, then tells the view about the outcome once. Each pet
 * goes to the trip repository, and its points are wrapped in a TripsTable. Tables with no points
 * are dropped, and each remaining table is written to a file and turned into true or false. All
 * those flags are gathered into a list, read on the main thread, and turned into a single success
 * or failure message. The subscription is registered with add so it is held with the presenter's
 * other disposables.
 */
package com.rallavex.pawfit.mvp.presenter

import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.ext.withCount
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.constant.StoreConstant
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.contract.ExportTripsContract
import com.rallavex.pawfit.mvp.model.jsonbean.TripsTable
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.source.trip.TripDataRepository
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import de.siegmar.fastcsv.writer.CsvWriter
import io.reactivex.Observable
import java.io.BufferedWriter
import java.io.FileWriter
import java.util.concurrent.TimeUnit
import kotlin.io.use

class ExportTripsPresenter(private val view: ExportTripsContract.IView, private val tripDataRepository: TripDataRepository) : ExportTripsContract.Presenter, IDisposables by IDisposablesImpl() {

    override fun exportTrips(pet: BasePetRecord?) {
        val user = AppUser.getUser()
        // A null pet means every pet of the user that has a tracker. A pet that is passed in is
        // exported without that check.
        val pets: Collection<BasePetRecord> = if (pet == null) {
            user.allPets.filter { it.hasTracker() }
        } else listOf(pet)
        // The time is read once, so every pet is queried over the same window.
        val now = System.currentTimeMillis()

        val subscribe = Observable.fromIterable(pets)
            .withCount(4) {
                flatMap { record ->
                    // Trips of the last seven days
                    val end = now
                    // For example, the start is now minus 604,800,000 ms.
                    val start = end - TimeUnit.DAYS.toMillis(7)
                    tripDataRepository.listCoordinate(user, record, start, end)
                        .map {
                            TripsTable(record, it.data)
                        }
                }
            }
            .filter { tripsTable -> !tripsTable.isEmpty() }
            .map { tripsTable ->
                try {
                    val file = StoreConstant.csvFileOrCreate(tripsTable.getFileName())
                    if (file.exists()) {
                        // Any file left from an earlier export is removed before this one is
                        // written.
                        file.delete()
                    }
                    CsvWriter()
                        .apply {
                            setFieldSeparator(',')
                            setLineDelimiter(charArrayOf('\r', '\n'))
                            // Every field is wrapped in quotes, including the numbers.
                            setAlwaysDelimitText(true)
                        }
                        .append(
                            BufferedWriter(FileWriter(file))
                        ).use {
                            // The header order must match the order of the values written for each
                            // record below.
                            it.appendLine("time", "latitude", "longitude", "accuracy", "lbsType")
                            tripsTable.forEachRecord { time, latitude, longitude, accuracy, lbsType ->
                                it.appendLine(
                                    time.toString(),
                                    latitude.toString(),
                                    longitude.toString(),
                                    accuracy.toString(),
                                    when(lbsType){
                                        // Codes 0 to 4 become labels, and any other code is
                                        // written as its digits, for example 7 becomes "7".
                                        0 -> "NONE"
                                        1 -> "CELLTOWER"
                                        2 -> "LBS"
                                        3 -> "GPS"
                                        4 -> "All"
                                        else -> lbsType.toString()
                                    }
                                )
                            }
                        }
                    true
                } catch (e: Throwable) {
                    // A failed write only marks this table false, so the other pets are still
                    // written and the final message becomes a failure.
                    false
                }
            }
            .toList()
            .observeOnMainThread()
            .subscribe({ results ->
                if (results.all { it }) {
                    val trip = getString2(R.string.content_export_trip_success)
                    view.showSuccess("ExportTripSuccess", trip)
                } else {
                    val trip = getString2(R.string.content_export_trip_fail)
                    view.showFail("ExportTripFail", trip)
                }
            }, {
                // An error from any repository query ends the whole stream, and the failure
                // message is shown.
                val trip = getString2(R.string.content_export_trip_fail)
                view.showFail("ExportTripFail", trip)
            })
        add(subscribe)
    }
}
