/*
 * Registers the app's repositories and their data sources as Koin singletons; each is built on
 * first lookup and then shared. Each data-source interface is bound under a string qualifier
 * derived from its own class, so a local and a remote implementation of one interface can sit side
 * by side, and each repository looks them up with the same string. The creator classes at the end
 * build those implementations. Some receive their database or API through the module's get();
 * others extend KoinComponent and resolve them from the global container inside create().
 * AppDatabase and PointDatabase resolve from the same container, where databaseModule defines
 * them.
 */
package com.rallavex.pawfit

import com.rallavex.pawfit.constant.pointRetrofitQualifier
import com.rallavex.pawfit.constant.toggleRetrofitQualifier
import com.rallavex.pawfit.mvp.db.AppDatabase
import com.rallavex.pawfit.mvp.db.PointDatabase
import com.rallavex.pawfit.mvp.model.protocol.api.ActivityApi
import com.rallavex.pawfit.mvp.model.protocol.api.AppApi
import com.rallavex.pawfit.mvp.model.protocol.api.PaymentApi
import com.rallavex.pawfit.mvp.model.protocol.api.PetApi
import com.rallavex.pawfit.mvp.model.protocol.api.PointApi
import com.rallavex.pawfit.mvp.model.protocol.api.SafeZoneApi
import com.rallavex.pawfit.mvp.model.protocol.api.ToggleApi
import com.rallavex.pawfit.mvp.model.protocol.api.TrackApi
import com.rallavex.pawfit.mvp.model.protocol.api.UserApi
import com.rallavex.pawfit.mvp.model.source.WifiRepository
import com.rallavex.pawfit.mvp.model.source.activity.ActivityDataRepository
import com.rallavex.pawfit.mvp.model.source.activity.ActivityDataSource
import com.rallavex.pawfit.mvp.model.source.ad.AdDataRepository
import com.rallavex.pawfit.mvp.model.source.app.AppDataRepository
import com.rallavex.pawfit.mvp.model.source.app.AppDataSource
import com.rallavex.pawfit.mvp.model.source.badge.BadgeDataRepository
import com.rallavex.pawfit.mvp.model.source.breed.PetBreedDataSource
import com.rallavex.pawfit.mvp.model.source.breed.PetBreedRepository
import com.rallavex.pawfit.mvp.model.source.feedback.FeedbackRepository
import com.rallavex.pawfit.mvp.model.source.guide.app.GuideDataRepository
import com.rallavex.pawfit.mvp.model.source.guide.app.GuideDataSource
import com.rallavex.pawfit.mvp.model.source.guide.walk.WalkGuideDataRepository
import com.rallavex.pawfit.mvp.model.source.message.MessageDataRepository
import com.rallavex.pawfit.mvp.model.source.message.MessageDataSource
import com.rallavex.pawfit.mvp.model.source.payment.NeoPaymentDataRepository
import com.rallavex.pawfit.mvp.model.source.payment.PaymentDataRepository
import com.rallavex.pawfit.mvp.model.source.payment.PaymentDataSource
import com.rallavex.pawfit.mvp.model.source.pet.NeoPetDataRepository
import com.rallavex.pawfit.mvp.model.source.pet.PetDataRepository
import com.rallavex.pawfit.mvp.model.source.pet.PetDataSource
import com.rallavex.pawfit.mvp.model.source.point.PointDataRepository
import com.rallavex.pawfit.mvp.model.source.point.PointDataSource
import com.rallavex.pawfit.mvp.model.source.record.RecordDataRepository
import com.rallavex.pawfit.mvp.model.source.record.RecordDataSource
import com.rallavex.pawfit.mvp.model.source.safezone.NeoSafetyZoneDataRepository
import com.rallavex.pawfit.mvp.model.source.safezone.SafeZoneDataRepository
import com.rallavex.pawfit.mvp.model.source.safezone.SafeZoneDataSource
import com.rallavex.pawfit.mvp.model.source.sharelocation.ShareLocationDataRepository
import com.rallavex.pawfit.mvp.model.source.toggle.ToggleDataRepository
import com.rallavex.pawfit.mvp.model.source.toggle.ToggleDataSource
import com.rallavex.pawfit.mvp.model.source.tracker.P3TrackerRepository
import com.rallavex.pawfit.mvp.model.source.tracker.TrackDataRepository
import com.rallavex.pawfit.mvp.model.source.tracker.TrackDataSource
import com.rallavex.pawfit.mvp.model.source.trip.TripDataRepository
import com.rallavex.pawfit.mvp.model.source.user.UserDataRepository
import com.rallavex.pawfit.mvp.model.source.user.UserDataSource
import com.rallavex.pawfit.mvp.model.source.walk.PawfitWalkDataRepository
import com.rallavex.pawfit.mvp.model.source.activity.local.ActivityLocalDataSource
import com.rallavex.pawfit.mvp.model.source.activity.remote.ActivityRemoteDataSource
import com.rallavex.pawfit.mvp.model.source.app.remote.AppRemoteDataSource
import com.rallavex.pawfit.mvp.model.source.breed.local.PetBreedLocalDataSource
import com.rallavex.pawfit.mvp.model.source.guide.app.local.GuideLocalDataSource
import com.rallavex.pawfit.mvp.model.source.message.local.MessageLocalDataSource
import com.rallavex.pawfit.mvp.model.source.payment.local.PaymentLocalDataSource
import com.rallavex.pawfit.mvp.model.source.payment.remote.PaymentRemoteDataSource
import com.rallavex.pawfit.mvp.model.source.pet.local.PetLocalDataSource
import com.rallavex.pawfit.mvp.model.source.pet.remote.PetRemoteDataSource
import com.rallavex.pawfit.mvp.model.source.point.local.PointLocalDataSource
import com.rallavex.pawfit.mvp.model.source.point.remote.PointRemoteDataSource
import com.rallavex.pawfit.mvp.model.source.record.local.RecordLocalDataSource
import com.rallavex.pawfit.mvp.model.source.safezone.local.SafeZoneLocalDataSource
import com.rallavex.pawfit.mvp.model.source.safezone.remote.SafeZoneRemoteDataSource
import com.rallavex.pawfit.mvp.model.source.toggle.remote.ToggleRemoteDataSource
import com.rallavex.pawfit.mvp.model.source.tracker.local.TrackLocalDataSource
import com.rallavex.pawfit.mvp.model.source.tracker.remote.TrackRemoteDataSource
import com.rallavex.pawfit.mvp.model.source.user.local.UserLocalDataSource
import com.rallavex.pawfit.mvp.model.source.user.remote.UserRemoteDataSource
import org.koin.core.KoinComponent
import org.koin.core.get
import org.koin.core.qualifier.StringQualifier
import org.koin.dsl.module
import org.koin.ext.getFullName
import retrofit2.Retrofit

