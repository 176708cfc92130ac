/*
 * Stand-in for com.amazonaws.services.rekognition.model.DetectFacesResult of the AWS Android SDK (Rekognition is
 * a cloud service): the faces found.
 */
package com.amazonaws.services.rekognition.model;

import java.util.ArrayList;
import java.util.List;

public class DetectFacesResult {
    private final List<FaceDetail> faceDetails;

    public DetectFacesResult(List<FaceDetail> faceDetails) {
        this.faceDetails = new ArrayList<>(faceDetails);
    }

    public List<FaceDetail> getFaceDetails() {
        return faceDetails;
    }
}
