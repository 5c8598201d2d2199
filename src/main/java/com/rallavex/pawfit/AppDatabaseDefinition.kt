package com.rallavex.pawfit

import android.content.Context
import androidx.room.Room
import com.rallavex.pawfit.mvp.db.AppDatabase
import com.rallavex.pawfit.mvp.db.PointDatabase
import com.rallavex.pawfit.source.AppDatabaseCreator
import org.koin.dsl.module

val databaseModule = module {
    // Built once on first request; needs a Context definition in Koin.
    single<AppDatabase> { AppDatabaseCreator(get<Context>()).createDatabase() }
    // The usage events kept until they are uploaded, in their own file.
    single<PointDatabase> { Room.databaseBuilder(get<Context>(), PointDatabase::class.java, "point.db").build() }
}
