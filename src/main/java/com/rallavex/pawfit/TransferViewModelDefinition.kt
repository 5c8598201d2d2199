/*
 * Koin definition that builds a TransferViewModel from three repositories (payment, pet and
 * tracker), each resolved from the same scope.
 */
package com.rallavex.pawfit

import com.rallavex.pawfit.mvp.model.source.payment.PaymentDataRepository
import com.rallavex.pawfit.mvp.model.source.pet.PetDataRepository
import com.rallavex.pawfit.mvp.model.source.tracker.TrackDataRepository
import com.rallavex.pawfit.mvp.viewmodel.TransferViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object TransferViewModelDefinition : Function2<Scope, DefinitionParameters, TransferViewModel> {
    /**
     * The arguments are resolved in constructor order, so a missing definition fails at the first
     * unresolved repository, and params are unused.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): TransferViewModel =
        TransferViewModel(
            scope.get<PaymentDataRepository>(),
            scope.get<PetDataRepository>(),
            scope.get<TrackDataRepository>(),
        )
}
