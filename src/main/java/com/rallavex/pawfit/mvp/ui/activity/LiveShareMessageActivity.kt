/*
 * Runs a paged list of one friend's live-share messages over a map screen. It is launched through
 * createIntent, and initContent then wires the title, the first presenter queries, the list, the
 * delete controls and the background load holder. The presenter answers through showMessages,
 * showGroupPage and showMessagesDeleted. Each page is turned into LiveShareMessageContent,
 * appended to the adapter and sent to loadHolder. loadHolder reports updated rows back to the
 * adapter and passes pets to drawHolder, which is bound to the map once it loads. selectMode,
 * noMoreData and latestTime are shared across these callbacks, and onRecycle disposes the
 * presenter and stops both holders.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.IMapActivity
import com.rallavex.pawfit.constant.MessageTemplates
import com.rallavex.pawfit.databinding.ActivityWalkReportMessageBinding
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.disableChangeAnimations
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.mvp.contract.MessageGroupContract
import com.rallavex.pawfit.mvp.model.jsonbean.LiveShareMessageContent
import com.rallavex.pawfit.mvp.model.jsonbean.MessageContent
import com.rallavex.pawfit.mvp.model.jsonbean.PetAndMsgType
import com.rallavex.pawfit.mvp.ui.adapter.LiveShareMessageAdapter
import com.rallavex.pawfit.mvp.ui.holder.LiveShareDrawHolder
import com.rallavex.pawfit.mvp.ui.holder.LiveShareLoadHolder
import com.rallavex.pawfit.mvp.ui.view.CustomLoadMoreView
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import kotlin.math.max

/**
 * Shows one friend's live-share messages for a pet, loads them in pages, lets the user select and
 * delete them, and draws the shared walks on the map.
 */
