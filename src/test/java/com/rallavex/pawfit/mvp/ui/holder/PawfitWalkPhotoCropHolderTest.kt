/*
 * Writes solid red JPEGs of two sizes and checks that imageThumbnail returns a bitmap ICON_SIZE
 * pixels on each side for both. The 800x600 photo is wider than tall and far larger than the icon.
 * The 30x20 photo is smaller than the icon on both sides, so it has to be scaled up as well as
 * cropped.
 */
package com.rallavex.pawfit.mvp.ui.holder

import android.graphics.Bitmap
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** A walk photo marker's icon is the photo sampled down and centre-cropped to a 50x50 square. */
@RunWith(RobolectricTestRunner::class)
class PawfitWalkPhotoCropHolderTest {

    /**
     * TemporaryFolder deletes the photos written here after each test.
     */
    @get:Rule
    val folder = TemporaryFolder()

    private fun photo(width: Int, height: Int): File {
        val file = folder.newFile("photo_${width}x$height.jpg")
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.RED)
        // Compressed at the holder's own QUALITY.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, PawfitWalkPhotoCropHolder.QUALITY, it) }
        return file
    }

    @Test
    fun largeAndSmallPhotosBothGiveASquareIcon() {
        for (file in listOf(photo(800, 600), photo(30, 20))) {
            val icon = PawfitWalkPhotoCropHolder.imageThumbnail(file)
            assertEquals(PawfitWalkPhotoCropHolder.ICON_SIZE, icon.width)
            assertEquals(PawfitWalkPhotoCropHolder.ICON_SIZE, icon.height)
        }
    }
}
