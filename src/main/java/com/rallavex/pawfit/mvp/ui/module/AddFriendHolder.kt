/*
 * Looks up a walk friend by Pawfit ID for the given activity and opens the matching screen.
 * `searchByPawfitId` first checks the signed-in user's existing walk friends and opens that
 * friend's profile on a match. Otherwise it shows the loading dialog and asks
 * `QueryOtherAccountViewModel` for the profile. The observers registered in `init` handle the
 * answer: a found profile opens the add-friend screen, a false result shows "user not found", and
 * an error shows its message. Each of these paths dismisses the loading dialog.
 */
package com.rallavex.pawfit.mvp.ui.module

import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.ext.findWalkFriendByPawfitId
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.toErrorMessage
import com.rallavex.pawfit.ext.showToast
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.activity.AddWalkFriendActivity
import com.rallavex.pawfit.mvp.ui.activity.WalkFriendProfileActivity
import com.rallavex.pawfit.mvp.ui.view.ILoadingDialogView
import com.rallavex.pawfit.mvp.viewmodel.QueryOtherAccountViewModel

import org.koin.android.ext.android.inject

class AddFriendHolder(
    private val activity: BaseSimpleActivity,
    private val loadingDialog: ILoadingDialogView,
    private val friendId: Long? = null
) {

    /**
     * Declared above the `init` block so the delegate exists before `init` reads it and resolves
     * the view model.
     */
    private val queryViewModel by activity.inject<QueryOtherAccountViewModel>()

    fun searchByPawfitId(pawfitID: String) {
        //若存在返回存在的步道好友实体
        val walkFriend = AppUser.currentUser()?.findWalkFriendByPawfitId(pawfitID)
        if (walkFriend != null) {
            activity.startActivity(
                WalkFriendProfileActivity.createIntentWithMerge(
                    activity, walkFriend.id
                )
            )

        } else {
            loadingDialog.showLoadingDialog()
            // The loading dialog stays up until one of the observers below dismisses it.
            queryViewModel.queryProfile(pawfitID)
        }
    }

    init {
        // The `friendId` given at construction is passed on to the add screen unchanged; when it
        // is absent it stays null.
        queryViewModel.profile.observe(activity) {
            loadingDialog.dismissLoadingDialog()
            activity.runOnce {
                activity.startActivity(
                    AddWalkFriendActivity.createIntent(
                        activity, it, friendId
                    )
                )
            }

        }
        queryViewModel.result.observe(activity) {
            // A true result needs no action here, since the `profile` observer handles the found
            // case.
            if (!it) {
                loadingDialog.dismissLoadingDialog()
                activity.showToast(getString2(R.string.user_not_found))
            }
        }
        queryViewModel.error.observe(activity) {
            activity.showToast(it.toErrorMessage())
            loadingDialog.dismissLoadingDialog()
        }
    }
}
