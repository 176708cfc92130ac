/*
 * Single callback with no arguments, updateTask, for implementers to handle.
 */
package com.code.popchat

interface UpdateTaskListener {
    fun updateTask()
}
