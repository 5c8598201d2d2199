package com.rallavex.pawfit.mvp.presenter

import android.os.Looper
import com.rallavex.pawfit.mvp.contract.DownloadFileContract
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The social avatar is copied to a local file before it is uploaded (SocialRegisterActivity). */
@RunWith(RobolectricTestRunner::class)
class DownloadFilePresenterTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val presenter = DownloadFilePresenter(object : DownloadFileContract.IView {})

    @Before
    fun ioOnCallingThread() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun reset() {
        RxJavaPlugins.reset()
    }

    private fun download(url: String, target: java.io.File): List<Boolean> {
        val results = mutableListOf<Boolean>()
        presenter.downloadToFile(url, target) { results.add(it) }
        shadowOf(Looper.getMainLooper()).idle()
        return results
    }

    @Test
    fun bodyIsCopiedAndAFailedDownloadLeavesNoFile() {
        val source = tmp.newFile("avatar.jpg").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        val target = java.io.File(tmp.root, "out/avatar.jpg")
        assertEquals(listOf(true), download(source.toURI().toString(), target))
        assertEquals(listOf<Byte>(1, 2, 3, 4), target.readBytes().toList())

        val missing = java.io.File(tmp.root, "gone.jpg").toURI().toString()
        val failed = java.io.File(tmp.root, "failed.jpg").apply { writeText("partial") }
        assertEquals(listOf(false), download(missing, failed))
        assertFalse(failed.exists())
    }
}
