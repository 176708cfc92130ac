package com.sisisan.batmessage.billing.utils

/**
 * Told when a withdraw account is added or chosen; an empty account or an id of 0 means none.
 */
interface AddNewAccountListener {
    fun addAccount(account: String, accountId: Long)
}
