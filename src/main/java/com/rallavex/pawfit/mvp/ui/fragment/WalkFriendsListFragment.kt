/*
 * Shows the current user's walk friends as a list grouped under Family and Others headers, which
 * the search box can narrow, in either a tap-to-open or pick mode or a multi-select sharing mode.
 * onStart either asks the view model to refresh, with a loading dialog, or calls loadFriends
 * directly. loadFriends rebuilds the header and data entries from the user record, reports the
 * friends to the host, and reapplies the current search text. A property listener on the user
 * record, added in initView and removed in onCleanup, reloads the list when the "WalkFriends"
 * field changes. Friends without a pawfitId are held back by a dialog that offers to open their
 * profile.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleFragment
import com.rallavex.pawfit.common.base.fieldchange.FieldChangeRxListener
import com.rallavex.pawfit.databinding.FragmentWalkFriendsBinding
import com.rallavex.pawfit.ext.addTextChangedCallback
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.darkUtils
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.inflateItemView
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.mvp.holder.LoadingDialogHolder
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord
import com.rallavex.pawfit.mvp.ui.activity.SearchWalkFriendActivity
import com.rallavex.pawfit.mvp.ui.activity.WalkFriendProfileActivity
import com.rallavex.pawfit.mvp.ui.adapter.WalkFriendsAdapter
import com.rallavex.pawfit.mvp.ui.adapter.mulit.HeaderItemEntry
import com.rallavex.pawfit.mvp.ui.callback.OnWalkFriendListRefreshCallback
import com.rallavex.pawfit.mvp.ui.callback.OnWalkFriendSelectedCallback
import com.rallavex.pawfit.mvp.ui.callback.OnWalkFriendSelectedInitCallback
import com.rallavex.pawfit.mvp.ui.callback.OnWalkFriendSelectedListener
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment
import com.rallavex.pawfit.mvp.viewmodel.WalkFriendListViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class WalkFriendsListFragment : BaseSimpleFragment() {
    companion object {

        private const val ARG_OPTIONAL = "Optional"
        private const val ARG_SHARE_TYPE = "ShareType"

        /**
         * Any share type other than SHARE_TYPE_NONE turns on multi-select through selectedMulti,
         * and nothing below treats SINGLE differently from MULTI.
         */
        const val SHARE_TYPE_NONE = 0
        const val SHARE_TYPE_SINGLE = 1
        const val SHARE_TYPE_MULTI = 2

        @JvmStatic
        @JvmOverloads
        fun newInstance(optional: Boolean = false, shareType: Int = SHARE_TYPE_NONE): WalkFriendsListFragment {
            val fragment = WalkFriendsListFragment()
            val args = Bundle()
            args.putBoolean(ARG_OPTIONAL, optional)
            args.putInt(ARG_SHARE_TYPE, shareType)
            fragment.arguments = args
            return fragment
        }

    }

    private lateinit var binding : FragmentWalkFriendsBinding

    /**
     * These three are filled in onAttach from the host context and stay null when the host does
     * not implement the interface; only refreshCallback is cleared in onDetach.
     */
    var refreshCallback: OnWalkFriendListRefreshCallback? = null
    var selectedCallback: OnWalkFriendSelectedCallback? = null
    var selectedInitCallback: OnWalkFriendSelectedInitCallback? = null

    private val layoutId: Int = R.layout.fragment_walk_friends
    private val viewModel: WalkFriendListViewModel by viewModel()
    private val loadingDialogHolder: LoadingDialogHolder by lazy {
        LoadingDialogHolder(act2)
    }

    /**
     * The adapter is built lazily with selectedMulti, so the first access reads the fragment
     * arguments, which newInstance must already have set.
     */
    private val adapter: WalkFriendsAdapter by lazy {
        WalkFriendsAdapter(selectedMulti)
    }

    private val optional: Boolean by lazy {
        arguments?.getBoolean(ARG_OPTIONAL, false) ?: false
    }
    private val shareType: Int by lazy {
        arguments?.getInt(ARG_SHARE_TYPE, SHARE_TYPE_NONE) ?: SHARE_TYPE_NONE
    }
    private val selectedMulti: Boolean by lazy {
        shareType != SHARE_TYPE_NONE
    }

    /**
     * The user is captured once so the same instance receives and later drops the property
     * listener, while loadFriends fetches getCurrentUserRecord() fresh on each call.
     */
    private val user by lazy { getCurrentUserRecord() }
    /**
     * Holds the full unfiltered list, and filterBySearchText derives every displayed list from it.
     */
    private var entries: List<HeaderItemEntry<WalkFriendRecord>> = arrayListOf()

    /**
     * Shown only when the search text is empty and there are no friends; tapping the touch area
     * opens the friend search screen, with runOnce guarding the start.
     */
    private val emptyView: View by lazy {
        binding.rvFriends.inflateItemView(R.layout.layout_walk_empty).apply {
            findViewById<ImageView>(R.id.iv_logo).setImageResource(R.drawable.ic_walk_add_empty)
            findViewById<TextView>(R.id.tv_empty).setText(R.string.empty_walk_friends)
            val llToucharea = findViewById<View>(R.id.ll_touch_add)
            llToucharea.onClick {
                runOnce {
                    this@WalkFriendsListFragment.startActivity(
                        SearchWalkFriendActivity.createIntent(act2)
                    )
                }
            }
        }
    }

    /**
     * Used as the empty view while searching, so a search with no match shows this layout and not
     * the add-friend prompt.
     */
    private val blackView: View by lazy {
        binding.rvFriends.inflateItemView(R.layout.fragment_empty)
    }

    private val fieldChangeListener = FieldChangeRxListener()

    /**
     * When the pawfitId is null or blank, shows a yes/no dialog and returns false without calling
     * success, and "yes" opens the friend's profile with the merge flag set to true. Otherwise it
     * runs success right away and returns true.
     */
    private fun checkPawfitId(record: WalkFriendRecord, success: () -> Unit): Boolean {
        return if (record.pawfitId.isNullOrBlank()) {
            AppInfoDialogFragment.Builder()
                .setContent(String.format(getString2(R.string.content_share_without_pawfit_id), record.name ?: ""))
                .setPositiveRes(R.string.choice_yes)
                .setPositiveListener {
                    runOnce {
                        startActivity(WalkFriendProfileActivity.createIntentWithMerge(act2, record.id, true))
                    }
                }.setNegativeRes(R.string.choice_no).build2()
                .showDialog(childFragmentManager)
            false
        } else {
            success()
            true
        }
    }

    /**
     * An empty query restores the grouped list. A non-empty query drops all headers and keeps data
     * items whose name contains the text, ignoring case, so [Family, Rex, Others, Bella] searched
     * with "RE" becomes [Rex].
     */
    private fun filterBySearchText(searchText: CharSequence?) {
        if (searchText.isNullOrEmpty()) {
            adapter.emptyView = emptyView
            adapter.setNewData(entries)
        } else {
            adapter.emptyView = blackView
            val newEntries = arrayListOf<HeaderItemEntry<WalkFriendRecord>>()
            entries.forEach {
                if (it is HeaderItemEntry.DataItem) {
                    if (it.value.name.contains(searchText, true)) {
                        newEntries.add(it)
                    }
                }
            }
            adapter.setNewData(newEntries)
        }
    }

    /**
     * After showing the error, it still builds the list from the user record as it stands, so a
     * failed refresh leaves the existing friends on screen.
     */
    private fun onLoadError(e: Throwable) {
        act2.showToastText(e.getErrorMessage())
        loadingDialogHolder.hideLoadingDialog()
        loadFriends()
    }

    private fun onLoadSuccess(ignore: Unit) {
        loadingDialogHolder.hideLoadingDialog()
    }

    private fun reloadFriends() {
        loadFriends()
    }

    private fun initView() {
        binding.viewSearchTitle.edittext.addTextChangedCallback { text, _, _, _ ->
            filterBySearchText(text)
        }
        // The preselected friends are seeded before binding so the first bind already shows them
        // as selected.
        adapter.selectedFriends.addAll(selectedInitCallback?.getSelectedFriends() ?: listOf())

        adapter.bindToRecyclerView(binding.rvFriends)
        // The tap listener is installed only in single mode; in multi-select mode taps go through
        // selectionInterceptor instead.
        if(!selectedMulti){
            adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { baseAdapter: BaseQuickAdapter<*, *>, view: View, position: Int -> onItemClick(baseAdapter, view, position) }
        }else{
            // A selection change goes through only if the friend has a pawfitId and the host
            // callback, when present, also accepts it. The empty success lambda is there because
            // only the Boolean result matters here.
            adapter.selectionInterceptor = { friend, selected ->
                var result = checkPawfitId(friend) {
                }
                val cb = selectedCallback
                if(result && cb != null ){
                    result = cb.shouldSelectFriend(friend, selected)
                }
                result
            }
        }
    }

    private fun onItemClick(baseAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Positions without a friend, such as header rows if getFriendAt returns null for them,
        // are ignored.
        val friend = adapter.getFriendAt(position) ?: return
        // In optional (picker) mode, a friend with a pawfitId is handed to the activity if it
        // implements OnWalkFriendSelectedListener; otherwise the tap opens the friend's profile.
        if (optional) {
            checkPawfitId(friend) {
                (act2 as? OnWalkFriendSelectedListener)?.onFriendPicked(friend)
            }
        } else {
            runOnce {
                startActivity(WalkFriendProfileActivity.createIntentWithMerge(act2, friend.id))
            }
        }
    }

    /**
     * Reads the family and other friend lists from the current user record into a fresh list, then
     * swaps it into entries.
     */
    private fun loadFriends() {
        val familyFriends = getCurrentUserRecord().familyFriends
        val otherFriends = getCurrentUserRecord().otherFriends
        val entries2 = arrayListOf<HeaderItemEntry<WalkFriendRecord>>()
        // A header is added only for a non-empty group, so a user with no friends gets an empty
        // list and the adapter falls back to its empty view.
        if (familyFriends.isNotEmpty()) {
            entries2.add(HeaderItemEntry.HeaderItem<WalkFriendRecord>(getString2(R.string.Family)))
            familyFriends.forEach {
                entries2.add(HeaderItemEntry.DataItem(it))
            }
        }
        if (otherFriends.isNotEmpty()) {
            entries2.add(HeaderItemEntry.HeaderItem<WalkFriendRecord>(getString2(R.string.Others)))
            otherFriends.forEach {
                entries2.add(HeaderItemEntry.DataItem(it))
            }
        }
        entries = entries2
        // The host is told about the friend records only while the fragment is attached, with
        // header rows filtered out.
        if (isAdded) {
            refreshCallback?.onFriendsRefreshed(entries.mapNotNull {
                if (it is HeaderItemEntry.DataItem) {
                    return@mapNotNull it.value
                }
                null
            })
        }
        // Reapplies the current search text so a reload does not discard an active filter.
        filterBySearchText(binding.viewSearchTitle.edittext.text)
    }

    /**
     * Returns the adapter's own set, not a copy, and a new empty set when not attached or not in
     * multi-select mode.
     */
    fun getSelectedFriends(): HashSet<WalkFriendRecord> {
        return if (isAdded && selectedMulti) adapter.selectedFriends else hashSetOf()
    }

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = FragmentWalkFriendsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        initView()
        // Both observers are tied to the fragment's lifecycle, so they stop delivering once it is
        // destroyed.
        viewModel.error.observe(this) {
            onLoadError(it)
        }
        viewModel.requestFinished.observe(this) {
            onLoadSuccess(it)
        }
        // Any change to the user's "WalkFriends" property rebuilds the list from the record.
        fieldChangeListener.addValueListener("WalkFriends") { _, _ ->
            reloadFriends()
        }
        user.addPropertyChangeListener(fieldChangeListener)
        dispatchInit(true)
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        refreshCallback= context as? OnWalkFriendListRefreshCallback
        selectedCallback= context as? OnWalkFriendSelectedCallback
        selectedInitCallback= context as? OnWalkFriendSelectedInitCallback
    }

    override fun onDetach() {
        refreshCallback = null
        super.onDetach()
    }

    override fun onStart() {
        super.onStart()
        // With a pending refresh, the dialog stays up until the view model reports requestFinished
        // or an error; otherwise the list is built from the local record right away.
        if (getCurrentUserRecord().needToRefreshFriends) {
            loadingDialogHolder.showLoadingDialog()
            viewModel.refreshFriends()
        } else {
            loadFriends()
        }
    }

    override fun onInit(isInit: Boolean) {
        super.onInit(isInit)
        // On calls after the first (isInit false), every row is rebound so the items redraw; the
        // container and the search bar are styled below on every call.
        if(!isInit){
            adapter.notifyDataSetChanged()
        }
        // darkUtils chooses between light and dark resources for the background, the icon tints,
        // the search bar and the text colours.
        darkUtils.run {
            val tintColor = getColor2(R.color.colorTextSecondlyGrey)
            binding.llRoot.setBackgroundColor(getBackgroundColor())
            binding.viewSearchTitle.iconView.run {
                tintImage(this, tintColor, tintColor)
            }
            binding.viewSearchTitle.cleanEditIconView.run {
                tintImage(this, tintColor, tintColor)
            }
            binding.viewSearchTitle.setBackgroundRes(
                selectRes(
                    R.drawable.bg_search_title,
                    R.drawable.bg_search_title_dark
                )
            )
            binding.viewSearchTitle.edittext.run {
                this.setTextColor(getTextPrimaryColor())
                this.setHintTextColor(
                    getColor2(pickRes(R.color.colorTextPrimaryEditHint, R.color.colorTextSecondlyGrey))
                )
            }
        }
    }

    override fun onCleanup() {
        // Removes the listener from the same captured user instance it was added to, so the record
        // no longer calls back into this fragment.
        user.removePropertyChangeListener(fieldChangeListener)
        super.onCleanup()

    }
}
