package com.rallavex.pawfit.jobs

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.rallavex.pawfit.App
import com.rallavex.pawfit.R
import com.rallavex.pawfit.mvp.model.jsonbean.AppStatus
import com.rallavex.pawfit.mvp.model.protocol.api.PetApi
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import com.rallavex.pawfit.mvp.ui.activity.ActivateTrackerActivity
import com.rallavex.pawfit.mvp.ui.activity.BaseMainActivity
import com.rallavex.pawfit.mvp.ui.activity.MainActivity
import com.rallavex.pawfit.mvp.ui.activity.NQrCodeScanActivity
import com.rallavex.pawfit.mvp.ui.activity.NeoPaySubscriptionActivity
import com.rallavex.pawfit.mvp.ui.activity.NeoPetRegisterActivity
import com.rallavex.pawfit.mvp.ui.activity.PetEditTextActivity
import com.rallavex.pawfit.mvp.ui.activity.PetProfileActivity
import com.rallavex.pawfit.mvp.ui.activity.PetSettingActivity
import com.rallavex.pawfit.mvp.ui.activity.PetTrackerBindingKtActivity
import com.rallavex.pawfit.mvp.ui.activity.ProfileBindSettingActivity
import com.rallavex.pawfit.mvp.ui.activity.SelectPetBreedActivity
import com.rallavex.pawfit.mvp.ui.dialog.AppInfoDialogFragment
import com.rallavex.pawfit.mvp.ui.dialog.BottomSheetItemDialog
import com.rallavex.pawfit.mvp.ui.fragment.BaseMainMapFragment
import com.rallavex.pawfit.mvp.ui.view.AudioPlayerDialog
import com.rallavex.pawfit.mvp.ui.view.HeaderImageView
import com.rallavex.pawfit.mvp.ui.view.PetEditorItemView
import com.yalantis.ucrop.UCropActivity
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import localserver.AppJobTest
import localserver.LoopbackBroker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * Jobs 11-14 through their screens: the register wizard from the main screen's add-pet card, a
 * scanned tracker code routed by the main screen, unbind and re-bind from the pet settings'
 * tracker row, and the pet profile's edit and delete. The tracker's answers come through the
 * broker on loopback, sent when its server has the request, the bind's once the app has its
 * server's answer (see [trackerOnline]).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // uCrop's crop maps the picture through the view's Matrix
class PetSetupScreensTest : AppJobTest() {
    private val app get() = RuntimeEnvironment.getApplication() as App

    private var mqtt: ServiceController<*>? = null

    @After
    fun stopMqtt() {
        mqtt?.destroy()
    }

    /** The app's MqttService connected to the broker, for the tracker's answers. */
    private fun mqttConnected() {
        mqtt = LoopbackBroker.connect(app)
    }

    @Before
    fun splashHasRun() {
        app.appStatus = AppStatus.NORMAL // as the splash leaves it; the start path has its own test
    }

    /** Main as the login opens it, on the profile tab. */
    private fun mainOnProfileTab(): MainActivity {
        val main = open(MainActivity::class.java, BaseMainActivity.createIntent(app))
        tap(main.findViewById<ViewGroup>(R.id.bottom_bar).getChildAt(main.PROFILE_PAGE))
        return main
    }

    /** The [screen] that [from] started for a result (the app's queue holds every earlier one too). */
    private fun startedForResult(from: Activity, screen: Class<*>): Intent {
        var next: Intent? = null
        fun found() = next?.component?.className == screen.name
        settle { if (!found()) next = shadowOf(from).nextStartedActivityForResult?.intent; found() }
        return next!!
    }

    /** The [screen] that [from] started (the queue holds the ones started for a result too). */
    private fun started(from: Activity, screen: Class<*>): Intent {
        var next: Intent? = null
        fun found() = next?.component?.className == screen.name
        settle { if (!found()) next = shadowOf(from).nextStartedActivity; found() }
        return next!!
    }

    /** The result [screen] finished with, handed back to [caller] as Android does. */
    private fun returnResult(screen: Activity, caller: Activity, request: Intent) {
        val result = shadowOf(screen)
        shadowOf(caller).receiveResult(request, result.resultCode, result.resultIntent)
        idle()
    }

