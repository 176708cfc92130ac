/*
 * Stand-in for com.amazonaws.services.rekognition.model.ComparedFace of the AWS Android SDK (Rekognition is
 * a cloud service): a face found in the target image, with the confidence (percent) that it is a face.
 */
package com.amazonaws.services.rekognition.model;

public class ComparedFace {
    private final Float confidence;

    public ComparedFace(Float confidence) {
        this.confidence = confidence;
    }

    public Float getConfidence() {
        return confidence;
    }

    @Override
    public String toString() {
        return "{Confidence: " + confidence + "}";
    }
}
