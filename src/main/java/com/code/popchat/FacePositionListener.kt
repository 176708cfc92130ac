/*
 * Callback with haveFace, which receives Agora face position info, and noFace.
 */
package com.code.popchat

import io.agora.rtc.IRtcEngineEventHandler

interface FacePositionListener {

    fun haveFace(agoraFacePositionInfo: IRtcEngineEventHandler.AgoraFacePositionInfo)

    fun noFace()

}
