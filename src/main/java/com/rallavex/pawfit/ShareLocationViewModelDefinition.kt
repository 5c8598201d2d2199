/*
 * Koin definition that creates a ShareLocationViewModel from the ShareLocationDataRepository
 * available in the resolving scope.
 */
package com.rallavex.pawfit

import com.rallavex.pawfit.mvp.model.source.sharelocation.ShareLocationDataRepository
import com.rallavex.pawfit.mvp.viewmodel.ShareLocationViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ShareLocationViewModelDefinition : Function2<Scope, DefinitionParameters, ShareLocationViewModel> {
    /**
     * The lookup throws if the scope has no ShareLocationDataRepository definition, and params are
     * ignored.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): ShareLocationViewModel =
        ShareLocationViewModel(
            scope.get<ShareLocationDataRepository>(),
        )
}
