/*
 * Single callback with no arguments, startMatch, for implementers to handle.
 */
package com.code.popchat

interface MatchGoonListener {

    fun startMatch()

}
