package com.rallavex.pawfit

import android.content.Context
import com.rallavex.pawfit.mvp.db.AppDatabase
import com.rallavex.pawfit.source.AppDatabaseCreator
import org.koin.dsl.module

val databaseModule = module {
    // Built once on first request; needs a Context definition in Koin.
    single<AppDatabase> { AppDatabaseCreator(get<Context>()).createDatabase() }
}
