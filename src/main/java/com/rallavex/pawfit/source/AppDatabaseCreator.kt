/*
 * Upgrades the on-device Room database file "user.db" from schema version 10 toward the version
 * AppDatabase declares, then returns the built AppDatabase. Each MIGRATION_x_y field is a Room
 * Migration whose migrate method runs raw SQL for one version step. createDatabase registers all
 * sixteen on the builder, and Room chains the steps whose start and end versions link the stored
 * version to the declared one, running them in ascending order. Every step wraps its statements in
 * a single try block, so the first statement that fails is printed, and the statements after it in
 * that step never run. The steps add columns, create tables and indexes, rebuild tables to change
 * primary keys, or delete rows.
 */
package com.rallavex.pawfit.source

import android.content.Context
import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.rallavex.pawfit.mvp.db.AppDatabase

/**
 * Holds one Migration per version step from 10 to 26. Each step must leave the schema exactly as
 * AppDatabase declares it for that step's end version.
 */
class AppDatabaseCreator(
    private val ctx: Context
) {
    /**
     * Existing tracker rows get audioUpdateServiceTime 0. SQLite only accepts ADD COLUMN with NOT
     * NULL when a DEFAULT is given, which is why each NOT NULL column added in this class carries
     * one.
     */
    val MIGRATION_10_11 = object : Migration(10, 11) {
        override fun migrate(database: SupportSQLiteDatabase) {
            try {
                database.execSQL("ALTER TABLE `tracker` ADD COLUMN `audioUpdateServiceTime` INTEGER NOT NULL DEFAULT 0")
            } catch (e: Exception) {
                // The exception is printed and not rethrown, so migrate returns normally and Room
                // goes on to the next step and then to its schema check.
                e.printStackTrace()
            }
        }
    }

    val MIGRATION_11_12 = object : Migration(11, 12) {
        override fun migrate(database: SupportSQLiteDatabase) {
            try {
                // Existing trackers read isSavingMode as 0 until the app writes a value.
                database.execSQL("ALTER TABLE `tracker` ADD COLUMN `isSavingMode` INTEGER NOT NULL DEFAULT 0")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    val MIGRATION_12_13 = object : Migration(12, 13) {
        // The three ALTERs share one try block, so if the pet statement throws, invitee_pet and
        // last_pet_setting are not changed.
        override fun migrate(database: SupportSQLiteDatabase) {
            try {
                // homeWifis is nullable with no default, so every existing row in the three tables
                // holds NULL after this step.
                database.execSQL("ALTER TABLE `pet` ADD COLUMN `homeWifis` TEXT")
                database.execSQL("ALTER TABLE `invitee_pet` ADD COLUMN `homeWifis` TEXT")
                database.execSQL("ALTER TABLE `last_pet_setting` ADD COLUMN `homeWifis` TEXT")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    val MIGRATION_13_14 = object : Migration(13, 14) {
        override fun migrate(database: SupportSQLiteDatabase) {
            try {
                // The column is nullable, but the DEFAULT still fills existing user rows, so a
                // user stored at version 13 reads tripMode -1 afterwards rather than NULL.
                database.execSQL("ALTER TABLE `user` ADD COLUMN `tripMode` INTEGER DEFAULT -1")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    val MIGRATION_14_15 = object : Migration(14, 15) {
        override fun migrate(database: SupportSQLiteDatabase) {
            try {
                // latestVersion is nullable TEXT, so existing trackers hold NULL.
                database.execSQL("ALTER TABLE `tracker` ADD COLUMN `latestVersion` TEXT")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    val MIGRATION_15_16 = object : Migration(15, 16) {
        override fun migrate(database: SupportSQLiteDatabase) {
            try {
                // unit starts as NULL for every existing user row.
                database.execSQL("ALTER TABLE `user` ADD COLUMN `unit` TEXT")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    val MIGRATION_16_17 = object : Migration(16, 17) {
        override fun migrate(database: SupportSQLiteDatabase) {
            try {
                // This is the first of several statements that share one try block, so a failure
                // here leaves live_share, the walk tables, the vertices columns and the billing
                // tables uncreated for this step.
                database.execSQL("ALTER TABLE `user` ADD COLUMN `currentWalkId` INTEGER DEFAULT 0 NOT NULL")
                // id is AUTOINCREMENT, so SQLite hands out ids that are never reused, even after
                // rows are deleted.
                database.execSQL("CREATE TABLE IF NOT EXISTS `live_share` " +
                        "(`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "`walkId` INTEGER NOT NULL, " +
                        "`uid` INTEGER NOT NULL, " +
                        "`receiveTime` INTEGER NOT NULL, " +
                        "`pets` TEXT, " +
                        "`time` INTEGER NOT NULL)")
                // Allows at most one live_share row per (uid, walkId) pair. This index and the one
                // on walk_pet_report have no IF NOT EXISTS, so if the index already exists the
                // statement throws and the catch skips everything after it.
                database.execSQL("CREATE UNIQUE INDEX `index_live_share_uid_walkId`" +
                        " ON `live_share` (`uid`, `walkId`)")

                // Keyed by pid alone, so a pet has at most one paths row.
                database.execSQL("CREATE TABLE IF NOT EXISTS `walk_pet_path` " +
                        "(`pid` INTEGER NOT NULL, " +
                        "`paths` TEXT, PRIMARY KEY(`pid`))")

                // At this version the report is keyed by mid alone. Two pets with the same mid
                // cannot both be stored until MIGRATION_25_26 widens the key to (pid, mid).
                database.execSQL("CREATE TABLE IF NOT EXISTS `walk_pet_report` " +
                        "(`mid` INTEGER NOT NULL, " +
                        "`pid` INTEGER NOT NULL, " +
                        "`data` TEXT, PRIMARY KEY(`mid`))")
                // The unique (pid, mid) index is redundant with the primary key on mid while that
                // key holds, but it keeps the index name Room expects.
                database.execSQL("CREATE UNIQUE INDEX `index_walk_pet_report_pid_mid`" +
                        " ON `walk_pet_report` (`pid`, `mid`)")

                // live_stop holds only walk ids, and each id appears at most once because it is
                // the primary key.
                database.execSQL("CREATE TABLE IF NOT EXISTS `live_stop` " +
                        "(`walkId` INTEGER NOT NULL, PRIMARY KEY(`walkId`))")

                //围栏
                database.execSQL("ALTER TABLE `safezone` ADD COLUMN `vertices` TEXT")
                // Both the owned and the invitee safezone tables get vertices, and existing zones
                // start with NULL.
                database.execSQL("ALTER TABLE `invitee_safezone` ADD COLUMN `vertices` TEXT")
                //billing
                database.execSQL("CREATE TABLE IF NOT EXISTS `billing_item` " +
                        "(`id` INTEGER NOT NULL, " +
                        "`identity` TEXT, " +
                        "`uid` INTEGER NOT NULL, " +
                        "`status` TEXT, " +
                        "`recurring` INTEGER NOT NULL, " +
                        "`currentPlan` TEXT, " +
                        "`currentPayment` TEXT, " +
                        "`nextPayment` TEXT, " +
                        "`nextPlan` TEXT, PRIMARY KEY(`id`))")
                // One billing_item per (uid, identity). SQLite treats NULLs as distinct in a
                // unique index, so several rows with a NULL identity can share a uid.
                database.execSQL("CREATE UNIQUE INDEX `index_billing_item_uid_identity`" +
                        " ON `billing_item` (`uid`, `identity`)")
                // pay_customer keeps one cid per uid, because uid is the primary key.
                database.execSQL("CREATE TABLE IF NOT EXISTS `pay_customer` " +
                        "(`uid` INTEGER NOT NULL, `cid` TEXT, PRIMARY KEY(`uid`))")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    val MIGRATION_17_18 = object : Migration(17, 18) {
        override fun migrate(database: SupportSQLiteDatabase) {
            try {
                // walkAlert is nullable with default 0, so existing users read 0. The extra spaces
                // in the statement do not change the SQL.
                database.execSQL("ALTER TABLE `user` ADD COLUMN  `walkAlert` INTEGER DEFAULT 0 ")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    val MIGRATION_18_19 = object : Migration(18, 19) {
        override fun migrate(database: SupportSQLiteDatabase) {
            try {
                database.execSQL("ALTER TABLE `user` ADD COLUMN `petSortList` TEXT")
                // model is added only to last_pet_setting, not to pet or invitee_pet.
                database.execSQL("ALTER TABLE `last_pet_setting` ADD COLUMN `model` TEXT")

                // Each row is one location fix, with the lat and lng columns stored as REAL.
                database.execSQL("CREATE TABLE IF NOT EXISTS `offline_location`" +
                        " (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "`uid` INTEGER NOT NULL, " +
                        "`tid` INTEGER NOT NULL, " +
                        "`time` INTEGER NOT NULL, " +
                        "`lat` REAL NOT NULL, " +
                        "`lng` REAL NOT NULL)")
                // The plain (uid, tid) index serves lookups by tracker. The unique index below
                // allows only one fix per uid, tid and time, so inserting a second fix with the
                // same time violates it.
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_offline_location_uid_tid` ON" +
                        " `offline_location` (`uid`, `tid`)")
                database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_offline_location_uid" +
                        "_tid_time` ON `offline_location` (`uid`, `tid`, `time`)")

                //walk
                database.execSQL("ALTER TABLE `pet` ADD COLUMN `wifiUpdateTime` INTEGER DEFAULT 0 NOT NULL")

                // user_walk_selected_pet has no unique constraint besides id, so one uid can hold
                // many rows, and lookups by uid use the index below.
                database.execSQL("CREATE TABLE IF NOT EXISTS `user_walk_selected_pet` " +
                        "(`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "`uid` INTEGER NOT NULL, " +
                        "`category` TEXT, " +
                        "`pid` INTEGER NOT NULL, " +
                        "`deviceId` TEXT, " +
                        "`useMobile` INTEGER NOT NULL)")
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_user_walk_selected_pet_uid` " +
                        "ON `user_walk_selected_pet` (`uid`)")
                // Existing users get hasUseWalk 0.
                database.execSQL("ALTER TABLE `user` ADD COLUMN `hasUseWalk` INTEGER NOT NULL DEFAULT 0 ")

                // gpsRequestTime is added with default 0 to both tracker and invitee_pet.
                database.execSQL("ALTER TABLE `tracker` ADD COLUMN `gpsRequestTime` INTEGER NOT NULL DEFAULT 0 ")
                database.execSQL("ALTER TABLE `invitee_pet` ADD COLUMN `gpsRequestTime` INTEGER NOT NULL DEFAULT 0 ")

                // Goals are keyed by (breed, type) through the unique index. Because breed is
                // nullable and NULLs count as distinct, rows with a NULL breed and the same type
                // can repeat.
                database.execSQL("CREATE TABLE IF NOT EXISTS `recommend_goal` (`type` INTEGER NOT NULL, `breed` TEXT, `goals` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
                database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_recommend_goal_breed_type` ON `recommend_goal` (`breed`, `type`)")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    val MIGRATION_19_20 = object : Migration(19, 20) {
        override fun migrate(database: SupportSQLiteDatabase) {
            try {
                // badgeAlert is nullable and defaults to 0 for existing users.
                database.execSQL("ALTER TABLE `user` ADD COLUMN  `badgeAlert` INTEGER DEFAULT 0 ")
                // Existing cached paths get canCache 1, so they count as cacheable unless later
                // updated.
                database.execSQL("ALTER TABLE `walk_pet_path` ADD COLUMN `canCache` INTEGER NOT NULL DEFAULT 1 ")
                // Existing offline fixes get steps 0.
                database.execSQL("ALTER TABLE `offline_location` ADD COLUMN `steps` INTEGER DEFAULT 0 NOT NULL")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    val MIGRATION_20_21 = object : Migration(20, 21) {
        override fun migrate(database: SupportSQLiteDatabase) {
            try {
                // goalAlert defaults to 1, so existing users start with it set, unlike badgeAlert
                // and walkAlert, which start at 0.
                database.execSQL("ALTER TABLE `user` ADD COLUMN  `goalAlert` INTEGER DEFAULT 1 ")
                //消息中加入seq
                database.execSQL("ALTER TABLE `message` ADD COLUMN seq TEXT")
                // seq is nullable TEXT, so old messages have NULL seq and still appear in the
                // index.
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_message_seq` ON `message` (`seq`)")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    val MIGRATION_21_22 = object : Migration(21, 22) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // SQLite cannot change a primary key in place, so trip and activity are rebuilt:
            // create the new table, copy the rows, drop the old table, rename the new one, and
            // recreate the indexes. Dropping the old table also drops its indexes, which is why
            // they are created again.
            try {
                // Trip Table Migration
                // 1. Create new table
                database.execSQL("""
            CREATE TABLE `trip_new` (
                `updateTime` INTEGER NOT NULL, 
                `latitude` REAL NOT NULL, 
                `longitude` REAL NOT NULL, 
                `accuracy` REAL NOT NULL, 
                `LBSType` INTEGER NOT NULL, 
                `tenantId` INTEGER NOT NULL, 
                `projectId` INTEGER NOT NULL, 
                `tid` INTEGER NOT NULL, 
                `rid` INTEGER NOT NULL, 
                `uid` INTEGER NOT NULL, 
                `isRemoteCache` INTEGER NOT NULL DEFAULT 0, 
                `isFromLocal` INTEGER NOT NULL DEFAULT 0, 
                PRIMARY KEY(`uid`, `tid`, `updateTime`, `isFromLocal`)
            )
        """)
                
                // 2. Copy data
                database.execSQL("INSERT INTO `trip_new` (updateTime, latitude, longitude, accuracy, LBSType, tenantId, projectId, tid, rid, uid) SELECT updateTime, latitude, longitude, accuracy, LBSType, tenantId, projectId, tid, rid, uid FROM `trip`")
                
                // 3. Remove old table
                database.execSQL("DROP TABLE `trip`")
                
                // 4. Rename new table
                database.execSQL("ALTER TABLE `trip_new` RENAME TO `trip`")
                
                // 5. Recreate indices
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_trip_updateTime` ON `trip` (`updateTime`)")
                // The three trip indexes are recreated one column each, on updateTime, tid and
                // uid.
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_trip_tid` ON `trip` (`tid`)")
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_trip_uid` ON `trip` (`uid`)")

                // Activity Table Migration
                // 1. Create new table
                database.execSQL("""
            CREATE TABLE `activity_new` (
                `time` INTEGER NOT NULL, 
                `uid` INTEGER NOT NULL, 
                `tid` INTEGER NOT NULL, 
                `active` REAL NOT NULL, 
                `rest` REAL NOT NULL, 
                `distance` REAL NOT NULL, 
                `calorie` REAL NOT NULL, 
                `pace` INTEGER NOT NULL, 
                `isRemoteCache` INTEGER NOT NULL DEFAULT 0, 
                `isFromLocal` INTEGER NOT NULL DEFAULT 0, 
                PRIMARY KEY(`uid`, `tid`, `time`,`isFromLocal`)
            )
        """)

                // 2. Copy data
                database.execSQL("INSERT INTO `activity_new` (time, uid, tid, active, rest, distance, calorie, pace) SELECT time, uid, tid, active, rest, distance, calorie, pace FROM `activity`")

                // 3. Remove old table
                database.execSQL("DROP TABLE `activity`")

                // 4. Rename new table
                database.execSQL("ALTER TABLE `activity_new` RENAME TO `activity`")

                // 5. Recreate indices
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_activity_time` ON `activity` (`time`)")
                // The INSERT above lists only eight columns, so every copied activity row gets
                // isRemoteCache 0 and isFromLocal 0. If two old rows share uid, tid and time, the
                // copy hits the new primary key and throws, and the rest of the step is skipped.
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_activity_uid_tid` ON `activity` (`uid`, `tid`)")

                //Trip History
                database.execSQL("CREATE TABLE IF NOT EXISTS `trip_history` (`updateTime` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `accuracy` REAL NOT NULL, `LBSType` INTEGER NOT NULL, `tenantId` INTEGER NOT NULL, `projectId` INTEGER NOT NULL, `tid` INTEGER NOT NULL, `rid` INTEGER NOT NULL, `uid` INTEGER NOT NULL, `pid` INTEGER NOT NULL, `isFromLocal` INTEGER NOT NULL, PRIMARY KEY(`uid`, `pid`, `tid`, `updateTime`))")
                // trip_history is keyed by (uid, pid, tid, updateTime) and, unlike trip, has no
                // isRemoteCache column and no DEFAULT on isFromLocal.
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_trip_history_uid_pid` ON `trip_history` (`uid`, `pid`)")
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_trip_history_updateTime` ON `trip_history` (`updateTime`)")

                //Activity History
                database.execSQL("CREATE TABLE IF NOT EXISTS `activity_history` (`pid` INTEGER NOT NULL, `time` INTEGER NOT NULL, `uid` INTEGER NOT NULL, `tid` INTEGER NOT NULL, `active` REAL NOT NULL, `rest` REAL NOT NULL, `distance` REAL NOT NULL, `calorie` REAL NOT NULL, `pace` INTEGER NOT NULL, `isFromLocal` INTEGER NOT NULL, PRIMARY KEY(`uid`, `pid`, `tid`, `time`))")
                // activity_history mirrors trip_history, with the key on time and the indexes on
                // (uid, pid) and on time.
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_activity_history_uid_pid` ON `activity_history` (`uid`, `pid`)")
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_activity_history_time` ON `activity_history` (`time`)")


                //other
                database.execSQL("ALTER TABLE `pet` ADD COLUMN `lastTrackerId` INTEGER NOT NULL DEFAULT 0 ")
                // Existing pets on both the owned and the invitee side get lastTrackerId 0.
                database.execSQL("ALTER TABLE `invitee_pet` ADD COLUMN `lastTrackerId` INTEGER NOT NULL DEFAULT 0 ")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    val MIGRATION_22_23 = object : Migration(22, 23) {
        override fun migrate(database: SupportSQLiteDatabase) {
            try {
                // Existing trackers get isLongBatteryLifeMode 0.
                database.execSQL("ALTER TABLE `tracker` ADD COLUMN `isLongBatteryLifeMode` INTEGER NOT NULL DEFAULT 0")

                //safety_zone_voice
                database.execSQL("CREATE TABLE IF NOT EXISTS `safety_zone_voice` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `sid` INTEGER NOT NULL, `trackerToVoiceMap` TEXT)")
                // The unique index allows one voice mapping per (uid, sid). The separate uid index
                // below covers lookups by uid alone.
                database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_safety_zone_voice_uid_sid` ON `safety_zone_voice` (`uid`, `sid`)")
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_safety_zone_voice_uid` ON `safety_zone_voice` (`uid`)")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    val MIGRATION_23_24 = object : Migration(23, 24) {
        // No schema change is made here; the table and its indexes stay in place. With
        // AUTOINCREMENT, SQLite keeps the last used id, so new rows continue numbering after the
        // deleted ones.
        override fun migrate(database: SupportSQLiteDatabase) {
            try {
                // Clears all stored safety zone voice mappings.
                database.execSQL("DELETE from safety_zone_voice")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    val MIGRATION_24_25 = object : Migration(24, 25) {
        override fun migrate(database: SupportSQLiteDatabase) {
            try {
                // idsilence is added to pet and last_pet_setting but not to invitee_pet.
                database.execSQL("ALTER TABLE `pet` ADD COLUMN `idsilence` INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE `last_pet_setting` ADD COLUMN `idsilence` INTEGER NOT NULL DEFAULT 0")
                //AUTH
                database.execSQL("CREATE TABLE IF NOT EXISTS `auth_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `identity` TEXT, `tid` INTEGER NOT NULL, `startTime` INTEGER NOT NULL, `endTime` INTEGER NOT NULL, `acceptTime` INTEGER NOT NULL, `friendName` TEXT, `friendImage` TEXT, `friendUid` INTEGER NOT NULL, `pid` INTEGER NOT NULL, `finish` INTEGER NOT NULL)")
                // Four separate single-column indexes on uid, acceptTime, startTime and endTime
                // let each be filtered or sorted on its own.
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_auth_history_uid` ON `auth_history` (`uid`)")
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_auth_history_acceptTime` ON `auth_history` (`acceptTime`)")
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_auth_history_startTime` ON `auth_history` (`startTime`)")
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_auth_history_endTime` ON `auth_history` (`endTime`)")

                // send_auth keeps one lastSelected value per uid.
                database.execSQL("CREATE TABLE IF NOT EXISTS `send_auth` (`uid` INTEGER NOT NULL, `lastSelected` TEXT, PRIMARY KEY(`uid`))")

                //ota
                database.execSQL("CREATE TABLE IF NOT EXISTS `tracker_version` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tid` INTEGER NOT NULL, `uid` INTEGER NOT NULL, `lastLatestVersion` TEXT)")
                // One tracker_version row per (uid, tid). For example, a second insert for uid 5
                // and tid 9 conflicts with the first.
                database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_tracker_version_uid_tid` ON `tracker_version` (`uid`, `tid`)")
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_tracker_version_uid` ON `tracker_version` (`uid`)")

                database.execSQL("CREATE TABLE IF NOT EXISTS `tracker_version_success` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `tid` INTEGER NOT NULL, `pid` INTEGER NOT NULL, `versionInfo` TEXT, `success` INTEGER NOT NULL, `time` INTEGER NOT NULL)")
                // tracker_version_success is also unique on (uid, tid), so it keeps one result per
                // tracker per user rather than a history.
                database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_tracker_version_success_uid_tid` ON `tracker_version_success` (`uid`, `tid`)")

                database.execSQL("CREATE TABLE IF NOT EXISTS `tracker_version_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tid` INTEGER NOT NULL, `version` TEXT, `versionText` TEXT, `versionId` INTEGER NOT NULL, `model` TEXT)")
                // Version details are unique per (tid, version). A NULL version does not collide
                // with other rows, because NULLs are distinct in the index.
                database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_tracker_version_info_tid_version` ON `tracker_version_info` (`tid`, `version`)")

                database.execSQL("CREATE TABLE IF NOT EXISTS `tracker_version_popup` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `model` TEXT, `version` TEXT)")
                // The popup table records (model, version) pairs, with at most one row per pair
                // unless a column is NULL.
                database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_tracker_version_popup_model_version` ON `tracker_version_popup` (`model`, `version`)")

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    val MIGRATION_25_26 = object : Migration(25, 26) {
        override fun migrate(database: SupportSQLiteDatabase) {
            try {
                // walk_pet_report was keyed by mid alone; its key becomes (pid, mid), and the rows
                // are copied over.
                database.execSQL("CREATE TABLE IF NOT EXISTS `walk_pet_report_new` (`mid` INTEGER NOT NULL, `pid` INTEGER NOT NULL, `data` TEXT, PRIMARY KEY(`pid`, `mid`))")
                // Old rows were unique by mid alone, so they are also unique by (pid, mid), and
                // this copy cannot hit a key conflict. The data column is carried over unchanged.
                database.execSQL("INSERT INTO `walk_pet_report_new` (mid, pid, data) SELECT mid, pid, data FROM `walk_pet_report`")
                // Dropping the old table also removes its index_walk_pet_report_pid_mid, which
                // frees the name for the index recreated after the rename.
                database.execSQL("DROP TABLE `walk_pet_report`")
                database.execSQL("ALTER TABLE `walk_pet_report_new` RENAME TO `walk_pet_report`")
                database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_walk_pet_report_pid_mid` ON `walk_pet_report` (`pid`, `mid`)")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Each call makes a new builder and a new AppDatabase instance over the same file.
     */
    fun createDatabase(): AppDatabase {
        // The name "user.db" is resolved by Room inside the app's databases directory through ctx.
        val db = Room.databaseBuilder(
            ctx,
            AppDatabase::class.java,
            "user.db"
        )
        // Room indexes migrations by their start and end versions, so the order of these calls
        // does not decide the order in which the steps run. A stored version below 10 has no path
        // here, and Room then fails when it opens the database.
        db.addMigrations(MIGRATION_10_11)
        db.addMigrations(MIGRATION_11_12)
        db.addMigrations(MIGRATION_12_13)
        db.addMigrations(MIGRATION_13_14)
        db.addMigrations(MIGRATION_14_15)
        db.addMigrations(MIGRATION_15_16)
        db.addMigrations(MIGRATION_16_17)
        db.addMigrations(MIGRATION_17_18)
        db.addMigrations(MIGRATION_18_19)
        db.addMigrations(MIGRATION_19_20)
        db.addMigrations(MIGRATION_20_21)
        db.addMigrations(MIGRATION_21_22)
        db.addMigrations(MIGRATION_22_23)
        db.addMigrations(MIGRATION_23_24)
        db.addMigrations(MIGRATION_24_25)
        db.addMigrations(MIGRATION_25_26)

        // build() does not touch the file; Room opens it and runs the chained migrations on first
        // access, then checks the resulting schema against AppDatabase.
        return db.build()
    }
}
