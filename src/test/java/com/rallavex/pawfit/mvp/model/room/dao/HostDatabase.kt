package com.rallavex.pawfit.mvp.model.room.dao

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import org.robolectric.RuntimeEnvironment

/**
 * Test host for the hand-kept DAO implementations: an in-memory database holding the trip,
 * activity and billing tables, created with the app's own schema statements (AppDatabase_Impl).
 */
abstract class HostDatabase : RoomDatabase() {
    companion object {
        fun open(): HostDatabase = Room.inMemoryDatabaseBuilder(
            RuntimeEnvironment.getApplication(), HostDatabase::class.java
        ).allowMainThreadQueries().build()
    }
}

class HostDatabase_Impl : HostDatabase() {
    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        val callback = object : SupportSQLiteOpenHelper.Callback(1) {
            override fun onCreate(db: SupportSQLiteDatabase) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `trip` (`updateTime` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `accuracy` REAL NOT NULL, `LBSType` INTEGER NOT NULL, `tenantId` INTEGER NOT NULL, `projectId` INTEGER NOT NULL, `tid` INTEGER NOT NULL, `rid` INTEGER NOT NULL, `uid` INTEGER NOT NULL, `isRemoteCache` INTEGER NOT NULL DEFAULT 0, `isFromLocal` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`uid`, `tid`, `updateTime`, `isFromLocal`))")
                db.execSQL("CREATE TABLE IF NOT EXISTS `trip_time_range` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `start` INTEGER NOT NULL, `end` INTEGER NOT NULL, `tid` INTEGER NOT NULL, `uid` INTEGER NOT NULL)")
                db.execSQL("CREATE TABLE IF NOT EXISTS `activity` (`time` INTEGER NOT NULL, `uid` INTEGER NOT NULL, `tid` INTEGER NOT NULL, `active` REAL NOT NULL, `rest` REAL NOT NULL, `distance` REAL NOT NULL, `calorie` REAL NOT NULL, `pace` INTEGER NOT NULL, `isRemoteCache` INTEGER NOT NULL DEFAULT 0, `isFromLocal` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`uid`, `tid`, `time`, `isFromLocal`))")
                db.execSQL("CREATE TABLE IF NOT EXISTS `activity_time_range` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `start` INTEGER NOT NULL, `end` INTEGER NOT NULL, `tid` INTEGER NOT NULL, `uid` INTEGER NOT NULL)")
                db.execSQL("CREATE TABLE IF NOT EXISTS `billing_item` (`id` INTEGER NOT NULL, `identity` TEXT, `uid` INTEGER NOT NULL, `status` TEXT, `currentPlan` TEXT, `currentPayment` TEXT, `nextPayment` TEXT, `nextPlan` TEXT, `recurring` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_billing_item_uid_identity` ON `billing_item` (`uid`, `identity`)")
                db.execSQL("CREATE TABLE IF NOT EXISTS `pay_customer` (`uid` INTEGER NOT NULL, `cid` TEXT, PRIMARY KEY(`uid`))")
            }

            override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
        return config.sqliteOpenHelperFactory.create(
            SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(callback).build()
        )
    }

    override fun createInvalidationTracker(): InvalidationTracker =
        InvalidationTracker(this, "trip", "trip_time_range", "activity", "activity_time_range", "billing_item", "pay_customer")

    override fun clearAllTables() {}
}