// Data sources are qualified by "<full class name>.Local" / "<full class name>.Remote"
val dataRepositoryModule = module {

    // Koin infers the type of a bare get() from the constructor parameter, so a new parameter
    // whose type has no definition compiles but fails on first lookup.
    single { FeedbackRepository(get()) }

    // The recommend DAO is read from the shared AppDatabase singleton when this repository is
    // first created; the second argument resolves by type.
    single { NeoPetDataRepository(get<AppDatabase>().getRecommendDao(), get()) }

    // For example, the qualifier here is
    // "com.rallavex.pawfit.mvp.model.source.user.UserDataSource.Local". It comes from the class
    // object, so renaming or moving the interface changes the definition and every lookup
    // together. A typo in the suffix only fails at runtime, when no definition matches.
    single<UserDataSource>(StringQualifier(UserDataSource::class.getFullName() + ".Local")) {
        UserDataSourceLocalCreator(
            get()
        ).create()
    }

    // Differs from the Local binding only in its suffix; both are registered as UserDataSource.
    single<UserDataSource>(StringQualifier(UserDataSource::class.getFullName() + ".Remote")) {
        UserDataSourceRemoteCreator(
            get()
        ).create()
    }

    // The two qualified arguments follow constructor order, Local then Remote. Both have the same
    // type, so swapping them still compiles but injects the wrong source.
    single {
        UserDataRepository(
            get(StringQualifier(UserDataSource::class.getFullName() + ".Local")),
            get(StringQualifier(UserDataSource::class.getFullName() + ".Remote"))
        )
    }

    // The local pet source receives the whole AppDatabase, while the remote one receives the
    // PetApi resolved by type.
    single<PetDataSource>(StringQualifier(PetDataSource::class.getFullName() + ".Local")) { PetDataSourceLocalCreator(get()).create() }

    single<PetDataSource>(StringQualifier(PetDataSource::class.getFullName() + ".Remote")) { PetDataSourceRemoteCreator(get()).create() }

    single {
        // Same Local-then-Remote order as UserDataRepository; both arguments share one type, so
        // the compiler will not catch a swap.
        PetDataRepository(
            get(StringQualifier(PetDataSource::class.getFullName() + ".Local")),
            get(StringQualifier(PetDataSource::class.getFullName() + ".Remote"))
        )
    }

    // This creator takes no constructor argument; it fetches the AppDatabase itself when create()
    // runs.
    single<TrackDataSource>(StringQualifier(TrackDataSource::class.getFullName() + ".Local")) { TrackDataSourceLocalCreator().create() }

    single<TrackDataSource>(StringQualifier(TrackDataSource::class.getFullName() + ".Remote")) { TrackDataSourceRemoteCreator(get()).create() }

    single {
        TrackDataRepository(
            get(StringQualifier(TrackDataSource::class.getFullName() + ".Local")),
            get(StringQualifier(TrackDataSource::class.getFullName() + ".Remote"))
        )
    }

    // The activity local creator receives the whole database but hands only its user DAO to the
    // source.
    single<ActivityDataSource>(StringQualifier(ActivityDataSource::class.getFullName() + ".Local")) { ActivityDataSourceLocalCreator(get()).create() }

    single<ActivityDataSource>(StringQualifier(ActivityDataSource::class.getFullName() + ".Remote")) { ActivityDataSourceRemoteCreator(get()).create() }

    single {
        ActivityDataRepository(
            get(StringQualifier(ActivityDataSource::class.getFullName() + ".Local")),
            get(StringQualifier(ActivityDataSource::class.getFullName() + ".Remote"))
        )
    }

    // P3TrackerRepository and TripDataRepository both take the user DAO of the one AppDatabase
    // singleton, plus one argument resolved by type.
    single { P3TrackerRepository(get<AppDatabase>().getUserDao(), get()) }

    single { TripDataRepository(get<AppDatabase>().getUserDao(), get()) }

    single<SafeZoneDataSource>(StringQualifier(SafeZoneDataSource::class.getFullName() + ".Local")) { SafeZoneDataSourceLocalCreator(get()).create() }

    // The remote creator pulls SafeZoneApi from the container inside create(), so a missing
    // SafeZoneApi definition only surfaces when this single is first resolved.
    single<SafeZoneDataSource>(StringQualifier(SafeZoneDataSource::class.getFullName() + ".Remote")) { SafeZoneDataSourceRemoteCreator().create() }

    single {
        SafeZoneDataRepository(
            get(StringQualifier(SafeZoneDataSource::class.getFullName() + ".Local")),
            get(StringQualifier(SafeZoneDataSource::class.getFullName() + ".Remote"))
        )
    }

    // Point events are stored in PointDatabase, the separate point.db file, not in AppDatabase.
    single<PointDataSource>(StringQualifier(PointDataSource::class.getFullName() + ".Local")) { PointDataSourceLocalCreator(get()).create() }

    // This remote source talks through the Retrofit instance chosen by pointRetrofitQualifier, not
    // through an unqualified Retrofit.
    single<PointDataSource>(StringQualifier(PointDataSource::class.getFullName() + ".Remote")) { PointDataSourceRemoteCreator().create() }

    single {
        PointDataRepository(
            get(StringQualifier(PointDataSource::class.getFullName() + ".Local")),
            get(StringQualifier(PointDataSource::class.getFullName() + ".Remote"))
        )
    }

    // PetBreed, App, Toggle, Message, Guide and Record each register only one source. Each of
    // their repositories looks up just that qualifier, and a lookup of the missing counterpart
    // would find no definition.
    single<PetBreedDataSource>(StringQualifier(PetBreedDataSource::class.getFullName() + ".Local")) { PetBreedDataSourceLocalCreator().create() }

    single { PetBreedRepository(get(StringQualifier(PetBreedDataSource::class.getFullName() + ".Local"))) }

    single<AppDataSource>(StringQualifier(AppDataSource::class.getFullName() + ".Remote")) { AppDataSourceRemoteCreator(get()).create() }

    single { AppDataRepository(get(StringQualifier(AppDataSource::class.getFullName() + ".Remote"))) }

    // Like the point source, the toggle source uses its own Retrofit instance, selected by
    // toggleRetrofitQualifier.
    single<ToggleDataSource>(StringQualifier(ToggleDataSource::class.getFullName() + ".Remote")) { ToggleDataSourceRemoteCreator().create() }

    single { ToggleDataRepository(get(StringQualifier(ToggleDataSource::class.getFullName() + ".Remote"))) }

    // The message source uses AppDatabase's message DAO, not the user DAO shared by most other
    // local sources.
    single<MessageDataSource>(StringQualifier(MessageDataSource::class.getFullName() + ".Local")) { MessageDataSourceLocalCreator(get()).create() }

    single { MessageDataRepository(get(StringQualifier(MessageDataSource::class.getFullName() + ".Local"))) }

    // The guide and record local creators need no dependencies at all.
    single<GuideDataSource>(StringQualifier(GuideDataSource::class.getFullName() + ".Local")) { GuideDataSourceLocalCreator().create() }

    single { GuideDataRepository(get(StringQualifier(GuideDataSource::class.getFullName() + ".Local"))) }

    single<RecordDataSource>(StringQualifier(RecordDataSource::class.getFullName() + ".Local")) { RecordDataSourceLocalCreator().create() }

    single { RecordDataRepository(get(StringQualifier(RecordDataSource::class.getFullName() + ".Local"))) }

    // These repositories are built without any qualified data source; their dependencies, if any,
    // resolve by type alone, the DAOs through the AppDatabase.
    single { NeoPaymentDataRepository(get()) }

    // The argument order here is the by-type dependency first and the walk DAO second, the reverse
    // of the DAO-first repositories around it.
    single { PawfitWalkDataRepository(get(), get<AppDatabase>().getWalkDao()) }

    // NeoSafetyZoneDataRepository and BadgeDataRepository also share the user DAO from the single
    // AppDatabase.
    single { NeoSafetyZoneDataRepository(get<AppDatabase>().getUserDao(), get()) }

    single { BadgeDataRepository(get<AppDatabase>().getUserDao(), get()) }

    // No constructor dependencies; the single still guarantees one shared instance.
    single { WalkGuideDataRepository() }

    single { AdDataRepository(get()) }

    single { ShareLocationDataRepository(get()) }

    // Payment follows the two-source pattern: the local creator gets the AppDatabase and the
    // remote creator gets PaymentApi by type.
    single<PaymentDataSource>(StringQualifier(PaymentDataSource::class.getFullName() + ".Local")) { PaymentDataSourceLocalCreator(get()).create() }

    single<PaymentDataSource>(StringQualifier(PaymentDataSource::class.getFullName() + ".Remote")) { PaymentDataSourceRemoteCreator(get()).create() }

    // Like the other repositories, this constructor takes Local first and Remote second. Both
    // arguments share one type, so reordering them compiles silently and swaps the sources.
    single {
        PaymentDataRepository(
            get(StringQualifier(PaymentDataSource::class.getFullName() + ".Local")),
            get(StringQualifier(PaymentDataSource::class.getFullName() + ".Remote"))
        )
    }

    // No dependencies; one instance is shared by every consumer.
    single { WifiRepository() }
}

