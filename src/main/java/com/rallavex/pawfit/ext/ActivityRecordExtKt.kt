/*
 * Adds a date property to ActivityRecord, built from its time in milliseconds.
 */
package com.rallavex.pawfit.ext

import com.rallavex.pawfit.mvp.model.jsonbean.Day
import com.rallavex.pawfit.mvp.model.room.record.ActivityRecord

val ActivityRecord.date: Day
    get() = Day.fromTimeMillis(time)
