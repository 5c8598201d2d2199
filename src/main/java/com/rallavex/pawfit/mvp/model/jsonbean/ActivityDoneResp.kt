package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * A tracker's notice that an activity goal is reached.
 */
class ActivityDoneResp : FireBaseResponse() {
}
