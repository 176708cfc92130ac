/*
 * Callback receiving an Int coverId and String storyUrl through updateSuccess.
 */
package com.code.popchat

interface UpdateStoryListener {

    fun updateSuccess(coverId : Int, storyUrl : String)

}
