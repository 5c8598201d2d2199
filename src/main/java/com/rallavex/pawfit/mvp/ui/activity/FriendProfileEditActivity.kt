/*
 * Edits one field of a walk friend's profile (name, email, phone or address), chosen by a
 * UserEditType carried in the launching intent. initContent finds the friend from the current
 * user's record, then reuses or adds the matching fragment in fl_content. It also wires the shared
 * save button to that fragment's validation callback. A valid value becomes a field map that
 * submitEdit hands to the view model under a loading dialog; tagSuccess then closes the page and
 * tagError shows a toast. The back key and toolbar navigation both go through the exit dialog for
 * the current fragment.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.Fragment
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.databinding.ActivityPetEdittextBinding
import com.rallavex.pawfit.ext.addFragment
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.findWalkFriendFromIntent
import com.rallavex.pawfit.ext.putWalkFriend
import com.rallavex.pawfit.ext.showToast
import com.rallavex.pawfit.mvp.holder.LoadingDialogHolder
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.jsonbean.UserEditType
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord
import com.rallavex.pawfit.mvp.ui.callback.HasEditListener
import com.rallavex.pawfit.mvp.ui.callback.TitleProvider
import com.rallavex.pawfit.mvp.ui.dialog.OnEditExitDialogHolder
import com.rallavex.pawfit.mvp.ui.fragment.UserAddressEditFragment
import com.rallavex.pawfit.mvp.ui.fragment.UserEditEmailFragment
import com.rallavex.pawfit.mvp.ui.fragment.UserEditMobileFragment
import com.rallavex.pawfit.mvp.ui.fragment.UserEditNameFragment
import com.rallavex.pawfit.mvp.viewmodel.UpdateWalkFriendProfileViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * 编辑好友资料 Activity
 *
 * 支持编辑的字段：
 * - 姓名 (Name)
 * - 邮箱 (Email)
 * - 手机 (Phone)
 * - 地址 (Address)
 */
class FriendProfileEditActivity : BaseSimpleActivity() {

    companion object {
        /**
         * This key is written by createIntent and read by both getEditType and the lazy editValue,
         * so all three must agree on it.
         */
        private const val EXTRA_EDIT_VALUE = "EditValue"

        /**
         * 创建启动 Intent
         *
         * @param context 上下文
         * @param friendId 好友 ID
         * @param editType 编辑类型
         * @return Intent
         */
        @JvmStatic
        fun createIntent(
            context: Context,
            friendId: Long,
            editType: UserEditType
        ): Intent {
            // The friend id is stored through putWalkFriend and the edit type as a parcelable; if
            // initContent cannot find a friend from this intent, the activity finishes at once.
            return Intent(context, FriendProfileEditActivity::class.java).apply {
                putWalkFriend(friendId)
                putExtra(EXTRA_EDIT_VALUE, editType)
            }
        }

        /**
         * 从 Intent 中获取编辑类型
         */
        @JvmStatic
        fun getEditType(intent: Intent?): UserEditType? {
            // Returns null when the intent is null or lacks the extra.
            return intent?.getParcelableExtra(EXTRA_EDIT_VALUE)
        }
    }

    // ==================== Views ====================

    private lateinit var binding: ActivityPetEdittextBinding

    // ==================== Data ====================

    private val layoutId = R.layout.activity_pet_edittext

    /** 当前正在编辑的好友 */
    private lateinit var friend: WalkFriendRecord

    /** 当前显示的 Fragment */
    private var currentFragment: Fragment? = null

    /** 编辑类型 */
    private val editValue: UserEditType? by lazy { intent.getParcelableExtra(EXTRA_EDIT_VALUE) }

    // ==================== Dialogs ====================

    private val onExitDialogHolder by lazy { OnEditExitDialogHolder(this) }

    private fun showExitDialog() {
        // Both toolbar navigation and the back key end here; the holder gets the current fragment,
        // which is null until initContent assigns it.
        onExitDialogHolder.showExitDialogFor(currentFragment)
    }

    /**
     * 没有修改时直接关闭页面并返回 false，有修改时返回 true
     */
    private fun checkEditing(target: HasEditListener): Boolean {
        // An unchanged fragment makes save just close the page without any request; returning
        // false stops the save listener before validation runs.
        return if (!target.isEditing) {
            finish()
            false
        } else {
            true
        }
    }