    /**
     * The photo the user picks in the system's picker that [host] opened (a small image the test
     * writes, handed back as the picker does), then crops on uCrop's screen, back in [host].
     */
    private fun photoPickedAndCropped(host: Activity) {
        var pick: Intent? = null
        settle { if (pick == null) pick = shadowOf(host).nextStartedActivityForResult?.intent?.takeIf { it.action == Intent.ACTION_PICK }; pick != null }
        val photo = File(app.cacheDir, "picked.png")
        photo.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        idle()
        val request = startedForResult(host, UCropActivity::class.java)
        val crop = open(UCropActivity::class.java, request)
        settle { crop.findViewById<ImageView>(com.yalantis.ucrop.R.id.image_view_crop).drawable != null }
        shadowOf(crop).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop)
        settle { crop.isFinishing }
        returnResult(crop, host, request)
    }

    /** The size of the pet's image as the stand-in's storage serves it back (null: none set). */
    private fun storedImageSize(pid: Long): String? {
        val url = row("pet", pid)!!["image"] as String? ?: return null
        val image = URL(url).openStream().use { BitmapFactory.decodeStream(it) }
        return "${image.width}x${image.height}"
    }

    /** The list row showing [text] under [root]. */
    private fun row(root: View, text: String): View {
        var row: View = withText(root, text) ?: throw AssertionError("no row $text in ${texts(root)}")
        while (row.parent !is RecyclerView) row = row.parent as View
        return row
    }

    private fun tapRow(root: View, text: String) = tap(row(root, text))

    private fun allFragments(fragments: List<Fragment>): List<Fragment> =
        fragments.flatMap { listOf(it) + allFragments(it.childFragmentManager.fragments) }

    /** The view of the dialog fragment [screen] shows last, of the given type (holding [text]). */
    private inline fun <reified D : androidx.fragment.app.DialogFragment> dialog(screen: FragmentActivity, text: String = ""): View {
        var shown: View? = null
        settle {
            shown = allFragments(screen.supportFragmentManager.fragments).filterIsInstance<D>()
                .filter { it.dialog?.isShowing == true }.map { it.dialog!!.window!!.decorView }.lastOrNull { withText(it, text) != null }
            shown != null
        }
        return shown!!
    }

    /** Agrees to the dialog [screen] shows holding [text] (its one button, or its positive one). */
    private fun agree(screen: FragmentActivity, text: String) {
        val d = dialog<AppInfoDialogFragment>(screen, text)
        tap(listOf(R.id.btn_signal, R.id.btn_positive).map { d.findViewById<View>(it) }.first { it.isShown })
    }

    /**
     * The tracker [identity], online: it answers its server's power query, the bind and the
     * step-counter setting through the broker, as its server forwards them; the bind once the app
     * has its server's answer to it (the app then keeps the bind on record and listens for the
     * tracker's, the screen showing nothing new).
     */
    private fun trackerOnline(identity: String, uid: Long) = Thread {
        val answered = HashSet<String>()
        fun answer(key: String, msg: Int, fields: String) {
            val t = server.trackerState(identity)
            val value = t[key] ?: return
            if (answered.add("$key=$value")) {
                LoopbackBroker.publish(uid, """{"MSG":$msg,"TRACKER":${t["tid"]},"SEQ":"${System.nanoTime()}"$fields}""")
            }
        }
        while (!Thread.currentThread().isInterrupted) {
            answer("powerRequest", 5, ""","power":80,"signal":"4","network":"1"""")
            if (app.recordRepository.bindRecordStore != null) answer("pid", 9, ""","binding":true""")
            answer("paceCounterSetting", 10, ""","setting":"ok"""")
            try { Thread.sleep(50) } catch (e: InterruptedException) { return@Thread }
        }
    }.apply { isDaemon = true; start() }

    /** The tracker's billing item, paid by the test's own call (the stand-in answers unpaid). */
    private fun paid(identity: String) {
        val user = AppUser.getUser()
        var item: Any? = null // the repository answers on the main looper
        app.flavorsSources.paymentDataRepository.queryOrCreateBillingItem(user, identity, true).subscribe { item = it }
        settle { item != null }
        val plan = server.addPricePlan("12 months", 12, 99.0, "CNY", false, false)
        server.setSubscriptionPaid(identity, plan, System.currentTimeMillis() + 300L * 86_400_000L)
    }

    /** The wizard's info page filled in for a dog [name] and sent: the pet is registered, the photo page shows. */
    private fun petInfoSent(wizard: NeoPetRegisterActivity, name: String) {
        fun item(id: Int) = wizard.findViewById<PetEditorItemView>(id)
        item(R.id.peiv_pet_name).editText.setText(name)
        fun choose(id: Int, text: String) {
            item(id).performItemClick()
            idle(600); Thread.sleep(600) // the rows' click debounce
            tapRow(dialog<BottomSheetItemDialog>(wizard), text)
        }
        choose(R.id.peiv_pet_type, "Dog")
        choose(R.id.peiv_pet_sex, "Male")
        item(R.id.peiv_pet_age).performItemClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2020, 4, 1) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        item(R.id.peiv_pet_breed).performItemClick()
        val breedRequest = startedForResult(wizard, SelectPetBreedActivity::class.java)
        val picker = open(SelectPetBreedActivity::class.java, breedRequest)
        settle { withText(picker.window.decorView, "比格犬") != null }
        tapRow(picker.window.decorView, "比格犬")
        returnResult(picker, wizard, breedRequest)
        item(R.id.peiv_pet_goal).editText.setText("1500")
        item(R.id.peiv_pet_weight).editText.setText("12")
        tap(wizard.findViewById(R.id.fl_next))
        settle { wizard.findViewById<View>(R.id.btn_select_from_gallery)?.isShown == true }
    }

    @Test
    fun aNewPetIsRegisteredItsTrackerReachesThePlanPurchaseAndIsBoundOncePaid() {
        val user = loggedIn("reg")
        mqttConnected()
        val main = mainOnProfileTab()
        tap(main.findViewById(R.id.tv_add_pet))
        val wizard = open(NeoPetRegisterActivity::class.java, nextScreen(main))
        val next = wizard.findViewById<View>(R.id.fl_next)

        // info: an empty name is refused on the page
        tap(next)
        assertEquals(1, texts(wizard.window.decorView).count { it.endsWith("must not be empty.") })
        petInfoSent(wizard, "Rex")
        val pet = rows("pet").single { it["uid"] == user.id }
        assertEquals(listOf("Rex", "1", "Beagle", "true"), listOf(pet["name"], pet["type"], pet["breed"], pet["male"]).map { it.toString() })

        // photo: one picked and cropped is uploaded to the storage and becomes the pet's image
        tap(wizard.findViewById(R.id.btn_select_from_gallery))
        photoPickedAndCropped(wizard)
        tap(next)
        settle { storedImageSize(pet["pid"] as Long) != null }
        assertEquals("48x48", storedImageSize(pet["pid"] as Long)) // the 64x48 picture cropped square

        // then the tracker code typed: unpaid, the bind opens the plan purchase
        settle { wizard.findViewById<View>(R.id.et_track_id)?.isShown == true }
        wizard.findViewById<EditText>(R.id.et_track_id).setText("REXTRK01")
        tap(wizard.findViewById(R.id.btn_bind))
        assertEquals(NeoPaySubscriptionActivity::class.java.name, nextScreen(wizard).component?.className)
        assertNull(server.trackerState("REXTRK01")["pid"])

        // paid, the bind goes through with the tracker's answers, then its expiry is shown
        paid("REXTRK01")
        val tracker = trackerOnline("REXTRK01", user.id)
        tap(wizard.findViewById(R.id.btn_bind))
        agree(wizard, "The tracker is bound")
        tracker.interrupt()
        assertEquals(pet["pid"], server.trackerState("REXTRK01")["pid"])

        // Wi-Fi: none chosen, confirmed; safe zone: none, finished
        settle { wizard.findViewById<View>(R.id.rv_wifi_list)?.isShown == true }
        tap(next)
        agree(wizard, "Wi-Fi")
        settle { wizard.currentPage == 4 }
        tap(next)
        agree(wizard, "safe zone")
        settle { wizard.isFinishing }
        assertEquals("REXTRK01", AppUser.getUser().getPetsById(pet["pid"] as Long).identity)
    }

    @Test
    fun anOwnerWhoseSecondPetWasLeftUnpaidLogsInWithBothPetsAndRexsClips() {
        loggedInPet("REXTRK34")
        clip("REXTRK34", 7, "Come home")
        val user = AppUser.getUser()
        val main = mainOnProfileTab()
        tap(main.findViewById(R.id.tv_add_pet))
        val wizard = open(NeoPetRegisterActivity::class.java, nextScreen(main))
        petInfoSent(wizard, "Bella")
        tap(wizard.findViewById(R.id.fl_next)) // no photo
        settle { wizard.findViewById<View>(R.id.et_track_id)?.isShown == true }
        wizard.findViewById<EditText>(R.id.et_track_id).setText("BELTRK34")
        tap(wizard.findViewById(R.id.btn_bind))
        assertEquals(NeoPaySubscriptionActivity::class.java.name, nextScreen(wizard).component?.className) // left unpaid
        wizard.finish()
        main.finish()
        generateSequence { shadowOf(app).nextStartedActivity }.count() // the screens opened so far

        // the next login, from the start: Main's map tab shows both pets' cards, Rex's voice offers its clip
        val card = logInToMain(user).supportFragmentManager.fragments.filterIsInstance<BaseMainMapFragment>().single().selectPetHolder
        settle { texts(card.rvPetInfoCard).containsAll(listOf("Rex", "Bella")) }
        tap(rowWith(card.rvPetInfoCard, "Rex"))
        tap(card.fabs.binding.fsVoice)
        assertEquals("Come home", (ShadowDialog.getLatestDialog() as AudioPlayerDialog).binding.afb.switches[0].audio?.name)
    }

    @Test
    fun thePetsNameIsEditedFromItsProfileThenThePetIsDeleted() {
        val user = signedIn("prof")
        val pid = pet(user, "Rex").pid
        loggedIn("prof", user)
        // as Main's profile tab opens it for the pet's row (AppStartTest shows the tab listing the pet)
        val profile = open(PetProfileActivity::class.java, PetProfileActivity.newIntent(app, pid))
        fun shown(id: Int) = profile.findViewById<View>(id).let { r -> texts(r) - r.findViewById<View>(R.id.tv_title)?.let { texts(it) }.orEmpty() } // besides a row's title
        assertEquals(listOf("Rex"), shown(R.id.tv_pet_name))
        assertEquals(listOf("Rex"), shown(R.id.ppiv_name))
        settle { shown(R.id.ppiv_breed) == listOf("beagle") }
        assertEquals(listOf("Cat"), shown(R.id.ppiv_type))

        // a photo picked and cropped from the header is uploaded and becomes the pet's image
        tap(profile.findViewById(R.id.iv_header_card))
        tapRow(dialog<BottomSheetItemDialog>(profile), "album")
        photoPickedAndCropped(profile)
        settle { storedImageSize(pid) != null }
        assertEquals("48x48", storedImageSize(pid)) // the 64x48 picture cropped square
        settle { AppUser.getUser().getPetsById(pid).imageUri == row("pet", pid)!!["image"] } // the app's pet has it too

        tap(profile.findViewById(R.id.ppiv_name))
        val editor = open(PetEditTextActivity::class.java, nextScreen(profile))
        editor.findViewById<PetEditorItemView>(R.id.pei_name).editText.setText("Max")
        tap(editor.findViewById(R.id.tv_save))
        settle { editor.isFinishing }
        assertEquals("Max", row("pet", pid)!!["name"])
        assertEquals("Max", AppUser.getUser().getPetsById(pid).name)
        settle { shown(R.id.tv_pet_name) == listOf("Max") }

        tap(profile.findViewById(R.id.btn_delete_pet))
        agree(profile, "Delete pet")
        settle { profile.isFinishing }
        assertNull(row("pet", pid))
        assertNull(AppUser.getUser().getPetsById(pid))
    }

    @Test
    fun thePetsPhotoShowsOnItsProfileWithNoInitialOverIt() {
        val user = signedIn("phot")
        val pid = pet(user, "Rex").pid
        // the pet's photo in the storage and on the pet, as an upload leaves it
        val url = "${server.baseUrl()}oss/rex${pid}.png"
        (URL(url).openConnection() as HttpURLConnection).run {
            requestMethod = "PUT"; doOutput = true
            outputStream.use { Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            assertEquals(200, responseCode)
        }
        koin.get<PetApi>().updatePet("1", "1", user.uid, user.sid, pid, mapOf("image" to url)).blockingFirst()
        loggedIn("phot", user)
        val profile = open(PetProfileActivity::class.java, PetProfileActivity.newIntent(app, pid))
        val header = profile.findViewById<HeaderImageView>(R.id.iv_my_header)
        settle { header.loaded }
        assertEquals("", header.text) // the photo alone, not Rex's "R" over it
    }

    @Test
    fun theNameEditorStillSavesAfterItsScreenIsRecreated() {
        val user = signedIn("recr")
        val pid = pet(user, "Rex").pid
        loggedIn("recr", user)
        // as the profile's name row opens it; then recreated as a theme change does (its editor restored)
        val editor = Robolectric.buildActivity(PetEditTextActivity::class.java,
            PetEditTextActivity.newIntent(app, pid, PetEditTextActivity.NAME_KEY)).setup().recreate().get()
        idle()
        editor.findViewById<PetEditorItemView>(R.id.pei_name).editText.setText("Max")
        tap(editor.findViewById(R.id.tv_save))
        settle { editor.isFinishing }
        assertEquals("Max", row("pet", pid)!!["name"])
    }

    @Test
    fun aScannedTrackerCodeLeadsThroughThePetChoiceToItsBind() {
        val user = signedIn("scan")
        val pid = pet(user, "Rex").pid
        loggedIn("scan", user)
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA)
        val main = mainOnProfileTab()
        tap(main.findViewById(R.id.iv_scan_code))
        val scan = startedForResult(main, NQrCodeScanActivity::class.java)
        val scanner = open(NQrCodeScanActivity::class.java, scan)
        scanner.onScanQRCodeSuccess("rextrk02") // what the camera's decoder hands the scanner
        returnResult(scanner, main, scan)

        // Rex has no tracker: the main screen asks which pet wears it
        val choose = startedForResult(main, ActivateTrackerActivity::class.java)
        val activate = open(ActivateTrackerActivity::class.java, choose)
        tap(row(activate.window.decorView, "Rex").findViewById(R.id.cl_item))
        returnResult(activate, main, choose)
        val bind = started(main, PetTrackerBindingKtActivity::class.java)
        val binding = open(PetTrackerBindingKtActivity::class.java, bind)
        settle { withText(binding.window.decorView, "REXTRK02") != null }
        assertEquals(pid, bind.getLongExtra("PetId", -1))
    }

    @Test
    fun theCameraPermissionRequestRestoredByATurnOffersNoSettingsInItsPlace() {
        loggedIn("turn")
        val screen = Robolectric.buildActivity(MainActivity::class.java, BaseMainActivity.createIntent(app)).setup()
        idle()
        tap(screen.get().findViewById<ViewGroup>(R.id.bottom_bar).getChildAt(screen.get().PROFILE_PAGE))
        tap(screen.get().findViewById(R.id.iv_scan_code)) // no camera permission yet: the dialog asks for it
        assertNotNull(screen.get().supportFragmentManager.findFragmentByTag("CameraPermissionDialog"))
        val turned = screen.recreate().get().also { idle() } // the phone turned
        assertNull(turned.supportFragmentManager.findFragmentByTag("CameraPermissionDialog"))
    }

    @Test
    fun theScannersLightButtonShowsWhenItGetsDarkAgainWhileItFades() {
        loggedIn("dark")
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA)
        val main = mainOnProfileTab()
        tap(main.findViewById(R.id.iv_scan_code))
        val scanner = open(NQrCodeScanActivity::class.java, startedForResult(main, NQrCodeScanActivity::class.java))
        val light = scanner.findViewById<View>(R.id.ll_light)
        scanner.onCameraAmbientBrightnessChanged(true) // what the camera reports
        idle(500)
        scanner.onCameraAmbientBrightnessChanged(false) // the light button starts to fade out
        scanner.onCameraAmbientBrightnessChanged(true)
        idle(500)
        assertEquals(View.VISIBLE, light.visibility)
        assertEquals(1f, light.alpha)
    }

    @Test
    fun theTrackerIsUnboundAndBoundAgainFromThePetSettingsTrackerRow() {
        val pid = loggedInPet("REBIND13").pid
        mqttConnected()
        val main = mainOnProfileTab()
        tap(rowWith(main.findViewById(R.id.rv_pets), "Rex")) // the owner's pet opens its profile
        val profile = open(PetProfileActivity::class.java, started(main, PetProfileActivity::class.java))
        tap(profile.findViewById(R.id.ppiv_setting))
        val settings = open(PetSettingActivity::class.java, startedForResult(profile, PetSettingActivity::class.java))
        settle { withText(settings.findViewById(R.id.ppiv_tracker), "REBIND13") != null }
        tap(settings.findViewById(R.id.ppiv_tracker))
        val binding = open(PetTrackerBindingKtActivity::class.java, startedForResult(settings, PetTrackerBindingKtActivity::class.java))
        val code = binding.findViewById<EditText>(R.id.et_track_id)
        assertEquals("REBIND13", code.text.toString())

        // unbind, after its warning
        tap(binding.findViewById(R.id.btn_bind))
        agree(binding, "Unbind the tracker")
        settle { code.text.isEmpty() }
        assertNull(row("pet", pid)!!["tracker"])
        assertNull(server.trackerState("REBIND13")["pid"])

        // bound again: the tracker paid, its answers through the broker; its expiry shown, then its settings open
        paid("REBIND13")
        val tracker = trackerOnline("REBIND13", AppUser.getUser().id)
        code.setText("REBIND13")
        tap(binding.findViewById(R.id.btn_bind))
        agree(binding, "The tracker is bound")
        tracker.interrupt()
        assertEquals(pid, server.trackerState("REBIND13")["pid"])
        assertEquals("REBIND13", AppUser.getUser().getPetsById(pid).identity)
        val setup = open(ProfileBindSettingActivity::class.java, startedForResult(binding, ProfileBindSettingActivity::class.java))
        settle { setup.currentStep == 0 }
    }
}
