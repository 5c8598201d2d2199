/*
 * Shows a searchable list of breed headers and breeds for one pet type, lets the user pick a
 * breed, and toggles a mixed flag, reporting both choices to the host context's listener. The
 * arguments written by create are read lazily. initView sets up the pinned headers, the index bar,
 * a debounced search stream and the mixed toggle, then asks the presenter to load breeds. The
 * presenter answers through showBreedHeaders and showBreedIndex, which store the full list and the
 * label-to-position map that search and index jumps depend on.
 */
package com.rallavex.pawfit.mvp.ui.fragment

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.rallavex.base.ext.observeOnMainThread
import com.rallavex.base.ext.setOnMultiClick
import com.rallavex.base.ext.subscribeOnComputation
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.BaseSimpleFragment
import com.rallavex.pawfit.databinding.FragmentPetBreedBinding
import com.rallavex.pawfit.ext.addTextChangedCallback
import com.rallavex.pawfit.ext.disableChangeAnimations
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.ext.setOnItemMultiClickListener
import com.rallavex.pawfit.mvp.contract.PetBreedsContract
import com.rallavex.pawfit.mvp.model.jsonbean.BreedHeaderItem
import com.rallavex.pawfit.mvp.ui.adapter.BreedsAdapter
import com.rallavex.pawfit.mvp.ui.callback.OnBreedSelectedListener
import com.oushangfeng.pinnedsectionitemdecoration.PinnedHeaderItemDecoration
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class SelectPetBreedFragment : BaseSimpleFragment(), PetBreedsContract.IView {
    private var disposable: Disposable? = null
    private val showCheck: Boolean by lazy {
        arguments?.getBoolean(KEY_SHOW_CHECK)?:false
    }
    /**
     * Built lazily from the arguments, so first access must come after arguments are set; create
     * sets them before returning the fragment.
     */
    private val adapter: BreedsAdapter by lazy {
        BreedsAdapter(showCheck, lastSelected)
    }
    private var checked = false
    private val lastSelected by lazy { arguments?.getString(KEY_LAST_SELECTED)?:"" }
    /**
     * Requires arguments to be present: the !! throws on a fragment built without them, which
     * happens at loadBreeds in initView.
     */
    private val petType by lazy { arguments?.getInt(KEY_PET_TYPE)!! }
    private val presenter by inject<PetBreedsContract.Presenter> { parametersOf(this) }
    private var listener: OnBreedSelectedListener? = null
    /**
     * Maps an index bar label to an adapter position in the unfiltered list; stays empty until
     * showBreedIndex runs.
     */
    private var indexMap: Map<String, Int> = HashMap()
    /**
     * The full, unfiltered list; each search filters this rather than the adapter's current data,
     * so clearing the box restores everything.
     */
    private var headers: List<BreedHeaderItem> = emptyList()
    private lateinit var binding: FragmentPetBreedBinding
    companion object {
        private const val KEY_LAST_SELECTED = "LastSelected"
        private const val KEY_PET_TYPE = "PetType"
        private const val KEY_IS_MIXED = "IsMixed"
        private const val KEY_SHOW_CHECK = "showCheck"

        @JvmStatic
        fun create(showCheck: Boolean = false, lastSelected: String="",isMixed:Boolean,petType:Int) = SelectPetBreedFragment().apply {
            arguments = Bundle().apply {
                putBoolean(KEY_SHOW_CHECK, showCheck)
                putString(KEY_LAST_SELECTED, lastSelected)
                putInt(KEY_PET_TYPE, petType)
                putBoolean(KEY_IS_MIXED, isMixed)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_pet_breed
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View {
        binding = FragmentPetBreedBinding.inflate(inflater, container,false)
        return binding.root
    }
    override fun showBreedHeaders(lists: List<BreedHeaderItem>) {
        headers = lists
        adapter.setNewData(headers)
        adapter.bindToRecyclerView(binding.rvBreeds)
        // Every clicked row becomes the adapter's last selected value, but only items whose type
        // is 1 are passed to the listener.
        adapter.setOnItemMultiClickListener { _, _, position ->
            val item = adapter.data[position]
            adapter.setLastSelected(item.value)
            if (item.type == 1) {
                listener?.onBreedSelected(item.value)
            }
        }
    }

    override fun showBreedIndex(indexMap: Map<String, Int>) {
        this.indexMap = indexMap
        // "#" is always sorted to the end of the index bar
        binding.viewIndexBar.items = indexMap.keys.sortedWith(Comparator { o1, o2 ->
            if (o1 == "#") {
                return@Comparator 1
            }
            if (o2 == "#") {
                return@Comparator -1
            }
            return@Comparator o1.compareTo(o2)
        })
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        val decoration = PinnedHeaderItemDecoration.Builder(0)
            .enableDivider(false)
            .create()
        binding.rvBreeds.addItemDecoration(decoration)
        binding.viewIndexBar.setOnIndexChangeListener { index ->
            indexMap[index]?.apply {
                binding.rvBreeds.scrollToPosition(this)
                (binding.rvBreeds.layoutManager as LinearLayoutManager)
                    .scrollToPositionWithOffset(this, 0)
            }
        }
        // Emits the whole text on each change and never completes, so only disposal ends the
        // stream.
        val inputFlow = Observable.create<String> { emitter ->
            binding.viewSearchTitle.edittext.addTextChangedCallback { s, _, _, _ ->
                emitter.onNext(s.toString())
            }
        }
        // Debounce sends only the last value after 500 ms without typing, so typing "lab" quickly
        // filters once, for "lab".
        val disposable = inputFlow
            .debounce(500, TimeUnit.MILLISECONDS)
            .subscribeOnComputation()
            .map { keyWord ->
                if (keyWord.isBlank()) return@map headers
                // Keeps only rows with itemType 1 whose content contains the keyword
                // case-insensitively, so "LAB" matches "Labrador" and header rows drop out.
                return@map headers.filter {
                    it.itemType == 1 && it.content.contains(keyWord, true)
                }
            }
            .observeOnMainThread()
            .subscribe ({
                // The index bar is hidden while the box has text, since indexMap positions point
                // into the full list, not the filtered one.
                binding.viewIndexBar.visibility = if(binding.viewSearchTitle.content.isNotEmpty()) View.GONE else View.VISIBLE
                adapter.setNewData(it)
            },{

            })
        // Kept so onDestroyView can dispose the search subscription.
        this.disposable = disposable
        binding.rvBreeds.disableChangeAnimations()
        presenter.loadBreeds(petType)
        // Sets the initial state without notifying the listener; only taps on ivCheck report
        // changes.
        setChecked(arguments?.getBoolean(KEY_IS_MIXED)!!)
        binding.ivCheck.setOnMultiClick {
            setChecked(!checked)
            listener?.onMixedSelected(checked)
        }
        dispatchInit(true)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Stays null when the host does not implement the interface; every listener call is
        // null-safe.
        listener = context as? OnBreedSelectedListener
    }

    private fun setChecked(b: Boolean) {
        checked=b
        if (checked){
            binding.ivCheck.setImageResource(R.drawable.ic_choose)
        }else{
            binding.ivCheck.setImageDrawable(null)
        }
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    override fun onDestroyView() {
        // Disposing here stops the search stream once the view and its binding are gone.
        disposable?.dispose()
        presenter.dispose()
        super.onDestroyView()
    }



    override fun onInit(isInit: Boolean) {
        super.onInit(isInit)
        if (!isInit){
            // The first call skips this, and later calls rebind every row.
            adapter.notifyDataSetChanged()
        }
        binding.tvMixed.setTextColor(getDarkUtils().getTextPrimaryColor())
        binding.llRoot.setBackgroundColor(getDarkUtils().getBackgroundColor())
        // Picks a fixed light gray or the black background color, depending on the dark mode
        // state.
        binding.clSearchBg.setBackgroundColor(getDarkUtils().pickColor(Color.parseColor("#E9E9E9"), getColor2(R.color.colorBackgroundBlack)))
        getDarkUtils().tintImage(binding.viewSearchTitle.iconView,null, getColor2(R.color.colorTextSecondlyGrey))
        getDarkUtils().tintImage(binding.viewSearchTitle.cleanEditIconView,null, getColor2(R.color.colorTextSecondlyGrey))
        binding.viewSearchTitle.setBackgroundRes(getDarkUtils().selectRes(R.drawable.bg_search_title, R.drawable.bg_search_title_dark))
        binding.viewSearchTitle.edittext.apply {
            setTextColor(getDarkUtils().getTextPrimaryColor())
            setHintTextColor(getColor2(getDarkUtils().pickRes(R.color.colorTextPrimaryEditHint, R.color.colorTextSecondlyGrey)))
        }
    }
}
