/*
 * Shows one pet's friend-request messages of a single message type as a paged list, where the user
 * can open a sender's profile or request screen and delete selected messages. initContent asks the
 * presenter for messages and builds the view, then listens for friendIds changes on the user
 * record and for FriendAgreeMessage events. The presenter answers through showMessages,
 * showGroupPage and showMessagesDeleted. Paging runs backward from adapter.minTime and stops once
 * a short page sets noMoreData. setSelectMode keeps selectMode, the adapter's selectionMode, the
 * delete controls and load-more in step, and onRecycle undoes what initContent registered.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.rallavex.base.ext.runRxUIThread
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.common.base.IDisposables
import com.rallavex.pawfit.common.base.IDisposablesImpl
import com.rallavex.pawfit.common.base.fieldchange.FieldChangeRxListener
import com.rallavex.pawfit.constant.MessageTemplates
import com.rallavex.pawfit.databinding.ActivityFriendRequestMessageBinding
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.findOtherFriendByUid
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.contract.MessageGroupContract
import com.rallavex.pawfit.mvp.model.jsonbean.MessageContent
import com.rallavex.pawfit.mvp.model.jsonbean.PetAndMsgType
import com.rallavex.pawfit.mvp.ui.adapter.FriendRequestMessageAdapter
import com.rallavex.pawfit.mvp.ui.messenger.message.FriendAgreeMessage
import com.rallavex.pawfit.mvp.ui.view.CustomLoadMoreView
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import kotlin.math.max

class FriendRequestMessageActivity : BaseSimpleActivity(),
    MessageGroupContract.IView, BaseQuickAdapter.RequestLoadMoreListener {
    companion object {
        private const val EXTRA_PET_ID = "PetId"

        private const val EXTRA_CURRENT_TIME = "currentTime"
        private const val EXTRA_MESSAGE_TEMPLATES = "MessageTemplates"

        @JvmStatic
        fun buildIntent(
            context: Context,
            messageTemplates: MessageTemplates,
            petAndMsgType: PetAndMsgType,
            currentTime: Long = -1L
        ): Intent {
            return Intent(context, FriendRequestMessageActivity::class.java).apply {
                putExtra(EXTRA_MESSAGE_TEMPLATES, messageTemplates)
                putExtra(EXTRA_PET_ID, petAndMsgType)
                putExtra(EXTRA_CURRENT_TIME, currentTime)
            }
        }
    }

    private lateinit var binding: ActivityFriendRequestMessageBinding

    override fun getLayoutResId(): Int = R.layout.activity_friend_request_message
    private var noMoreData: Boolean = false
    private var selectMode = false
    /**
     * Both Parcelable extras are read with !!, so starting this activity without the extras from
     * buildIntent throws on first access.
     */
    private val petAndMsgType: PetAndMsgType by lazy {
        intent.getParcelableExtra(EXTRA_PET_ID)!!
    }
    private val petId: Long by lazy {
        petAndMsgType.pid
    }
    private val msgType: Long by lazy {
        petAndMsgType.msgType
    }
    private val currentTime: Long by lazy {
        intent.getLongExtra(EXTRA_CURRENT_TIME, -1L)
    }
    private val messageTemplates: MessageTemplates by lazy {
        intent.getParcelableExtra(EXTRA_MESSAGE_TEMPLATES)!!
    }
    /**
     * Holds the largest last mid seen across loaded pages. Long.MIN_VALUE lets the first max()
     * take the page's value. If that mid is later deleted, the activity reports RESULT_OK.
     */
    private var lastMid = Long.MIN_VALUE


    /**
     * The adapter is built from user, so first touching the adapter also loads the current user
     * record.
     */
    private val adapter by lazy {
        FriendRequestMessageAdapter(user)
    }
    private val user by lazy {
        getCurrentUserRecord()
    }
    /**
     * Koin supplies the presenter, passing this activity in as its view.
     */
    private val presenter: MessageGroupContract.Presenter by inject {
        parametersOf(this)
    }
    private val fieldChangeListener = FieldChangeRxListener()
    private val disposables: IDisposables = IDisposablesImpl()

    /**
     * Each emission of the observable redraws every row. The subscription is kept in disposables.
     */
    private fun subscribeWalkFriend(observable: Observable<*>) {
        disposables.add(
            observable
                .runRxUIThread {
                    adapter.notifyDataSetChanged()
                }
        )
    }

    private fun initDeleteButtons() {
        binding.btnAll.onClick {
            adapter.setAllSelected()
        }
        binding.btnDelete.onClick {
            if (adapter.selectedIds.isEmpty()) {
                // An empty selection skips the presenter and goes straight to showMessagesDeleted,
                // which just ends selection mode.
                showMessagesDeleted(emptySet<Long>())
            } else {
                presenter.deleteMessages(adapter.selectedIds)
            }
        }
    }

    private fun initTitle() {
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setupTitle()
        binding.tbTitle.setNavigationOnClickListener(this::onNavigationClick)
        binding.tvTitle.text = MessageTemplates.getTitle(msgType)
        binding.includeSave.tvSave.text = getString2(R.string.Cancel)
        binding.includeSave.tvSave.onClick {
            // applySelectMode then sets selectionMode to a fixed value, so the end state depends
            // only on the argument passed to setSelectMode.
            adapter.selectionMode = !adapter.selectionMode
            setSelectMode(false)
        }
        binding.ivGrabage.onClick {
            adapter.selectionMode = !adapter.selectionMode
            setSelectMode(true)
        }
    }

    private fun onNavigationClick(view: View) {
        finish()
    }

    private fun initView() {
        initTitle()
        adapter.setLoadMoreView(CustomLoadMoreView())
        adapter.bindToRecyclerView(binding.rvMessage)
        adapter.setOnLoadMoreListener(this, binding.rvMessage)
        // The first argument is destructured for the message only. Agreeing opens the profile only
        // when the sender is among the user's friends, and does nothing otherwise. Declining
        // starts FriendRequestActivity through the application context.
        adapter.selectListener = { (_, msg), isAgree ->
            if (isAgree) {
                user.findOtherFriendByUid(msg.senderId)
                    ?.id
                    ?.let { friendId ->
                        runOnce {
                            startActivity(
                                WalkFriendProfileActivity.createIntent(this@FriendRequestMessageActivity, friendId)
                            )
                        }
                    }
            } else {
                runOnce {
                    app.startActivity(FriendRequestActivity.newIntent(app.applicationContext, msg))
                }
            }
        }
        // Pull-to-refresh is off; older messages arrive only through the adapter's load-more
        // callback.
        binding.srlMessage.setEnableRefresh(false)
        binding.srlMessage.setEnableLoadMoreWhenContentNotFull(false)
        // Runs before the first query so load-more is enabled and the trash icon shows at start.
        setSelectMode(false)
        // -1 means no time was passed. With a time, the latest messages from it are queried;
        // without one, paging starts from adapter.minTime.
        if (currentTime != -1L) {
            presenter.queryLatestMessages(petId, msgType, currentTime)
        } else {
            presenter.queryMessagesBefore(petId, msgType, adapter.minTime)
        }
        initDeleteButtons()
    }

    private fun setSelectMode(value: Boolean) {
        selectMode = value
        applySelectMode(value)
    }

    /**
     * While selecting, load-more is turned off so the list does not grow under the selection.
     * Leaving selection turns it back on only if a short page has not yet ended the list.
     */
    private fun applySelectMode(value: Boolean) {
        if (value) {
            adapter.selectionMode = true
            binding.ivGrabage.visibility = View.GONE
            binding.includeSave.tvSave.visibility = View.VISIBLE
            binding.viewDeleteMode.visibility = View.VISIBLE
            binding.btnAll.visibility = View.VISIBLE
            adapter.setEnableLoadMore(false)
        } else {
            if (!noMoreData) {
                adapter.setEnableLoadMore(true)
            } else {
                adapter.setEnableLoadMore(false)
            }
            adapter.selectionMode = false
            binding.ivGrabage.visibility = View.VISIBLE
            binding.includeSave.tvSave.visibility = View.GONE
            binding.viewDeleteMode.visibility = View.GONE
            binding.btnAll.visibility = View.GONE
        }
    }

    override fun createView(): View {
        binding = ActivityFriendRequestMessageBinding.inflate(layoutInflater)
        return binding.root
    }

    /**
     * Recolors the page, toolbar, delete bar and select-all button for the current light or dark
     * mode. The list is redrawn only when isInit is false.
     */
    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        binding.clRoot.setBackgroundColor(darkUtils.getPageBackgroundColor())

        darkUtils.applyToolbarBackground(binding.tbTitle)
        binding.srlMessage.setBackgroundColor(darkUtils.getPageBackgroundColor())
        binding.viewDeleteMode.setBackgroundColor(
            darkUtils.pickColor(
                Color.parseColor("#ECECEC"),
                getColor2(R.color.colorSearchTitleDark)
            )
        )
        binding.btnAll.setBackgroundResource(
            darkUtils.selectRes(
                R.drawable.bg_white_button,
                R.drawable.bg_dialog_negative_button
            )
        )
        if(!isInit){
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * An empty page changes nothing, not even the scroll position. Example: lastMid 40 and a page
     * ending in mid 55 gives lastMid 55, and the list then jumps to currentPosition.
     */
    override fun showGroupPage(currentPosition: Int, data: List<MessageContent>) {
        if (data.isNotEmpty()) {
            lastMid = max(data.last().midValue, lastMid)
            adapter.appendMessages(data)
            (binding.rvMessage.layoutManager as? LinearLayoutManager)?.scrollToPosition(
                currentPosition
            )
        }
    }


    /**
     * The template query runs before initView issues its own first page query. The field listener
     * is set up before it is attached to user, so the first friendIds change is already handled.
     */
    override fun initContent(savedInstanceState: Bundle?) {
        presenter.queryMessages(messageTemplates)
        initView()
        // Redraws the rows whenever the user's friendIds field changes, since the agree action
        // depends on the friend list.
        fieldChangeListener.addRxListener("friendIds", ::subscribeWalkFriend)
        user.addPropertyChangeListener(fieldChangeListener)
        EventBus.getDefault().register(this)
        dispatchUpdate(true)
    }


    override fun showMessages(data: List<MessageContent>) {
        // lastMid is only set from the first non-empty page loaded into an empty list. Later pages
        // append without moving it.
        if (adapter.data.isEmpty() && data.isNotEmpty()) {
            lastMid = max(data.last().midValue, lastMid)
        }
        binding.rvMessage.stopScroll()
        adapter.appendMessages(data)
        // A page with fewer than 20 messages means there is nothing more to load
        if (data.size < 20) {
            // Example: a page of 19 ends paging and sets noMoreData, while a page of exactly 20
            // only completes this load and allows another.
            adapter.loadMoreEnd(true)
            adapter.setEnableLoadMore(false)
            noMoreData = true
        } else {
            adapter.loadMoreComplete()
        }
    }


    /**
     * Example: with mids 5, 6 and 7 shown, deleting {5, 7} leaves only 6. If 7 was lastMid,
     * RESULT_OK is set with the launching intent.
     */
    override fun showMessagesDeleted(mids: Set<Long>) {
        if (mids.isNotEmpty()) {
            if (mids.contains(lastMid)) {
                setResult(RESULT_OK, intent)
            }
            val remaining = adapter.data.map {
                it.content
            }.filterNot {
                mids.contains(it.midValue)
            }
            // Passing the current adapter.minTime keeps the paging cursor where it was after the
            // deletion.
            adapter.setMessages(remaining, adapter.minTime)
            // If the list is now empty but older messages may exist, the next page is fetched at
            // once so the screen is not left blank.
            if (remaining.isEmpty() && !noMoreData) {
                onLoadMoreRequested()
            }
        }

        // Selection ends whether or not anything was deleted.
        setSelectMode(false)
    }

    /**
     * Runs on the main thread so the adapter can be updated directly. The row is matched by friend
     * id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFriendAgreeMessage(friendAgreeMessage: FriendAgreeMessage) {
        adapter.markAgreed(friendAgreeMessage.friendId)
    }

    /**
     * In selection mode, back only leaves selection and consumes the key. Otherwise the default
     * back handling applies.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (selectMode) {
                setSelectMode(false)
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Requests the page of messages older than adapter.minTime unless a short page has already
     * ended the list.
     */
    override fun onLoadMoreRequested() {
        if (noMoreData) {
            // Turning load-more off here also covers a request arriving after the list has ended.
            adapter.setEnableLoadMore(false)
        } else {
            presenter.queryMessagesBefore(petId, msgType, adapter.minTime)
        }

    }

    /**
     * Unregisters from EventBus, detaches the field listener from user and disposes the presenter
     * before the base class cleans up, reversing what initContent set up.
     */
    override fun onRecycle() {
        EventBus.getDefault().unregister(this)
        user.removePropertyChangeListener(fieldChangeListener)
        presenter.dispose()
        super.onRecycle()
    }
}
