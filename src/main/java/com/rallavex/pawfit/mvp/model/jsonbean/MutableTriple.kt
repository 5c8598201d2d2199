/*
 * Holds three values of any types, each reassignable after construction.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

data class MutableTriple<A, B, C>(var first: A,var second: B,var third: C)
