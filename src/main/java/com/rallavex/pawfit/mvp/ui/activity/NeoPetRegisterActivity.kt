/*
 * Registration screen whose behavior all comes from BaseNeoPetRegisterActivity.
 */
package com.rallavex.pawfit.mvp.ui.activity

class NeoPetRegisterActivity:BaseNeoPetRegisterActivity()
