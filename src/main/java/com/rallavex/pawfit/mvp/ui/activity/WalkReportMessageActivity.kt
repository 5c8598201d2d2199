/*
 * Shows a pageable list of walk-report messages for one pet and message type, alongside a map, and
 * lets the user select and delete them. The presenter delivers pages through showMessages and
 * showGroupPage. Each page is converted into ReportMessageContent rows, appended to the adapter
 * and passed to the load holder. The load holder's callbacks refresh rows and hand walks to the
 * draw holder, whose drawings refresh rows once the map exists. Select mode swaps the toolbar and
 * delete bar and pauses paging, and deletions come back through showMessagesDeleted.
 * latestMessageTime tracks the newest loaded message time and decides whether RESULT_OK is
 * returned.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.rallavex.base.ext.onClick
import com.rallavex.base.utils.AppLog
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
import com.rallavex.pawfit.mvp.model.jsonbean.MessageContent
import com.rallavex.pawfit.mvp.model.jsonbean.PetAndMsgType
import com.rallavex.pawfit.mvp.model.jsonbean.ReportMessageContent
import com.rallavex.pawfit.mvp.ui.adapter.WalkReportMessageAdapter
import com.rallavex.pawfit.mvp.ui.holder.ShareReportListDrawHolder
import com.rallavex.pawfit.mvp.ui.holder.ShareReportLoadHolder
import com.rallavex.pawfit.mvp.ui.view.CustomLoadMoreView
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import kotlin.math.max

class WalkReportMessageActivity : IMapActivity(),MessageGroupContract.IView,
    BaseQuickAdapter.RequestLoadMoreListener {

    companion object {

        private const val petIdExtra = "PetId"

        private const val currentTimeExtra = "currentTime"

        private const val messageTemplatesExtra = "MessageTemplates"

        private const val friendNameExtra = "FriendName"

        const val logTag = "WalkReportMessageActivity"

        /**
         * currentTime defaults to -1, which initRecyclerView treats as having no anchor time, so
         * it pages from the adapter's minLoadedTime instead of calling queryLatestMessages.
         */
        @JvmStatic
        fun createIntent(
            context: Context,
            messageTemplates: MessageTemplates,
            petAndMsgType: PetAndMsgType,
            friendName: String,
            currentTime: Long = -1L
        ): Intent {
            val intent = Intent(context, WalkReportMessageActivity::class.java)
            intent.putExtra(friendNameExtra, friendName)
            intent.putExtra(messageTemplatesExtra, messageTemplates)
            // The whole PetAndMsgType parcelable is stored under the PetId key and read back by
            // the petAndMsgType property.
            intent.putExtra(petIdExtra, petAndMsgType)
            intent.putExtra(currentTimeExtra, currentTime)
            return intent
        }
    }

    override fun getContainerId(): Int = R.id.fragment_google_map
    override fun getLayoutResId(): Int = R.layout.activity_walk_report_message

    private lateinit var binding: ActivityWalkReportMessageBinding
    private var isSelectMode:Boolean = false
    /**
     * Set to true only in showMessages, when a page has fewer than 20 items. It is never reset
     * here, so once paging ends, later select-mode exits and load-more requests keep loading
     * disabled.
     */
    private var isLoadMoreEnded = false


    private val walkReportMessageAdapter = WalkReportMessageAdapter()

    private val shareReportListDrawHolder by lazy {
        ShareReportListDrawHolder(this)
    }

    private val shareReportListLoadHolder by lazy {
        ShareReportLoadHolder(this)

    }

    private val petAndMsgType by lazy {
        // Throws if the extra is missing, so this activity must be started with an intent built by
        // createIntent.
        intent.getParcelableExtra<PetAndMsgType>(petIdExtra)!!
    }

    private val pid by lazy {
        petAndMsgType.pid
    }
    private val msgType by lazy {
        petAndMsgType.msgType
    }

    private val currentTime by lazy {
        intent.getLongExtra(currentTimeExtra, -1L)
    }

    private val messageTemplates by lazy {
        intent.getParcelableExtra<MessageTemplates>(messageTemplatesExtra)!!
    }
    /**
     * Starts at Long.MIN_VALUE so the first max() always takes the real value. For example,
     * max(MIN_VALUE, 1700) gives 1700.
     */
    private var latestMessageTime = Long.MIN_VALUE

    private val messageGroupPresenter: MessageGroupContract.Presenter by inject { parametersOf(this) }

    private val friendName by lazy {
        intent.getStringExtra(friendNameExtra) ?: ""
    }

    /**
     * Keeps only messages whose WALK_ID value is a Long, and a missing or non-Long PID becomes -1.
     * For example, three messages where one lacks WALK_ID give two rows, and null data gives an
     * empty list.
     */
    private fun toReportContents(data:List<MessageContent>?):List<ReportMessageContent>{
        val list = mutableListOf<ReportMessageContent>()
        for (content in data.orEmpty()) {
             val walkId = content.recordValue.values.values["WALK_ID"] as? Long
            if (walkId != null) {
                val petId = (content.recordValue.values.values["PID"] as? Long) ?: -1L
                list.add(ReportMessageContent(content,walkId,petId))
            }
        }
        return list
    }

    private fun initDeleteButton() {
        binding.btnAll.onClick {
            walkReportMessageAdapter.selectAll()
        }
        binding.btnDelete.onClick {
            // An empty selection still goes through showMessagesDeleted, which then only leaves
            // select mode without touching the list.
            if (walkReportMessageAdapter.selectedIds.isEmpty()) {
                showMessagesDeleted(emptySet())
            } else {
                messageGroupPresenter.deleteMessages(walkReportMessageAdapter.selectedIds)
            }
        }

    }


    private fun initRecyclerView() {
        binding.rvMessage.disableChangeAnimations()
        walkReportMessageAdapter.setLoadMoreView(CustomLoadMoreView())
        walkReportMessageAdapter.bindToRecyclerView(binding.rvMessage)
        walkReportMessageAdapter.setOnLoadMoreListener(this, binding.rvMessage)
        // Leaving select mode here also enables load more, because isLoadMoreEnded is still false
        // at this point.
        setSelectMode(false)

        binding.srlMessage.setEnableRefresh(false)
        binding.srlMessage.setEnableLoadMoreWhenContentNotFull(false)
        // An anchor time loads the latest messages around it. Otherwise the first page is
        // requested with whatever minLoadedTime the still-empty adapter reports.
        if (currentTime != -1L) {
            messageGroupPresenter.queryLatestMessages(pid, msgType, currentTime)
        } else {
            messageGroupPresenter.queryMessagesBefore(
                pid, msgType, walkReportMessageAdapter.minLoadedTime
            )
        }

        walkReportMessageAdapter.clickListener = {
            runOnce {
                startActivity(ShareReportMapActivity.createIntent(this, it.contentId, it.selectedPetId, it.originPetId))
            }
        }
    }




    private fun initTitle() {
        binding.tbTitle.initStyle()
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setNavigationOnClickListener(::onNavigationClick)

        binding.tvTitle.text = friendName
        binding.includeSave.tvSave.text = getString2(R.string.Cancel)
        binding.includeSave.tvSave.onClick {
            // The toggle is overridden right away, because setSelectMode(false) sets selectionMode
            // to false through updateSelectModeViews.
            walkReportMessageAdapter.selectionMode = !walkReportMessageAdapter.selectionMode
            setSelectMode(false)
        }
        binding.ivGrabage.onClick {
            walkReportMessageAdapter.selectionMode = !walkReportMessageAdapter.selectionMode
            setSelectMode(true)
        }
    }

    private fun onNavigationClick(view: View) {
        finish()
    }

    private fun applyMapDarkStyle() {
        // iMap is only touched after the map has been created. This runs both from onMapCreated
        // and on later theme updates.
        if (isMapCreated) {
            iMap.setDarkMode(darkUtils.isDark())
        }
    }

    private fun setSelectMode(value:Boolean) {
        isSelectMode = value
        updateSelectModeViews(value)
    }

    /**
     * Load more is switched off while selecting, so no new pages arrive mid-selection. On exit it
     * is switched back on only if paging has not ended.
     */
    private fun updateSelectModeViews(showSelected:Boolean){
        if (showSelected) {
            walkReportMessageAdapter.selectionMode = true
            binding.ivGrabage.visibility = View.GONE
            binding.includeSave.tvSave.visibility = View.VISIBLE
            binding.viewDeleteMode.visibility = View.VISIBLE
            binding.btnAll.visibility = View.VISIBLE
            walkReportMessageAdapter.setEnableLoadMore(false)
        } else {
            if (!isLoadMoreEnded) {
                walkReportMessageAdapter.setEnableLoadMore(true)
            } else {
                walkReportMessageAdapter.setEnableLoadMore(false)
            }
            walkReportMessageAdapter.selectionMode = false
            binding.ivGrabage.visibility = View.VISIBLE
            binding.includeSave.tvSave.visibility = View.GONE
            binding.viewDeleteMode.visibility = View.GONE
            binding.btnAll.visibility = View.GONE
        }
    }

    /**
     * Wires the holders once the map exists. Finished drawings refresh their row, load errors show
     * the error view, and the retry button clears failed loads and hides that view.
     */
    override fun onMapCreated() {
        super.onMapCreated()
        applyMapDarkStyle()
        shareReportListDrawHolder.setOnDrawn {
            walkReportMessageAdapter.refreshItem(it)
        }
        shareReportListLoadHolder.onError = {
            binding.fevError.show(it.getErrorMessage())
        }
        binding.fevError.setOnRefreshClickListener {
            shareReportListLoadHolder.clearFail()
            binding.fevError.animateHide()
        }
    }

    override fun createView(): View {
        binding = ActivityWalkReportMessageBinding.inflate(layoutInflater)
        return binding.root
    }

    /**
     * isInit is true for the call made by initContent. Later calls reapply the map style, rebind
     * every row and redraw walks if the map has finished loading.
     */
    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        darkUtils.applyToolbarBackground(binding.tbTitle)
        binding.srlMessage.setBackgroundColor(darkUtils.getPageBackgroundColor())
        // Chooses a light gray for the delete bar in light mode, and the dark search-title color
        // otherwise.
        val ecececc = darkUtils.pickColor(Color.parseColor("#ECECEC"), getColor2(R.color.colorSearchTitleDark))
        binding.viewDeleteMode.setBackgroundColor(ecececc)
        binding.btnAll.setBackgroundResource(darkUtils.selectRes(R.drawable.bg_white_button, R.drawable.bg_dialog_negative_button))
        if (!isInit) {
            applyMapDarkStyle()
            walkReportMessageAdapter.notifyDataSetChanged()
            if (isMapLoaded) {
                shareReportListDrawHolder.redraw()
            }
        }
    }

    /**
     * Unlike showMessages, this always raises latestMessageTime from the page's last item, leaves
     * the load-more state untouched, and scrolls to currentPosition.
     */
    override fun showGroupPage( currentPosition: Int, data: List<MessageContent>) {
        if (data.isNotEmpty()) {
            latestMessageTime = max(data.last().midValue,latestMessageTime)
            val value = toReportContents(data)
            walkReportMessageAdapter.appendData(value)
            for (content in value) {
                shareReportListLoadHolder.send(content)
            }
            (binding.rvMessage.layoutManager as? LinearLayoutManager)?.scrollToPosition(currentPosition)
        }

    }

    /**
     * Callbacks on the load holder are assigned before start() is called. dispatchUpdate(true)
     * runs after the recycler and title views are set up, because onPostUpdate styles those views.
     */
    override fun initContent(savedInstanceState: Bundle?) {
        super.initContent(savedInstanceState)
        initTitle()
        messageGroupPresenter.queryMessages(messageTemplates)
        initRecyclerView()
        initDeleteButton()
        dispatchUpdate(true)
        shareReportListLoadHolder.onContentLoaded = {
            walkReportMessageAdapter.refreshItem(it)
        }
        shareReportListLoadHolder.onWalkLoaded = { pet, walk ->
            shareReportListDrawHolder.addWalk(pet to walk)
        }
        shareReportListLoadHolder.start()
    }

    /**
     * latestMessageTime is taken from the last item only when the adapter was empty, which means
     * only from the first non-empty page.
     */
    override fun showMessages(data: List<MessageContent>) {

        if (walkReportMessageAdapter.data.isEmpty() && data.isNotEmpty()) {
            latestMessageTime = max(latestMessageTime,data.last().midValue)
        }
        // Stops any fling before new rows are appended.
        binding.rvMessage.stopScroll()
        val value = toReportContents(data)
        walkReportMessageAdapter.appendData(value)
        for (content in value) {
            shareReportListLoadHolder.send(content)
        }
        // A page of fewer than 20 items marks the end. For example, 12 items end paging and
        // disable loading, while 20 items call loadMoreComplete so the next scroll can request
        // another page.
        if (data.size < 20) {
            walkReportMessageAdapter.loadMoreEnd(true)
            walkReportMessageAdapter.setEnableLoadMore(false)
            isLoadMoreEnded = true
        } else {
            walkReportMessageAdapter.loadMoreComplete()
        }
    }

    override fun showMessagesDeleted(mids: Set<Long>) {
        if (mids.isNotEmpty()) {
            // The result is OK only when the newest loaded message time is among the deleted ids.
            // This relies on that time and the mids sharing one value space.
            if (latestMessageTime in mids) {
                setResult(RESULT_OK,intent)
            }
            // Drops rows whose contentId was deleted, then unwraps the rest to MessageContent and
            // rebuilds them through toReportContents.
            val deleteData = walkReportMessageAdapter.data
                .filter {
                    it.contentId !in mids
                }
            val value = deleteData.mapTo(arrayListOf(), ReportMessageContent::messageContent)
            val replaceData = toReportContents(value)
            AppLog.infoWithTag(
                logTag,
                "before " + walkReportMessageAdapter.data.map { it.contentId }.toSet().joinToString() +
                        ", after = " + value.map { it.midValue }.toSet()
            )
            // Passes the existing minLoadedTime, so later pages continue from the same point.
            walkReportMessageAdapter.replaceData(replaceData,walkReportMessageAdapter.minLoadedTime)

            AppLog.infoWithTag(
                logTag,
                "showDeleteSuccess data.isEmpty()= " + value.isEmpty() + ", loadMoreEnd = " + isLoadMoreEnded
            )
            // If every loaded row was deleted and more pages exist, the next page is requested at
            // once so the list is refilled.
            if (value.isEmpty() && !isLoadMoreEnded) {
                onLoadMoreRequested()
            }
        }
        // Runs for both empty and non-empty sets, so any delete action ends select mode.
        setSelectMode(false)
    }

    /**
     * Pages backward from the adapter's oldest loaded time. After paging has ended, this only
     * keeps loading disabled.
     */
    override fun onLoadMoreRequested() {
        if (isLoadMoreEnded) {
            walkReportMessageAdapter.setEnableLoadMore(false)
            return
        }
        messageGroupPresenter.queryMessagesBefore(
            pid,
            msgType,
            walkReportMessageAdapter.minLoadedTime,
        )

    }

    override fun onMapLoaded() {
        super.onMapLoaded()
        shareReportListDrawHolder.attachMap(iMap)
    }

    /**
     * The presenter is disposed and both holders are released before the base class cleans up.
     */
    override fun onRecycle() {
        messageGroupPresenter.dispose()
        shareReportListDrawHolder.release()
        shareReportListLoadHolder.release()
        super.onRecycle()
    }

}
