/*
 * Lists one pet's messages of one type in pages of up to 20, and a select mode deletes chosen
 * rows. The first page comes from queryLatestMessages when a start time was passed in, otherwise
 * from queryMessagesBefore with the adapter's minTime. Each later load-more request asks for
 * messages before the current minTime, until a page shorter than 20 sets loadFinished. The
 * presenter reports results back through showMessages, showGroupPage and showMessagesDeleted.
 * Those callbacks share loadFinished and lastMessageId with the select-mode switch.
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
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.constant.MessageTemplates
import com.rallavex.pawfit.databinding.ActivityMessageGroupBinding
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.contract.MessageGroupContract
import com.rallavex.pawfit.mvp.model.jsonbean.MessageContent
import com.rallavex.pawfit.mvp.model.jsonbean.PetAndMsgType
import com.rallavex.pawfit.mvp.ui.adapter.MessageGroupAdapter
import com.rallavex.pawfit.mvp.ui.view.CustomLoadMoreView
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import kotlin.math.max

/**
 * Shows one pet's messages of a single type, loaded in pages, with a select mode that deletes
 * chosen messages and drops them from the list.
 */
class MessageGroupActivity:BaseSimpleActivity(),
    BaseQuickAdapter.RequestLoadMoreListener,
    MessageGroupContract.IView {
    private val layoutId = R.layout.activity_message_group
    /**
     * Mirrors whether delete mode is on, so onKeyDown can tell whether Back should leave the mode
     * or close the screen.
     */
    private var selectMode = false
    /**
     * Becomes true after the first page shorter than 20 arrives and is never reset, so it blocks
     * every later load-more request.
     */
    private var loadFinished = false
    private lateinit var binding: ActivityMessageGroupBinding
    override fun createView(): View {
        binding = ActivityMessageGroupBinding.inflate(layoutInflater)
        return binding.root
    }

    /**
     * When isInit is false, the adapter is notified so existing rows redraw with the current day
     * or night colors.
     */
    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        getDarkUtils().applyToolbarBackground(binding.tbTitle)
        binding.srlMessage.setBackgroundColor(getDarkUtils().getPageBackgroundColor())
        binding.viewDeleteMode.setBackgroundColor(getDarkUtils().pickColor(Color.parseColor("#ECECEC"),getColor2(R.color.colorSearchTitleDark)))
        binding.btnAll.setBackgroundResource(getDarkUtils().selectRes(R.drawable.bg_white_button, R.drawable.bg_dialog_negative_button))
        if(!isInit){
            messageGroupAdapter.notifyDataSetChanged()
        }
    }

    override fun getLayoutResId(): Int {
        return layoutId
    }


    private val messageGroupAdapter = MessageGroupAdapter()
    /**
     * Read lazily because the intent is only available once the activity exists; the !! throws if
     * the extra is missing, but createIntent always puts it.
     */
    private val petAndMsgType by lazy {
        intent.getParcelableExtra<PetAndMsgType>(PET_ID_EXTRA)!!
    }
    private val pid by lazy {
        petAndMsgType.pid
    }
    private val msgType by lazy {
        petAndMsgType.msgType
    }
    /**
     * -1 is the default from createIntent and means that no start time was given; it decides which
     * first query runs in initRecyclerView.
     */
    private val currentTime by lazy {
        intent.getLongExtra(CURRENT_TIME_EXTRA,-1)
    }

    private val messageTemplates by lazy {
        intent.getParcelableExtra<MessageTemplates>(MESSAGE_TEMPLATES_EXTRA)!!
    }
    private var lastMessageId = Long.MIN_VALUE // 已加载消息中最大的 mid

    private fun initDeleteButton() {
        binding.btnAll.onClick {
            messageGroupAdapter.selectAll()
        }
        binding.btnDelete.onClick {
            if (messageGroupAdapter.selectedIds.isNotEmpty()) {
                messageGroupPresenter.deleteMessages(messageGroupAdapter.selectedIds)
            }else{
                showMessagesDeleted(emptySet())
            }
        }
    }

    private fun loadMessageTemplates() {
        messageGroupPresenter.queryMessages(messageTemplates)
    }

    private fun initRecyclerView() {
        messageGroupAdapter.setLoadMoreView(CustomLoadMoreView())
        messageGroupAdapter.bindToRecyclerView(binding.rvMessage)
        messageGroupAdapter.setOnLoadMoreListener(this, binding.rvMessage)
        // Starting outside select mode also turns load-more on, because loadFinished is still
        // false at this point.
        setDeleteMode(mode = false)
        binding.srlMessage.setEnableRefresh(false)//不需要刷新模块
        binding.srlMessage.setEnableLoadMoreWhenContentNotFull(false)
        if (currentTime != -1L){
            messageGroupPresenter.queryLatestMessages(pid,msgType,currentTime)
        }
        else messageGroupPresenter.queryMessagesBefore(pid, msgType, messageGroupAdapter.minTime)
    }

    /**
     * Only the first item's mid is compared, so with lastMessageId at Long.MIN_VALUE and a first
     * mid of 120, lastMessageId becomes 120.
     */
    override fun showGroupPage(currentPosition:Int,data: List<MessageContent>){
        if (data.isNotEmpty()) {
            lastMessageId = max(data.first().midValue, lastMessageId)
            messageGroupAdapter.appendData(data)
            val manager = binding.rvMessage.layoutManager
            if (manager is LinearLayoutManager) {
                manager.scrollToPosition(currentPosition)
            }
        }
    }

    private fun initTitle() {
        binding.tbTitle.initStyle()
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setNavigationOnClickListener {
            finish()
        }
        binding.tvTitle.setText(MessageTemplates.getTitle(msgType))
        binding.includeSave.tvSave.setText(getString2(R.string.Cancel))
        binding.includeSave.tvSave.onClick {
            // setDeleteMode sets the adapter's selectMode itself, so after this line the adapter
            // always ends up with false, whatever the toggle gave.
            messageGroupAdapter.selectMode = !messageGroupAdapter.selectMode
            setDeleteMode(mode = false)
        }
        binding.ivGrabage.onClick {
            messageGroupAdapter.selectMode = !messageGroupAdapter.selectMode
            setDeleteMode(mode = true)
        }
    }

    private fun setDeleteMode(mode:Boolean) {
        selectMode = mode
        updateDeleteModeViews(mode)
    }

    private fun updateDeleteModeViews(select:Boolean){
        if (select){
            messageGroupAdapter.selectMode = true
            binding.ivGrabage.visibility = View.GONE
            binding.includeSave.tvSave.visibility = View.VISIBLE
            binding.viewDeleteMode.visibility = View.VISIBLE
            binding.btnAll.visibility = View.VISIBLE
            // Load-more is off while selecting, so new pages cannot change the list during a
            // selection.
            messageGroupAdapter.setEnableLoadMore(false)
        }else{
            // Load-more comes back only if older pages may still exist.
            if (!loadFinished)messageGroupAdapter.setEnableLoadMore(true)
            else messageGroupAdapter.setEnableLoadMore(false)
            messageGroupAdapter.selectMode = false
            binding.ivGrabage.visibility = View.VISIBLE
            binding.includeSave.tvSave.visibility = View.GONE
            binding.viewDeleteMode.visibility = View.GONE
            binding.btnAll.visibility = View.GONE
        }
    }

    override fun initContent(savedInstanceState: Bundle?) {
        initTitle()
        loadMessageTemplates()
        initRecyclerView()
        initDeleteButton()
        dispatchUpdate(true)
    }

    override fun showMessages(data: List<MessageContent>) {
        // Only a page that lands in an empty adapter sets lastMessageId; older pages appended
        // later leave it unchanged.
        if (messageGroupAdapter.data.isEmpty() && data.isNotEmpty())
        {
            lastMessageId = max(data.first().midValue, lastMessageId)
        }
        // The scroll is stopped before rows are appended.
        binding.rvMessage.stopScroll()
        messageGroupAdapter.appendData(data)
        // A full page of 20 calls loadMoreComplete and allows another request; a page of 7 ends
        // paging for good.
        if (data.size < 20) {// 一页最多多少item
            messageGroupAdapter.loadMoreEnd(true)
            messageGroupAdapter.setEnableLoadMore(false)
            loadFinished = true
        }else{
            messageGroupAdapter.loadMoreComplete()
        }
    }

    override fun showMessagesDeleted(mids:Set<Long>){
        if (mids.isNotEmpty()){
            // Deleting the newest loaded message returns RESULT_OK with this activity's own
            // intent, so the caller gets its extras back.
            if (mids.contains(lastMessageId)){
                setResult(RESULT_OK,intent)
            }
            // Keeps the rows whose mid is not in the deleted set. The current minTime is passed
            // back in, so the next older-page query still starts from the same boundary.
            val remaining = messageGroupAdapter.data.filterNot {
                mids.contains(it.midValue)
            }
            messageGroupAdapter.setDataWithMinTime(
                remaining,
                messageGroupAdapter.minTime
            )
            // If every loaded row was deleted and more may exist, the next page is fetched so the
            // list does not stay empty.
            if (remaining.isEmpty() && !loadFinished){
                onLoadMoreRequested()
            }
        }
        // Select mode is always left here, even when nothing was deleted.
        setDeleteMode(mode = false)
    }

    /**
     * In delete mode, Back only leaves the mode and consumes the key; otherwise the default
     * handling runs.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && selectMode){
            setDeleteMode(false)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onLoadMoreRequested() {
        // After the end has been reached, this only keeps load-more disabled and sends no query.
        if (loadFinished) messageGroupAdapter.setEnableLoadMore(false)
        else messageGroupPresenter.queryMessagesBefore(pid, msgType, messageGroupAdapter.minTime)
    }

    /**
     * Disposes the presenter when the activity is recycled.
     */
    override fun onRecycle() {
        messageGroupPresenter.dispose()
    }


    companion object{
        /**
         * Puts all three extras. currentTime defaults to -1, which makes the screen start from the
         * oldest loaded time instead of a given time.
         */
        @JvmStatic
        fun createIntent(
            context: Context,
            messageTemplates: MessageTemplates,
            petAndMsgType: PetAndMsgType,
            currentTime:Long = -1
        ): Intent {
            val intent = Intent(context, MessageGroupActivity::class.java)
            intent.putExtra(MESSAGE_TEMPLATES_EXTRA, messageTemplates)
            intent.putExtra(PET_ID_EXTRA, petAndMsgType)
            intent.putExtra(CURRENT_TIME_EXTRA, currentTime)
            return intent
        }

        /**
         * Only this key is public; the other two are read only by this class.
         */
        const val PET_ID_EXTRA = "PetId"
        private const val CURRENT_TIME_EXTRA = "currentTime"
        private const val MESSAGE_TEMPLATES_EXTRA = "MessageTemplates"
    }

    /**
     * Koin resolves the presenter lazily on first use, passing this activity as its view.
     */
    private val messageGroupPresenter : MessageGroupContract.Presenter by inject { parametersOf(this) }

}
