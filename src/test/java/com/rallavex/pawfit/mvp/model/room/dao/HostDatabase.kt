/*
 * Room's builder is given the abstract HostDatabase and creates HostDatabase_Impl by name. That
 * class supplies an open helper whose onCreate runs the billing schema statements, and an
 * invalidation tracker over the same two tables. Each open() call gives a new, empty in-memory
 * database.
 */
package com.rallavex.pawfit.mvp.model.room.dao

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import org.robolectric.RuntimeEnvironment

/**
 * Test host for the hand-kept DAO implementations: an in-memory database holding the billing
 * tables, created with the app's own schema statements (AppDatabase_Impl).
 */
abstract class HostDatabase : RoomDatabase() {
    companion object {
        /**
         * In-memory, so the data lasts only until close. allowMainThreadQueries lets tests query
         * on the test thread.
         */
        fun open(): HostDatabase = Room.inMemoryDatabaseBuilder(
            RuntimeEnvironment.getApplication(), HostDatabase::class.java
        ).allowMainThreadQueries().build()
    }
}

/**
 * Room's build() looks up the implementation as the database class name plus "_Impl" in the same
 * package, so this name and package must match HostDatabase.
 */
class HostDatabase_Impl : HostDatabase() {
    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // Schema version 1. onUpgrade can stay empty because each in-memory database is created
        // fresh through onCreate.
        val callback = object : SupportSQLiteOpenHelper.Callback(1) {
            override fun onCreate(db: SupportSQLiteDatabase) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `billing_item` (`id` INTEGER NOT NULL, `identity` TEXT, `uid` INTEGER NOT NULL, `status` TEXT, `currentPlan` TEXT, `currentPayment` TEXT, `nextPayment` TEXT, `nextPlan` TEXT, `recurring` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                // The unique index allows at most one billing_item row per (uid, identity) pair.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_billing_item_uid_identity` ON `billing_item` (`uid`, `identity`)")
                // uid is the primary key, so pay_customer holds at most one row per user.
                db.execSQL("CREATE TABLE IF NOT EXISTS `pay_customer` (`uid` INTEGER NOT NULL, `cid` TEXT, PRIMARY KEY(`uid`))")
            }

            override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
        // The factory, context and name all come from Room's configuration; for an in-memory build
        // the name is null.
        return config.sqliteOpenHelperFactory.create(
            SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(callback).build()
        )
    }

    /**
     * The tracker knows only these two tables, so observers are told of changes to them alone.
     */
    override fun createInvalidationTracker(): InvalidationTracker =
        InvalidationTracker(this, "billing_item", "pay_customer")

    /**
     * Nothing is cleared here; tests get empty tables by opening a new database instead.
     */
    override fun clearAllTables() {}
}
