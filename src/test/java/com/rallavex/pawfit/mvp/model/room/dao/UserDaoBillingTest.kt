/*
 * Each test opens a new in-memory HostDatabase and builds UserDao_Impl directly over it. The DAO's
 * writes are then checked with raw COUNT queries on the underlying database, not with the DAO's
 * own reads.
 */
package com.rallavex.pawfit.mvp.model.room.dao

import com.rallavex.pawfit.mvp.dao.UserDao_Impl
import com.rallavex.pawfit.mvp.model.room.record.PayCustomerRecord
import org.junit.After
import org.junit.Assert.assertEquals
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

    @Test
    fun payCustomerIsKeptUnderTheUserAndDroppedByNull() {
        dao.updatePayCustomer(1, PayCustomerRecord().apply { cid = "cus_1" })
        // The row is stored under uid 1, the id passed to updatePayCustomer.
        assertEquals(1, count("SELECT COUNT(*) FROM pay_customer WHERE uid = 1 AND cid = 'cus_1'"))

        dao.updatePayCustomer(1, null)
        // Passing null deletes the user's row, leaving the table empty.
        assertEquals(0, count("SELECT COUNT(*) FROM pay_customer"))
    }

    /**
     * COUNT(*) returns exactly one row. moveToFirst positions on it, column 0 holds the number,
     * and use closes the cursor.
     */
    private fun count(sql: String): Int = db.openHelper.readableDatabase.query(sql).use {
        it.moveToFirst()
        it.getInt(0)
    }
}
