/*
 * Koin definition that creates an AuthHistoryViewModel, pulling its BindPetDataRepository from the
 * scope it is resolved in.
 */
package com.rallavex.pawfit

import com.rallavex.pawfit.mvp.model.source.bindpet.BindPetDataRepository
import com.rallavex.pawfit.mvp.viewmodel.AuthHistoryViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object AuthHistoryViewModelDefinition : Function2<Scope, DefinitionParameters, AuthHistoryViewModel> {
    /**
     * Each call builds a new view model, and params are not read.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): AuthHistoryViewModel =
        AuthHistoryViewModel(
            scope.get<BindPetDataRepository>(),
        )
}