/*
 * The data-source factories used above. A factory built with arguments takes what its source
 * needs from the module's get(); one built without arguments takes its API from the container
 * itself, from the Retrofit instance its server needs.
 */

class UserDataSourceLocalCreator(private val appDatabase: AppDatabase) {
    /**
     * Passes the whole AppDatabase, as the pet local creator does, where most other local creators
     * pass a single DAO.
     */
    fun create(): UserDataSource = UserLocalDataSource(appDatabase)
}

class UserDataSourceRemoteCreator(private val userApi: UserApi) {
    fun create(): UserDataSource = UserRemoteDataSource(userApi)
}

class PetDataSourceLocalCreator(private val appDatabase: AppDatabase) {
    fun create(): PetDataSource = PetLocalDataSource(appDatabase)
}

class PetDataSourceRemoteCreator(private val petApi: PetApi) {
    fun create(): PetDataSource = PetRemoteDataSource(petApi)
}

/**
 * Because it extends KoinComponent, create() reads the AppDatabase from the global container at
 * call time and gets the same singleton that constructor-injected creators receive. Koin must
 * already be started, which holds when create() runs from the module's definition.
 */
class TrackDataSourceLocalCreator : KoinComponent {
    fun create(): TrackDataSource = TrackLocalDataSource(get<AppDatabase>().getUserDao())
}

