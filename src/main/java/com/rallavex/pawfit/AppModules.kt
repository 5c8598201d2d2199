/*
 * Builds the Koin modules that hold the app's shared objects and returns them with the database,
 * repository and view-model modules. Every definition written here is a single, built once on
 * first request and then shared. retrofitModule files its clients under qualifiers, and apiModule
 * picks a client by qualifier. So the qualifier on an API's line decides which client serves that
 * interface. presenterModule is filled by PresenterModuleInitializer rather than written inline.
 */
package com.rallavex.pawfit

import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobile.config.AWSConfiguration
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.services.s3.AmazonS3Client
import com.rallavex.pawfit.common.util.PermissionUtils
import com.rallavex.pawfit.constant.appRetrofitQualifier
import com.rallavex.pawfit.constant.businessRetrofitQualifier
import com.rallavex.pawfit.constant.paymentRetrofitQualifier
import com.rallavex.pawfit.constant.pointRetrofitQualifier
import com.rallavex.pawfit.constant.taskRetrofitQualifier
import com.rallavex.pawfit.constant.toggleRetrofitQualifier
import com.rallavex.pawfit.mvp.model.protocol.RetrofitCreator
import com.rallavex.pawfit.mvp.model.protocol.api.ActivityApi
import com.rallavex.pawfit.mvp.model.protocol.api.AdApi
import com.rallavex.pawfit.mvp.model.protocol.api.AppApi
import com.rallavex.pawfit.mvp.model.protocol.api.BadgeApi
import com.rallavex.pawfit.mvp.model.protocol.api.BindPetApi
import com.rallavex.pawfit.mvp.model.protocol.api.FeedbackApi
import com.rallavex.pawfit.mvp.model.protocol.api.NeoPaymentApi
import com.rallavex.pawfit.mvp.model.protocol.api.NeoTrackerApi
import com.rallavex.pawfit.mvp.model.protocol.api.PawfitWalkApi
import com.rallavex.pawfit.mvp.model.protocol.api.PaymentApi
import com.rallavex.pawfit.mvp.model.protocol.api.PetApi
import com.rallavex.pawfit.mvp.model.protocol.api.PointApi
import com.rallavex.pawfit.mvp.model.protocol.api.SafeZoneApi
import com.rallavex.pawfit.mvp.model.protocol.api.ShareLocationApi
import com.rallavex.pawfit.mvp.model.protocol.api.TaskApi
import com.rallavex.pawfit.mvp.model.protocol.api.TrackApi
import com.rallavex.pawfit.mvp.model.protocol.api.UserApi
import com.rallavex.pawfit.service.FirebaseMessageProxy
import com.rallavex.pawfit.source.FlavorsSources
import org.koin.core.module.Module
import org.koin.dsl.module
import retrofit2.Retrofit

/**
 * Address of the app's REST server, which also serves payments. The system property
 * "pawfit.server" replaces it; the README's start command and the tests set it to the local
 * server stand-in (stubs/localserver).
 */
fun serverBaseUrl(): String = System.getProperty("pawfit.server") ?: "https://api.petapp.example:9006/"

/**
 * The modules App.onCreate starts besides the flavour's (getAllModules): the App itself, the
 * Retrofit clients under their qualifiers, the APIs, the databases, the repositories, the
 * presenters and the view models.
 */
