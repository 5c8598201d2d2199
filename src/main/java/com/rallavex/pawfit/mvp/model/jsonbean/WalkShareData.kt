package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * One live share of a walk as the walk server lists it (listliveshare); the callers only check
 * that the request went through.
 */
class WalkShareData
