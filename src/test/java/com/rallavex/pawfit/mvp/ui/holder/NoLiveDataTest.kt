/*
 * Checks when NoLiveData delivers. A value set before observe is not delivered, but one set
 * afterwards is. Once the owner is destroyed, neither the old observer nor one added afterwards
 * receives anything.
 */
package com.rallavex.pawfit.mvp.ui.holder

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.Observer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** View models hand one-off results (errors, successes) to screens through NoLiveData. */
@RunWith(RobolectricTestRunner::class)
class NoLiveDataTest {

    /**
     * A minimal LifecycleOwner whose state the test sets by hand through its registry.
     */
    private class Owner : LifecycleOwner {
        val registry = LifecycleRegistry(this)
        override val lifecycle: Lifecycle get() = registry
    }

    @Test
    fun deliversOnlyLaterValuesAndStopsWhenTheOwnerIsDestroyed() {
        // RESUMED makes the observer added below active, so "after" is delivered at once.
        val owner = Owner().apply { registry.currentState = Lifecycle.State.RESUMED }
        val data = NoLiveData<String>()
        data.setData("before")
        val seen = ArrayList<String>()
        data.observe(owner, Observer { seen.add(it) })
        data.setData("after")
        // ON_DESTROY reaches NoLiveData.onDestroy through the generated NoLiveData_LifecycleAdapter.
        owner.registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        data.setData("gone")
        // Observing on a destroyed owner registers nothing that fires; "still gone" is not seen.
        data.observe(owner, Observer { seen.add("late $it") })
        data.setData("still gone")
        // Only the value set while the observer was active and the owner alive.
        assertEquals(listOf("after"), seen)
    }
}
