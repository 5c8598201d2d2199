/*
 * Empty class with no properties, constructor arguments or behavior.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

class TripCache
