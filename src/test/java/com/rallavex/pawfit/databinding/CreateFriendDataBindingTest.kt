package com.rallavex.pawfit.databinding

import android.view.LayoutInflater
import android.view.View
import com.rallavex.pawfit.App
import com.rallavex.pawfit.mvp.model.jsonbean.WalkFriendRegisterData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The create-friend screen's data-binding layout: DataBindingUtil finds its binding through the app's mapper. */
@RunWith(RobolectricTestRunner::class)
class CreateFriendDataBindingTest {

    @Test
    fun inflatesThroughTheAppsMapperAndBindsTheFriendsRows() {
        val context = RuntimeEnvironment.getApplication()
        App.instance = App() // the rows read the dark-mode colours through App.instance and App.context
        App.context = context
        val binding = ActivityCreateFriendBinding.inflate(LayoutInflater.from(context))
        assertTrue(binding is ActivityCreateFriendBindingImpl)
        binding.setData(WalkFriendRegisterData().apply { name = "Ann Lee"; mobile = "555 0100" })
        binding.executePendingBindings()
        assertEquals("Ann Lee", binding.ppivName.getContent())
        assertEquals("555 0100", binding.ppivPhone.getContent())
        // No friend record yet: the Pawfit ID row stays hidden.
        assertEquals(View.GONE, binding.ppivPawfitId.visibility)
    }
}
