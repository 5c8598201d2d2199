/*
 * Models the walk screen state. sameStateAs matches by kind through isInstance, and for two
 * Started values it also requires the same active flag.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

sealed class PawfitWalkMainStatus {
    /**
     * 正在向设备获取状态中
     */
    object Loading : PawfitWalkMainStatus()

    /**
     * 已获取状态 但是没开始遛狗
     */
    object Pending : PawfitWalkMainStatus()

    /**
     * 已获取状态 并且正在遛狗
     */
    class Started : PawfitWalkMainStatus() {
        var active : Boolean = false
    }

    fun sameStateAs(s2 :PawfitWalkMainStatus) :Boolean{
        if(javaClass.isInstance(s2)){
            return if( this is Started && s2 is Started ){
                active == s2.active
            }else{
                true
            }
        }
        return false
    }
}
