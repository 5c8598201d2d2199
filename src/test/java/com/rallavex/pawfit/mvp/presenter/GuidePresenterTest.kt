package com.rallavex.pawfit.mvp.presenter

import com.rallavex.pawfit.mvp.contract.GuideContract
import com.rallavex.pawfit.mvp.model.source.guide.app.GuideDataRepository
import com.rallavex.pawfit.mvp.model.source.guide.app.GuideDataSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The main screen's guides (pet card, offline tracker, switch pet...) show until marked shown. */
@RunWith(RobolectricTestRunner::class)
class GuidePresenterTest {

    private val flags = object : GuideDataSource {
        override var petCardGuide = false
        override var trackerOfflineGuide = false
        override var switchPetGuide = false
        override var poorGpsGuide = false
        override var petShareGuide = false
    }

    private val presenter = GuidePresenter(object : GuideContract.IView {}, GuideDataRepository(flags))

    @Test
    fun aGuideShowsUntilItsOwnTypeIsMarkedShown() {
        var shown = 0
        presenter.showGuideWithCallback(2) { shown++ }
        presenter.showGuideWithCallback(2) { shown++ }
        assertEquals(2, shown)

        presenter.showGuide(2)
        presenter.showGuideWithCallback(2) { shown++ }
        assertEquals(2, shown)
        assertTrue(flags.switchPetGuide)
        // the other guides are untouched
        presenter.showGuideWithCallback(4) { shown++ }
        assertEquals(3, shown)
    }

    @Test(expected = IllegalArgumentException::class)
    fun anUnknownGuideTypeIsRefused() {
        presenter.isGuideShown(5)
    }
}
