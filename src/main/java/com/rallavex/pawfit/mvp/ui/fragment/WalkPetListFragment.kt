/*
 * Shows the current user's own pets, invitee pets and friends' pets in a searchable list, grouped
 * under Family and Others headers and built from the current user record. In optional mode, set
 * through newInstance(true), rows are checkable: each check passes a limit and then
 * ChooseTrackerHolder, and the selection is written to the user's walk status and to the walk
 * repository. Otherwise a tapped row opens the profile screen for that pet's record type. onStart
 * either asks the view model to refresh friends behind a loading dialog or rebuilds at once. The
 * view model's friends and error streams, observed in initView, lead to refreshPetList, which
 * stores the grouped rows in headerItems and reapplies the search text through filterPets.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.rallavex.base.ext.setOnMultiClick
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleFragment
import com.rallavex.pawfit.databinding.FragmentWalkPetListBinding
import com.rallavex.pawfit.ext.addTextChangedCallback
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.ext.disableChangeAnimations
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.getErrorMessage
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.inflateItemView
import com.rallavex.pawfit.ext.showToastText
import com.rallavex.pawfit.ext.stopGlideOnScroll
import com.rallavex.pawfit.mvp.holder.LoadingDialogHolder
import com.rallavex.pawfit.mvp.model.jsonbean.PawfitWalkStatus
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet
import com.rallavex.pawfit.mvp.model.room.record.InviteePetRecord
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendPetRecord
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord
import com.rallavex.pawfit.mvp.ui.activity.InviteePetProfileActivity
import com.rallavex.pawfit.mvp.ui.activity.PetProfileActivity
import com.rallavex.pawfit.mvp.ui.activity.WalkPetProfileActivity
import com.rallavex.pawfit.mvp.ui.adapter.WalkPetListAdapter
import com.rallavex.pawfit.mvp.ui.adapter.mulit.HeaderItemEntry
import com.rallavex.pawfit.mvp.ui.callback.OnWalkPetListRefreshCallback
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment
import com.rallavex.pawfit.mvp.ui.holder.ChooseTrackerHolder
import com.rallavex.pawfit.mvp.viewmodel.WalkFriendListViewModel
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Hosts the pet list and switches between selection mode and browse mode from one argument read
 * once through isOptional.
 */
class WalkPetListFragment: BaseSimpleFragment() {

