package com.rallavex.pawfit.service

/**
 * One app message of code 114, read from its string map by Gson in AppMessageService. It is only
 * collected there, so it declares no fields.
 */
class OtherMqttLikeMsg
