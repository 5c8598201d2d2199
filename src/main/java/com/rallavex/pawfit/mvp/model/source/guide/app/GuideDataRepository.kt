/*
 * Maps numbered guide types onto GuideDataSource flags: 0 pet card, 1 tracker offline, 2 switch
 * pet, 3 poor GPS, 4 pet share. Each call reads or writes the source property directly with no
 * caching, so the source decides persistence and defaults.
 */
package com.rallavex.pawfit.mvp.model.source.guide.app

/**
 * Guide types 0 to 4 in the order the local source declares its flags.
 */
class GuideDataRepository(private val guideLocalDataSource: GuideDataSource) {

    fun isGuideType0() = guideLocalDataSource.petCardGuide

    fun isGuideType1() = guideLocalDataSource.trackerOfflineGuide

    fun isGuideType2() = guideLocalDataSource.switchPetGuide

    fun isGuideType3() = guideLocalDataSource.poorGpsGuide

    fun isGuideType4() = guideLocalDataSource.petShareGuide

    fun setGuideType0(shown: Boolean) {
        guideLocalDataSource.petCardGuide = shown
    }

    fun setGuideType1(shown: Boolean) {
        guideLocalDataSource.trackerOfflineGuide = shown
    }

    fun setGuideType2(shown: Boolean) {
        guideLocalDataSource.switchPetGuide = shown
    }

    fun setGuideType3(shown: Boolean) {
        guideLocalDataSource.poorGpsGuide = shown
    }

    fun setGuideType4(shown: Boolean) {
        guideLocalDataSource.petShareGuide = shown
    }
}
