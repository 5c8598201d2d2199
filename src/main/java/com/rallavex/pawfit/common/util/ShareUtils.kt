/*
 * Prepares images and files for sharing and launches send intents. The bitmap helpers add a logo
 * band on top of an image or stack two images into a new bitmap. The save methods write a JPEG or
 * copy a file inside an Observable, so nothing runs until it is subscribed. saveToGallery copies a
 * file into the public Pictures folder under the app name. The share methods build ACTION_SEND
 * intents, start a chooser only when isAvailable holds, and show an info dialog when the targeted
 * client is missing. The object keeps no state between calls.
 */
package com.rallavex.pawfit.common.util

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.rallavex.base.ext.isAvailable
import com.rallavex.base.ext.observeOnIo
import com.rallavex.base.ext.subscribeOnIo
import com.rallavex.pawfit.R
import com.rallavex.pawfit.common.base.Const
import com.rallavex.pawfit.constant.StoreConstant
import com.rallavex.pawfit.ext.appDpToPx
import com.rallavex.pawfit.ext.decodeBitmap
import com.rallavex.pawfit.ext.getAppContext
import com.rallavex.pawfit.ext.getColor2
import com.rallavex.pawfit.ext.getString2
import com.rallavex.pawfit.ext.allowPermissions
import com.rallavex.pawfit.mvp.model.jsonbean.StorageMissingError
import com.rallavex.pawfit.mvp.model.room.record.ISafeZoneRecord
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment
import io.reactivex.Observable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.BufferedOutputStream
import java.io.OutputStream
import kotlin.io.copyTo
import kotlin.math.max

object ShareUtils {

    /**
     * 在图片顶部添加 logo 栏
     * @param bm 原图片
     */
    fun addLogoFrame(bm: Bitmap, bgColor: Int? = null): Bitmap {
        // The same paint fills the band and draws both bitmaps; a null bgColor falls back to the
        // white colour resource.
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = bgColor ?: getColor2(R.color.white)
            style = Paint.Style.FILL_AND_STROKE
        }
        val logo = decodeBitmap(R.drawable.app_logo_icon)
        val imageWidth = bm.width
        val imageHeight = bm.height
        // The band is the logo height plus 48dp in pixels. For example, a 100 px logo with 48dp
        // equal to 144 px gives a 244 px band, and the result is the image height plus 244.
        val bandHeight = logo.height + appDpToPx(48f)
        val resultWidth: Int = imageWidth
        val resultHeight: Int = imageHeight + bandHeight.toInt()
        val result: Bitmap =
            Bitmap.createBitmap(resultWidth, resultHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        // The offset centres the logo vertically in the band and is reused as the x position, so
        // the left margin equals the top margin (244 and 100 give 72).
        val logoOffset = bandHeight / 2f - logo.height / 2f
        // Only the band area is filled, because the original image covers everything below it; the
        // result keeps the image's width, so a logo wider than that is clipped.
        canvas.drawRect(
            Rect(
                0,
                0,
                imageWidth,
                bandHeight.toInt(),
            ),
            paint
        )
        canvas.drawBitmap(logo, logoOffset, logoOffset, paint)

        // The original is drawn starting at the band's height, directly under the logo strip.
        canvas.drawBitmap(
            bm,
            0f,
            bandHeight.toFloat(),
            paint
        )
        return result
    }

    /**
     * 叠加图片
     */
    fun overlayBitmaps(bm1: Bitmap, bm2: Bitmap): Bitmap {
        // The canvas takes the larger width and the larger height, with both images anchored at
        // the top-left; pixels covered by neither image stay transparent.
        val height = max(bm1.height,bm2.height)
        val width = max(bm1.width,bm2.width)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        val result: Bitmap =
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        canvas.drawBitmap(bm1, 0f, 0f, paint)
        // bm2 is drawn second, so it covers bm1 wherever it is opaque.
        canvas.drawBitmap(bm2, 0f, 0f, paint)
        return result
    }

