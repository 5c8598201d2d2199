/*
 * Declares a no-argument load whose result reaches the view as a HashMap from Long keys to String
 * values.
 */
package com.rallavex.pawfit.mvp.contract

import com.rallavex.pawfit.common.base.BaseSimplePresenter
import com.rallavex.pawfit.common.base.BaseSimpleView

interface SafeZoneValuesContract {

    interface IView {

        fun showSafeZoneValues(values: HashMap<Long, String>)

    }

    interface Presenter : BaseSimplePresenter {

        fun loadSafeZoneValues()

    }

    interface View : BaseSimpleView<Presenter>, IView

}