    // ==================== ViewModel ====================
    private val viewModel: UpdateWalkFriendProfileViewModel by viewModel()

    // ==================== Dialog Holders ====================

    private val loadingDialogHolder by lazy { LoadingDialogHolder(this) }

    // ==================== 核心 =====================
    /**
     * 根据编辑类型创建 Fragment
     *
     * 同时设置保存按钮的点击回调
     */
    private fun createCurrentFragment(): Fragment {
        // Explicit casts are needed because a lazy delegated property cannot be smart cast. Each
        // branch reuses currentFragment if it is already the matching type (a restored one),
        // otherwise it creates one seeded with the original value, and always registers a fresh
        // save listener.
        return when (editValue) {
            is UserEditType.Name -> {
                // 姓名编辑
                val originName = (editValue as UserEditType.Name).name
                (currentFragment as? UserEditNameFragment
                    ?: UserEditNameFragment.newInstance(originName)).also { fragment ->
                    setSaveListener {
                        // When nothing changed, checkEditing has already called finish.
                        if (!checkEditing(fragment)) return@setSaveListener
                        // The callback receives the validated name, which is sent under the key
                        // "name".
                        fragment.checkAndSubmit { newName ->
                            val map = hashMapOf<String, Any>("name" to newName)
                            submitEdit(map)
                        }
                    }
                }
            }

            is UserEditType.Email -> {
                // 邮箱编辑
                val originEmail = (editValue as UserEditType.Email).email
                (currentFragment as? UserEditEmailFragment
                    ?: UserEditEmailFragment.newInstance(originEmail)).also { fragment ->
                    setSaveListener {
                        if (!checkEditing(fragment)) return@setSaveListener
                        // A validated email is sent under the key "email".
                        fragment.submit { newEmail ->
                            val map = hashMapOf<String, Any>("email" to newEmail)
                            submitEdit(map)
                        }
                    }
                }
            }

            is UserEditType.Phone -> {
                // 手机编辑
                val originPhone = (editValue as UserEditType.Phone).phone
                (currentFragment as? UserEditMobileFragment
                    ?: UserEditMobileFragment.createFragment(originPhone)).also { fragment ->
                    setSaveListener {
                        if (!checkEditing(fragment)) return@setSaveListener
                        // A validated phone number is sent under the key "mobile", not "phone".
                        fragment.validateContact { newPhone ->
                            val map = hashMapOf<String, Any>("mobile" to newPhone)
                            submitEdit(map)
                        }
                    }
                }
            }

            is UserEditType.Address -> {
                // 地址编辑
                val address = editValue as UserEditType.Address
                (currentFragment as? UserAddressEditFragment
                    ?: UserAddressEditFragment.newInstance(address)).also { fragment ->
                    setSaveListener {
                        if (!checkEditing(fragment)) return@setSaveListener
                        // All three address keys go in one map, so one save updates address1,
                        // address2 and postcode together.
                        fragment.submit { newAddress ->
                            val map = hashMapOf<String, Any>(
                                "address1" to newAddress.address1,
                                "address2" to newAddress.address2,
                                "postcode" to newAddress.postCode
                            )
                            submitEdit(map)
                        }
                    }
                }
            }
            else -> {
                // A missing or null extra also lands here, so initContent throws instead of
                // showing an empty page.
                throw IllegalArgumentException("not support type")
            }
        }
    }

    // ==================== Toolbar 设置 ====================

    /**
     * 设置 Toolbar 导航点击监听
     */
    private fun setupToolbar() {
        binding.tbTitle.initStyle()
        binding.tbTitle.setupNavigation()
        // 导航按钮点击事件
        binding.tbTitle.setNavigationOnClickListener {
            // Navigation never finishes directly; leaving is left to the exit dialog.
            showExitDialog()
        }
    }

    // ==================== View Initialization ====================

    /**
     * 初始化视图
     */
    private fun initViews() {
        setupToolbar()
    }

    // ==================== ViewModel Observation ====================

    /**
     * 观察 ViewModel 状态变化
     */
    private fun observeViewModel() {
        // 监听更新成功
        viewModel.tagSuccess.observe(this) { event ->
            onUpdateSuccess(event)
        }

        // 监听更新失败
        viewModel.tagError.observe(this) { event ->
            onUpdateError(event)
        }
    }

