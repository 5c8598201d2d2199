/*
 * Lets the user choose which tracker-equipped pets a feedback is about, then returns their
 * identities to the caller. createIntent passes in the previous selection as a string array extra.
 * initView keeps only the ids that still belong to a pet with a tracker, seeds the adapter's
 * selectedIdentities with them and loads the list under a header. Leaving through the toolbar
 * navigation or the back key writes the current selection with RESULT_OK under the same extra key,
 * and parseResult reads it back. onPostUpdate reapplies the dark-mode colours.
 */
package com.rallavex.pawfit.mvp.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.rallavex.pawfit.common.base.BaseViewBindingActivity
import com.rallavex.pawfit.databinding.ActivityFeedbackChooseTrackersBinding
import com.rallavex.pawfit.databinding.RvHeaderSelectTrackerBinding
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.inflateWith
import com.rallavex.pawfit.mvp.ui.adapter.ChooseTrackerAdapter
import kotlin.jvm.JvmStatic

class FeedbackChooseTrackersActivity :
    BaseViewBindingActivity<ActivityFeedbackChooseTrackersBinding>() {

    companion object {

        /**
         * One key serves as both the input extra and the result extra, so parseResult reads
         * exactly what createIntent and the two exit paths write.
         */
        private const val EXTRA_LAST_SELECTED = "LastSelected"

        @JvmStatic
        fun createIntent(context: Context, selected: Array<String>): Intent {
            return Intent(context, FeedbackChooseTrackersActivity::class.java).apply {
                putExtra(EXTRA_LAST_SELECTED, selected)
            }
        }

        @JvmStatic
        fun parseResult(data: Intent?): Array<String> {
            // A null result intent, or one without the extra, gives an empty array rather than
            // null.
            data ?: return emptyArray()
            return data.getStringArrayExtra(EXTRA_LAST_SELECTED) ?: emptyArray()
        }
    }

    private val user by lazy { getCurrentUserRecord() }

    private val chooseTrackerAdapter by lazy { ChooseTrackerAdapter() }

    /**
     * Null when the activity was started without the extra, which the ?: emptyList() in initView
     * absorbs.
     */
    private val lastSelected by lazy {
        intent.getStringArrayExtra(EXTRA_LAST_SELECTED)
    }


    /**
     * Lazy and first touched in initView, so the header added to the adapter is the same instance
     * onPostUpdate recolours.
     */
    private val headerBinding by lazy {
        binding.rvTrackers.inflateWith(RvHeaderSelectTrackerBinding::inflate)
    }

    private fun initView() {
        binding.tbTitle.setupNavigation()
        binding.tbTitle.setupTitle()
        binding.tbTitle.setNavigationOnClickListener {
            onNavigationClick(it)
        }


        chooseTrackerAdapter.bindToRecyclerView(binding.rvTrackers)

        val allPetsWithTracker = user.allPets.filter { it.hasTracker() }
        // A HashSet makes each membership test in the filter below constant-time. For example,
        // with pet A tracked, pet B not, and a previous selection of [A, B], only [A] survives.
        val alLIds = allPetsWithTracker.map { it.identity }.toHashSet()

        // Keep only previous selections whose pet still has a tracker
        val filteredSelected = lastSelected?.filter { id ->
            id in alLIds
        } ?: emptyList()
        // Clearing first makes the adapter's set hold exactly the filtered selection and nothing
        // left over.
        chooseTrackerAdapter.selectedIdentities.clear()
        chooseTrackerAdapter.selectedIdentities.addAll(filteredSelected)

        chooseTrackerAdapter.addHeaderView(headerBinding.root)
        // Each row pairs the pet with its identity string.
        chooseTrackerAdapter.setNewData(allPetsWithTracker.map { it to it.identity })
        chooseTrackerAdapter.onSelectionChanged = {

        }


    }


    /**
     * Snapshots the adapter's set into an array as the result, in the set's iteration order, then
     * finishes.
     */
    private fun onNavigationClick(it: View) {
        val intent = Intent().apply {
            val identities = chooseTrackerAdapter.selectedIdentities
            putExtra(EXTRA_LAST_SELECTED, identities.toTypedArray())
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }


    override fun onPostUpdate(isInit: Boolean) {
        super.onPostUpdate(isInit)
        // Redraws the rows on later theme updates so they pick up the new colours. The initial
        // pass skips this because the list was just bound.
        if (!isInit) {
            chooseTrackerAdapter.notifyDataSetChanged()
        }
        getDarkUtils().applyToolbarBackground(binding.tbTitle)
        binding.llRoot.setBackgroundColor(getDarkUtils().getPageBackgroundColor())
        headerBinding.tvSelectTrackers.setTextColor(getDarkUtils().getTextPrimaryColor())
    }

    override fun initContent(savedInstanceState: Bundle?) {
        initView()
        dispatchUpdate(true)
    }

    /**
     * Writes the same result as the navigation click, but leaves finishing to the base class,
     * whose return value is passed through.
     */
    override fun onBackKeyIntercept(): Boolean? {
        val intent = Intent().apply {
            val identities = chooseTrackerAdapter.selectedIdentities
            putExtra(EXTRA_LAST_SELECTED, identities.toTypedArray())
        }
        setResult(Activity.RESULT_OK, intent)
        return super.onBackKeyIntercept()
    }
}
