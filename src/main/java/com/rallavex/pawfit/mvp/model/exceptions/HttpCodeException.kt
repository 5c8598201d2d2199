/*
 * A closed set of two singleton exceptions, so a when can cover both.
 */
package com.rallavex.pawfit.mvp.model.exceptions

sealed class HttpCodeException :Exception(){
   object NotFound: HttpCodeException()
   object Unknown: HttpCodeException()
}