    companion object {
        private const val ARG_OPTIONAL = "optional"

        @JvmStatic
        fun newInstance(optional: Boolean = false): WalkPetListFragment {
            val fragment = WalkPetListFragment()
            val bundle = Bundle()
            bundle.putBoolean(ARG_OPTIONAL, optional)
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var binding: FragmentWalkPetListBinding

    /**
     * Gets the pets from headerItems, never the filtered rows, so rows hidden by a search are
     * still reported.
     */
    var refreshCallback: OnWalkPetListRefreshCallback? = null

    override fun getLayoutId(): Int = R.layout.fragment_walk_pet_list

    /**
     * Captured once for the adapter and walk status; refreshPetList reads the current user again on every
     * call.
     */
    private val user: UserRecord by lazy {
        getCurrentUserRecord()
    }

    private val viewModel: WalkFriendListViewModel by viewModel()

    private val dialogHolder by lazy {
        LoadingDialogHolder(act)
    }

    /**
     * Built on first use with user and walkStatus, so both stay fixed for the adapter's lifetime;
     * walkStatus is null outside optional mode.
     */
    private val adapter by lazy {
        WalkPetListAdapter(user, walkStatus)
    }

    private val isOptional: Boolean by lazy {
        arguments?.getBoolean(ARG_OPTIONAL, false) ?: false
    }

    /**
     * In optional mode this object seeds selectedPets in initView and takes every later selection
     * through dataChangedListener.
     */
    private val walkStatus: PawfitWalkStatus? by lazy {
        return@lazy if (isOptional) {
            user.getPawfitWalkStatus()
        } else null
    }

    private val trackerHolder by lazy {
        return@lazy ChooseTrackerHolder(childFragmentManager)
    }

    /**
     * The full grouped list from the last refresh, with each header followed by its rows;
     * filterPets builds the displayed list from it without changing it.
     */
    private var headerItems = mutableListOf<HeaderItemEntry<IWalkPet>>()

    /**
     * Built when the fragment object is constructed; 23 is formatted into the message and matches
     * the limit checked in checkListener.
     */
    private val infoDialog = AppInfoDialogFragment.Builder()
        .setContent(
            String.format(
                getString2(R.string.content_over_add_pet_to_walk),
                23
            )
        )
        .setPositiveRes(R.string.OK)
        .build2()

    /**
     * Shown as the empty view while search text is present and nothing matches.
     */
    private val blankView by lazy {
        val view = binding.rvPets.inflateItemView(R.layout.fragment_empty)
        return@lazy view
    }

    /**
     * Shown as the empty view when the search box is empty and there are no rows at all; its touch
     * area opens WalkPetProfileActivity built from the activity alone.
     */
    private val emptyView by lazy {
        val view = binding.rvPets.inflateItemView(R.layout.layout_walk_empty)
        val icon = view.findViewById<ImageView>(R.id.iv_logo)
        icon.setImageResource(R.drawable.ic_walk_add_empty)
        val tv = view.findViewById<TextView>(R.id.tv_empty)
        tv.setText(R.string.empty_walk_pets)

        view.findViewById<View>(R.id.ll_touch_add).setOnMultiClick {
            runOnce {
                startActivity(WalkPetProfileActivity.createIntent(act))
            }
        }
        return@lazy view
    }

    private var selectedPets = setOf<IWalkPet>()

    /**
     * Empty or null text restores every row with headers. Other text keeps only data rows whose
     * name contains it, ignoring case, and headers always drop out: searching "bo" keeps "Bobby"
     * and "Rambo" but neither header.
     */
    private fun filterPets(searchText: CharSequence?) {
        if (searchText.isNullOrEmpty()) {
            adapter.setEmptyView(emptyView)
            adapter.setNewData(headerItems)
        } else  {
            adapter.setEmptyView(blankView)
            adapter.setNewData(
                headerItems.filter {
                    return@filter when(it) {
                        is HeaderItemEntry.DataItem -> {
                            it.value.name.contains(searchText, true)
                        }
                        else -> {
                            false
                        }
                    }
                }
            )
        }
    }

    /**
     * Observers use this fragment as lifecycle owner, so results arriving after destruction are
     * not delivered.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        initView()
        if (isOptional) {
            selectedPets = walkStatus?.selectedPets?.toSet() ?: setOf()
        }
        viewModel.friends.observe(this, Observer { onFriendsLoaded(it) })
        viewModel.requestFinished.observe(this, Observer { onRequestFinished(it) })
        viewModel.error.observe(this, Observer { onRequestFailed(it) })
        dispatchInit(true)
    }

    /**
     * The emitted pair is ignored; the list is rebuilt from the current user record instead.
     */
    private fun onFriendsLoaded(pair: Pair<List<WalkFriendRecord>, List<WalkFriendRecord>>) {
        refreshPetList()
    }

    /**
     * Closes the dialog that onStart opens before a friend refresh.
     */
    private fun onRequestFinished(unit: Unit) {
        dialogHolder.hideLoadingDialog()
    }

    /**
     * Runs on every start, so returning from a profile screen either triggers a network refresh,
     * whose result arrives through the friends observer, or rebuilds at once from the cached
     * record.
     */
    override fun onStart() {
        super.onStart()
        if (getCurrentUserRecord().needToRefreshFriends) {
            dialogHolder.showLoadingDialog()
            viewModel.refreshFriends()
        } else {
            refreshPetList()
        }
    }

    /**
     * Even on failure the list is rebuilt from the cached record, so the screen still reflects
     * what is stored locally.
     */
    private fun onRequestFailed(e: Throwable) {
        act2.showToastText(e.getErrorMessage())
        dialogHolder.hideLoadingDialog()
        refreshPetList()
    }

    /**
     * Each text change refilters headerItems, so searching needs no reload.
     */
    private fun initView() {
        binding.viewSearchTitle.edittext.addTextChangedCallback { s, _, _, _ ->
            filterPets(s)
        }
        binding.rvPets.disableChangeAnimations()
        binding.rvPets.stopGlideOnScroll(this)
        adapter.bindToRecyclerView(binding.rvPets)
        if (isOptional) {
            // Each selection change updates walkStatus in memory, then saves the same set in a
            // coroutine in lifecycleScope, which is cancelled if the fragment is destroyed first.
            adapter.dataChangedListener = {
                walkStatus?.setSelectedPets(adapter.selectedPets)
                lifecycleScope.launch {
                    app.walkRepository
                        .updateUserWalkSelectedPetRecords(user, adapter.selectedPets)
                }
            }
            // onResult reports whether the requested state may be applied; the limit check comes
            // first and skips the tracker check when it refuses.
            adapter.checkListener = setCheckListener@{ selected, pet, onResult ->
                // at most 23 pets can be added to a walk
                if (adapter.selectedPets.size >= 23) {
                    onResult.invoke(false)
                    infoDialog.showDialog(childFragmentManager)
                    return@setCheckListener
                }
                // The tracker holder decides the outcome: its success callback reports true and
                // its failure callback reports false.
                trackerHolder.checkTracker(
                    act,
                    selected,
                    pet,
                    { onResult(true) },
                    { onResult(false) }
                )
            }
        } else {
            // When getPetAt returns null the tap is ignored; otherwise the record type chooses the
            // profile screen, and friend pets also pass their owner and true.
            adapter.setOnItemClickListener { _, _, position ->
                val pet = adapter.getPetAt(position) ?: return@setOnItemClickListener
                when (pet) {
                    is WalkFriendPetRecord -> {
                        runOnce {
                            startActivity(WalkPetProfileActivity.createIntent(act, pet.owner, pet.pid, true))
                        }
                    }
                    is PetRecord -> {
                        runOnce {
                            startActivity(PetProfileActivity.newIntent(act, pet.pid))
                        }
                    }
                    is InviteePetRecord -> {
                        runOnce {
                            startActivity(InviteePetProfileActivity.createIntent(act, pet.pid))
                        }
                    }
                }
            }
        }

        if (isOptional) {
            binding.tvSave.visibility = View.GONE
        } else {
            binding.tvSave.visibility = View.GONE
        }


    }

    /**
     * Family gets own pets, then friend pets from either group whose originPetId matches an
     * invitee pet's pid, then family-friend pets that are not such copies; Others gets the rest of
     * the other-friend pets. Example: two own pets, one invitee copy among other friends and one
     * other friend pet give a Family header with three rows and an Others header with one row.
     */
    private fun refreshPetList() {
        val friends = getCurrentUserRecord().familyFriends
        val others = getCurrentUserRecord().otherFriends
        val sourcePets = friends.flatMap { it.pets }.toList()
        val friendOthers = others.flatMap { it.pets }.toList()
        val list = mutableListOf<HeaderItemEntry<IWalkPet>>()
        val familyPets = mutableListOf<HeaderItemEntry<IWalkPet>>()
        familyPets.addAll(
            getCurrentUserRecord().pets
                .map { HeaderItemEntry.DataItem(it) }
        )
        // Each invitee pet brings in every friend pet whose originPetId equals its pid, so matches
        // in both friend groups add more than one row.
        familyPets.addAll(
            getCurrentUserRecord().inviteePets.flatMap { inviteePet ->
                listOf(sourcePets, friendOthers).flatten().filter { sourcePet ->
                    sourcePet.originPetId == inviteePet.pid
                }
            }.map {
                HeaderItemEntry.DataItem(it)
            }
        )
        familyPets.addAll(
            sourcePets
                .filter {
                    isNotInvitee(it)
                }
                .map {
                    HeaderItemEntry.DataItem(it)
                }
        )
        // A header is added only when its group has rows, so an empty group shows no title.
        if (familyPets.isNotEmpty()) {
            list.add(HeaderItemEntry.HeaderItem(getString2(R.string.Family)))
            list.addAll(familyPets)
        }
        val others2 = mutableListOf<HeaderItemEntry<IWalkPet>>()
        others2.addAll(
            friendOthers
                .filter {
                    isNotInvitee(it)
                }
                .map {
                    HeaderItemEntry.DataItem(it)
                }
        )
        if (others2.isNotEmpty()) {
            list.add(HeaderItemEntry.HeaderItem(getString2(R.string.Others)))
            list.addAll(others2)
        }
        // Replacing the list and refiltering with the box's current text keeps an active search in
        // effect after a refresh.
        headerItems = list
        filterPets(binding.viewSearchTitle.edittext.text)
        refreshCallback?.onPetsRefreshed(
            headerItems.mapNotNull {
                return@mapNotNull if (it is HeaderItemEntry.DataItem) it.value else null
            }
        )
    }

    /**
     * A pet is left out when getInviteePetById returns a record for its originPetId, which keeps
     * the invitee copies in Family from appearing again.
     */
    private fun isNotInvitee(pet: IWalkPet): Boolean {
        return getCurrentUserRecord().getInviteePetById(pet.originPetId) == null
    }

    /**
     * binding is assigned here, so blankView, emptyView and every other binding access must come
     * after this call.
     */
    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View {
       binding = FragmentWalkPetListBinding.inflate(inflater, container, false)
       return binding.root
    }

    /**
     * On later calls, when isInit is false, every row is redrawn; each call reapplies the
     * background, the icon tints, the search field background and the text colors chosen by
     * getDarkUtils().
     */
    override fun onInit(isInit: Boolean) {
        super.onInit(isInit)

        if (!isInit) {
            adapter.notifyDataSetChanged()
        }
        binding.clRoot.setBackgroundColor(getDarkUtils().getBackgroundColor())
        getDarkUtils().tintImage(
            binding.viewSearchTitle.iconView,
            getColor2(R.color.colorTextSecondlyGrey),
            getColor2(R.color.colorTextSecondlyGrey)
        )
        getDarkUtils().tintImage(
            binding.viewSearchTitle.cleanEditIconView,
            getColor2(R.color.colorTextSecondlyGrey),
            getColor2(R.color.colorTextSecondlyGrey)
        )
        binding.viewSearchTitle.setBackgroundRes(
            getDarkUtils().selectRes(R.drawable.bg_search_title, R.drawable.bg_search_title_dark)
        )
        binding.viewSearchTitle.edittext.run {
            setTextColor(getDarkUtils().getTextPrimaryColor())
            setHintTextColor(getColor2(getDarkUtils().pickRes(R.color.colorTextPrimaryEditHint,
                R.color.colorTextSecondlyGrey)))
        }
    }

    override fun onCleanup() {
        super.onCleanup()
    }

}
