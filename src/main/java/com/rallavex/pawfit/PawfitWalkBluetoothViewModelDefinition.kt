/*
 * Koin definition that creates a PawfitWalkBluetoothViewModel, handing it the TrackDataRepository
 * found in the scope being resolved.
 */
package com.rallavex.pawfit

import com.rallavex.pawfit.mvp.model.source.tracker.TrackDataRepository
import com.rallavex.pawfit.mvp.viewmodel.PawfitWalkBluetoothViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object PawfitWalkBluetoothViewModelDefinition :
    Function2<Scope, DefinitionParameters, PawfitWalkBluetoothViewModel> {
    /**
     * No parameters are read, so values passed at injection time have no effect.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): PawfitWalkBluetoothViewModel =
        PawfitWalkBluetoothViewModel(
            scope.get<TrackDataRepository>(),
        )
}
