/*
 * Declares the Room database for the app: 36 record classes become its tables at schema version
 * 26, seven type converters let fields with list, set, tracker-version, vertex and Wi-Fi types be
 * stored in columns, and four abstract accessors hand out the DAOs. Room generates the concrete
 * subclass at build time, so callers never instantiate this class directly. They obtain an
 * instance from the database builder, then call the accessors to read and write the entity tables.
 * Any change to an entity's fields or to the entity list alters the schema Room checks on open, so
 * the version number must be raised and a matching migration supplied.
 */
package com.rallavex.pawfit.mvp.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.rallavex.pawfit.mvp.dao.UserDao;
import com.rallavex.pawfit.mvp.model.room.converter.IntListExtrasConverter;
import com.rallavex.pawfit.mvp.model.room.converter.LongLinkHashSetExtrasConverter;
import com.rallavex.pawfit.mvp.model.room.converter.LongListExtrasConverter;
import com.rallavex.pawfit.mvp.model.room.converter.TrackerExtrasConverter;
import com.rallavex.pawfit.mvp.model.room.converter.TrackerVersionConverter;
import com.rallavex.pawfit.mvp.model.room.converter.VerticesConverter;
import com.rallavex.pawfit.mvp.model.room.converter.WifiListConverter;
import com.rallavex.pawfit.mvp.model.room.dao.MessageDao;
import com.rallavex.pawfit.mvp.model.room.dao.RecommendDao;
import com.rallavex.pawfit.mvp.model.room.dao.WalkDao;
import com.rallavex.pawfit.mvp.model.room.record.ActivityHistoryRecord;
import com.rallavex.pawfit.mvp.model.room.record.ActivityRecord;
import com.rallavex.pawfit.mvp.model.room.record.ActivityTimeRangeRecord;
import com.rallavex.pawfit.mvp.model.room.record.AuthHistoryRecord;
import com.rallavex.pawfit.mvp.model.room.record.BillingItemRecord;
import com.rallavex.pawfit.mvp.model.room.record.InviteePetRecord;
import com.rallavex.pawfit.mvp.model.room.record.InviteeRecord;
import com.rallavex.pawfit.mvp.model.room.record.InviteeSafeZoneRecord;
import com.rallavex.pawfit.mvp.model.room.record.LastPetSettingRecord;
import com.rallavex.pawfit.mvp.model.room.record.LiveShareRecord;
import com.rallavex.pawfit.mvp.model.room.record.LiveStopRecord;
import com.rallavex.pawfit.mvp.model.room.record.MessageReadRecord;
import com.rallavex.pawfit.mvp.model.room.record.MessageRecord;
import com.rallavex.pawfit.mvp.model.room.record.OfflineLocationRecord;
import com.rallavex.pawfit.mvp.model.room.record.PayCustomerRecord;
import com.rallavex.pawfit.mvp.model.room.record.PetRecord;
import com.rallavex.pawfit.mvp.model.room.record.ReaderRecord;
import com.rallavex.pawfit.mvp.model.room.record.RecommendGoalRecord;
import com.rallavex.pawfit.mvp.model.room.record.ResetDataRecord;
import com.rallavex.pawfit.mvp.model.room.record.SafeZoneRecord;
import com.rallavex.pawfit.mvp.model.room.record.SafeZoneValueRecord;
import com.rallavex.pawfit.mvp.model.room.record.SafetyZoneVoiceRecord;
import com.rallavex.pawfit.mvp.model.room.record.SendAuthPetHistoryRecord;
import com.rallavex.pawfit.mvp.model.room.record.ShareWalkReportRecord;
import com.rallavex.pawfit.mvp.model.room.record.TemperatureValuesRecord;
import com.rallavex.pawfit.mvp.model.room.record.TrackerRecord;
import com.rallavex.pawfit.mvp.model.room.record.TrackerVersionInfoRecord;
import com.rallavex.pawfit.mvp.model.room.record.TrackerVersionPopupRecord;
import com.rallavex.pawfit.mvp.model.room.record.TrackerVersionRecord;
import com.rallavex.pawfit.mvp.model.room.record.TrackerVersionSuccessRecord;
import com.rallavex.pawfit.mvp.model.room.record.TripHistoryRecord;
import com.rallavex.pawfit.mvp.model.room.record.TripRecord;
import com.rallavex.pawfit.mvp.model.room.record.TripTimeRangeRecord;
import com.rallavex.pawfit.mvp.model.room.record.UserRecord;
import com.rallavex.pawfit.mvp.model.room.record.UserWalkSelectedPetRecord;
import com.rallavex.pawfit.mvp.model.room.record.WalkPetPathRecord;

/**
 * The app's database, `user.db` (built by AppDatabaseCreator, which migrates files from version 10
 * on). The tables are those of the entities below; AppDatabase_Impl creates and checks them.
 * Converters listed here apply to every entity and DAO.
 */
@Database(
        entities = {
                UserRecord.class,
                PetRecord.class,
                TrackerRecord.class,
                TripRecord.class,
                MessageRecord.class,
                SafeZoneValueRecord.class,
                TemperatureValuesRecord.class,
                LastPetSettingRecord.class,
                ResetDataRecord.class,
                MessageReadRecord.class,
                ReaderRecord.class,
                TripTimeRangeRecord.class,
                ActivityRecord.class,
                ActivityTimeRangeRecord.class,
                SafeZoneRecord.class,
                InviteeRecord.class,
                InviteePetRecord.class,
                InviteeSafeZoneRecord.class,
                LiveShareRecord.class,
                BillingItemRecord.class,
                PayCustomerRecord.class,
                OfflineLocationRecord.class,
                UserWalkSelectedPetRecord.class,
                RecommendGoalRecord.class,
                TripHistoryRecord.class,
                ActivityHistoryRecord.class,
                SafetyZoneVoiceRecord.class,
                WalkPetPathRecord.class,
                ShareWalkReportRecord.class,
                LiveStopRecord.class,
                SendAuthPetHistoryRecord.class,
                AuthHistoryRecord.class,
                TrackerVersionSuccessRecord.class,
                TrackerVersionInfoRecord.class,
                TrackerVersionPopupRecord.class,
                TrackerVersionRecord.class
        },
        version = 26,
        exportSchema = false
)
@TypeConverters({IntListExtrasConverter.class, LongLinkHashSetExtrasConverter.class, LongListExtrasConverter.class,
        TrackerExtrasConverter.class, TrackerVersionConverter.class, VerticesConverter.class, WifiListConverter.class})
public abstract class AppDatabase extends RoomDatabase {

    // Room writes the body in the generated subclass, returning a UserDao tied to this database
    // instance, so queries run against the same open connection pool as the other DAOs. UserDao
    // comes from the mvp.dao package, while the other three DAOs come from model.room.dao. Every
    // query in it is validated at compile time against the entity list above. Adding a query that
    // names a table not declared there fails the build rather than at runtime.
    public abstract UserDao getUserDao();

    // MessageDao is generated the same way. Because converters are declared at database level, its
    // queries can take or return converted field types without their own TypeConverters
    // annotation.
    public abstract MessageDao getMessageDao();

    // WalkDao is obtained from the same instance. Writes made through it and through the other
    // DAOs can share one Room transaction when wrapped in runInTransaction on this database.
    public abstract WalkDao getWalkDao();

    // RecommendDao is the last accessor. Adding a new DAO means declaring another abstract getter
    // here, since Room only generates implementations for DAOs reachable from this class.
    public abstract RecommendDao getRecommendDao();
}
