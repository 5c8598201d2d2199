/*
 * Draws a group of pet markers into one bitmap for a map, and maps screen touches back onto that
 * bitmap. renderMarkers is the entry point. It stores the expand state, the possibly re-sorted
 * marker list and the count. It then fills one RecyclerView with either a horizontal collapsed row
 * or an expanded grid, and snapshots the root view into cachedBitmap. computeBounds,
 * isTouchOnMarker and findTouchedPet all read that bitmap and the stored list, so they give empty
 * or false results until a render has run, and they reflect only the most recent render.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.RectF
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.rallavex.base.ext.createViewBitmap
import com.rallavex.base.ext.toBitmap
import com.rallavex.imap.ILatLng
import com.rallavex.imap.IMap
import com.rallavex.pawfit.databinding.ItemPetListMarkerBigBinding
import com.rallavex.pawfit.databinding.ItemPetListMarkerMediumBinding
import com.rallavex.pawfit.databinding.ItemPetListMarkerSmailBinding
import com.rallavex.pawfit.databinding.ViewMultiPetMarkerCardBinding
import com.rallavex.pawfit.ext.getAppContext
import com.rallavex.pawfit.ext.appDpToPx
import com.rallavex.pawfit.ext.setImageBitmapSafe
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.PetCompare
import com.rallavex.pawfit.mvp.ui.adapter.BaseVBindingQuickAdapter

class MultiPetMarkerCardView(private val ctx: Context, private val pid8: Long) {

    /**
     * The layout is inflated through the application context's inflater, while ctx is used only
     * for the layout managers.
     */
    private val binding = ViewMultiPetMarkerCardBinding.inflate(
        getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    )
    private val smallMarkerAdapter by lazy { SmallMarkerAdapter() }
    private val bigMarkerAdapter by lazy { BigMarkerAdapter() }
    private val mediumAdapter by lazy { MediumAdapter() }
    private var expanded = false//是否展开
    /**
     * Holds the list in the same order given to the adapters, so a grid index from findTouchedPet
     * points at the pet drawn in that cell.
     */
    private var markerViews: List<PetMarkerCardView>? = null
    private var cachedBitmap: Bitmap? = null
    /**
     * Set only when rendering expanded; a collapsed render leaves the previous value, which
     * findTouchedPet never reads in that state.
     */
    private var columnCount = 0
    /**
     * Size of the last rendered list; above 20 it selects the smaller cell size both for the
     * adapter and for hit-testing.
     */
    private var markerCount = 0

    private fun sortWithSelected(
        cardViewList: List<PetMarkerCardView>?, selectedPid: Long? = null
    ): List<PetMarkerCardView> {
        // A null list yields a new empty list; otherwise sortedWith returns a sorted copy and
        // leaves the input unchanged.
        if (cardViewList == null) {
            return ArrayList()
        }
        return cardViewList.sortedWith(PetMarkerCardViewCompare(selectedPid))
    }

    fun containsPet(pet: BasePetRecord?): Boolean {
        pet ?: return false
        // Matches on pid, so a different record with the same pid counts as contained; before any
        // render the result is false.
        return markerViews?.any { it.pet.pid == pet.pid } ?: false
    }

    /**
     * check the point touch any of marker. this function is used to intercept click from map when marker is clicked.
     *
     * @param map
     * @param latlng
     * @param x screen x
     * @param y screen y
     * @return if true marker is touched
     */
    fun isTouchOnMarker(map: IMap, latlng: ILatLng, x: Float, y: Float): Boolean {
        // Tests against the whole cached bitmap regardless of expand state, unlike findTouchedPet.
        val rect = computeBounds(map, latlng)
        return rect.contains(x, y)
    }

    fun computeBounds(map: IMap, latlng: ILatLng): RectF {
        val bitmap = cachedBitmap
        // With no render yet, or an empty bitmap, the result is a zero rectangle, which
        // RectF.contains never reports as a hit.
        bitmap ?: return RectF(0f, 0f, 0f, 0f)
        if (bitmap.width == 0 || bitmap.height == 0) {
            return RectF(0f, 0f, 0f, 0f)
        }
        val point = map.projection.toScreenLocation2(latlng)
        // The bitmap is centred horizontally on the anchor and sits above it. Example: width 300,
        // height 200 and anchor (500, 800) give left 350, top 600, right 650, and a bottom 14dp
        // above the anchor, so the lowest 14dp of the image is excluded. Integer halving drops a
        // pixel on odd widths.
        val cx = bitmap.width / 2

        return RectF(
            (point.x - cx).toFloat(),
            (point.y - bitmap.height).toFloat(),
            (point.x + cx).toFloat(),
            (point.y - appDpToPx(14f)).toFloat()
        )
    }

    fun getBinding(): ViewMultiPetMarkerCardBinding {
        return binding
    }

    fun getCachedBitmap(): Bitmap? {
        return cachedBitmap
    }

    fun getMarkerViews(): List<PetMarkerCardView>? {
        return markerViews
    }

    fun getColumnCount(): Int {
        return columnCount
    }

    fun getPid8(): Long {
        return pid8
    }

    /**
     * Used to get the pet touched.
     *
     * 使用该方法，检查当前触摸点是否有触摸到一个Pet Marker。如果触摸到了一个Pet Marker，返回该Marker代表的Pet。
     *
     * @param map
     * @param latlng
     * @param x screen x
     * @param y screen y
     * @return
     */
    fun findTouchedPet(map: IMap, latlng: ILatLng, x: Float, y: Float): Pair<Boolean, BasePetRecord?> {
        // The first value is whether the touch is inside the bounds, and the second is the pet in
        // the touched cell or null. Collapsed markers never report a hit here.
        if (!expanded) return Pair(false, null)
        val views = markerViews ?: return Pair(false, null)
        val bounds = computeBounds(map, latlng)
        return if (bounds.contains(x, y)) {
            // Cell side must match the item size of the adapter chosen in renderMarkers: 40dp for
            // the medium layout above 20 pets, 56dp otherwise.
            val w = appDpToPx(if (markerCount > 20) 40f else 56f)
            //以水平左边沿为起点，计算当前 x 点为第几列
            val dxColumn: Int = ((x - bounds.left) / w).toInt()
            //以竖直上边沿为起点，计算当前 y 点为第几行
            val dyRow: Int = ((y - bounds.top) / w).toInt()
            //计算触摸到的子项在列表中的位置
            val index = dyRow * columnCount + dxColumn
            if (index in views.indices) {
                Pair(true, views[index].pet)
            } else {
                // A touch inside the bitmap but past the last cell, such as an empty slot in a
                // short last row, still counts as inside but yields no pet.
                Pair(true, null)
            }
        } else {
            Pair(false, null)
        }
    }

    fun isExpanded(): Boolean {
        return expanded
    }

    fun renderCurrent(): Bitmap {
        // Passing no selection keeps the stored order, which is already sorted by any earlier
        // selection.
        return renderMarkers(markerViews ?: emptyList(), null, expanded)
    }

    fun renderWithSelection(selectedPid: Long?): Bitmap {
        return renderMarkers(markerViews ?: emptyList(), selectedPid, expanded)
    }

    fun renderToggled(selectedPid: Long?): Bitmap {
        // The flipped state is stored by renderMarkers, so isExpanded changes too.
        return renderMarkers(markerViews ?: emptyList(), selectedPid, !expanded)
    }

    fun renderMarkers(
        markersOriginView: List<PetMarkerCardView>, selectedPid: Long?, expand: Boolean
    ): Bitmap {
        // All state is written before layout so that the hit-testing methods agree with the bitmap
        // produced below.
        expanded = expand

        markerCount = markersOriginView.size
        // Only a non-null selection triggers sorting; the order comes from PetCompare built with
        // that pid.
        val vins = if (selectedPid != null) {
            sortWithSelected(markersOriginView, selectedPid)
        } else markersOriginView

        markerViews = vins

        if (!expand) {
            binding.rvPetListHeader.layoutManager =
                LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false)
            binding.rvPetListHeader.adapter = smallMarkerAdapter
            smallMarkerAdapter.setViewsGrouped(vins)
        } else {
            val num = vins.size
            // Up to five pets sit in one row; more are spread over 3, 4 or 5 columns.
            val column = when {
                num <= 5 -> {
                    num
                }

                else -> {
                    // 每种列数所需的行数，行数相同时选择最后一行更满的列数
                    val rowsBy3 = num / 3 + if (num % 3 == 0) 0 else 1
                    val rowsBy4 = num / 4 + if (num % 4 == 0) 0 else 1
                    val rowsBy5 = num / 5 + if (num % 5 == 0) 0 else 1
                    when {
                        // With 6 pets, every column count needs 2 rows, and 6%3=0 is below 6%4=2,
                        // giving 3. With 8 pets, 3 columns need 3 rows but 4 or 5 need 2, and
                        // 8%4=0 is below 8%5=3, giving 4. 7 pets fail both checks, since 7%4=3 is
                        // not below 7%5=2, and get 5. 21 pets need 7, 6 and 5 rows and get 5.
                        rowsBy3 == rowsBy4 && rowsBy4 == rowsBy5 && num % 3 < num % 4 -> {
                            3
                        }

                        rowsBy4 == rowsBy5 && num % 4 < num % 5 -> {
                            4
                        }

                        else -> 5
                    }
                }
            }
            columnCount = column
            binding.rvPetListHeader.layoutManager = GridLayoutManager(ctx, column)
            // This threshold matches the markerCount>20 cell size in findTouchedPet.
            if (num <= 20) {
                binding.rvPetListHeader.adapter = bigMarkerAdapter
                bigMarkerAdapter.setNewData(vins)
            } else {
                binding.rvPetListHeader.adapter = mediumAdapter
                mediumAdapter.setNewData(vins)
            }

        }

        // The snapshot is cached for later bounds and hit tests and also returned.
        return binding.root.toBitmap().apply { cachedBitmap = this }
    }

    class BigMarkerAdapter :
        BaseVBindingQuickAdapter<PetMarkerCardView, ItemPetListMarkerBigBinding>() {
        override fun convert(
            helper: BaseVBViewHolder<ItemPetListMarkerBigBinding>, item: PetMarkerCardView
        ) {
            // Holders can be reused, so the background and count label are reset before the item's
            // flags are applied.
            helper.binding.ivBg.visibility = View.GONE
            helper.binding.tvMarkerCount.text = ""
            helper.binding.tvMarkerCount.visibility = View.GONE

            val ivPetHeader = item.binding.ivPetHeader

            if (item.isBig) {
                helper.binding.ivBg.visibility = View.VISIBLE
            }
            if (item.isAuthorized) {
                helper.binding.ivAuthorization.visibility = View.VISIBLE
            } else {
                helper.binding.ivAuthorization.visibility = View.GONE
            }
            // Copies the pet's head image by snapshotting the view in the item's own binding.
            helper.binding.ivMarkerHeader.setImageBitmapSafe(ivPetHeader.toBitmap())
        }
    }

    class MediumAdapter :
        BaseVBindingQuickAdapter<PetMarkerCardView, ItemPetListMarkerMediumBinding>() {
        /**
         * Same steps as BigMarkerAdapter, but bound to the medium item layout used above 20 pets.
         */
        override fun convert(
            helper: BaseVBViewHolder<ItemPetListMarkerMediumBinding>, item: PetMarkerCardView
        ) {
            helper.binding.ivBg.visibility = View.GONE
            helper.binding.tvMarkerCount.text = ""
            helper.binding.tvMarkerCount.visibility = View.GONE

            val ivPetHeader = item.binding.ivPetHeader

            if (item.isBig) {
                helper.binding.ivBg.visibility = View.VISIBLE
            }
            if (item.isAuthorized) {
                helper.binding.ivAuthorization.visibility = View.VISIBLE
            } else {
                helper.binding.ivAuthorization.visibility = View.GONE
            }
            helper.binding.ivMarkerHeader.setImageBitmapSafe(ivPetHeader.toBitmap())
        }
    }

    class PetMarkerCardViewCompare @JvmOverloads constructor(selectedPid: Long? = null) :
        Comparator<PetMarkerCardView> {
        private val petCompare = PetCompare(selectedPid)
        /**
         * Only the pet records take part in the comparison.
         */
        override fun compare(o1: PetMarkerCardView, o2: PetMarkerCardView): Int {
            return petCompare.compare(o1.pet, o2.pet)
        }
    }

    class SmallMarkerAdapter :
        BaseVBindingQuickAdapter<List<PetMarkerCardView>, ItemPetListMarkerSmailBinding>() {
        override fun convert(
            helper: BaseVBViewHolder<ItemPetListMarkerSmailBinding>, item: List<PetMarkerCardView>
        ) {
            // Each item is a group. A group of more than one shows " +N " with no head image, a
            // single pet shows its head, and an empty group shows nothing.
            helper.binding.ivBg.visibility = View.GONE
            if (item.size > 1) {
                helper.binding.ivAuthorization.visibility = View.GONE
                helper.binding.tvMarkerCount.visibility = View.VISIBLE
                helper.binding.tvMarkerCount.text = " +${item.size} "
                helper.binding.ivMarkerHeader.setImageDrawable(null)
            } else {
                helper.binding.tvMarkerCount.text = ""
                helper.binding.tvMarkerCount.visibility = View.GONE

                val firstOrNull = item.firstOrNull()
                val ivPetHeader = firstOrNull?.binding?.ivPetHeader

                if (firstOrNull == null || ivPetHeader == null) {
                    helper.binding.ivAuthorization.visibility = View.GONE
                    helper.binding.ivMarkerHeader.setImageDrawable(null)
                    return
                }

                if (firstOrNull.isBig) {
                    helper.binding.ivBg.visibility = View.VISIBLE
                }

                if (firstOrNull.isAuthorized) {
                    helper.binding.ivAuthorization.visibility = View.VISIBLE
                } else {
                    helper.binding.ivAuthorization.visibility = View.GONE
                }
                helper.binding.ivMarkerHeader.setImageBitmapSafe(ivPetHeader.toBitmap())

            }
        }

        /**
         * 将PetMarkerCardView分组设置：前两个各占一项，其余合并为一项
         *
         * @param views
         */
        fun setViewsGrouped(views: List<PetMarkerCardView>) {
            // Example: 5 views become three items, [v0], [v1] and [v2, v3, v4], with the last
            // drawn as " +3 ". With exactly 3 views, the third group holds one pet and is drawn as
            // that pet.
            if (views.isEmpty()) {
                setNewData(ArrayList())
                return
            }
            when (views.size) {
                1 -> {
                    setNewData(listOf(listOf(views[0])))
                }

                2 -> {
                    setNewData(listOf(listOf(views[0]), listOf(views[1])))
                }

                else -> {
                    setNewData(listOf(listOf(views[0]), listOf(views[1]), views.subList(2, views.size)))
                }
            }
        }
    }

}
