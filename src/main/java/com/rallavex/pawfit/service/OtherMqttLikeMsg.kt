package com.rallavex.pawfit.service

/**
 * One app message of code 114, read from its string map by Gson in AppMessageService: a friend
 * (byUser) shared the report of a walk's pet (walk: the selected pet's id, pid: the pet) at time.
 */
class OtherMqttLikeMsg(
    var walk: Long = 0,
    var pid: Long = 0,
    var byUser: Long = 0,
    var time: Long = 0
)
