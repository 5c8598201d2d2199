/*
 * Searches the messages of one message template and lets the user open, page through and delete
 * matches. Typed text is debounced by 500 ms, clears the adapter and starts presenter searches,
 * and results come back through showSearchResults, which appends them and ends paging on a short
 * page. Scrolling to the end asks the presenter for messages older than adapter.minTime. The
 * list's empty view switches between pet-name suggestions, a loading view and a no-result view,
 * depending on the query and whether results have arrived. Deletions reported by the detail
 * screens build up in this activity's intent and are returned to the caller; onRecycle disposes
 * the text subscription and the presenter.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleActivity
import com.rallavex.pawfit.constant.MessageTemplates
import com.rallavex.pawfit.databinding.ActivityMessageSearchBinding
import com.rallavex.pawfit.ext.addTextChangedCallback
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.hideSoftInput
import com.rallavex.pawfit.ext.inflateItemView
import com.rallavex.pawfit.ext.moveCursorToEnd
import com.rallavex.pawfit.ext.removeItemAnimator
import com.rallavex.pawfit.ext.setOnDoneListener
import com.rallavex.pawfit.ext.showKeyboardAndFocus
import com.rallavex.pawfit.mvp.contract.MessageSearchContract
import com.rallavex.pawfit.mvp.model.jsonbean.MessageContent
import com.rallavex.pawfit.mvp.model.jsonbean.PetAndMsgType
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.adapter.MessageCenterAdapter
import com.rallavex.pawfit.mvp.ui.messenger.message.SearchMessageClick
import com.rallavex.pawfit.mvp.ui.view.CustomLoadMoreView
import com.rallavex.pawfit.mvp.ui.view.SearchMessageEmptyView
import com.rallavex.pawfit.point.UiPointor

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

/**
 * Registered with the adapter as its load-more listener, so the list calls onLoadMoreRequested
 * when it needs the next page.
 */
