/*
 * Contract for binding to an IMap, drawing a coordinate path and unregistering.
 */
package com.rallavex.pawfit.mvp.holder

import com.rallavex.imap.ILatLng
import com.rallavex.imap.IMap

interface IPawDrawHolder {

    fun drawPath(path: List<ILatLng>)

    fun bindMap(map: IMap)

    fun unRegister()

}