    /**
     * 更新成功回调
     */
    private fun onUpdateSuccess(event: TagSuccess) {
        // Only this tag is handled; any other success tag leaves the loading dialog on screen and
        // the page open.
        when (event.tag) {
            "UpdateWalkFriendProfileSuccess" -> {
                // 隐藏加载弹窗
                loadingDialogHolder.hideLoadingDialog()
                // 成功更新数据,退出页面
                finish()
            }
        }
    }

    /**
     * 更新失败回调
     */
    private fun onUpdateError(event: TagThrowable) {
        // Read before the tag check, but only used for the error toast.
        val throwable = event.throwable
        // Only this tag hides the loading dialog; the user stays on the page and can edit and save
        // again.
        when (event.tag) {
            "UpdateWalkFriendProfileError" -> {
                // 隐藏加载弹窗
                loadingDialogHolder.hideLoadingDialog()
                // 显示错误提示
                showToast(throwable.getErrorMessage())
            }
        }
    }

    // ==================== User Actions ====================
    /**
     * 点击保存
     */
    private fun setSaveListener(listener: (View) -> Unit) {
        // Each fragment branch of createCurrentFragment calls this with its own listener for the
        // save text view.
        binding.includeSave.tvSave.onClick(listener)
    }

    /**
     * 更新好友资料
     *
     * @param map 更新的字段映射
     */
    private fun submitEdit(map: HashMap<String, Any>) {
        // 显示加载弹窗
        loadingDialogHolder.showLoadingDialog()
        // friend is set in initContent before createCurrentFragment registers any save listener,
        // so it is initialized by the time this runs.
        viewModel.updateProfile(friend, map)
    }

    // ==================== Base Class Implementation ====================

    /**
     * 创建视图
     *
     * @return 根视图
     */
    override fun createView(): View {
        // The binding is assigned here; setupToolbar, onPostUpdate and setSaveListener all read
        // it.
        binding = ActivityPetEdittextBinding.inflate(layoutInflater)
        return binding.root
    }

    /**
     * 应用深色模式样式
     *
     * @param isInit 是否初始化
     */
    override fun onPostUpdate(isInit: Boolean) {
        // The toolbar and root background both follow the dark-mode helper's colours.
        super.onPostUpdate(isInit)
        // 应用 Toolbar 深色模式背景
        getDarkUtils().applyToolbarBackground(binding.tbTitle)
        // 设置根视图背景
        binding.llRoot.setBackgroundColor(getDarkUtils().getBackgroundColor())
    }

    /**
     * 获取布局资源ID
     *
     * @return 布局资源ID
     */
    override fun getLayoutResId(): Int {
        // Returns the same layout the binding inflates in createView.
        return layoutId
    }

    /**
     * 初始化内容
     *
     * @param savedInstanceState 保存的实例状态
     */
    override fun initContent(savedInstanceState: Bundle?) {
        // 初始化视图
        initViews()

        // 观察 ViewModel
        observeViewModel()

        // 获取当前用户记录
        val user = getCurrentUserRecord()

        // With no matching friend, the page finishes and returns early, skipping fragment setup,
        // the title and dispatchUpdate.
        friend = user.findWalkFriendFromIntent(intent) ?: run {
            finish()
            return
        }

        // 加载 Fragment
        val restoredFragment = supportFragmentManager.findFragmentById(R.id.fl_content)
        // Assigning the restored fragment first lets the as? checks in createCurrentFragment reuse
        // it.
        currentFragment = restoredFragment
        // A fragment the FragmentManager restores is reused and wired to the save button and
        // title again. A new fragment is added only when it is not the restored one.
        currentFragment = createCurrentFragment()
        // Identity comparison. For example, after a rotation the Name branch returns the restored
        // UserEditNameFragment, so nothing is added twice; on a first launch restoredFragment is
        // null and the new fragment is added.
        if (currentFragment !== restoredFragment) {
            addFragment(R.id.fl_content, currentFragment!!)
        }
        // The title stays empty if the fragment does not implement TitleProvider.
        binding.tvTitle.text = (currentFragment as? TitleProvider)?.title

        // Called last, once the binding, toolbar, observers and fragment are all in place.
        dispatchUpdate(true)
    }

    /**
     * 处理返回键按下事件
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is consumed and routed to the exit dialog; every other key goes to the
        // default handling.
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                showExitDialog()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}
