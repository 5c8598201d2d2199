/*
 * Picks one restore step from up to three stored bind states and wraps the pet id in a sealed
 * action type. The register store takes priority, then the profile-bind store, then the bind
 * record alone. Having a bind record selects a navigation action, and lacking one selects a dialog
 * action.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

import androidx.compose.runtime.internal.StabilityInferred

/**
 * Pet绑定数据恢复结果
 */
@StabilityInferred(parameters = 0)
class PetRestoreResult(
    private val registerStore: PetRegisterStore?,
    private val profileBindStore: PetProfileBindStore?,
    private val bindRecordStore: BindRecordStore?
) {

    /**
     * 根据恢复数据的优先级，返回对应的恢复动作
     */
    fun resolveRestoreAction(): RestoreAction? {
        if (registerStore != null) {
            return if (bindRecordStore != null) {
                // The id comes from registerStore even though bindRecordStore is present.
                RestoreAction.ToRegisterBindAction(registerStore.pid)
            } else {
                RestoreAction.ShowRegisterDialogAction(registerStore.pid)
            }
        } else if (profileBindStore != null) {
            return if (bindRecordStore != null) {
                // In this branch the id is taken from bindRecordStore, not profileBindStore.
                RestoreAction.ToProfileBindAction(bindRecordStore.pid)
            } else {
                RestoreAction.ShowProfileDialogAction(profileBindStore.pid)
            }
        } else if (bindRecordStore != null){
            return RestoreAction.ToProfileBindAction(bindRecordStore.pid)
        }
        // Null when all three stores are absent.
        return null
    }

    /**
     * 恢复动作，直接跳转/弹出对应的界面进行提示
     */
    @StabilityInferred(parameters = 0)
    sealed class RestoreAction(val pid: Long) {
        class ToRegisterBindAction(pid: Long) : RestoreAction(pid)

        class ToProfileBindAction(pid: Long) : RestoreAction(pid)

        class ShowRegisterDialogAction(pid: Long) : RestoreAction(pid)

        class ShowProfileDialogAction(pid: Long) : RestoreAction(pid)
    }
}
