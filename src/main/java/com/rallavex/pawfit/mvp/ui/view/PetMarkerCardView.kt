/*
 * Renders one pet's map marker off-screen and hands it to a caller as a bitmap.
 * setDataUpdateListener starts a polling loop on a background coroutine scope that watches the
 * pet's name, image sign key, online state, authorization and the big/small flag. When any of
 * these changes, or a failed header load is due for a retry, the loop reloads the header,
 * reapplies the size-specific layout, snapshots the view and passes the bitmap, position and
 * anchor to the callback. Rendering and clear() lock on the same instance. Nothing is rendered
 * until setUpdateEnabled(true) is called.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.RectF
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.rallavex.base.ext.toBitmap
import com.rallavex.base.utils.AppLog
import com.rallavex.imap.ILatLng
import com.rallavex.imap.IMap
import com.rallavex.pawfit.R
import com.rallavex.pawfit.databinding.ViewPetMarkerCardBinding
import com.rallavex.pawfit.ext.getAppContext
import com.rallavex.pawfit.ext.appDpToPx
import com.rallavex.pawfit.ext.isAuthorizedFor
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.orhanobut.logger.Logger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class PetMarkerCardView(val user: UserRecord, val pet: BasePetRecord) {

    /**
     * Inflated from the application context with no parent, so the root is never attached to a
     * window.
     */
    val binding = ViewPetMarkerCardBinding.inflate(
        getAppContext().getSystemService(
            Context.LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater
    )

    /**
     * Holds the scope of the current polling loop, or null when no loop runs; replaced by
     * setDataUpdateListener and cancelled by clear().
     */
    private var scope: CoroutineScope? = null

    var isBig: Boolean = false
        private set

    var isUpdateEnabled = false
        private set

    /**
     * Set to true whenever a listener is installed and cleared after the first bitmap is
     * delivered.
     */
    var isReady = true

    /**
     * Overwritten on every applyLayout call, so it reflects the pet's authorization as of the last
     * render.
     */
    var isAuthorized = false

    private fun cancelUpdates() {
        scope?.cancel()
        scope = null
    }

    /**
     * Reads isBig to choose the large or small background, header size and margins, and
     * authorization badge geometry. All sizes are in dp, converted with appDpToPx. The badge is
     * shown top-end only when the pet is authorized for the user and is otherwise GONE.
     */
    private fun applyLayout() {
        isAuthorized = pet.isAuthorizedFor(user)
        binding.run {

            if (isBig) {
                ivBg.setImageResource(R.drawable.ic_pet_marker_big)
                ivPetHeader.layoutParams =
                    FrameLayout.LayoutParams(appDpToPx(45f), appDpToPx(45f)).also {
                        it.setMargins(
                            appDpToPx(10f),
                            appDpToPx(10f),
                            appDpToPx(10f),
                            appDpToPx(24f)
                        )
                    }
                if (isAuthorized) {
                    binding.ivAuthorization.visibility = View.VISIBLE
                    ivAuthorization.layoutParams =
                        FrameLayout.LayoutParams(appDpToPx(20f), appDpToPx(20f)).also {
                            it.gravity = Gravity.TOP or Gravity.END
                            it.setMargins(0, appDpToPx(9f), appDpToPx(9f), 0)
                        }

                    ivAuthorization.setPadding(
                        appDpToPx(4f),
                        appDpToPx(4f),
                        appDpToPx(4f),
                        appDpToPx(4f)
                    )

                } else {
                    binding.ivAuthorization.visibility = View.GONE
                }
            } else {
                ivBg.setImageResource(R.drawable.ic_pet_marker_small)
                ivPetHeader.layoutParams =
                    FrameLayout.LayoutParams(appDpToPx(28.67f), appDpToPx(28.67f)).also {
                        it.setMargins(
                            appDpToPx(9f),
                            appDpToPx(9f),
                            appDpToPx(9f),
                            appDpToPx(18f)
                        )
                    }

                if (isAuthorized) {
                    binding.ivAuthorization.visibility = View.VISIBLE
                    ivAuthorization.layoutParams =
                        FrameLayout.LayoutParams(appDpToPx(14.33f), appDpToPx(14.33f)).also {
                            it.gravity = Gravity.TOP or Gravity.END
                            it.setMargins(0, appDpToPx(6.45f), appDpToPx(6.45f), 0)
                        }

                    ivAuthorization.setPadding(
                        appDpToPx(2.87f),
                        appDpToPx(2.87f),
                        appDpToPx(2.87f),
                        appDpToPx(2.87f)
                    )
                } else {
                    binding.ivAuthorization.visibility = View.GONE
                }
            }
        }
    }

    private fun captureBitmap(): Bitmap {
        // Measured and laid out afresh, so the bitmap shows the current view state.
        return binding.root.toBitmap()
    }

    /**
     * Returns the marker's on-screen rectangle, horizontally centred on the projected point and
     * lying entirely above it. For a big marker it is 59 dp wide (29.5 on each side) and spans
     * from 72 dp to 20 dp above the point. For a small marker it is about 32.7 dp wide and spans
     * from 42 dp to 12 dp above the point.
     */
    fun getScreenBounds(map: IMap, latlng: ILatLng): RectF {
        val point = map.projection.toScreenLocation2(latlng)
        return if (isBig) {
            val half = appDpToPx(29.5f)
            RectF(
                (point.x - half).toFloat(),
                (point.y - appDpToPx(72f)).toFloat(),
                (point.x + half).toFloat(),
                (point.y - appDpToPx(20f)).toFloat()
            )
        } else {
            val half = appDpToPx(16.333f)
            RectF(
                (point.x - half).toFloat(),
                (point.y - appDpToPx(42f)).toFloat(),
                (point.x + half).toFloat(),
                (point.y - appDpToPx(12f)).toFloat()
            )
        }

    }

    /**
     * Takes the same lock as the render steps, so cancellation and header release cannot happen in
     * the middle of a layout or capture.
     */
    fun clear() {
        synchronized(this) {
            cancelUpdates()
            // After this, a running render fails its next ensureActive check instead of drawing
            // the released header.
            binding.ivPetHeader.release()
        }
    }

    /**
     * Only sets the flag; a running loop sees the change through lastBig on its next enabled poll
     * and re-renders.
     */
    fun setBig(b: Boolean) {
        isBig = b
    }

    /**
     * -1 means no retry is pending. A value of 0 or more counts polls since a header refresh
     * returned false. With 300 ms polls, the 66th poll forces a retry after about 19.8 s.
     */
    private var frameIndex = -1


    /**
     * 在后台轮询宠物数据，数据变化时刷新头像并通过回调返回标记图片
     */
    fun setDataUpdateListener(
        onDataUpdateListener: (pet: BasePetRecord, bitmap: Bitmap, latLng: ILatLng, pointF: PointF) -> Unit
    ) {
        // Cancelling first keeps at most one polling loop per instance; a second call replaces the
        // earlier loop and callback.
        cancelUpdates()
        scope = CoroutineScope(Job() + Dispatchers.Default)
        // Snapshots the state used for change detection. lastOnline starts as null, so the first
        // online value always counts as a change.
        var lastName = pet.name
        var lastSignKey = pet.imageSignKey
        var lastBig = isBig
        var lastOnline: Boolean? = null
        // upToDate starts false, so the first eligible poll always refreshes the header and
        // delivers a bitmap.
        var upToDate = false
        var lastAuthorized = false
        isReady = true
        // The loop runs every DELAY_MS (300 ms) on Dispatchers.Default and does nothing unless
        // isUpdateEnabled is set and the pet has trackerExtras.
        scope?.launch {
            while (isActive) {
                try {
                    if (isUpdateEnabled) {
                        pet.trackerExtras?.let {
                            val currentAuthorized = pet.isAuthorizedFor(user)
                            // Any change in authorization, image sign key, online state, name or
                            // size clears upToDate, forcing a fresh render on this poll.
                            if (currentAuthorized == lastAuthorized
                                && pet.imageSignKey == lastSignKey
                                && lastOnline == it.isOnline
                                && pet.name == lastName
                                && isBig == lastBig
                            ) {

                            } else {
                                upToDate = false
                                lastOnline = it.isOnline
                                lastName = pet.name
                                lastSignKey = pet.imageSignKey
                                lastBig = isBig
                                lastAuthorized = currentAuthorized
                            }
                            // 刷新结果为 false 时，每 66 次轮询后重新刷新
                            if (frameIndex != -1) {
                                // The counter only advances on polls where updates are enabled and
                                // trackerExtras is present.
                                frameIndex++
                                if (frameIndex >= 66) {
                                    upToDate = false
                                    frameIndex = 0
                                }
                            }
                            if (!upToDate) {
                                AppLog.debugWithTag(
                                    "PetMarkerCardViewHolder",
                                    "suspendRefreshFrom ${pet.name} start"
                                )
                                // A null lastOnline is passed as offline. The boolean result
                                // decides whether a retry countdown starts.
                                frameIndex =
                                    if (binding.ivPetHeader.suspendRefreshFrom(
                                            pet,
                                            lastOnline == true
                                        )
                                    ) {
                                        -1
                                    } else {
                                        0
                                    }

                                AppLog.debugWithTag(
                                    "PetMarkerCardViewHolder",
                                    "suspendRefreshFrom ${pet.name} checkHeaderLoader"
                                )
                                // Marked up to date even when the header refresh failed; any retry
                                // is driven by frameIndex.
                                upToDate = true
                                // ensureActive under the lock throws if clear() has already
                                // cancelled the scope, so the layout is never applied after the
                                // header is released.
                                synchronized(this@PetMarkerCardView) {
                                    ensureActive()
                                    applyLayout()
                                }
                                it.position?.let { point ->
                                    if (isUpdateEnabled || isReady) {
                                        isReady = false
                                        val bitmap = synchronized(this@PetMarkerCardView) {
                                            ensureActive()
                                            captureBitmap()
                                        }
                                        // Checked again so that a clear() during capture stops the
                                        // bitmap from reaching the callback.
                                        ensureActive()
                                        // Invoked on a Dispatchers.Default thread, so any UI work
                                        // in the callback must switch threads itself. The anchor
                                        // is chosen by the current isBig.
                                        onDataUpdateListener.invoke(
                                            pet,
                                            bitmap,
                                            point,
                                            if (isBig) {
                                                PointF(anchorXBig, anchorYBig)
                                            } else {
                                                PointF(anchorXSmall, anchorYSmall)
                                            }
                                        )
                                    }
                                }
                            }
                        }
                    }
                    delay(DELAY_MS)
                } catch (e: Throwable) {
                    // After cancellation, the delay below throws again and ends the loop. Any
                    // other error is logged, and polling resumes after one interval.
                    if (e !is CancellationException) {
                        Logger.t(TAG).d(Log.getStackTraceString(e))
                    }
                    delay(DELAY_MS)
                }
            }
        }
    }

    /**
     * isUpdateEnabled starts false, so the loop stays idle until this is called with true.
     */
    fun setUpdateEnabled(b: Boolean) {
        isUpdateEnabled = b
    }

    companion object {
        private const val TAG = "PetMarkerCardView"
        /**
         * The anchor fractions for each marker size are exposed through the getters below and sent
         * with every bitmap.
         */
        private const val ANCHOR_X_BIG = 0.5f
        private const val ANCHOR_Y_BIG = 0.9113924f
        private const val ANCHOR_X_SMALL = 0.5f
        private const val ANCHOR_Y_SMALL = 0.8742515f

        val anchorXBig: Float
            get() = ANCHOR_X_BIG
        val anchorYBig: Float
            get() = ANCHOR_Y_BIG
        val anchorXSmall: Float
            get() = ANCHOR_X_SMALL
        val anchorYSmall: Float
            get() = ANCHOR_Y_SMALL


        /**
         * The interval between polls, applied both after a normal pass and after a caught error.
         */
        private const val DELAY_MS = 300L
    }


}
