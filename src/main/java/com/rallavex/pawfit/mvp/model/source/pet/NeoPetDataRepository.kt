/*
 * Returns recommended goal values for a breed and type. It reads the local DAO first on the IO
 * dispatcher and calls the task API only when no cached record with goals exists. A non-empty
 * remote result is stored as a new record, so later calls for the same breed and type are answered
 * locally. An empty remote result is returned but not stored.
 */
package com.rallavex.pawfit.mvp.model.source.pet

import com.rallavex.pawfit.common.base.Const
import com.rallavex.pawfit.common.util.HexUtils
import com.rallavex.pawfit.ext.getOrThrow
import com.rallavex.pawfit.mvp.model.protocol.api.TaskApi
import com.rallavex.pawfit.mvp.model.room.dao.RecommendDao
import com.rallavex.pawfit.mvp.model.room.record.RecommendGoalRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NeoPetDataRepository(
    private val recommendDao: RecommendDao,
    private val taskApi: TaskApi
){

    suspend fun queryRecommedGoal(user:UserRecord,breed:String,type:Int):List<Int>{
        // Cached goals for this breed and type are served without a remote call
        val findByBreedAndType =
            withContext(Dispatchers.IO) { recommendDao.findByBreedAndType(breed, type) }
        // A cached record whose goal list is empty counts as a miss, so the remote call is made
        // again.
        if (findByBreedAndType != null && findByBreedAndType.goals.isNotEmpty()){
           return findByBreedAndType.goals
        }
        val uid = user.uid
        val sid = user.sid
        // Request signature over the user and query parameters
        val sha256 = HexUtils.getSha256(user.uid.toString() + user.sid + breed + type + Const.getSaltChars())

        val recommendGoal = taskApi.recommendGoal(uid, sid, breed, type, sha256)
        val recommendGoalResp = recommendGoal.getOrThrow()
        if (recommendGoalResp.isNotEmpty()){
            withContext(Dispatchers.IO) {
                RecommendGoalRecord().apply {
                    this.goals = recommendGoalResp as ArrayList<Int>
                    this.breed = breed
                    this.type = type
                }.also { recommendDao.insert(it) }
            }
        }
        // Callers get the remote list whether or not it was stored; an empty list here means
        // neither the cache nor the server had goals.
        return recommendGoalResp
    }
}
