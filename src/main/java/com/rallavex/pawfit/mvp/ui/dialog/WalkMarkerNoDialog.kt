package com.rallavex.pawfit.mvp.ui.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rallavex.base.ext.onClick
import com.rallavex.pawfit.ext.getDarkUtils
import com.rallavex.pawfit.mvp.model.jsonbean.PawfitWalkMarkerType
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet
import com.rallavex.pawfit.mvp.ui.adapter.WalkMarkerSelectedAdapter
import com.rallavex.pawfit.mvp.ui.view.IThemeExclude
import com.rallavex.pawfit.mvp.ui.view.IThemeView

/**
 * The walk marker panel of the main screen, laid over the walk page in [rootView] (like
 * [ShareLocationNoDialog]): the marker types grouped by activity and reaction
 * ([WalkMarkerSelectedAdapter]). Picking a type hands it to the select listener together with the
 * step that ends the choice (the listener calls it once the pets for the marker are chosen);
 * tapping outside the list closes the panel.
 */
class WalkMarkerNoDialog(private val context: Context, private val rootView: ViewGroup) :
    IThemeView, IThemeExclude {

    private var showing = false

    private var onSelectListener: ((PawfitWalkMarkerType, (PawfitWalkMarkerType, HashSet<IWalkPet>) -> Unit) -> Unit)? =
        null

    private val adapter: WalkMarkerSelectedAdapter by lazy {
        WalkMarkerSelectedAdapter().apply {
            onSelectedListener = { type ->
                onSelectListener?.invoke(type) { _, _ -> hide() }
            }
        }
    }

    private val markerList: RecyclerView by lazy {
        RecyclerView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Group titles take a whole row, marker types four to a row.
            layoutManager = GridLayoutManager(context, 4).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int =
                        if (this@WalkMarkerNoDialog.adapter.getItemViewType(position) == 0) 4 else 1
                }
            }
            this@WalkMarkerNoDialog.rootView.addView(this)
            this@WalkMarkerNoDialog.adapter.bindToRecyclerView(this)
        }
    }

    fun isShowing(): Boolean = showing

    fun setOnSelectListener(listener: (PawfitWalkMarkerType, (PawfitWalkMarkerType, HashSet<IWalkPet>) -> Unit) -> Unit) {
        onSelectListener = listener
    }

    fun show() {
        showing = true
        markerList.visibility = View.VISIBLE
        rootView.onClick { hide() }
        rootView.visibility = View.VISIBLE
        applyColors()
        adapter.notifyDataSetChanged()
    }

    fun hide() {
        showing = false
        rootView.visibility = View.GONE
    }

    private fun applyColors() {
        markerList.setBackgroundColor(getDarkUtils().getBackgroundColor())
    }

    override fun applyTheme(isInit: Boolean) {
        // show() colours the panel itself, so only a later change while it is shown matters.
        if (isInit || !showing) return
        applyColors()
        adapter.notifyDataSetChanged()
    }

    fun release() {
        hide()
        onSelectListener = null
        rootView.setOnClickListener(null)
    }
}