class LiveShareMessageActivity : IMapActivity(), MessageGroupContract.IView,
    BaseQuickAdapter.RequestLoadMoreListener {

    companion object {
        private const val PET_ID_EXTRA = "PetId"
        private const val CURRENT_TIME_EXTRA = "currentTime"
        private const val MESSAGE_TEMPLATES_EXTRA = "MessageTemplates"
        private const val FRIEND_NAME_EXTRA = "FriendName"

        /**
         * A currentTime of -1 marks that no starting time was given; initRecyclerView then pages
         * backwards from adapter.minTime instead of asking for the latest messages.
         */
        @JvmStatic
        fun createIntent(
            context: Context,
            messageTemplates: MessageTemplates,
            petAndMsgType: PetAndMsgType,
            friendName: String,
            currentTime: Long = -1
        ): Intent {
            val intent = Intent(context, LiveShareMessageActivity::class.java)

            intent.putExtra(FRIEND_NAME_EXTRA, friendName)
            intent.putExtra(MESSAGE_TEMPLATES_EXTRA, messageTemplates)
            // Despite its key name, PET_ID_EXTRA carries the whole PetAndMsgType parcelable; both
            // petId and msgType are read from it.
            intent.putExtra(PET_ID_EXTRA, petAndMsgType)
            intent.putExtra(CURRENT_TIME_EXTRA, currentTime)
            return intent
        }
    }

    override fun getContainerId(): Int = R.id.fragment_google_map
    override fun getLayoutResId(): Int = R.layout.activity_walk_report_message
    private lateinit var binding: ActivityWalkReportMessageBinding
    private var selectMode = false
    /**
     * Becomes true once a page of fewer than 20 messages arrives and is never reset here. While it
     * is set, leaving select mode keeps load-more off.
     */
    private var noMoreData = false
    private val adapter = LiveShareMessageAdapter()
    private val drawHolder by lazy { LiveShareDrawHolder(this) }
    private val loadHolder by lazy { LiveShareLoadHolder(this) }
    /**
     * The `!!` throws if the extra is absent, so the activity depends on being started with an
     * intent built by createIntent.
     */
    private val petAndMsgType by lazy { intent.getParcelableExtra<PetAndMsgType>(PET_ID_EXTRA)!! }
    private val petId by lazy { petAndMsgType.pid }
    private val msgType by lazy { petAndMsgType.msgType }
    private val currentTime by lazy { intent.getLongExtra(CURRENT_TIME_EXTRA, -1) }
    private val messageTemplates by lazy { intent.getParcelableExtra<MessageTemplates>(MESSAGE_TEMPLATES_EXTRA)!! }
    /**
     * Starts at Long.MIN_VALUE so the first max() takes any message id. It holds a messageId, not
     * a timestamp, and showMessagesDeleted compares it against the deleted ids.
     */
    private var latestTime = Long.MIN_VALUE
    /**
     * Koin builds the presenter with this activity passed as its view parameter.
     */
    private val presenter: MessageGroupContract.Presenter by inject { parametersOf(this) }
    private val friendName by lazy {
        intent.getStringExtra(FRIEND_NAME_EXTRA) ?: ""
    }

    // Messages without a walk id or a friend id are skipped.
    private fun toLiveShareContents(data: List<MessageContent>?): List<LiveShareMessageContent> {
        return mutableListOf<LiveShareMessageContent>().apply {
            data?.forEach { content ->
                val walkId = content.recordValue.values.values.get("WALK_ID") as? Long
                    ?: return@forEach
                val friendId = content.recordValue.values.values.get("FRIEND_ID") as? Long
                    ?: return@forEach
                add(LiveShareMessageContent(content, walkId, friendId))
            }
        }
    }

    private fun initDeleteButton() {
        // Marks every loaded row as selected; only loaded rows can be selected, since load-more is
        // off in select mode.
        binding.btnAll.onClick {
            adapter.setAllSelected()
        }
        binding.btnDelete.onClick {
            when {
                // With nothing selected, nothing is sent; showMessagesDeleted with an empty set
                // only leaves select mode.
                adapter.selectedIds.isNotEmpty() -> presenter.deleteMessages(adapter.selectedIds)
                else -> showMessagesDeleted(
                    emptySet()
                )
            }
        }
    }

    private fun initRecyclerView() {
        binding.rvMessage.disableChangeAnimations()
        adapter.setLoadMoreView(CustomLoadMoreView())
        adapter.bindToRecyclerView(binding.rvMessage)
        adapter.setOnLoadMoreListener(this, binding.rvMessage)
        // Starting outside select mode also turns load-more on, because noMoreData is still false
        // at this point.
        setSelectMode(false)
        binding.srlMessage.setEnableRefresh(false)
        binding.srlMessage.setEnableLoadMoreWhenContentNotFull(false)
        // With a start time, the latest messages from that time are requested; otherwise the page
        // before the adapter's current minTime is requested.
        if (currentTime != -1L) {
            presenter.queryLatestMessages(petId, msgType, currentTime)
        } else {
            presenter.queryMessagesBefore(petId, msgType, adapter.minTime)
        }
        // Tapping a row opens the live walk screen for that row's walkId.
        adapter.itemClickListener = {
            runOnce {
                startActivity(PawfitWalkLiveActivity.createIntent(this, it.walkId))
            }
        }
    }

    private fun initTitle() {
        binding.tbTitle.initStyle()
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setNavigationOnClickListener(::onTitleBackClick)
        binding.tvTitle.text = friendName
        binding.includeSave.tvSave.text = getString2(R.string.Cancel)
        binding.includeSave.tvSave.onClick {
            // The toggle is overwritten at once by setSelectMode, so Cancel always ends with
            // select mode off and the trash icon always turns it on.
            adapter.selectMode = !adapter.selectMode
            setSelectMode(false)
        }
        binding.ivGrabage.onClick {
            adapter.selectMode = !adapter.selectMode
            setSelectMode(true)
        }
    }

    private fun onTitleBackClick(v: View) {
        finish()
    }

    private fun updateDarkMode() {
        // Before the map exists there is nothing to style; onMapCreated calls this again so the
        // first theme still reaches the map.
        if (isMapCreated) {
            iMap.setDarkMode(darkUtils.isDark())
        }
    }

    private fun setSelectMode(value: Boolean) {
        selectMode = value
        updateSelectModeViews(value)
    }

    private fun updateSelectModeViews(showSelected: Boolean) {
        when {
            showSelected -> {
                adapter.selectMode = true
                binding.ivGrabage.visibility = View.GONE
                binding.includeSave.tvSave.visibility = View.VISIBLE
                binding.viewDeleteMode.visibility = View.VISIBLE
                binding.btnAll.visibility = View.VISIBLE
                // Paging stops while selecting, so the list does not grow under the user's
                // selection.
                adapter.setEnableLoadMore(false)
            }

            else -> {
                // Paging resumes on leaving select mode only if the last page was full.
                if (!noMoreData)
                    adapter.setEnableLoadMore(true)
                else
                    adapter.setEnableLoadMore(false)

                adapter.selectMode = false
                binding.ivGrabage.visibility = View.VISIBLE
                binding.includeSave.tvSave.visibility = View.GONE
                binding.viewDeleteMode.visibility = View.GONE
                binding.btnAll.visibility = View.GONE
            }
        }
    }

    override fun onMapCreated() {
        super.onMapCreated()
        updateDarkMode()
        // Load errors from the holder appear in fevError. Its refresh button resends the failed
        // loads and hides the error view.
        loadHolder.errorListener = {
            binding.fevError.show(it.getErrorMessage())
        }
        binding.fevError.setOnRefreshClickListener {
            loadHolder.resendFailed()
            binding.fevError.animateHide()
        }
    }

    override fun createView(): View {
        binding = ActivityWalkReportMessageBinding.inflate(layoutInflater)
        return binding.root
    }

    /**
     * When isInit is false (a later update such as a theme change), the map style, the list rows
     * and any drawn walks are refreshed. On the first update the map may not exist yet.
     */
    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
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
        if (!isInit) {
            updateDarkMode()
            adapter.notifyDataSetChanged()
            if (isMapLoaded) {
                drawHolder.refresh()
            }
        }
    }

    override fun showGroupPage(currentPosition: Int, data: List<MessageContent>) {
        if (data.isNotEmpty()) {
            // Takes the larger of the stored id and the page's last messageId, e.g.
            // max(Long.MIN_VALUE, 812) gives 812.
            latestTime = max(data.last().messageId, latestTime)
            val liveShareMessageContents = toLiveShareContents(data)
            adapter.appendData(liveShareMessageContents)
            // Every converted row is queued on loadHolder, which later reports its updated content
            // and pets.
            liveShareMessageContents.forEach {
                loadHolder.send(it)
            }
            // Unlike showMessages, this path leaves load-more state and noMoreData untouched and
            // scrolls to the requested position.
            val layoutManager = binding.rvMessage.layoutManager as? LinearLayoutManager
            layoutManager?.scrollToPosition(currentPosition)
        }
    }

    override fun initContent(savedInstanceState: Bundle?) {
        super.initContent(savedInstanceState)
        initTitle()
        // The template query is issued before initRecyclerView sends its time-based query.
        presenter.queryMessages(messageTemplates)
        initRecyclerView()
        initDeleteButton()
        dispatchUpdate(true)
        // Updated rows from the load holder replace their adapter items; pets with their content
        // go to drawHolder as a pair.
        loadHolder.contentListener = {
            adapter.updateItem(it)
        }
        loadHolder.petsListener = { pets, content ->
            drawHolder.draw(pets to content)
        }
        loadHolder.start()
    }

    override fun showMessages(data: List<MessageContent>) {
        // Only the first non-empty page sets latestTime; pages appended after it leave it
        // unchanged.
        if (adapter.data.isEmpty() && data.isNotEmpty()) {
            latestTime = max(data.last().messageId, latestTime)
        }
        // Stopping the scroll before the append keeps the list from flinging while rows are added.
        binding.rvMessage.stopScroll()
        val liveShareMessageContents = toLiveShareContents(data)
        adapter.appendData(liveShareMessageContents)
        liveShareMessageContents.forEach {
            loadHolder.send(it)
        }
        // 20 is taken as a full page. A page of 20 leaves paging on, while 19 ends it. The count
        // is taken before toLiveShareContents filters, so skipped messages do not end paging
        // early.
        if (data.size < 20) {
            adapter.loadMoreEnd(true)
            adapter.setEnableLoadMore(false)
            noMoreData = true
        } else {
            adapter.loadMoreComplete()
        }
    }

    override fun showMessagesDeleted(mids: Set<Long>) {
        if (mids.isNotEmpty()) {
            // When the newest message seen is among those deleted, the launching intent is
            // returned with RESULT_OK.
            if (mids.contains(latestTime)) {
                setResult(Activity.RESULT_OK, intent)
            }
            val data = adapter.data
            // Keeps rows whose messageId is not in mids and rebuilds them from their original
            // MessageContent. The current minTime is kept, so the next page is still fetched from
            // the same point.
            val messages = data.filter {
                !mids.contains(it.messageId)
            }.map {
                it.messageContent
            }
            adapter.setDataWithMinTime(toLiveShareContents(messages), adapter.minTime)
            // Everything shown was removed, so fetch the next page.
            if (
                messages.isEmpty()
                && !noMoreData
            ) {
                onLoadMoreRequested()
            }
        }
        setSelectMode(false)
    }

    /**
     * Besides the adapter's own trigger, this also runs after a deletion that empties the list.
     */
    override fun onLoadMoreRequested() {
        if (noMoreData) {
            adapter.setEnableLoadMore(false)
        } else {
            presenter.queryMessagesBefore(petId, msgType, adapter.minTime)
        }
    }

    override fun onMapLoaded() {
        super.onMapLoaded()
        // Rows changed by drawing are also pushed back into the adapter. The map is bound only
        // after it has loaded.
        drawHolder.contentListener = {
            adapter.updateItem(it)
        }
        drawHolder.bindMap(iMap)
    }

    override fun onRecycle() {
        // The presenter is disposed and both holders are stopped before the base class cleanup
        // runs.
        presenter.dispose()
        loadHolder.stop()
        drawHolder.stop()
        super.onRecycle()
    }
}
