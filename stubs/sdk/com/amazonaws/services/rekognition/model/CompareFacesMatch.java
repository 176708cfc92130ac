/*
 * Stand-in for com.amazonaws.services.rekognition.model.CompareFacesMatch of the AWS Android SDK (Rekognition is
 * a cloud service): a target face that matches the source face, with the similarity (percent).
 */
package com.amazonaws.services.rekognition.model;

public class CompareFacesMatch {
    private final Float similarity;
    private final ComparedFace face;

    public CompareFacesMatch(Float similarity, ComparedFace face) {
        this.similarity = similarity;
        this.face = face;
    }

    public Float getSimilarity() {
        return similarity;
    }

    public ComparedFace getFace() {
        return face;
    }
}
