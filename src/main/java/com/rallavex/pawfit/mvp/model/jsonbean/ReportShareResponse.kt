package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * A notice that a walk report was shared.
 */
class ReportShareResponse : FireBaseResponse() {
}
