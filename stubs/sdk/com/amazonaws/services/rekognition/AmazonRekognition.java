/*
 * Stand-in for com.amazonaws.services.rekognition.AmazonRekognition of the AWS Android SDK
 * (Rekognition is a cloud service): the two calls the app makes.
 */
package com.amazonaws.services.rekognition;

import com.amazonaws.services.rekognition.model.CompareFacesRequest;
import com.amazonaws.services.rekognition.model.CompareFacesResult;
import com.amazonaws.services.rekognition.model.DetectFacesRequest;
import com.amazonaws.services.rekognition.model.DetectFacesResult;

public interface AmazonRekognition {
    CompareFacesResult compareFaces(CompareFacesRequest request);

    DetectFacesResult detectFaces(DetectFacesRequest request);
}
