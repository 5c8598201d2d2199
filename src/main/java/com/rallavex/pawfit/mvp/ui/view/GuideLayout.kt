/*
 * Draws a full-screen onboarding overlay: a dim layer with transparent holes cut over target
 * controls, and hint images placed around each hole. A caller picks a step through one of the show
 * methods, which sets mode, stores target coordinates in points and invalidates. onDraw then
 * dispatches on mode to a draw routine that builds a fresh dim bitmap, cuts the holes with a
 * SRC_OUT paint and positions images relative to the hole rectangles. Steps with a confirmation
 * image record its bounds in gotItRect, and the touch listener reports taps inside it through
 * onModeEventTouchListener. targetPath, targetRect and gotItRect are shared scratch state
 * rewritten on each draw.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.annotation.DrawableRes

import com.rallavex.base.ext.onGlobalLayoutOnce
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.getDimenPixelSize
import com.rallavex.pawfit.ext.appDpToPx
import com.rallavex.pawfit.ext.getStatusBarHeight
import com.rallavex.pawfit.mvp.ui.holder.PetCardView
import com.orhanobut.logger.Logger

import me.jessyan.autosize.utils.ScreenUtils
import kotlin.math.min

/**
 * 新手引导蒙层：在目标位置挖空并绘制提示图片
 */
class GuideLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    companion object {
        const val TAG = "GuideLayout"
        private const val LINE_OFFSET_DP = 10F
        private const val SMALL_OFFSET_DP = 5F
        const val MODE_NONE = 0
        /**
         * Set by dismiss; onDraw has no branch for it, so the dimming comes only from the view
         * background that setMode installs.
         */
        const val MODE_BACKGROUND = -1
        const val MODE_CARD = 1
        const val MODE_LOCATION = 2
        const val MODE_LIVE_TRACKER = 3
        const val MODE_LIGHT_SPEAK = 4
        const val MODE_OFFLINE = 5
        const val MODE_SWITCH_PET = 6
        const val MODE_POOR_GPS = 7
        const val MODE_SCAN = 8
        const val MODE_VOICE = 9
    }

    /**
     * Receives the current mode when a tap both starts and ends inside gotItRect.
     */
    private var onModeEventTouchListener: ((Int) -> Unit)? = null

    /**
     * True only while a press that began inside gotItRect is in progress, so a finger that lands
     * elsewhere and lifts over the button does not count as a tap.
     */
    private var pressed = false
    /**
     * Selects the draw routine in onDraw and is the value passed to both listeners.
     */
    private var mode = MODE_NONE
    /**
     * Copied from onSizeChanged; onDraw skips drawing while either is zero because a zero-sized
     * bitmap cannot be created.
     */
    private var width: Int = 0
    private var height: Int = 0
    private var onModeFinishListener: ((Int) -> Unit)? = null
    /**
     * Drawn only in MODE_POOR_GPS, but kept after the mode changes until clearExtrasBitmap is
     * called.
     */
    private var extrasBitmap: Bitmap? = null

    /**
     * Hit area of the confirmation image; emptied at the start of every onDraw, so only the scan,
     * poor-GPS and offline steps leave a tappable area.
     */
    private val gotItRect = RectF()

    /**
     * Switches to a plain dim background with no holes or images; invalidate makes onDraw run
     * again, and gotItRect is emptied there.
     */
    fun dismiss() {
        setMode(MODE_BACKGROUND)
        invalidate()
    }


    /**
     * The point is the reference for the offline hole, which drawOfflineHeader offsets using the
     * pet card's height and margin.
     */
    fun showOffline(cardPos: Point) {
        setMode(MODE_OFFLINE)
        points = listOf(cardPos)
        invalidate()

    }


    /**
     * The point is the top-left corner of the tracker button; drawTargetOval grows it into an oval
     * around a 52dp square.
     */
    fun showLiveTracker(buttonPos: Point) {
        setMode(MODE_LIVE_TRACKER)
        points = listOf(buttonPos)
        invalidate()
    }

    fun showLocationTip(buttonPos: Point) {
        setMode(MODE_LOCATION)
        points = listOf(buttonPos)
        invalidate()
    }

    /**
     * points[0] is the top-left of the main button, cut with the default oval; points[1] is the
     * top-left of the voice control, cut with a smaller 45dp oval.
     */
    fun showVoice(buttonPos: Point, voicePos: Point) {
        setMode(MODE_VOICE)
        points = listOf(buttonPos, voicePos)
        invalidate()
    }

    /**
     * The card point is the left edge of the card hole; the hole's bottom sits 21dp below its y.
     */
    fun showCard(cardPos: Point) {
        setMode(MODE_CARD)
        points = listOf(cardPos)
        invalidate()
    }

    /**
     * Order matters: points[0] is the centre of the scan hole, points[1] is the top-left corner
     * where the QR image is drawn.
     */
    fun showScan(scanPos: Point, qrCodePos : Point) {
        setMode(MODE_SCAN)
        points = listOf(scanPos, qrCodePos)
        invalidate()
    }

    /**
     * The bitmap is drawn under the dim layer at status-bar height, so it shows through only
     * inside the toolbar-shaped hole.
     */
    fun showPoorGps(cardPos: Point, extrasBitmap: Bitmap) {
        setMode(MODE_POOR_GPS)
        this.extrasBitmap = extrasBitmap
        points = listOf(cardPos)
        invalidate()
    }

    fun setOnModeFinishListener(listener: ((Int) -> Unit)?) {
        this.onModeFinishListener = listener
    }

    fun setOnModeEventTouchListener(listener: ((Int) -> Unit)?) {
        this.onModeEventTouchListener = listener
    }


    /**
     * filterNotNull drops a missing audio point, so drawLightSpeakMode can use points.size to
     * decide whether to cut a third hole; the first two points are always present.
     */
    fun showLightSpeak(lightButton: Point, speakButton: Point, audioIconButton: Point?) {
        setMode(MODE_LIGHT_SPEAK)
        points = listOf(lightButton, speakButton, audioIconButton).filterNotNull()
        invalidate()

    }

    /**
     * The point is the top-left of a 16dp target; drawSwitchPet centres its oval on that target.
     */
    fun showSwitchPet(cardPos: Point) {
        setMode(MODE_SWITCH_PET)
        points = listOf(cardPos)
        invalidate()

    }

    fun clearExtrasBitmap() {
        extrasBitmap = null
    }

    init {
        setFitsSystemWindows(true)
        // Reports the mode already set when the layout callback runs; MODE_NONE, MODE_BACKGROUND
        // and MODE_POOR_GPS are not forwarded to onModeFinishListener.
        onGlobalLayoutOnce {
            when (mode) {
                MODE_VOICE -> onModeFinishListener?.invoke(mode)
                MODE_CARD -> onModeFinishListener?.invoke(mode)
                MODE_LOCATION -> onModeFinishListener?.invoke(mode)
                MODE_LIVE_TRACKER -> onModeFinishListener?.invoke(mode)
                MODE_LIGHT_SPEAK -> onModeFinishListener?.invoke(mode)
                MODE_OFFLINE -> onModeFinishListener?.invoke(mode)
                MODE_SWITCH_PET -> onModeFinishListener?.invoke(mode)
                MODE_SCAN -> onModeFinishListener?.invoke(mode)
            }
        }

        // Handles only taps on the confirmation image; every other event returns false so the
        // listener does not consume it.
        setOnTouchListener { v, event ->
            when (event.action) {

                // Consumes the down event only inside a non-empty gotItRect, which lets the
                // matching up event reach this listener.
                MotionEvent.ACTION_DOWN -> {
                    pressed = false
                    if (!gotItRect.isEmpty && gotItRect.contains(event.x, event.y)) {
                        pressed = true
                        return@setOnTouchListener true
                    }
                }
                MotionEvent.ACTION_UP -> {
                    // Fires only when the lift is inside the same button and the press started
                    // there; pressed is reset for any other up event.
                    if (!gotItRect.isEmpty && gotItRect.contains(event.x, event.y) && pressed) {
                        onModeEventTouchListener?.invoke(mode)
                        return@setOnTouchListener true
                    }
                    pressed = false
                }
            }
            false
        }
    }

    /**
     * Target coordinates for the current mode; each draw routine indexes into it by position, so
     * the list must hold the entries that mode reads.
     */
    private var points = listOf<Point>()
    private val targetPath = Path()

    /**
     * Fill colour of the dim layer; the same colour resource is used for the plain background in
     * MODE_BACKGROUND.
     */
    private val bgPaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.style = Paint.Style.FILL_AND_STROKE
            this.color = getColor2(R.color.colorGuideBackground)
        }
    }

    private val bmPaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.style = Paint.Style.FILL_AND_STROKE
        }
    }
    /**
     * With a fully transparent source, SRC_OUT gives an alpha of zero wherever the path is drawn,
     * so drawing with this paint clears those pixels of the dim bitmap and leaves a hole.
     */
    private val targetPaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.style = Paint.Style.FILL_AND_STROKE
            this.color = Color.TRANSPARENT
            //关键代码
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
        }
    }

    /**
     * Its stroke width sets both the outline thickness and the corner radius and inset of the
     * poor-GPS hole.
     */
    private val roundTextPaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.style = Paint.Style.STROKE
            this.strokeWidth = appDpToPx(2f).toFloat()
            this.color = Color.WHITE
        }
    }
    /**
     * Full-view bounds kept in step with the size, used to fill each new dim bitmap.
     */
    private val canvasRect = Rect()
    private val targetRect = RectF()
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (width == 0 || height == 0) {
            return
        }
        // Cleared before dispatch so a confirmation button from an earlier mode cannot keep
        // receiving taps after the mode changes.
        gotItRect.set(0f, 0f, 0f, 0f)
        when (mode) {
            MODE_VOICE -> drawVoiceMode(canvas)
            MODE_CARD -> drawCardTip(canvas)
            MODE_LOCATION -> drawLocationTip(canvas)
            MODE_LIVE_TRACKER -> drawLiveTrackerMode(canvas)
            MODE_LIGHT_SPEAK -> drawLightSpeakMode(canvas)
            MODE_OFFLINE -> drawOfflineHeader(canvas)
            MODE_SWITCH_PET -> drawSwitchPet(canvas)
            MODE_POOR_GPS -> drawPoorGps(canvas)
            MODE_SCAN -> drawScanMode(canvas)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        width = w
        height = h
        // createCanvasBitmap fills this rectangle, so it must follow the current size.
        canvasRect.set(0, 0, w, h)
        Logger.t(TAG).d("width = $width, height = $height")
    }

    /**
     * Cuts two holes: the default oval at points[0] and a 45dp oval padded 8dp across and 6dp down
     * at points[1]; the hint images are placed around the first hole.
     */
    private fun drawVoiceMode(canvas: Canvas?) {
        canvas ?: return
        val bitmap: Bitmap = createCanvasBitmap()
        val bitmapCanvas: Canvas = Canvas(bitmap)
        canvas.drawBitmap(bitmap, 0f, 0f, bmPaint)
        val targetRect = drawTargetOval(canvas, bitmapCanvas, points[0])

        val arrowBm = BitmapFactory.decodeResource(resources, R.drawable.ic_pawfit_voice_arrow1)
        // The arrow sits 8dp left of the first hole, with its bottom edge 8dp above the hole's
        // vertical centre.
        canvas.drawBitmap(
            arrowBm,
            targetRect.left - arrowBm.width - appDpToPx(8F),
            targetRect.centerY() - arrowBm.height - appDpToPx(8F),
            bmPaint
        )

        // Scaled for narrow screens, centred horizontally, and placed 24dp above the first hole.
        val textBm = this.resources.loadCompatBitmap(R.drawable.ic_pawfit_voice_tip_text)
        canvas.drawBitmap(
            textBm,
            (width - textBm.width) / 2F,
            targetRect.top - textBm.height - appDpToPx(24F),
            bmPaint
        )

        val targetRect2 = drawTargetOval(canvas, bitmapCanvas, points[1], appDpToPx(45F), PointF(8F, 6F))
        val arrowBm2 = BitmapFactory.decodeResource(resources, R.drawable.ic_pawfit_voice_arrow2)
        // The x position comes from the second hole, but the y position is taken from the first
        // hole's centre plus 8dp.
        canvas.drawBitmap(
            arrowBm2,
            targetRect2.centerX() - appDpToPx(1F),
            targetRect.centerY() + appDpToPx(8F),
            bmPaint
        )

    }

    /**
     * Cuts a tilted oval 170dp wide and 110dp tall whose left edge is at the card x and whose
     * bottom is 21dp below the card y, then places two arrows, a ring image and the tip text.
     */
    private fun drawCardTip(canvas: Canvas?) {
        canvas ?: return
        val cardRect = points[0]
        //DRAW DARK COLOR FIRST
        val bitmap: Bitmap = createCanvasBitmap()
        val bitmapCanvas: Canvas = Canvas(bitmap)

        //DRAW CIRCLE BACKGROUND
        targetPath.reset()
        val cardTop = cardRect.y + appDpToPx(SMALL_OFFSET_DP) + appDpToPx(16F)
        targetRect.set(
            cardRect.x.toFloat(),
            cardTop.toFloat() - appDpToPx(110F),
            cardRect.x.toFloat() + appDpToPx(170F),
            cardTop.toFloat()
        )
        targetPath.addOval(targetRect, Path.Direction.CW)
        val matrix = Matrix()
        // Tilts the hole 12.5 degrees anticlockwise about its own centre; the unrotated targetRect
        // is still used to centre the ring image.
        matrix.postRotate(-12.5F, targetRect.centerX(), targetRect.centerY())
        targetPath.transform(matrix)
        // The hole is cut into the offscreen bitmap first, and the finished bitmap is then drawn
        // onto the view.
        bitmapCanvas.drawPath(targetPath, targetPaint)
        canvas.drawBitmap(bitmap, 0f, 0f, bmPaint)
        //DRAW Arrows
        val scale = 0.9f
        val scaleMatrix = Matrix()
        // Both arrow images are shrunk to 90% before placement, so their widths and heights in the
        // offsets below are the scaled sizes.
        scaleMatrix.postScale(scale, scale)
        val topSource = BitmapFactory.decodeResource(
            resources,
            R.drawable.ic_pet_card_tip_top
        )
        val bitmapTop = Bitmap.createBitmap(
            topSource, 0, 0, topSource.width, topSource.height, scaleMatrix, true
        )
        // Top of the upper arrow, 66dp plus its height above the card point; the tip text is
        // positioned from this value.
        val textTop = cardRect.y - bitmapTop.height - appDpToPx(66F)
        canvas.drawBitmap(
            bitmapTop,
            (cardRect.x - bitmapTop.width + appDpToPx(141f)).toFloat(),
            textTop.toFloat(),
            bmPaint
        )

        val bottomSource = BitmapFactory.decodeResource(
            resources,
            R.drawable.ic_pet_card_tip_bottom
        )
        val bitmapBottom = Bitmap.createBitmap(
            bottomSource, 0, 0, bottomSource.width, bottomSource.height, scaleMatrix, true
        )
        canvas.drawBitmap(
            bitmapBottom,
            (cardRect.x - bitmapBottom.width + appDpToPx(82F)).toFloat(),
            (cardRect.y - bitmapTop.height + appDpToPx(52f)).toFloat(),
            bmPaint
        )

        // Unscaled ring image centred on the hole's unrotated bounds.
        val bitmapAround = BitmapFactory.decodeResource(resources, R.drawable.ic_pet_card_tip_around)
        canvas.drawBitmap(
            bitmapAround,
            targetRect.centerX() - bitmapAround.width / 2,
            targetRect.centerY() - bitmapAround.height / 2,
            bmPaint
        )

        //DRAW TIP
        val bitmapTip = resources.loadCompatBitmap(R.drawable.ic_pet_card_tip_text)
        // Centred horizontally, with its bottom 36dp above the top arrow.
        canvas.drawBitmap(
            bitmapTip,
            (width / 2 - bitmapTip.width / 2).toFloat(),
            (textTop - bitmapTip.height - appDpToPx(36F)).toFloat(),
            bmPaint
        )
    }

    /**
     * Cuts a 42x48dp oval centred on points[0], tilted 12.5 degrees, then a 42x50dp oval around
     * the QR image at points[1] tilted 45 degrees, and lays out arrows, texts and a confirmation
     * button beneath.
     */
    private fun drawScanMode(canvas: Canvas?) {
        canvas ?: return
        val bitmap: Bitmap = createCanvasBitmap()
        val bitmapCanvas: Canvas = Canvas(bitmap)
        canvas.drawBitmap(bitmap, 0f, 0f, bmPaint)

        val cardRect = points[0]
        val cWidth = appDpToPx(42F)
        val cHeight = appDpToPx(48F)
        // Centres the hole on the point; for example, at one pixel per dp, a point (100, 200)
        // gives a rectangle from (79, 176) to (121, 224).
        val cLeft = cardRect.x - (cWidth+0)/2F
        val cTop = cardRect.y - (cHeight+0)/2F

        targetPath.reset()
        targetRect.set(cLeft, cTop, cLeft + cWidth, cTop + cHeight)
        targetPath.addOval(targetRect, Path.Direction.CW)
        val matrix = Matrix()
        matrix.postRotate(12.5F, targetRect.centerX(), targetRect.centerY())
        targetPath.transform(matrix)
        bitmapCanvas.drawPath(targetPath, targetPaint)

        val bitmapArrow1 = BitmapFactory.decodeResource(resources, R.drawable.ic_pet_share_arrow)
        canvas.drawBitmap(bitmapArrow1, targetRect.centerX() - bitmapArrow1.width, targetRect.bottom+appDpToPx(12F), bmPaint)

        val bitmapText = BitmapFactory.decodeResource(resources, R.drawable.ic_pet_share_scan_text)
        canvas.drawBitmap(bitmapText, targetRect.left - bitmapArrow1.width + appDpToPx(4F) - bitmapText.width, targetRect.bottom+appDpToPx(12F)+bitmapArrow1.height - bitmapText.height/4, bmPaint)


        val qrBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_pet_share_qrcode)
        val qrPoints = points[1]
        val qrWidth = appDpToPx(42F)
        val qrHeight = appDpToPx(50F)
        // Centres the oval on the QR image drawn with its top-left at points[1], using the image
        // width for both axes, so the image is treated as square.
        val qrLeft = qrPoints.x - (qrWidth - qrBitmap.width)/2F
        val qrTop = qrPoints.y - (qrHeight - qrBitmap.width)/2F
        targetRect.set(qrLeft.toFloat(), qrTop.toFloat(), qrLeft.toFloat()+qrWidth, qrTop.toFloat() + qrHeight)
        targetPath.reset()
        targetPath.addOval(targetRect, Path.Direction.CW)
        targetPath.transform(
            Matrix().apply {
                postRotate(45F, targetRect.centerX(), targetRect.centerY())
            }
        )
        bitmapCanvas.drawPath(targetPath, targetPaint)
        // The QR image is drawn at the raw point, unscaled.
        canvas.drawBitmap(qrBitmap, qrPoints.x.toFloat(), qrPoints.y.toFloat(), bmPaint)

        val bitmapQrText = BitmapFactory.decodeResource(resources, R.drawable.ic_pet_share_qrcode_text)
        // The QR caption starts 72dp below the bottom of the QR image, counting its height as its
        // width.
        canvas.drawBitmap(bitmapQrText, (width / 2 - bitmapQrText.width / 2).toFloat(), (points[1].y + qrBitmap.width+ appDpToPx(72F)).toFloat(), bmPaint)

        val bitmapArrow2 = BitmapFactory.decodeResource(resources, R.drawable.ic_pet_share_scan_arrow)
        // This arrow is placed against the QR hole because targetRect now holds the second oval,
        // and it is centred vertically in the 72dp gap above the caption.
        canvas.drawBitmap(bitmapArrow2, targetRect.left - bitmapArrow2.width, (points[1].y + qrBitmap.width+ (appDpToPx(72F)-bitmapArrow2.height)/2).toFloat(), bmPaint)

        val gotItBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_pet_share_got_it)
        // The button starts 40dp below the caption; its hit area is the image width by a fixed
        // 46dp.
        val top = (points[1].y+qrBitmap.width + appDpToPx(72F)+bitmapQrText.height+appDpToPx(40F)).toFloat()
        gotItRect.set((width - gotItBitmap.width) / 2F, top, (width + gotItBitmap.width) / 2F,
            top + appDpToPx(46F))
        canvas.drawBitmap(gotItBitmap, gotItRect.left, gotItRect.top, bmPaint)
    }

    /**
     * Shows the caller-supplied bitmap below the status bar, dims everything except a rounded band
     * over the toolbar, outlines that band in white, and places an arrow, text and a confirmation
     * button below it.
     */
    private fun drawPoorGps(canvas: Canvas?) {
        canvas ?: return

        extrasBitmap?.let {
            // Drawn before the dim layer so the layer covers it everywhere except inside the hole.
            canvas.drawBitmap(it, 0f, getStatusBarHeight().toFloat(), bmPaint)
        }

        val bitmap: Bitmap = createCanvasBitmap()
        val bitmapCanvas: Canvas = Canvas(bitmap)
        val cardPoint = points[0]
        // The outline stroke width is used as the corner radius and as the inset from the left
        // edge.
        val radius = roundTextPaint.strokeWidth.toInt()
        // Spans from the stroke width to the card point x minus the stroke width, and vertically
        // across the toolbar height just below the status bar.
        targetRect.set(
            radius.toFloat(),
            getStatusBarHeight().toFloat(),
            cardPoint.x - radius.toFloat(),
            getStatusBarHeight().toFloat() + getDimenPixelSize(R.dimen.toolbarHeight).toFloat()
        )
        targetPath.reset()
        targetPath.addRoundRect(
            targetRect,
            radius.toFloat(),
            radius.toFloat(),
            Path.Direction.CW
        )
        bitmapCanvas.drawPath(targetPath, targetPaint)
        canvas.drawBitmap(bitmap, 0f, 0f, bmPaint)

        // The outline is stroked on the view canvas, so it stays visible over the cleared hole.
        canvas.drawPath(targetPath, roundTextPaint)

        val arrowBm = BitmapFactory.decodeResource(resources, R.drawable.ic_poor_gps_arrow)
        canvas.drawBitmap(
            arrowBm,
            appDpToPx(48F).toFloat(),
            targetRect.bottom + radius.toFloat() + appDpToPx(12F),
            bmPaint
        )
        // The text starts 40dp plus the arrow height below the hole's bottom plus the stroke
        // width.
        val textTop = targetRect.bottom + radius.toFloat() + appDpToPx(20F) * 2 + arrowBm.height
        val textBm = BitmapFactory.decodeResource(resources, R.drawable.ic_poor_gps_text)
        canvas.drawBitmap(textBm, (width - textBm.width) / 2F, textTop, bmPaint)

        val gotItBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_i_got_it)
        // The confirmation button sits 100dp below the text, with a 46dp-tall hit area.
        val top = textTop + textBm.height + appDpToPx(100F)
        gotItRect.set((width - gotItBitmap.width) / 2F, top, (width + gotItBitmap.width) / 2F,
            top + appDpToPx(46F))
        canvas.drawBitmap(gotItBitmap, gotItRect.left, gotItRect.top, bmPaint)

    }

    /**
     * Cuts the default oval at points[0], puts an arrow to its left starting at the hole's
     * vertical centre, centres the text below that arrow, and puts a mode label at the top-left
     * under the toolbar.
     */
    private fun drawLiveTrackerMode(canvas: Canvas?) {
        canvas ?: return

        val bitmap: Bitmap = createCanvasBitmap()
        val bitmapCanvas: Canvas = Canvas(bitmap)
        canvas.drawBitmap(bitmap, 0f, 0f, bmPaint)

        val r = drawTargetOval(canvas, bitmapCanvas, points[0])

        val arrowBm = BitmapFactory.decodeResource(resources, R.drawable.ic_live_tracker_arrow)
        canvas.drawBitmap(
            arrowBm,
            r.left - arrowBm.width - appDpToPx(4F),
            r.centerY(),
            bmPaint
        )

        val textBm = this.resources.loadCompatBitmap(R.drawable.ic_live_tracker_text)
        canvas.drawBitmap(
            textBm,
            ((width / 2) - textBm.width / 2).toFloat(),
            r.centerY() + arrowBm.height + appDpToPx(12F),
            bmPaint
        )
        val bitmapTextTip =
            resources.loadCompatBitmap(R.drawable.ic_live_tracker_mode)
        // The label is placed 12dp in from the left and 12dp below the status bar and toolbar.
        canvas.drawBitmap(
            bitmapTextTip,
            appDpToPx(12F).toFloat(),
            (getDimenPixelSize(R.dimen.toolbarHeight) + getStatusBarHeight() + appDpToPx(12F)).toFloat(),
            bmPaint
        )
    }

    /**
     * Cuts the default oval at points[0] and places the text 100dp above it, with an arrow
     * between.
     */
    private fun drawLocationTip(canvas: Canvas?) {
        canvas ?: return

        val bitmap: Bitmap = createCanvasBitmap()
        // drawTargetOval cuts the hole in the new bitmap before the bitmap is drawn onto the view.
        val r = drawTargetOval(canvas, Canvas(bitmap), points[0])
        canvas.drawBitmap(bitmap, 0f, 0f, bmPaint)

        val textBm = BitmapFactory.decodeResource(resources, R.drawable.ic_location_tip_text)
        canvas.drawBitmap(
            textBm,
            (width / 2 - textBm.width / 2).toFloat(),
            r.top - appDpToPx(100F) - textBm.height,
            bmPaint
        )

        val arrowBm = BitmapFactory.decodeResource(resources, R.drawable.ic_location_tip_arrow)
        canvas.drawBitmap(
            arrowBm,
            r.centerX() - arrowBm.width,
            r.top - appDpToPx(50F) - arrowBm.height / 2,
            bmPaint
        )
    }


    /**
     * Needs at least two points: cuts default ovals at points[0] and points[1], annotates the
     * second, and adds a smaller third hole with its own arrow when an audio point was given.
     */
    private fun drawLightSpeakMode(canvas: Canvas?) {
        canvas ?: return

        val bitmap: Bitmap = createCanvasBitmap()
        val bitmapCanvas: Canvas = Canvas(bitmap)

        //create path
        val rectFlist = mutableListOf<RectF>()
        // Each returned oval is kept in order so index 1 is the speak hole and index 2 the
        // optional audio hole.
        for (i in 0..1) {
            rectFlist += drawTargetOval(canvas, bitmapCanvas, points[i])
        }
        canvas.drawBitmap(bitmap, 0f, 0f, bmPaint)

        val arrowBm = BitmapFactory.decodeResource(resources, R.drawable.ic_speak_arrow)
        canvas.drawBitmap(
            arrowBm,
            rectFlist[1].centerX() - appDpToPx(8F) - arrowBm.width,
            rectFlist[1].top - arrowBm.height - appDpToPx(8F),
            bmPaint
        )

        val bitmapText =
            resources.loadCompatBitmap(R.drawable.ic_light_speaker_text)
        canvas.drawBitmap(
            bitmapText,
            appDpToPx(8F).toFloat(),
            rectFlist[1].top - arrowBm.height - bitmapText.height / 5,
            bmPaint
        )


        val bitmapTextTip =
            resources.loadCompatBitmap(R.drawable.ic_light_speaker_mode)
        canvas.drawBitmap(
            bitmapTextTip,
            appDpToPx(12F).toFloat(),
            (getDimenPixelSize(R.dimen.toolbarHeight) + getStatusBarHeight() + appDpToPx(12F)).toFloat(),
            bmPaint
        )

        // Present only when showLightSpeak received a non-null audio point.
        if (points.size >= 3) {
            // The audio hole uses a 45dp button with 8dp horizontal and 6dp vertical padding, the
            // same as the second voice hole.
            rectFlist += drawTargetOval(
                canvas,
                bitmapCanvas,
                points[2],
                appDpToPx(45F),
                PointF(8F, 6F)
            )
            val arrowBm = BitmapFactory.decodeResource(resources, R.drawable.ic_audio_arrow)
            canvas.drawBitmap(
                arrowBm,
                rectFlist[2].centerX() - appDpToPx(8F),
                rectFlist[2].top - arrowBm.height - appDpToPx(16F),
                bmPaint
            )
        }

    }


    /**
     * Cuts a tilted oval over the pet card avatar, positioned from the card's height and margin,
     * then places a ring, a cause text below, a heading and arrow above, and a confirmation button
     * at the bottom.
     */
    private fun drawOfflineHeader(canvas: Canvas?) {
        canvas ?: return

        val bitmap: Bitmap = createCanvasBitmap()
        val bitmapCanvas: Canvas = Canvas(bitmap)
        targetPath.reset()

        val cardRect = points[0]
        val offsetX = appDpToPx(7F)
        val cardSize = appDpToPx(47F)
        // Half of what remains of the card height after removing two margins and the 47dp avatar
        // size; for example, a height of 107 with margins of 10 and an avatar of 47 gives 20.
        val offsetY = ((PetCardView.cardHeight() - 2 * PetCardView.cardMargin() - cardSize) / 2)
        val top = cardRect.y + offsetX - offsetY - appDpToPx(5F)
        val left = cardRect.x + offsetX / 2 + offsetY - appDpToPx(10F)
        // The oval is the avatar size plus 10dp on each side horizontally and 5dp on each side
        // vertically, with its bottom edge at top.
        targetRect.set(
            left.toFloat(),
            top.toFloat() - cardSize.toFloat() - appDpToPx(5F) * 2,
            left.toFloat() + cardSize.toFloat() + appDpToPx(10F) * 2,
            top.toFloat()
        )
        targetPath.addOval(targetRect, Path.Direction.CW)
        val matrix = Matrix()
        matrix.postRotate(-12.5F, targetRect.centerX(), targetRect.centerY())
        targetPath.transform(matrix)
        bitmapCanvas.drawPath(targetPath, targetPaint)
        canvas.drawBitmap(bitmap, 0f, 0f, bmPaint)

        val bitmapAround = BitmapFactory.decodeResource(resources, R.drawable.ic_offline_header_around)
        canvas.drawBitmap(
            bitmapAround,
            targetRect.centerX() - bitmapAround.width / 2,
            targetRect.centerY() - bitmapAround.height / 2,
            bmPaint
        )

        val bitmapTextTip =
            resources.loadCompatBitmap(R.drawable.ic_offline_header_cause_text)
        canvas.drawBitmap(
            bitmapTextTip,
            (width / 2 - bitmapTextTip.width / 2).toFloat(),
            targetRect.bottom + appDpToPx(48F),
            bmPaint
        )


        val bitmapText =
            this.resources.loadCompatBitmap(R.drawable.ic_offline_header_text)
        canvas.drawBitmap(
            bitmapText,
            (width / 2 - bitmapText.width / 2).toFloat(),
            targetRect.top - bitmapText.height - appDpToPx(80F),
            bmPaint
        )
        val arrowBm = BitmapFactory.decodeResource(resources, R.drawable.ic_offline_header_arrow)
        canvas.drawBitmap(
            arrowBm,
            targetRect.centerX() - arrowBm.width,
            targetRect.top - arrowBm.height / 2 - appDpToPx(40F),
            bmPaint
        )

        // The button starts 32dp below the cause text, which is itself 48dp below the hole; the
        // hit area is 46dp tall.
        val top2 =
            (targetRect.bottom + bitmapTextTip.height + appDpToPx(48F) + appDpToPx(32F))
        val gotItBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_i_got_it)
        gotItRect.set((width - gotItBitmap.width) / 2F, top2, (width + gotItBitmap.width) / 2F,
            top2 + appDpToPx(46F))
        canvas.drawBitmap(gotItBitmap, gotItRect.left, gotItRect.top, bmPaint)
    }


    /**
     * Cuts a 30x40dp oval tilted 12.5 degrees over a 16dp target whose top-left is the point, then
     * places an arrow below and the text to its left.
     */
    private fun drawSwitchPet(canvas: Canvas?) {
        canvas ?: return

        val bitmap: Bitmap = createCanvasBitmap()
        val bitmapCanvas: Canvas = Canvas(bitmap)
        val cardPoint = points[0]
        val circleWidth = appDpToPx(30F)
        val circleHeight = appDpToPx(40F)
        val delHeight = appDpToPx(16F)
        // Offsets by half the size difference so the oval's centre is 8dp from the point on each
        // axis; at one pixel per dp, a point (200, 300) gives a rectangle from (193, 288) to (223,
        // 328).
        val left = cardPoint.x - (circleWidth - delHeight)/2F
        val top = cardPoint.y - (circleHeight - delHeight)/2F
        targetRect.set(
            left,
            top,
            left +  circleWidth,
            top + circleHeight
        )
        targetPath.reset()
        targetPath.addOval(targetRect, Path.Direction.CW)
        val matrix = Matrix()
        matrix.postRotate(12.5F, targetRect.centerX(), targetRect.centerY())
        targetPath.transform(matrix)
        bitmapCanvas.drawPath(targetPath, targetPaint)
        canvas.drawBitmap(bitmap, 0f, 0f, bmPaint)

        val bitmapArrow1 = BitmapFactory.decodeResource(resources, R.drawable.ic_switch_pet_arrow)
        canvas.drawBitmap(bitmapArrow1, targetRect.centerX() - bitmapArrow1.width, targetRect.bottom + appDpToPx(12F), bmPaint)

        val bitmapText = BitmapFactory.decodeResource(resources, R.drawable.ic_switch_pet_text)
        // The text ends 4dp past the arrow's left side and is raised by half its height relative
        // to the arrow's bottom.
        canvas.drawBitmap(bitmapText, targetRect.left - bitmapArrow1.width + appDpToPx(4F) - bitmapText.width, targetRect.bottom+ appDpToPx(12F)+bitmapArrow1.height - bitmapText.height/2, bmPaint)

    }

    /**
     * Treats the point as the top-left of a square button of side buttonWidth and cuts an oval
     * padded by dp(offset.x) on the left and right and dp(offset.y) on the top and bottom. With
     * the defaults at one pixel per dp, the point (100, 200) gives a rectangle from (98, 200) to
     * (154, 252). Only bitmapCanvas is drawn on, and the rectangle is returned so callers can
     * place images around it. The shared targetPath is reset here.
     */
    @Suppress("SameParameterValue")
    private fun drawTargetOval(
        canvas: Canvas,
        bitmapCanvas: Canvas,
        point: Point,
        buttonWidth: Int = appDpToPx(52F),
        offset: PointF = PointF(2F, 0F)
    ): RectF {
        targetPath.reset()
        val offsetX = appDpToPx(offset.y)
        val offsetY = appDpToPx(offset.x)
        val ovalRect = RectF().apply {
            val top = point.y + buttonWidth + offsetX
            val left = point.x - offsetY
            set(
                left.toFloat(),
                (top - buttonWidth - offsetX * 2).toFloat(),
                (left + buttonWidth + offsetY * 2).toFloat(),
                top.toFloat()
            )
        }

        targetPath.addOval(
            ovalRect ,
            Path.Direction.CW
        )
        bitmapCanvas.drawPath(targetPath, targetPaint)
        return ovalRect
    }

    /**
     * Allocates a new view-sized ARGB bitmap filled with the dim colour on every call; draw
     * routines cut holes into it and then draw it onto the view.
     */
    private fun createCanvasBitmap(): Bitmap {
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val bitmapCanvas = Canvas(result)
        bitmapCanvas.drawRect(canvasRect, bgPaint)
        return result
    }

    /**
     * Only MODE_BACKGROUND uses a view background; other modes clear it because their draw routine
     * paints the dim layer itself.
     */
    private fun setMode(mode: Int) {
        this.mode = mode
        if (mode == MODE_BACKGROUND) {
            background = ColorDrawable(getColor2(R.color.colorGuideBackground))
        } else {
            background = null
        }
    }


    /**
     * Decodes a drawable and scales it uniformly by min(1, width*16 / (height*9)) of the raw
     * screen size, so screens narrower than 9:16 get smaller images. For 1080x2400 the factor is
     * 17280/21600 = 0.8. For 1080x1920 it is 1.
     */
    private fun Resources.loadCompatBitmap(@DrawableRes id: Int): Bitmap {
        // 生成一个调整bitmap的matrix
        // 屏幕比 9:16 更窄时按比例缩小，否则大小不变。
        val biasX = try {
            val array = ScreenUtils.getRawScreenSize(context)
            val width = array[0]
            val height = array[1]
            val ratio = (width * 16).toFloat() / (height * 9)
            min(1F, ratio)
        } catch (e: Throwable) {
            1F
        }
        val matrix = Matrix().apply {
            postScale(biasX, biasX)
        }
        val bitmap = BitmapFactory.decodeResource(this, id)
        // Returns a filtered, scaled copy.
        return Bitmap.createBitmap(
            bitmap,
            0,
            0,
            bitmap.width,
            bitmap.height,
            matrix,
            true
        )
    }
}