    /**
     * 创建用于分享的intent --分享图片
     */
    private fun createShareIntent(pkg: String, uri: Uri): Intent {
        // setPackage limits resolution to that one package, so isAvailable reflects whether that
        // client is installed.
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "image/*"
            addCategory(Intent.CATEGORY_DEFAULT)
            putExtra(Intent.EXTRA_STREAM, uri)
            setPackage(pkg)
        }
        return intent
    }

    fun shareToFacebook(context: Context, fg: FragmentManager, uri: Uri) {
        val intent = createShareIntent("com.facebook.katana", uri)
        val liteIntent = createShareIntent("com.facebook.lite", uri)
        // The chooser wraps the main-client intent and lists the lite-client intent as an extra
        // initial choice, so either installed client can be picked.
        val chooser = Intent.createChooser(intent, "");
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(liteIntent));
        // The dialog appears only when neither package resolves; if at least one does, the chooser
        // is started.
        if (!intent.isAvailable && !liteIntent.isAvailable) {
            // missing_app_client_for_share is a format string that takes the platform name as its
            // argument.
            val errorMsg = String.format(
                getString2(R.string.missing_app_client_for_share),
                getString2(R.string.Facebook)
            )
            AppInfoDialogFragment.Builder().setContent(errorMsg)
                .setSignalMode(true)
                .setPositive(getString2(R.string.choice_ok)).build2().showDialog(fg)
            return
        }
        context.startActivity(chooser)
    }

    /**
     * The read-URI grant lets the receiving app open the content uri; when no app can handle the
     * intent, the method does nothing and shows no message.
     */
    fun shareImage(context: Context, uri: Uri) {
        val intent: Intent =
            Intent(Intent.ACTION_SEND).apply {
                type = "image/*"
                addCategory(Intent.CATEGORY_DEFAULT)
                putExtra(Intent.EXTRA_STREAM, uri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
        if (intent.isAvailable) {
            context.startActivity(Intent.createChooser(intent, ""))
        }
    }

    fun shareImageFile(context: Context, photoFile: File) {
        // The share uses whatever uri Android_N_Utils.getFileUri returns for the file.
        val uri = Android_N_Utils.getFileUri(photoFile)
        shareImage(context, uri)
    }

    /**
     * Same pattern as shareImage, but with plain text in EXTRA_TEXT; it is silently skipped when
     * no handler exists.
     */
    fun shareText(context: Context, text: String) {
        val intent: Intent =
            Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                addCategory(Intent.CATEGORY_DEFAULT)
                putExtra(Intent.EXTRA_TEXT, text)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
        if (intent.isAvailable) {
            context.startActivity(Intent.createChooser(intent, ""))
        }
    }

    /**
     * Unlike the Facebook path there is no chooser fallback: one package is tried, then the dialog
     * is shown.
     */
    fun shareToTwitter(context: Context, fg: FragmentManager, uri: Uri) {
        val twitterIntent = createShareIntent("com.twitter.android", uri)
        if (twitterIntent.isAvailable) {
            context.startActivity(Intent.createChooser(twitterIntent, ""))
            return
        }
        val errorMsg = String.format(
            getString2(R.string.missing_app_client_for_share),
            getString2(R.string.Twitter)
        )
        AppInfoDialogFragment.Builder().setContent(errorMsg)
            .setSignalMode(true)
            .setPositive(getString2(R.string.choice_ok)).build2().showDialog(fg)
    }

    /**
     * fromCallable defers the write until subscription and sends any exception thrown while
     * writing to onError.
     */
    fun saveSafeZoneImageAsync(safezone: ISafeZoneRecord, bm: Bitmap): Observable<File> {
        return Observable.fromCallable { saveSafeZoneImage(safezone, bm) }
            .subscribeOnIo()
    }

    private fun saveSafeZoneImage(safezone: ISafeZoneRecord, bm: Bitmap): File {
        val file = StoreConstant.safeZoneFile(safezone)
        // use closes the buffered stream, and with it the file stream, even if compress throws;
        // FileOutputStream truncates any existing file.
        BufferedOutputStream(FileOutputStream(file)).use { stream ->
            bm.compress(Bitmap.CompressFormat.JPEG, 75, stream)
            stream.flush()
        }
        return file
    }

    /**
     * Same flow as the safe-zone save, but the JPEG goes to tempPhotoFile("share").
     */
    fun saveShareCacheAsync(activity: Activity, bm: Bitmap): Observable<File> {
        return Observable.fromCallable { saveBitmapToShareFile(bm) }
            .subscribeOnIo()
    }

    private fun saveBitmapToShareFile(bm: Bitmap): File {
        val file = StoreConstant.tempPhotoFile("share")
        BufferedOutputStream(FileOutputStream(file)).use { stream ->
            bm.compress(Bitmap.CompressFormat.JPEG, 75, stream)
            stream.flush()
        }
        return file
    }

    fun saveFileToShare(activity: FragmentActivity, file: File): Observable<File> {
        // On API 29 and above no permission is requested, and the emitted 0 only triggers the
        // copy; below that, a denied permission becomes StorageMissingError, so the map never
        // runs.
        val checkAuth = if (Build.VERSION.SDK_INT >= 29) {
            Observable.just(0)
                .subscribeOnIo()
        } else {
            activity.allowPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .flatMap { if (it) Observable.just(it) else Observable.error(StorageMissingError()) }
                .observeOnIo()
        }

        // copyTo keeps its default of no overwrite, so it throws if the new target already exists,
        // and it throws if the source file is missing.
        return checkAuth.map {
            val target = StoreConstant.newPhotoFile("share")
            file.copyTo(target)
            target
        }
    }

    /**
     * Blocking IO that returns the Pictures/<app name> directory path, not the written file's
     * path, on both branches.
     */
    fun saveToGallery(file: File): String {
        val filename = file.name
        val outputStream: OutputStream
        val externalPath: String
        // On Q and above the image becomes a MediaStore row under RELATIVE_PATH, and externalPath
        // is only used as the return value; the !! operators throw if insert or openOutputStream
        // returns null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            externalPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() +File.separator + Const.getAppName()
            val contentResolver = getAppContext().contentResolver

            val values = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, filename)
                put(MediaStore.Images.Media.MIME_TYPE, "image/*")
                put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/${Const.getAppName()}")
            }

            val uri: Uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
            outputStream = contentResolver.openOutputStream(uri)!!
        } else {
            externalPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() +File.separator + Const.getAppName()
            // Below Q the file is written directly; mkdir creates only the last directory level,
            // and a file with the same name is overwritten.
            val imagesDir = File(externalPath, filename)
            val appDir = File(externalPath)
            if (!appDir.exists()) {
                appDir.mkdir()
            }
            outputStream = FileOutputStream(imagesDir)
        }

        // use closes only the input stream; the output stream is flushed and closed explicitly
        // after the copy.
        FileInputStream(file).use { inputStream ->
            inputStream.copyTo(outputStream)
        }
        outputStream.flush()
        outputStream.close()
        return externalPath
    }

    /**
     * Same pattern as shareImage, with the type set to application/xml.
     */
    fun shareXml(context: Context, uri: Uri) {
        val intent: Intent =
            Intent(Intent.ACTION_SEND).apply {
                type = "application/xml"
                addCategory(Intent.CATEGORY_DEFAULT)
                putExtra(Intent.EXTRA_STREAM, uri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
        if (intent.isAvailable) {
            context.startActivity(Intent.createChooser(intent, ""))
        }
    }
}
