package com.rallavex.pawfit.mvp.holder

import android.content.ContextWrapper
import com.rallavex.pawfit.mvp.model.exceptions.BindTrackerTag
import com.rallavex.pawfit.mvp.model.jsonbean.TempTrackerInfo
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.ui.callback.IPetRegisterActivityCallback
import com.rallavex.pawfit.mvp.ui.callback.NeoPetRecordProvider
import com.rallavex.pawfit.mvp.ui.callback.PetRegisterPidCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The register pages reach their host activity through NeoPetRegisterHolder. */
@RunWith(RobolectricTestRunner::class)
class NeoPetRegisterHolderTest {

    private open class RecordHost : ContextWrapper(RuntimeEnvironment.getApplication()), NeoPetRecordProvider {
        val record = PetRecord()
        override fun getPetRecord(): PetRecord = record
        override fun getSelectedPetRecord(): PetRecord? = null
    }

    private class FullHost : RecordHost(), IPetRegisterActivityCallback, PetRegisterPidCallback {
        val calls = ArrayList<String>()
        override fun setNextEnabled(isEnable: Boolean) { calls += "next=$isEnable" }
        override fun setBindTrackerTag(tag: BindTrackerTag?) {}
        override fun setTempTrackerInfo(info: TempTrackerInfo?) {}
        override fun hasTracker4(): Boolean = true
        override fun onNextClick() { calls += "onNext" }
        override fun onBackClick() {}
        override fun getBindTrackerTag(): BindTrackerTag? = null
        override fun getTempTrackerInfo(): TempTrackerInfo? = null
        override fun onBindFinished() {}
        override fun setPid(pid: Long) { calls += "pid=$pid" }
    }

    @Test
    fun pageCallsReachTheHostUntilReleaseButRecordsStayReachable() {
        val host = FullHost()
        val holder = NeoPetRegisterHolder()
        holder.attach(host)
        holder.setNextEnabled(false)
        holder.setPid(42)
        holder.onNextClick()
        assertTrue(holder.hasTracker4())
        assertEquals(listOf("next=false", "pid=42", "onNext"), host.calls)

        holder.release()
        holder.setNextEnabled(true)
        holder.setPid(7)
        assertFalse(holder.hasTracker4())
        assertEquals(3, host.calls.size)
        assertSame(host.record, holder.getPetRecord())
    }

    @Test
    fun aHostWithOnlyRecordsIsEnoughAndAnyOtherContextIsRefused() {
        val holder = NeoPetRegisterHolder()
        val host = RecordHost()
        holder.attach(host)
        holder.setNextEnabled(true)
        assertFalse(holder.hasTracker4())
        assertSame(host.record, holder.getPetRecord())
        assertEquals(null, holder.getTempTrackerInfo())

        var refused = false
        try {
            NeoPetRegisterHolder().attach(ContextWrapper(RuntimeEnvironment.getApplication()))
        } catch (e: ClassCastException) {
            refused = true
        }
        assertTrue(refused)
    }
}