class TrackDataSourceRemoteCreator(private val trackApi: TrackApi) {
    fun create(): TrackDataSource = TrackRemoteDataSource(trackApi)
}

class ActivityDataSourceLocalCreator(private val appDatabase: AppDatabase) {
    /**
     * The source keeps only the user DAO, not the database.
     */
    fun create(): ActivityDataSource = ActivityLocalDataSource(appDatabase.getUserDao())
}

class ActivityDataSourceRemoteCreator(private val activityApi: ActivityApi) {
    fun create(): ActivityDataSource = ActivityRemoteDataSource(activityApi)
}

class SafeZoneDataSourceLocalCreator(private val appDatabase: AppDatabase) {
    fun create(): SafeZoneDataSource = SafeZoneLocalDataSource(appDatabase.getUserDao())
}

class SafeZoneDataSourceRemoteCreator : KoinComponent {
    /**
     * SafeZoneApi is resolved at call time from the global container rather than passed in by the
     * module.
     */
    fun create(): SafeZoneDataSource = SafeZoneRemoteDataSource(get<SafeZoneApi>())
}

class PointDataSourceLocalCreator(private val pointDatabase: PointDatabase) {
    /**
     * pointDao() belongs to PointDatabase, so point events stay apart from the AppDatabase tables.
     */
    fun create(): PointDataSource = PointLocalDataSource(pointDatabase.pointDao())
}

