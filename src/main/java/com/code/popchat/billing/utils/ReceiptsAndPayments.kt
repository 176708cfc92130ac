/*
 * Plain mutable data holder whose properties all start with defaults; only gold and time are
 * nullable, and time alone starts null.
 */
package com.code.popchat.billing.utils

/**
 * 收支明细的实体类
 */
class ReceiptsAndPayments {
    var waterId = ""
    var gameId = 0
    var gameName = ""
    var longOrderId: Long = 0
    var orderId: Long = 0
    var gold: Int? = 0
    var bean: Double = 0.0
    var time: Long? = null
    var add = false
    var type = 0
    var description = ""
    var status: Int = 1
    var goldCate: Int = 1
}
