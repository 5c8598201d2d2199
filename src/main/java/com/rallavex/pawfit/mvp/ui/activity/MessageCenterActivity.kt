/*
 * Shows the signed-in user's messages, one row per pet and message type, and lets the user open
 * details, search and delete rows in bulk. On start it waits until pushed messages are handled,
 * then asks the message presenter to refresh. A read record passed to showReadRecord starts the
 * safe-zone load, and showSafeZoneValues builds the MessageTemplates and loads the messages that
 * arrive through showMessages and showMessage. The templates field gates clicks, search and screen
 * results until it is set. Deletes go through the view model, whose observed results prune rows,
 * and EventBus events deliver new records, search clicks and the handled-messages signal.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.lifecycle.lifecycleScope
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.constant.MessageTemplates
import com.rallavex.pawfit.databinding.ActivityMessageCenterBinding
import com.rallavex.pawfit.ext.inflateItemView
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.removeItemAnimator
import com.rallavex.pawfit.mvp.contract.MessageCenterContract
import com.rallavex.pawfit.mvp.contract.SafeZoneValuesContract
import com.rallavex.pawfit.mvp.holder.LoadingDialogHolder
import com.rallavex.pawfit.mvp.model.jsonbean.ContinuationWrapper
import com.rallavex.pawfit.mvp.model.jsonbean.MessageContent
import com.rallavex.pawfit.mvp.model.jsonbean.MessageIdManager
import com.rallavex.pawfit.mvp.model.jsonbean.PetAndMsgType
import com.rallavex.pawfit.mvp.model.jsonbean.TagSuccess
import com.rallavex.pawfit.mvp.model.jsonbean.TagThrowable
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.adapter.MessageCenterAdapter
import com.rallavex.pawfit.mvp.ui.messenger.HandleMessageFinishMsg
import com.rallavex.pawfit.mvp.ui.messenger.HintRedPointMessage
import com.rallavex.pawfit.mvp.ui.messenger.message.NewMessageRecordMessage
import com.rallavex.pawfit.mvp.ui.messenger.message.SearchMessageClick
import com.rallavex.pawfit.mvp.viewmodel.MessageCenterViewModel
import com.rallavex.pawfit.point.UiPointor
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * Acts as the view for both presenters. Each presenter is built by Koin with this activity as its
 * parameter.
 */
