/*
 * Koin definition that creates an AdViewModel from the AdDataRepository found in the calling
 * scope.
 */
package com.rallavex.pawfit

import com.rallavex.pawfit.mvp.model.source.ad.AdDataRepository
import com.rallavex.pawfit.mvp.viewmodel.AdViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object AdViewModelDefinition : Function2<Scope, DefinitionParameters, AdViewModel> {
    /**
     * Any definition parameters passed in are not used.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): AdViewModel =
        AdViewModel(
            scope.get<AdDataRepository>(),
        )
}
