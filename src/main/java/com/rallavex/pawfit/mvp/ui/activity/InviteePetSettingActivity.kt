/*
 * Screen for the settings of a shared pet, with all behaviour inherited from
 * BaseInviteePetSettingActivity.
 */
package com.rallavex.pawfit.mvp.ui.activity

class InviteePetSettingActivity : BaseInviteePetSettingActivity() {
}