class MessageCenterActivity : BaseSimpleActivity(), UiPointor, MessageCenterContract.IView,
    SafeZoneValuesContract.IView {

    override fun getLayoutResId(): Int = R.layout.activity_message_center

    /**
     * Created with the activity and bound to the RecyclerView in initRecyclerView. It holds the
     * rows, read records and selection that every handler below reads.
     */
    private val messageAdapter = MessageCenterAdapter()
    /**
     * Read on first use, in the startQuery loop or when a new record arrives, not at construction.
     */
    private val user by lazy {
        AppUser.currentUser()
    }
    /**
     * Both presenters are injected lazily and disposed in onRecycle.
     */
    private val safeZoneValuePresenter by inject<SafeZoneValuesContract.Presenter> {
        parametersOf(this)
    }
    private val messageCenterPresenter by inject<MessageCenterContract.Presenter> {
        parametersOf(this)
    }
    private val viewModel by viewModel<MessageCenterViewModel>()
    private val dialogHolder by lazy {
        LoadingDialogHolder(this)
    }
    private lateinit var binding: ActivityMessageCenterBinding
    /**
     * Holds the resume callback for the suspended wait in startQuery. onMessageFinish invokes it,
     * and it is cleared once the wait ends.
     */
    private var pendingAction: (() -> Unit)? = null
    /**
     * Mirrors the toolbar state so that onKeyDown can leave delete mode on back.
     */
    private var deleteMode: Boolean = false
    private var touchEnabled: Boolean = false
    /**
     * Stays null until showSafeZoneValues runs. Until then, the click, search and result handlers
     * return early.
     */
    private var templates: MessageTemplates? = null
    /**
     * The read records go on the adapter before the safe-zone load starts, so they are in place
     * before messages are requested from showSafeZoneValues.
     */
    override fun showReadRecord(readRecord: HashMap<PetAndMsgType, Long>) {
        messageAdapter.readRecords = readRecord
        safeZoneValuePresenter.loadSafeZoneValues()
    }

    override fun createView(): View {
        binding = ActivityMessageCenterBinding.inflate(layoutInflater)
        return binding.root
    }

    /**
     * Reapplies light or dark colours to the toolbar, search bar and delete bar. initContent ends
     * with dispatchUpdate(true).
     */
    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        darkUtils.applyToolbarBackground(binding.tbTitle)
        binding.clRoot.setBackgroundColor(darkUtils.getBackgroundColor())
        darkUtils.tintImage(binding.viewSearchTitle.iconView, darkColor = getColor2(R.color.colorTextSecondlyGrey))
        darkUtils.tintImage(binding.viewSearchTitle.cleanEditIconView, darkColor = getColor2(R.color.colorTextSecondlyGrey))
        binding.viewSearchTitle.setBackgroundRes(darkUtils.selectRes(R.drawable.bg_search_title,R.drawable.bg_search_title_dark))
        binding.viewSearchTitle.edittext.run {
            setTextColor(darkUtils.getTextPrimaryColor())
            setHintTextColor(getColor2(darkUtils.pickRes(R.color.colorTextPrimaryEditHint,R.color.colorTextSecondlyGrey)))
        }
        binding.viewDeleteMode.setBackgroundColor(darkUtils.pickColor(Color.parseColor("#ECECEC"),getColor2(R.color.colorSearchTitleDark)))
        binding.btnAll.setBackgroundResource(darkUtils.selectRes(R.drawable.bg_white_button,R.drawable.bg_dialog_negative_button))
        // On a later update, the rows are rebound so they pick up the new colours. On the first
        // update, no rows are bound yet.
        if (!isInit) {
            messageAdapter.notifyDataSetChanged()
        }
    }

    override fun initContent(savedInstanceState: Bundle?) {
        if (!isAppReady() || !AppUser.isLogin()) {
            // finish() does not return from init, so return here to skip the setup below for a
            // closing activity.
            finish()
            return
        }
        initTitle()
        // Opens search with a shared-element transition on the search bar, and only once templates
        // exist. The result returns under REQUEST_CODE_SEARCH.
        binding.viewSearchTitle.setOnEditClickListener {
            val templates = templates ?: return@setOnEditClickListener
            ActivityCompat.startActivityForResult(
                this,
                MessageSearchActivity.newIntent(this, templates),
                REQUEST_CODE_SEARCH,
                ActivityOptionsCompat.makeSceneTransitionAnimation(
                    this,
                    binding.viewSearchTitle,
                    getString2(R.string.view_search_title)
                ).toBundle()
            )
        }
        // The overlay swallows every touch. setTouchVisible shows it while a delete request runs.
        binding.vTouch.setOnTouchListener(::consumeTouch)
        initRecyclerView()
        // Sets the initial normal-mode visibility and leaves the adapter out of select mode.
        setDeleteMode(false)
        // Registered before startQuery so that HandleMessageFinishMsg can resume its wait. It is
        // unregistered in onRecycle.
        EventBus.getDefault().register(this)
        // The result is RESULT_OK from the start, however the screen is later closed.
        setResult(Activity.RESULT_OK)
        startQuery()
        initDeleteButton()
        // The three view-model streams deliver delete results: removed keys, and success or error
        // tags that hide the overlay.
        viewModel.deletedMessages.observeData(this, ::onMessagesDeleted)
        viewModel.tagSuccess.observeData(this, ::onDeleteSuccess)
        viewModel.tagError.observeData(this, ::onDeleteError)
        dispatchUpdate(true)
    }

    override fun showMessages(items: List<MessageContent>) {
        messageAdapter.setNewData(items)
    }

    /**
     * Keeps rows in descending timeValue. For example, with times 50, 40, 20, a new item with time
     * 30 gets insertAt 2, giving 50, 40, 30, 20. An item whose time equals existing ones goes
     * after them, because the test is strict.
     */
    override fun showMessage(item: MessageContent) {
        var insertAt: Int? = null
        // insertAt ends as the first index whose timeValue is smaller than the new item's; if there
        // is none, the item is appended at the end.
        for (i in messageAdapter.data.indices) {
            if (messageAdapter.data[i].timeValue < item.timeValue) {
                insertAt = i
                break
            }
        }
        // With no smaller time, and also on an empty list, the item is appended; an empty list
        // gives index 0.
        if (insertAt == null) {
            insertAt = messageAdapter.data.size
        }
        messageAdapter.addData(insertAt, item)
    }

    /**
     * The templates are stored before loading, so row clicks and results work as soon as messages
     * appear.
     */
    override fun showSafeZoneValues(values: HashMap<Long, String>) {
        val templates = MessageTemplates(values)
        this.templates = templates
        messageCenterPresenter.loadMessages(templates)
        messageCenterPresenter.clearMessages()
    }

    override fun getPageName(): String {
        return "message_center"
    }

    private fun onMessagesDeleted(selected: Set<PetAndMsgType>) {
        deleteMessages(selected)
    }

    /**
     * Rebuilds the list without the rows whose petAndMsgType is in deleted. For example, rows A,
     * B, C with deleted {B} become A, C. An empty set leaves the rows untouched, and every call
     * exits delete mode.
     */
    fun deleteMessages(deleted: Set<PetAndMsgType>) {
        if (deleted.isNotEmpty()) {
            val list = ArrayList<MessageContent>()
            messageAdapter.data.forEach { item ->
                if (item.petAndMsgType !in deleted) {
                    list.add(item)
                }
            }
            showMessages(list)
        }
        setDeleteMode(false)
    }

    private fun onDeleteSuccess(event: TagSuccess) {
        // Only this tag hides the overlay; any other success tag is ignored.
        if (event.tag == "DELETE_MESSAGE_SUCCESS") {
            setTouchVisible(false)
        }
    }

    private fun onDeleteError(event: TagThrowable) {
        val tag = event.tag
        val error = event.throwable
        // The overlay is hidden only for this tag, which gives touch back to the screen.
        if (tag == "DELETE_MESSAGE_ERROR") {
            setTouchVisible(false)
        }
    }

    private fun initDeleteButton() {
        // Selects every row in the adapter.
        binding.btnAll.onClick {
            messageAdapter.setAllSelected()
        }
        binding.btnDelete.onClick {
            // With a selection, it blocks touch and asks the view model to delete. The outcome
            // comes back through the observers set in initContent. With nothing selected, it just
            // leaves delete mode.
            if (messageAdapter.selectedKeys.isNotEmpty()) {
                setTouchVisible(true)
                viewModel.deleteMessages(messageAdapter.selectedKeys)
            } else {
                deleteMessages(emptySet())
            }
        }
    }

    private fun initRecyclerView() {
        binding.rvMessage.removeItemAnimator()
        messageAdapter.bindToRecyclerView(binding.rvMessage)
        messageAdapter.setEmptyView(binding.rvMessage.inflateItemView(R.layout.view_not_new_message))
        // Each click marks the row read first, then picks a detail screen by msgTypeValue. 30002
        // opens live share, 30003 opens walk report, 30001 opens friend request, and anything else
        // opens the message group. All four use REQUEST_CODE_DETAIL so that onActivityResult can
        // prune the row.
        messageAdapter.itemClickListener = setItemClickListener@{ title, position, content ->
            val templates = templates ?: return@setItemClickListener
            onMessageClick(position)
            when {
                content.msgTypeValue == 30002L -> {
                    startActivityForResult(
                        LiveShareMessageActivity.createIntent(
                            this,
                            templates,
                            content.petAndMsgType,
                            title
                        ), REQUEST_CODE_DETAIL
                    )
                }
                content.msgTypeValue == 30003L -> {
                    startActivityForResult(
                        WalkReportMessageActivity.createIntent(
                            this,
                            templates,
                            content.petAndMsgType,
                            title
                        ),
                        REQUEST_CODE_DETAIL
                    )
                }
                content.msgTypeValue == 30001L -> {
                    startActivityForResult(
                        FriendRequestMessageActivity.buildIntent(
                            this,
                            templates,
                            content.petAndMsgType
                        ),
                        REQUEST_CODE_DETAIL
                    )
                }
                else -> {
                    startActivityForResult(
                        MessageGroupActivity.createIntent(
                            this,
                            templates,
                            content.petAndMsgType
                        ),
                        REQUEST_CODE_DETAIL
                    )
                }
            }
        }

    }

    private fun initTitle() {
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setupTitle()
        binding.tbTitle.setNavigationOnClickListener(::onNavigationClick)
        // setDeleteMode sets isSelectMode again, so the final value follows its argument and not
        // this toggle.
        binding.includeSave.tvSave.onClick {
            messageAdapter.isSelectMode = !messageAdapter.isSelectMode
            setDeleteMode(false)
        }
        binding.ivGrabage.onClick {
            messageAdapter.isSelectMode = !messageAdapter.isSelectMode
            setDeleteMode(true)
        }
    }

    private fun onNavigationClick(view: View) {
        finish()
    }

    /**
     * Shows the loading dialog, waits 300 ms, then loops. If lastHandleMessageFinishTime has
     * reached lastPushMessageTime, it stops. Otherwise it suspends until HandleMessageFinishMsg
     * invokes pendingAction, then checks again. For example, with push at 1000 and finish at 900
     * it suspends, and after an event with finish at 1000 it breaks. After 10000 ms the wait is
     * cancelled, and the refresh runs either way.
     */
    private fun startQuery() {
        lifecycleScope.launch {
            dialogHolder.showLoadingDialog()
            // Wait (at most 10 s) until the user's pushed messages have been handled.
            withTimeoutOrNull(10000L) {
                delay(300L)
                while (isActive) {
                    if (user.lastHandleMessageFinishTime >= user.lastPushMessageTime) {
                        break
                    }
                    suspendCancellableCoroutine<Unit> {
                        val wrapper = ContinuationWrapper(it)
                        // Each pass replaces the callback, so only the latest suspension is
                        // resumed.
                        pendingAction = {
                            wrapper.resume(Unit)
                        }
                    }
                }
            }
            // Cleared so that a later finish event does not resume a wait that already ended.
            pendingAction = null
            messageCenterPresenter.refreshMessages()
            dialogHolder.hideLoadingDialog()
        }
    }

    private fun onMessageClick(position: Int) {
        // Runs before the detail screen opens, so the row is marked read and passed to
        // markAsRead first.
        messageAdapter.markAsRead(position)
        // Reads the row at position after marking it, so position must still be a valid index in
        // the adapter data.
        messageCenterPresenter.markAsRead(messageAdapter.data[position])
    }

    // Swallows touches while the overlay is shown.
    private fun consumeTouch(v: View, event: MotionEvent): Boolean {
        return true
    }

    /**
     * Records the overlay state and shows or removes the touch-blocking view to match it.
     */
    private fun setTouchVisible(isVisible: Boolean) {
        touchEnabled = isVisible
        binding.vTouch.visibility = if (touchEnabled) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    private fun setDeleteMode(deleteMode: Boolean) {
        this.deleteMode = deleteMode
        updateDeleteModeViews(deleteMode)
    }

    /**
     * Delete mode hides the trash icon and the search bar, and shows the save button, delete bar
     * and select-all button. Normal mode reverses all five, and both branches set the adapter's
     * select mode.
     */
    private fun updateDeleteModeViews(deleteMode: Boolean) {
        if (deleteMode) {
            messageAdapter.isSelectMode = true
            binding.ivGrabage.visibility = View.GONE
            binding.includeSave.tvSave.visibility = View.VISIBLE
            binding.viewDeleteMode.visibility = View.VISIBLE
            binding.btnAll.visibility = View.VISIBLE
            binding.viewSearchTitle.visibility = View.GONE
        } else {
            messageAdapter.isSelectMode = false
            binding.ivGrabage.visibility = View.VISIBLE
            binding.includeSave.tvSave.visibility = View.GONE
            binding.viewDeleteMode.visibility = View.GONE
            binding.btnAll.visibility = View.GONE
            binding.viewSearchTitle.visibility = View.VISIBLE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are ignored until templates exist.
        val templates = this.templates ?: return
        if (requestCode == REQUEST_CODE_DETAIL && resultCode == Activity.RESULT_OK && data != null) {
            // A detail result carries the handled key under "PetId". The last row with that key is
            // removed and reported read; if no row matches, nothing happens.
            val petAndMsgType = data.getParcelableExtra<PetAndMsgType>("PetId") ?: return
            var hitIndex = -1
            messageAdapter.data.forEachIndexed { index, content ->
                if (content.petAndMsgType == petAndMsgType) {
                    hitIndex = index
                }
            }
            if (hitIndex != -1) {
                messageAdapter.remove(hitIndex)
                messageCenterPresenter.markMessageRead(petAndMsgType, templates)
            }
        } else if (requestCode == REQUEST_CODE_SEARCH && resultCode == Activity.RESULT_OK && data != null) {
            // A search result lists the keys deleted there. Only keys still present in the adapter
            // go to filterMessages, together with the current rows.
            val deleted = data.getParcelableArrayListExtra<PetAndMsgType>("DeleteTopList") ?: return
            val deletedSet = deleted.toSet()
            val refreshItems = messageAdapter.data.asSequence().filter { it.petAndMsgType in deletedSet }
                .map { it.petAndMsgType }.toSet()
            messageCenterPresenter.filterMessages(
                refreshItems,
                messageAdapter.data, templates
            )
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // While deleting, back only leaves delete mode, and the screen stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && deleteMode) {
            setDeleteMode(false)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onRecycle() {
        // The red-point hint is posted while this screen is still registered, and then it
        // unregisters.
        EventBus.getDefault().post(HintRedPointMessage())
        EventBus.getDefault().unregister(this)
        safeZoneValuePresenter.dispose()
        messageCenterPresenter.dispose()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMesssage(e: SearchMessageClick?) {
        e ?: return
        val item = e.content ?: return
        messageAdapter.data.forEachIndexed { index, content ->
            if (content.msgTypeValue == item.msgTypeValue && content.pid == item.pid) {
                onMessageClick(index)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageFinish(e: HandleMessageFinishMsg?) {
        e ?: return
        pendingAction?.invoke()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(e: NewMessageRecordMessage?) {
        e ?: return
        val templates = templates ?: return
        val record = e.record ?: return
        if (record.pid !in MessageIdManager.getAllMessageIds()) {
            return
        }
        val newContent = MessageContent.create(user, templates, record) ?: return
        var position: Int? = null
        messageAdapter.data.forEachIndexed { index, content ->
            if (content.msgTypeValue == newContent.msgTypeValue && content.pid == newContent.pid) {
                position = index
            }
        }
        if (position != null) {
            messageAdapter.remove(position!!)
        }
        messageAdapter.addData(0, newContent)
    }

    companion object {

        /**
         * These separate detail-screen results from search results in onActivityResult.
         */
        private const val REQUEST_CODE_DETAIL = 17761
        private const val REQUEST_CODE_SEARCH = 17763

        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context, MessageCenterActivity::class.java)
        }
    }

}
