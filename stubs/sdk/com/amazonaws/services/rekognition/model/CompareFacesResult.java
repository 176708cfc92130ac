/*
 * Stand-in for com.amazonaws.services.rekognition.model.CompareFacesResult of the AWS Android SDK (Rekognition is
 * a cloud service): the target faces that match the source face.
 */
package com.amazonaws.services.rekognition.model;

import java.util.ArrayList;
import java.util.List;

public class CompareFacesResult {
    private final List<CompareFacesMatch> faceMatches;

    public CompareFacesResult(List<CompareFacesMatch> faceMatches) {
        this.faceMatches = new ArrayList<>(faceMatches);
    }

    public List<CompareFacesMatch> getFaceMatches() {
        return faceMatches;
    }
}