class PointDataSourceRemoteCreator : KoinComponent {
    /**
     * Retrofit.create returns a new proxy implementing PointApi on each call. Here it runs once,
     * because the definition that calls it is a single.
     */
    fun create(): PointDataSource =
        PointRemoteDataSource(get<Retrofit>(pointRetrofitQualifier()).create(PointApi::class.java))
}

class PetBreedDataSourceLocalCreator {
    /**
     * No dependencies; each call returns a new source, but the module calls it only once.
     */
    fun create(): PetBreedDataSource = PetBreedLocalDataSource()
}

class AppDataSourceRemoteCreator(private val appApi: AppApi) {
    fun create(): AppDataSource = AppRemoteDataSource(appApi)
}

class ToggleDataSourceRemoteCreator : KoinComponent {
    /**
     * The Retrofit instance is looked up with toggleRetrofitQualifier, and ToggleApi is built from
     * it on each call.
     */
    fun create(): ToggleDataSource =
        ToggleRemoteDataSource(get<Retrofit>(toggleRetrofitQualifier()).create(ToggleApi::class.java))
}

class MessageDataSourceLocalCreator(private val appDatabase: AppDatabase) {
    /**
     * Only the message DAO is handed to the source.
     */
    fun create(): MessageDataSource = MessageLocalDataSource(appDatabase.getMessageDao())
}

class GuideDataSourceLocalCreator {
    fun create(): GuideDataSource = GuideLocalDataSource()
}

class RecordDataSourceLocalCreator {
    fun create(): RecordDataSource = RecordLocalDataSource()
}

class PaymentDataSourceLocalCreator(private val appDatabase: AppDatabase) {
    /**
     * Like the activity and safe-zone local sources, the payment local source works on the user
     * DAO.
     */
    fun create(): PaymentDataSource = PaymentLocalDataSource(appDatabase.getUserDao())
}

class PaymentDataSourceRemoteCreator(private val paymentApi: PaymentApi) {
    fun create(): PaymentDataSource = PaymentRemoteDataSource(paymentApi)
}
