package android.support.v7.app

import android.support.v7.widget.Toolbar

/**
 * Stand-in for the old support library's AppCompatActivity (served only by Google's Maven, not
 * reachable here), which uCrop's crop screen extends: the AndroidX AppCompatActivity under the old
 * name, the same mapping the AndroidX migration makes, with its action-bar members also in the old
 * types that screen calls (Kotlin, as only it can declare the old-typed getter beside AndroidX's).
 */
open class AppCompatActivity : androidx.appcompat.app.AppCompatActivity() {
    fun setSupportActionBar(toolbar: Toolbar?) = super.setSupportActionBar(toolbar)

    @JvmName("getSupportActionBar")
    fun oldSupportActionBar(): ActionBar? = supportActionBar?.let { ActionBar(it) }
}
