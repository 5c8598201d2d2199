/*
 * Koin definition that constructs a CheckPrepaidViewModel backed by the RecordDataRepository
 * resolved from the current scope.
 */
package com.rallavex.pawfit

import com.rallavex.pawfit.mvp.model.source.record.RecordDataRepository
import com.rallavex.pawfit.mvp.viewmodel.CheckPrepaidViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object CheckPrepaidViewModelDefinition : Function2<Scope, DefinitionParameters, CheckPrepaidViewModel> {
    /**
     * The definition parameters are accepted only to fit the Koin signature.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): CheckPrepaidViewModel =
        CheckPrepaidViewModel(
            scope.get<RecordDataRepository>(),
        )
}
