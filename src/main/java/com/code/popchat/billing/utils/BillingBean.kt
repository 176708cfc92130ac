package com.code.popchat.billing.utils

/**
 * A Play purchase waiting for the server's check, kept as JSON (SPCommonUtils.setOrderInfo) so an
 * interrupted check can be sent again with checkChargeOrder.
 */
data class BillingBean(val orderId: Long, val sku: String, val originalJson: String, val signature: String)
