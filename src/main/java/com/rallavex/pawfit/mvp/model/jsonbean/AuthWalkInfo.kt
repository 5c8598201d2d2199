package com.rallavex.pawfit.mvp.model.jsonbean

/**
 * The authorisation a walk pet's tracker was lent under (the selected pet's remark, JSON):
 * endTime (ms) is when it ends, 0 for no end.
 */
class AuthWalkInfo(var endTime: Long = 0)
