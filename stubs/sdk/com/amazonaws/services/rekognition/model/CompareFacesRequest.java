/*
 * Stand-in for com.amazonaws.services.rekognition.model.CompareFacesRequest of the AWS Android SDK (Rekognition is
 * a cloud service): a source and a target image and the least similarity (percent) a match must have.
 */
package com.amazonaws.services.rekognition.model;

public class CompareFacesRequest {
    private Image sourceImage;
    private Image targetImage;
    private Float similarityThreshold;

    public CompareFacesRequest withSourceImage(Image sourceImage) {
        this.sourceImage = sourceImage;
        return this;
    }

    public CompareFacesRequest withTargetImage(Image targetImage) {
        this.targetImage = targetImage;
        return this;
    }

    public CompareFacesRequest withSimilarityThreshold(Float similarityThreshold) {
        this.similarityThreshold = similarityThreshold;
        return this;
    }

    public Image getSourceImage() {
        return sourceImage;
    }

    public Image getTargetImage() {
        return targetImage;
    }

    public Float getSimilarityThreshold() {
        return similarityThreshold;
    }
}
