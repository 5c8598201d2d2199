/*
 * Shows a SendAuthFragment for one business and a set of pet ids, both read from the extras that
 * createIntent puts on the intent. initContent closes the screen when the pet id array is empty or
 * the business info is missing or invalid. Otherwise it adds the fragment once, then calls
 * dispatchUpdate(true). onPostUpdate applies the dark status bar font only on later updates,
 * because initContent already applies it before the first dispatch.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.compose.runtime.internal.StabilityInferred
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseViewBindingActivity
import com.rallavex.pawfit.databinding.ActivityFriendRequestBinding
import com.rallavex.pawfit.ext.addFragment
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.mvp.model.jsonbean.BusinessInfo
import com.rallavex.pawfit.mvp.ui.fragment.SendAuthFragment

@StabilityInferred(parameters = 0)
class SendAuthPetsActivity : BaseViewBindingActivity<ActivityFriendRequestBinding>() {

    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        // Initial updates return early so the font is not applied a second time right after
        // initContent.
        if (isInit){
            return
        }
        getDarkUtils().applyStatusBarDarkFont(this)
    }

    private val businessInfo by lazy {
        intent.getParcelableExtra<BusinessInfo>(EXTRA_BUSINESS_INFO)
    }

    private val sendAuthPetIds by lazy {
        // A missing extra becomes an empty array, which makes initContent finish instead of
        // passing null to the fragment.
        intent.getLongArrayExtra(EXTRA_SEND_AUTH_PETS) ?: longArrayOf()
    }

    override fun initContent(savedInstanceState: Bundle?) {
        // A null businessInfo is caught by the second check; the isValid check only rejects a
        // non-null instance whose flag is false.
        if (sendAuthPetIds.isEmpty() || businessInfo == null || businessInfo?.isValid == false){
            finish()
            return
        }
        getDarkUtils().applyStatusBarDarkFont(this)
        // After recreation the fragment manager already holds the restored fragment, so adding
        // again would stack a second copy.
        if (supportFragmentManager.findFragmentById(R.id.fl_content) == null) {
            addFragment(
                R.id.fl_content,
                SendAuthFragment.create(checkNotNull(businessInfo),sendAuthPetIds)
            )
        }
        dispatchUpdate(true)
    }



    companion object{
        const val EXTRA_BUSINESS_INFO = "BusinessInfo"
        const val EXTRA_SEND_AUTH_PETS = "SendAuthPets"

        @JvmStatic
        fun createIntent(context: Context, businessInfo: BusinessInfo, sendAuthPets: LongArray) : Intent{
            val intent = Intent(context, SendAuthPetsActivity::class.java)
            intent.putExtra(EXTRA_BUSINESS_INFO, businessInfo)
            intent.putExtra(EXTRA_SEND_AUTH_PETS, sendAuthPets)
            return intent
        }
    }
}
