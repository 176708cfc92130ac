/*
 * Compares faces and detects face attributes in local image files through Amazon Rekognition.
 * initCompare must run first. It builds session credentials that read the access key, secret key
 * and session token from the application's awsTranslateMap, and stores the client that both other
 * methods use. compareTwoFaces and detectFaces each read a whole file into memory, send its bytes
 * in one request, and turn any load or service failure into a logged default result: false or an
 * empty string. Whether two faces match is decided against the threshold faceT stored in
 * SPUserUtils.
 */
package com.code.popchat.utils.msgutils

import com.amazonaws.auth.AWSSessionCredentials
import com.amazonaws.services.rekognition.AmazonRekognition
import com.amazonaws.services.rekognition.AmazonRekognitionClient
import com.amazonaws.services.rekognition.model.Attribute
import com.amazonaws.services.rekognition.model.CompareFacesRequest
import com.amazonaws.services.rekognition.model.DetectFacesRequest
import com.amazonaws.services.rekognition.model.Image
import com.amazonaws.util.IOUtils
import com.code.library.utils.LogUtil
import com.code.library.utils.SPUserUtils
import com.code.popchat.applicatioin.Iapplication
import java.io.File
import java.io.FileInputStream
import java.nio.ByteBuffer

class FaceCompareUtils {

    companion object {

        const val TAG = "FaceCompareUtils"

        /**
         * Built on the first initCompare call and kept for the process, so later calls reuse this
         * same object.
         */
        private var awsCredentials: AWSSessionCredentials? = null

        private var rekognitionClient: AmazonRekognition?=null

        open fun initCompare() {
            // The credential getters capture this map and read it each time the SDK asks for a
            // value, so a missing key makes `!!` throw at that moment.
            val awsTranslateMap = Iapplication.getInstance().awsTranslateMap
            if (awsCredentials == null) {
                awsCredentials = object : AWSSessionCredentials {
                    override fun getAWSAccessKeyId(): String {
                        return awsTranslateMap["AccessKeyId"]!!
                    }

                    override fun getAWSSecretKey(): String {
                        return awsTranslateMap["SecretAccessKey"]!!
                    }

                    override fun getSessionToken(): String {
                        return awsTranslateMap["SessionToken"]!!
                    }
                }
            }
            // Each call replaces the shared client with a new one, so compareTwoFaces and
            // detectFaces use whichever client was built last.
            rekognitionClient = AmazonRekognitionClient(awsCredentials)
        }

        /**
         * 两张人脸比对
         */
        open fun compareTwoFaces(sourceImage:String, targetImage:String): Boolean {
            try {
                LogUtil.d(TAG,"compareTwoFaces is start sourceImage:"+sourceImage +" targetImage:"+targetImage)
                val source: ByteBuffer
                try {
                    // `use` closes the stream even when reading fails, and an unreadable path
                    // returns false before any service call is made.
                    source = FileInputStream(File(sourceImage)).use { ByteBuffer.wrap(IOUtils.toByteArray(it)) }
                } catch (e: Exception) {
                    LogUtil.d(TAG, "Failed to load source image $sourceImage")
                    return false
                }

                val target: ByteBuffer
                try {
                    target = FileInputStream(File(targetImage)).use { ByteBuffer.wrap(IOUtils.toByteArray(it)) }
                } catch (e: Exception) {
                    LogUtil.d(TAG,"Failed to load target images: $targetImage")
                    return false
                }

                val sourceImageBytes = Image().withBytes(source)
                val targetImageBytes = Image().withBytes(target)

                // The 70 threshold only limits which matches the service returns. The yes or no
                // answer below is decided by faceT.
                val request = CompareFacesRequest()
                        .withSourceImage(sourceImageBytes)
                        .withTargetImage(targetImageBytes)
                        .withSimilarityThreshold(70F)
                // If initCompare has not run, the client is null, so the result is null and `!!`
                // throws. The outer catch logs that and the method returns false.
                val compareFacesResult = rekognitionClient?.compareFaces(request)
                val faceDetails = compareFacesResult?.faceMatches!!.iterator()
                // Only the first returned match counts. For example, similarity 85 with faceT 80
                // gives true, similarity 75 with faceT 80 gives false, and no match gives false.
                if (faceDetails.hasNext()) {
                    val match = faceDetails.next()
                    val face = match.face
                    LogUtil.d(TAG, "Face similarity:"+match.similarity +" matches with " + face.confidence.toFloat())
                    return match.similarity > SPUserUtils.getInstance().faceT
                }
            } catch (e: Exception) {
                LogUtil.e(TAG,e.toString())
            }
            return false
        }

        /**
         * 人脸识别
         */
        open fun detectFaces(sourceImage:String):String {
            // Stays empty when the file cannot be loaded, no face is found or the service call
            // fails.
            var gender = ""
            try {
                LogUtil.d(TAG,"detectFaces is start sourceImage:"+sourceImage)
                val source: ByteBuffer
                try {
                    source = FileInputStream(File(sourceImage)).use { ByteBuffer.wrap(IOUtils.toByteArray(it)) }
                } catch (e: Exception) {
                    LogUtil.d(TAG, "Failed to load source image $sourceImage")
                    return gender
                }

                val targetImageBytes = Image().withBytes(source)
                val request = DetectFacesRequest()
                // ALL asks for the full attribute set, and only that set includes the gender read
                // below.
                request.withAttributes(Attribute.ALL.toString())
                request.setImage(targetImageBytes)
                val detectFacesResult = rekognitionClient?.detectFaces(request)
                val detectFaces = detectFacesResult!!.faceDetails
                LogUtil.d(TAG,"The detected faceDetails size"+detectFaces.size)
                // Each face overwrites gender, so with two faces the second face's value is
                // returned.
                for (face in detectFaces) {
                    LogUtil.d(TAG,"The detected face is face:"+face.toString())
                    val faceGender = face.gender
                    LogUtil.d(TAG,"The detected face is gender:"+faceGender)
                    val value = faceGender.value
                    LogUtil.d(TAG,"The detected face is value:$value")
                    gender = value
                }
            } catch (e: Exception) {
                LogUtil.e(TAG,e.toString())
            }
            return gender
        }
    }
}
