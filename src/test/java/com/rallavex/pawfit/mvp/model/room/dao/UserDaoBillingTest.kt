package com.rallavex.pawfit.mvp.model.room.dao

import com.rallavex.pawfit.mvp.dao.UserDao_Impl
import com.rallavex.pawfit.mvp.model.room.record.BillingItemRecord
import com.rallavex.pawfit.mvp.model.room.record.PayCustomerRecord
import com.rallavex.pawfit.mvp.model.room.record.PaymentStatusRecord
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserDaoBillingTest {
    private lateinit var db: HostDatabase
    private lateinit var dao: UserDao_Impl

    @Before
    fun setUp() {
        db = HostDatabase.open()
        dao = UserDao_Impl(db)
    }

    @After
    fun tearDown() = db.close()

    private fun payment(id: Long, state: String) = PaymentStatusRecord().apply { this.id = id; this.state = state }

    private fun item() = BillingItemRecord().apply {
        id = 9; uid = 1; identity = "A1"; status = "ACTIVE"
        currentPayment = payment(10, "PENDING"); nextPayment = payment(11, "PENDING")
    }

    @Test
    fun paymentStatusReplacesTheMatchingPaymentOnly() {
        dao.insertBillingItem(item())

        dao.updatePaymentStatus(1, "A1", 11, payment(11, "PAID"))
        var read = dao.queryBillingItem(1, "A1")!!
        assertEquals("PENDING", read.currentPayment.state)
        assertEquals("PAID", read.nextPayment.state)

        dao.updatePaymentStatus(1, "A1", 10, payment(10, "FAILED"))
        dao.updatePaymentStatus(1, "A1", 99, payment(99, "PAID"))
        dao.updatePaymentStatus(1, "B2", 10, payment(10, "PAID"))
        read = dao.queryBillingItems(1).single()
        assertEquals("FAILED", read.currentPayment.state)
        assertEquals("PAID", read.nextPayment.state)
        assertNull(dao.queryBillingItem(1, "B2"))
    }

    @Test
    fun payCustomerIsKeptUnderTheUserAndDroppedByNull() {
        dao.updatePayCustomer(1, PayCustomerRecord().apply { cid = "cus_1" })
        assertEquals(1, count("SELECT COUNT(*) FROM pay_customer WHERE uid = 1 AND cid = 'cus_1'"))

        dao.updatePayCustomer(1, null)
        assertEquals(0, count("SELECT COUNT(*) FROM pay_customer"))
    }

    private fun count(sql: String): Int = db.openHelper.readableDatabase.query(sql).use {
        it.moveToFirst()
        it.getInt(0)
    }
}
