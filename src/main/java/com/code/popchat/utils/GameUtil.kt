/*
 * Lazily created shared holder for a single AddNewAccountListener, which callers set, read and
 * clear through getInstance().
 */
package com.code.popchat.utils

import com.sisisan.batmessage.billing.utils.AddNewAccountListener

class GameUtil {

    var addNewAccountListener: AddNewAccountListener? = null

    fun setNewAccountListener(addNewAccountListener: AddNewAccountListener) {
        this.addNewAccountListener = addNewAccountListener
    }

    fun getNewAccountListener(): AddNewAccountListener? {
        return addNewAccountListener
    }

    fun closeNewAccountListener() {
        if(addNewAccountListener!= null) addNewAccountListener = null
    }

    companion object {

        private var gameUtil: GameUtil? = null
        /**
         * Double-checked locking on the class object creates one instance; the nullable return
         * type still makes Kotlin callers handle null.
         */
        fun getInstance(): GameUtil? {
            if (gameUtil == null) {
                synchronized(GameUtil::class.java) {
                    if (gameUtil == null) {
                        gameUtil = GameUtil()
                    }
                }
            }
            return gameUtil
        }
    }

}