fun appModules(app: App): Array<Module> {
    // get() fills each constructor argument by its declared type, so changing a constructor's
    // parameter types changes which definitions it needs.
    val appModule = module {
        single { app }
        single { PermissionUtils() }
        // The three get() calls resolve by FirebaseMessageProxy's parameter types after the App.
        // If any of those types has no definition in a started module, building this single fails
        // on first use.
        single { FirebaseMessageProxy(app, get(), get(), get()) }
        single { FlavorsSources(get()) }
        // S3 uploads (debug logs, files) sign with the credentials of the AWS client the splash
        // screen initializes; the bucket and its region come from res/raw/awsconfiguration.json,
        // the file that client reads.
        single {
            // This block runs only when TransferUtility is first requested, so
            // AWSMobileClient.getInstance() and the configuration file are read at that moment,
            // not when the module is declared.
            TransferUtility.builder()
                .context(app)
                .s3Client(AmazonS3Client(AWSMobileClient.getInstance()))
                .awsConfiguration(AWSConfiguration(app))
                .build()
        }
    }

    // Every client signs its requests, as the payment client of the flavour does.
    val retrofitModule = module {
        // The five clients below come from identical calls but sit under distinct qualifiers. Each
        // is therefore its own Retrofit instance, and one group can be moved to another server by
        // editing only its line.
        single(appRetrofitQualifier()) {
            // serverBaseUrl() is read when this client is first built; setting the pawfit.server
            // property after that leaves the built client on the old address.
            RetrofitCreator.createRetrofit(app, serverBaseUrl(), true)
        }
        single(toggleRetrofitQualifier()) {
            RetrofitCreator.createRetrofit(app, serverBaseUrl(), true)
        }
        single(pointRetrofitQualifier()) {
            RetrofitCreator.createRetrofit(app, serverBaseUrl(), true)
        }
        single(taskRetrofitQualifier()) {
            RetrofitCreator.createRetrofit(app, serverBaseUrl(), true)
        }
        single(businessRetrofitQualifier()) {
            RetrofitCreator.createRetrofit(app, serverBaseUrl(), true)
        }
    }

    // Retrofit.create returns a proxy implementing the interface; as a single, each interface gets
    // one proxy, found by get() through its interface type.
    val apiModule = module {
        single { get<Retrofit>(appRetrofitQualifier()).create(UserApi::class.java) }
        single { get<Retrofit>(appRetrofitQualifier()).create(PetApi::class.java) }
        single { get<Retrofit>(appRetrofitQualifier()).create(TrackApi::class.java) }
        single { get<Retrofit>(appRetrofitQualifier()).create(ActivityApi::class.java) }
        single { get<Retrofit>(appRetrofitQualifier()).create(SafeZoneApi::class.java) }
        single { get<Retrofit>(appRetrofitQualifier()).create(AppApi::class.java) }
        single { get<Retrofit>(appRetrofitQualifier()).create(BadgeApi::class.java) }
        single { get<Retrofit>(appRetrofitQualifier()).create(AdApi::class.java) }
        single { get<Retrofit>(appRetrofitQualifier()).create(FeedbackApi::class.java) }
        single { get<Retrofit>(appRetrofitQualifier()).create(ShareLocationApi::class.java) }
        single { get<Retrofit>(appRetrofitQualifier()).create(NeoTrackerApi::class.java) }
        single { get<Retrofit>(appRetrofitQualifier()).create(PawfitWalkApi::class.java) }
        // PointApi, TaskApi and BindPetApi each take their own qualified client; changing the
        // qualifier moves that API to a different client.
        single { get<Retrofit>(pointRetrofitQualifier()).create(PointApi::class.java) }
        single { get<Retrofit>(taskRetrofitQualifier()).create(TaskApi::class.java) }
        single { get<Retrofit>(businessRetrofitQualifier()).create(BindPetApi::class.java) }
        // retrofitModule registers nothing under paymentRetrofitQualifier. Lookup happens only
        // when PaymentApi is first requested, so a client under that qualifier from any other
        // started module satisfies it; without one, that request fails.
        single { get<Retrofit>(paymentRetrofitQualifier()).create(PaymentApi::class.java) }
        single { get<Retrofit>(paymentRetrofitQualifier()).create(NeoPaymentApi::class.java) }
    }

    // The module block passes the Module being built as this, so every definition
    // populatePresenters adds belongs to presenterModule.
    val presenterModule = module {
        PresenterModuleInitializer.populatePresenters(this)
    }

    // Koin looks definitions up when they are requested, so this array's order need not follow the
    // dependencies between modules.
    return arrayOf(
        appModule,
        retrofitModule,
        apiModule,
        databaseModule,
        dataRepositoryModule,
        presenterModule,
        viewModelModule
    )
}
