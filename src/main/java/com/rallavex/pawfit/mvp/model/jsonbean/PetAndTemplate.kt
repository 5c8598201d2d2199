/*
 * Jsonable pair linking a pet id to a template id.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import com.rallavex.base.interfaces.Jsonable

data class PetAndTemplate(
    val pid: Long,
    val temolateId: Long
) : Jsonable
