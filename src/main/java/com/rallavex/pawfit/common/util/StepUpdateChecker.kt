/*
 * Remembers each tid's step count in an unsynchronized map and posts StepUpdateMessage for a tid's
 * first update.
 */
package com.rallavex.pawfit.common.util

import com.rallavex.pawfit.mvp.ui.messenger.message.StepUpdateMessage
import java.util.HashMap
import org.greenrobot.eventbus.EventBus

class StepUpdateChecker {

    private val lastSteps = HashMap<Long, Long>()

    fun clearSteps(){
        lastSteps.clear()
    }

    fun removeTid(tid:Long){
        lastSteps.remove(tid)
    }

    fun updateStep(tid: Long, step: Long){
        var t = tid
        if (lastSteps.containsKey(t)){
            // Stored 100: 105 neither posts nor stores, and 110 posts and stores 110; a lower
            // count never posts.
            if (step - (lastSteps[tid] ?: 0L) >= 10){
                EventBus.getDefault().post(StepUpdateMessage(tid))
                lastSteps[t] = step
            }
        }else{
            EventBus.getDefault().post(StepUpdateMessage(tid))
            lastSteps[t] = step
        }
    }
}
