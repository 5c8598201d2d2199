/*
 * Koin definition that builds an AcceptTrackerPermissionViewModel, usable wherever Koin expects a
 * factory function taking a Scope and DefinitionParameters.
 */
package com.rallavex.pawfit

import com.rallavex.pawfit.mvp.model.source.bindpet.BindPetDataRepository
import com.rallavex.pawfit.mvp.viewmodel.AcceptTrackerPermissionViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object AcceptTrackerPermissionViewModelDefinition :
    Function2<Scope, DefinitionParameters, AcceptTrackerPermissionViewModel> {
    /**
     * The params are ignored, and the BindPetDataRepository is resolved from the scope, which
     * throws if no such definition is registered.
     */
    override fun invoke(
        scope: Scope,
        params: DefinitionParameters
    ): AcceptTrackerPermissionViewModel =
        AcceptTrackerPermissionViewModel(
            scope.get<BindPetDataRepository>(),
        )
}
