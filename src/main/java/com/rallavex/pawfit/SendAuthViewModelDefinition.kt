/*
 * Koin definition that builds a SendAuthViewModel around the BindPetDataRepository resolved from
 * the calling scope.
 */
package com.rallavex.pawfit

import com.rallavex.pawfit.mvp.model.source.bindpet.BindPetDataRepository
import com.rallavex.pawfit.mvp.viewmodel.SendAuthViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object SendAuthViewModelDefinition : Function2<Scope, DefinitionParameters, SendAuthViewModel> {
    /**
     * Returns a fresh instance on each call and leaves params unused.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): SendAuthViewModel =
        SendAuthViewModel(
            scope.get<BindPetDataRepository>(),
        )
}
