/*
 * Builds app-store intents that open this app's details page and checks whether any can be
 * handled. buildMarketIntents turns a comma-separated list of short codes into one ACTION_VIEW
 * intent per matching store package. isAnyMarketAvailable passes that list to hasResolvableIntent,
 * which stops at the first intent whose isAvailable is true.
 */
package com.rallavex.pawfit.common

import android.content.Intent
import android.net.Uri
import com.rallavex.base.ext.isAvailable
import com.rallavex.pawfit.ext.getAppContext

object MarketTools {
    const val huaweiMarketPackage = "com.huawei.appmarket"

    const val xiaomiMarketPackage = "com.xiaomi.market"

    const val oppoMarketPackage = "com.oppo.market"

    const val heytapMarketPackage = "com.heytap.market"

    const val bbkMarketPackage = "com.bbk.appstore"


    fun isAnyMarketAvailable(markets: String?): Boolean {
        val intents = buildMarketIntents(markets)
        return hasResolvableIntent(intents)
    }

    fun hasResolvableIntent(markets: List<Intent>): Boolean {
        for (intent in markets) {
            if (intent.isAvailable) {
                return true
            }
        }
        return false
    }

    fun buildMarketIntents(
        marketStr: String?
    ): MutableList<Intent> {
        // A null list yields no intents, so isAnyMarketAvailable returns false.
        if (marketStr == null) {
            return arrayListOf()
        }
        val packageName = getAppContext().packageName
        return ArrayList<Intent>().apply {
            val markets = try {
                marketStr.split(",")
            } catch (ignore: Exception) {
                emptyList()
            }

            // Codes must match exactly after splitting, with no trimming; e.g. "h,o" gives the
            // Huawei, OPPO and HeyTap packages in this fixed order, while "h, o" gives only
            // Huawei. Unknown or repeated codes add nothing.
            val packages = buildList {
                if (markets.contains("h")) add(huaweiMarketPackage)
                if (markets.contains("m")) add(xiaomiMarketPackage)
                if (markets.contains("o")) {
                    add(oppoMarketPackage)
                    add(heytapMarketPackage)
                }
                if (markets.contains("v")) add(bbkMarketPackage)
            }

            for (pkg in packages) {
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    // Every intent targets the running app's own package name, and setPackage
                    // limits it to that one store.
                    data = Uri.parse("market://details?id=${packageName}")
                    setPackage(pkg)
                }
                add(intent)
            }
        }
    }
}
