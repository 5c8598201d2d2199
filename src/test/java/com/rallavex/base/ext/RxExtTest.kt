package com.rallavex.base.ext

import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Test

class RxExtTest {

    /** withCount hands the items on in chunks of count, in order, the last chunk shorter. */
    @Test
    fun withCountRunsTheMapperPerChunkInOrder() {
        val chunks = Observable.range(1, 5)
            .withCount(2) { toList().toObservable() }
            .toList()
            .blockingGet()
        assertEquals(listOf(listOf(1, 2), listOf(3, 4), listOf(5)), chunks)
    }
}
