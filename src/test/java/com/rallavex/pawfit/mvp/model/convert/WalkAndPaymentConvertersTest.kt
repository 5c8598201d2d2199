/*
 * Three groups of converter checks. First, a walk reply is split by pet status and matched against
 * stored PetRecords. Second, payment replies carry their details as JSON text nested inside the
 * record field, with a card nested once more. Third, safe-zone vertex text is parsed, partly
 * overwritten and written back.
 */
package com.rallavex.pawfit.mvp.model.convert

import com.rallavex.pawfit.mvp.model.jsonbean.PawfitWalkData
import com.rallavex.pawfit.mvp.model.jsonbean.PawfitWalkMarkerType
import com.rallavex.pawfit.mvp.model.jsonbean.PaymentData
import com.rallavex.pawfit.mvp.model.jsonbean.Vertices
import com.rallavex.pawfit.mvp.model.jsonbean.WalkMarkerData
import com.rallavex.pawfit.mvp.model.jsonbean.WalkSelectedPet
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The walk server's and payment server's replies as the records keep them. */
@RunWith(RobolectricTestRunner::class)
class WalkAndPaymentConvertersTest {

    /**
     * Marker ids come out as id * 10 + index, so pet 1 with two types gets markers 10 and 11.
     * Every marker starts with selectedPetId 99, a value the converter has to replace.
     */
    private fun selected(id: Long, pid: Long, status: String, vararg markerTypes: String) =
        WalkSelectedPet().apply {
            this.id = id
            this.pid = pid
            this.status = status
            this.category = "SELF"
            markers = markerTypes.mapIndexed { i, type ->
                WalkMarkerData().apply { this.id = id * 10 + i; this.type = type; selectedPetId = 99 }
            }
        }

    @Test
    fun startedWalkKeepsTheStartedPetsWithTheirMarkersAndSetsTheRefusedApart() {
        val data = PawfitWalkData().apply {
            id = 7
            status = "STARTED"
            // Pet 100 has STARTED with a POO marker and one of an unknown type; pet 200 is still
            // WAITING.
            pets = listOf(selected(1, 100, "STARTED", "POO", "not-a-type"), selected(2, 200, "WAITING"))
        }
        val own = PetRecord().apply { pid = 100 }
        val notInWalk = PetRecord().apply { pid = 300 }

        // The stored pets are passed with the walk's pet second, yet only that one comes back.
        // Matching is by pid, not by position, and a pet outside the walk is left out.
        val record = PawfitWalkDataToRecordConverter().convertWalkWithPets(data, listOf(notInWalk, own))

        // The STARTED entry goes to walkSelectedPet and the WAITING one goes to walkFailPets.
        assertEquals(listOf(100L), record.walkSelectedPet.map { it.pid })
        assertEquals(listOf(200L), record.walkFailPets.map { it.pid })
        assertEquals(1, record.pets.size)
        // assertSame shows the caller's own PetRecord instance is kept and given the walk extras,
        // not a copy.
        assertSame(own, record.pets[0])
        val extras = own.walkExtras
        // selectedPetId takes the selected entry's id (1), not the pet's pid (100).
        assertEquals(1L, extras.selectedPetId)
        // each marker belongs to the selected pet's entry, an unknown type reads as a photo
        assertEquals(listOf(PawfitWalkMarkerType.POO, PawfitWalkMarkerType.PHOTO), extras.markers.map { it.type })
        // Every marker's placeholder 99 has been replaced by the id of the entry it belongs to.
        assertTrue(extras.markers.all { it.selectedPetId == 1L })
    }

    @Test
    fun paymentRecordTextFillsPlanSumAndCard() {
        // toJson on a String gives a quoted, escaped JSON string, so record arrives as text to be
        // parsed a second time.
        fun payment(record: String): PaymentData = Gson().fromJson(
            """{"id":5,"state":"SUCCESS","recurring":false,"method":"PAYPAL","record":${Gson().toJson(record)}}""",
            PaymentData::class.java
        )
        val converter = PaymentToRecordConverter("tracker-1")
        // The card is a JSON object serialised to text and then placed inside the record text, so
        // it is nested twice.
        val card = Gson().toJson(mapOf("recurring" to true, "type" to "VISA", "cardNumber" to "4242", "upgradeFromMonths" to 3))
        val paid = converter.convertPayment(payment(Gson().toJson(
            mapOf("currency" to "EUR", "plan" to "Premium", "sum" to "1999", "premium" to "TRUE", "months" to "abc", "paymentMethod" to card)
        )))
        assertEquals("tracker-1", paid.target)
        // sum "1999" reads as 1999, premium "TRUE" as true, and the non-numeric months "abc" as 0
        // without throwing.
        assertEquals(1999, paid.sum)
        assertTrue(paid.premium)
        assertEquals(0, paid.months)
        // The card's recurring true wins over the payment's own recurring false.
        assertTrue(paid.isRecurring)
        assertEquals("4242", paid.cardNumber)
        assertTrue(paid.isPay)

        // no card: recurring stays the payment's own, premium missing reads false
        val plain = converter.convertPayment(payment("""{"sum":"5","months":"12"}"""))
        assertFalse(plain.isRecurring)
        assertFalse(plain.premium)
        assertEquals(12, plain.months)
    }

    @Test
    fun safeZoneCornersSurviveAShortTextAndRoundTrip() {
        val vertices = Vertices.parse("1.0,2.0,3.0,4.0,5.0,6.0,7.0,8.0")!!
        // Spaces are stripped so the check holds whatever separator spacing toStoreString uses.
        assertEquals("1.0,2.0,3.0,4.0,5.0,6.0,7.0,8.0", vertices.toStoreString().replace(" ", ""))
        // five numbers: the first two corners are replaced, the rest keep their values, no throw
        vertices.parseFromString("9.0,9.5,8.0,8.5,7.0")
        assertEquals("9.0,9.5,8.0,8.5,5.0,6.0,7.0,8.0", vertices.toStoreString().replace(" ", ""))
        // Text that is not numeric gives null rather than an exception.
        assertEquals(null, Vertices.parse("not,numbers"))
    }
}
