/*
 * Registers flavor-level Koin singletons: two Retrofit clients told apart by qualifiers, a
 * WechatApi built from the WeChat client, a BindPetDataRepository, and a FileUploadUtils fed the
 * container's UserApi. getAllModules returns these five modules as one array so they can be loaded
 * together. Each single is built on first request, so the Retrofit module must be loaded whenever
 * WechatApi is asked for.
 */
package com.rallavex.pawfit

import com.rallavex.pawfit.common.util.FileUploadUtils
import com.rallavex.pawfit.constant.paymentRetrofitQualifier
import com.rallavex.pawfit.constant.wechatRetrofitQualifier
import com.rallavex.pawfit.mvp.model.protocol.RetrofitCreator
import com.rallavex.pawfit.mvp.model.protocol.api.UserApi
import com.rallavex.pawfit.mvp.model.protocol.api.WechatApi
import com.rallavex.pawfit.mvp.model.source.bindpet.BindPetDataRepository
import org.koin.core.module.Module
import org.koin.dsl.module
import retrofit2.Retrofit

val flavorsRetrofitModule = module {
    single(paymentRetrofitQualifier()) {
        // The payment client targets serverBaseUrl() and passes true as the third argument, unlike
        // the WeChat client.
        RetrofitCreator.createRetrofit(get<App>(), serverBaseUrl(), true)
    }
    single(wechatRetrofitQualifier()) {
        // With the local server set (System property "pawfit.server") it answers the WeChat API too.
        RetrofitCreator.createRetrofit(get<App>(), System.getProperty("pawfit.server")?.let { it + "sns/" } ?: "https://api.weixin.qq.com/sns/", false)
    }
}

val flavorsApiModule = module {
    single {
        get<Retrofit>(wechatRetrofitQualifier()).create(WechatApi::class.java)
    }
}

val flavorsDataRepositoryModule = module {
    single {
        BindPetDataRepository()
    }
}

val flavorsHolderModule = module {
    single {
        FileUploadUtils(get<UserApi>())
    }
}

val flavorsViewModelModule = module {

}

fun getAllModules(): Array<Module> {
    return arrayOf(
        flavorsHolderModule,
        flavorsApiModule,
        flavorsDataRepositoryModule,
        flavorsRetrofitModule,
        flavorsViewModelModule
    )
}