class MessageSearchActivity : BaseSimpleActivity(), MessageSearchContract.IView,
    BaseQuickAdapter.RequestLoadMoreListener, UiPointor {

    companion object{

        /**
         * The template extra is required: messageTemplates reads it with !!, and that read happens
         * in initContent, so a launch without it throws at start-up.
         */
        @JvmStatic
        fun newIntent(context: Context, messageTemplates: MessageTemplates): Intent {
            val intent = Intent(context, MessageSearchActivity::class.java)
            intent.putExtra(MESSAGE_TEMPLATES_KEY, messageTemplates)
            return intent
        }

        private const val MESSAGE_TEMPLATES_KEY = "MessageTemplates"
        /**
         * All four detail screens share this code, so onActivityResult treats their results alike.
         */
        private const val REQUEST_CODE_MESSAGE = 17762
        /**
         * Public so callers can read the collected deletions from the result and can also seed the
         * list in the launch intent.
         */
        const val DELETE_TOP_LIST_KEY = "DeleteTopList"
    }

    private val layoutRes = R.layout.activity_message_search
    private lateinit var binding: ActivityMessageSearchBinding
    private val user: UserRecord by lazy {
        AppUser.currentUser()
    }
    private val adapter = MessageCenterAdapter(true)
    /**
     * The three empty views are created lazily. onPostUpdate touches all of them on its first run,
     * which inflates them early.
     */
    private val searchMessageEmptyView: SearchMessageEmptyView by lazy {
        SearchMessageEmptyView(this)
    }

    private val searchingEmptyView: View by lazy {
        binding.rvMessageSearch.inflateItemView(R.layout.view_empty_loading_with_text)
    }

    private val notResultEmptyView: View by lazy {
        binding.rvMessageSearch.inflateItemView(R.layout.view_search_not_result)
    }

    private val messageTemplates: MessageTemplates by lazy {
        intent.getParcelableExtra(MESSAGE_TEMPLATES_KEY)!!
    }

    /**
     * Koin builds the presenter with this activity as its parameter, which is how results reach
     * showSearchResults.
     */
    private val presenter: MessageSearchContract.Presenter by inject { parametersOf(this) }

    /**
     * Held so onRecycle can end the text-change subscription.
     */
    private var searchDisposable: Disposable? = null


    /**
     * Runs from a 500 ms postDelayed, and by then the activity may already be gone.
     */
    private fun focusEditText() {
        if (!isDestroyed) {
            binding.viewSearchTitle.edittext.showKeyboardAndFocus()
        }
    }

    private fun initPresenter() {
        presenter.queryMessagesByTemplate(messageTemplates)
    }

    override fun createView(): View {
       binding = ActivityMessageSearchBinding.inflate(layoutInflater)
        return binding.root
    }

    /**
     * Applies light or dark colours to the search bar, the list and the empty views. It runs once
     * with isInit true from initContent, and with false on later theme changes.
     */
    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        binding.llRoot.setBackgroundColor(darkUtils.getBackgroundColor())
        darkUtils.tintImage(binding.viewSearchTitle.iconView, darkColor = getColor2(R.color.colorTextSecondlyGrey))
        darkUtils.tintImage(binding.viewSearchTitle.cleanEditIconView, darkColor = getColor2(R.color.colorTextSecondlyGrey))
        binding.viewSearchTitle.setBackgroundRes(darkUtils.selectRes(R.drawable.bg_search_title, R.drawable.bg_search_title_dark))
        binding.viewSearchTitle.edittext.also {
            it.setTextColor(darkUtils.getTextPrimaryColor())
            it.setHintTextColor(getColor2(darkUtils.pickRes(R.color.colorTextPrimaryEditHint, R.color.colorTextSecondlyGrey)))
        }
        // On the first pass the status bar was already set in initContent and the list has no rows
        // yet, so this is needed only on later passes.
        if (!isInit)
        {
            darkUtils.applyStatusBarDarkFont(this)
            adapter.notifyDataSetChanged()
        }
        searchMessageEmptyView.applyTheme(isInit)
        searchingEmptyView.findViewById<TextView?>(R.id.tv_loading)?.setTextColor(darkUtils.getTextPrimaryColor())
        notResultEmptyView.findViewById<TextView?>(R.id.tv_not_result)?.setTextColor(darkUtils.getTextAlpha60Color())
    }

    override fun getLayoutResId(): Int {
       return layoutRes
    }

    override fun initContent(savedInstanceState: Bundle?) {
        darkUtils.applyStatusBarDarkFont(this)
        setWhiteBackground()
        // Resumes a postponed shared-element enter transition. onBackPressed mirrors it with
        // supportFinishAfterTransition.
        supportStartPostponedEnterTransition()
        initPresenter()
        binding.tvCancel.onClick {
            onBackPressed()
        }
        binding.viewSearchTitle.edittext.setHint(R.string.message_search_hint)
        binding.viewSearchTitle.edittext.postDelayed({
            focusEditText()
        }, 500)
        binding.viewSearchTitle.edittext.setOnDoneListener {
            return@setOnDoneListener false
        }
        adapter.setLoadMoreView(CustomLoadMoreView())
        // The adapter is attached to the RecyclerView before the load-more listener and empty view
        // are set, because both work on that list.
        adapter.bindToRecyclerView(binding.rvMessageSearch)
        binding.rvMessageSearch.removeItemAnimator()
        // Opens the detail screen that matches the message type of the clicked result
        adapter.itemClickListener = { title, _, item ->
            EventBus.getDefault().post(SearchMessageClick(item))
            when{
                // Message type 30002 opens LiveShareMessageActivity and 30003 opens
                // WalkReportMessageActivity, both with the title. Type 30001 opens the
                // friend-request screen without it. Any other value, such as 30005, falls to
                // MessageGroupActivity.
                item.msgTypeValue == 30002L -> startActivityForResult(
                        LiveShareMessageActivity.createIntent(
                            this,
                            messageTemplates,
                            item.petAndMsgType,
                            title
                        ), REQUEST_CODE_MESSAGE)
                item.msgTypeValue == 30003L -> startActivityForResult(
                        WalkReportMessageActivity.createIntent(
                            this,
                            messageTemplates,
                            item.petAndMsgType,
                            title
                        ), REQUEST_CODE_MESSAGE)
                item.msgTypeValue == 30001L -> startActivityForResult(
                        FriendRequestMessageActivity.buildIntent(
                            this,
                            messageTemplates,
                            item.petAndMsgType
                        ), REQUEST_CODE_MESSAGE)
                else -> {
                    startActivityForResult(
                        MessageGroupActivity.createIntent(
                            this,
                            messageTemplates,
                            item.petAndMsgType
                        ), REQUEST_CODE_MESSAGE)
                }
            }
        }
        adapter.setOnLoadMoreListener(this, binding.rvMessageSearch)
        adapter.emptyView = searchMessageEmptyView
        // Suggestions are the current user's pet names with duplicates removed in first-seen
        // order, so pets named Max, Bella and Max give two chips: Max and Bella.
        searchMessageEmptyView.items =
            user.allPets
                .map { it.name }
                .asIterable()
                .toSet()
                .toList()
        // Tapping a suggestion only fills the box. The resulting text change drives the debounced
        // search below.
        searchMessageEmptyView.setOnTextClickListener {
            binding.viewSearchTitle.edittext.setText(it)
            binding.viewSearchTitle.edittext.moveCursorToEnd()
            binding.viewSearchTitle.edittext.hideSoftInput()
        }
        // Search once the input has been quiet for 500 ms
        searchDisposable = Observable.create<String> { emitter ->
            binding.viewSearchTitle.edittext.addTextChangedCallback { sequence, _, _, _ ->
                emitter.onNext(sequence.toString())
            }
        }
            .debounce(500, TimeUnit.MILLISECONDS)
            .observeOnMainThread()
            .subscribe({
                // Each new query wipes the old results first, so pages from different queries
                // never mix.
                adapter.clearMessages()
                // An empty query, for example after the box is cleared, runs no search and brings
                // back the pet-name suggestions.
                if (it.isNotEmpty()) {
                    adapter.emptyView = searchingEmptyView
                    presenter.searchMessages(it)
                    // adapter.minTime is read right after clearMessages, so this first "before"
                    // request is bounded by the emptied list's value.
                    presenter.searchMessagesBefore(adapter.minTime)
                } else {
                    adapter.emptyView = searchMessageEmptyView
                }
            }, {
            })
        dispatchUpdate(true)
    }

    /**
     * Switching to the no-result view before appending means a query with zero matches shows "no
     * result" instead of the loading view.
     */
    override fun showSearchResults(data: List<MessageContent>) {
        binding.rvMessageSearch.stopScroll()
        adapter.emptyView = notResultEmptyView
        adapter.appendMessages(data)
        // The page size is 20. A page of 20 calls loadMoreComplete and allows another request,
        // while a page of 7 calls loadMoreEnd and stops paging.
        if (data.size < 20) {
            adapter.loadMoreEnd()
            return
        }
        adapter.loadMoreComplete()
    }

    override fun getPageName(): String {
        return "message_search"
    }

    /**
     * Only a RESULT_OK from a detail screen whose data carries a "PetId" PetAndMsgType changes the
     * result. Anything else leaves the previous result as it was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_MESSAGE
            && resultCode == RESULT_OK
        ) {
            if (data != null) {
                // Pass the deleted pet/message type back to the caller
                val deletePetAndType: PetAndMsgType =
                    data.getParcelableExtra("PetId") ?: return
                // The list is kept in this activity's own intent extras, so each returned result
                // carries the caller-supplied entries plus every deletion made so far.
                val list: ArrayList<PetAndMsgType> =
                    intent.getParcelableArrayListExtra(DELETE_TOP_LIST_KEY)
                        ?: ArrayList()
                // If the caller passed [A] and two detail screens then report B and C, the
                // returned list grows to [A, B] and then [A, B, C].
                list.add(deletePetAndType)
                intent.putExtra(DELETE_TOP_LIST_KEY, list)
                data.putExtra(DELETE_TOP_LIST_KEY, list)
                // The detail screen's own data intent is passed on with the list added, so its
                // other extras reach the caller too. Each later deletion replaces this result.
                setResult(RESULT_OK, data)
            }
        }
    }

    /**
     * Both the system back button and the Cancel text end here and finish with the reverse
     * transition.
     */
    override fun onBackPressed() {
        this.supportFinishAfterTransition()
    }

    /**
     * The oldest loaded message time serves as the cursor for the next older page.
     */
    override fun onLoadMoreRequested() {
        presenter.searchMessagesBefore(adapter.minTime)
    }

    /**
     * Disposing here stops debounced searches and presenter callbacks from reaching a torn-down
     * screen.
     */
    override fun onRecycle() {
        setSplashBackground()
        searchDisposable?.dispose()
        presenter.dispose()
    }

}
