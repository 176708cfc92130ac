/*
 * Stand-in for com.amazonaws.services.rekognition.model.FaceDetail of the AWS Android SDK (Rekognition is
 * a cloud service): one face found, with its gender when all attributes were asked for.
 */
package com.amazonaws.services.rekognition.model;

public class FaceDetail {
    private final Float confidence;
    private final Gender gender;

    public FaceDetail(Float confidence, Gender gender) {
        this.confidence = confidence;
        this.gender = gender;
    }

    public Gender getGender() {
        return gender;
    }

    @Override
    public String toString() {
        return "{Confidence: " + confidence + ", Gender: " + gender + "}";
    }
}
