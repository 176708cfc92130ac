/*
 * Stand-in for com.amazonaws.services.rekognition.model.DetectFacesRequest of the AWS Android SDK (Rekognition is
 * a cloud service): the image to look for faces in and the attributes wanted.
 */
package com.amazonaws.services.rekognition.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DetectFacesRequest {
    private Image image;
    private final List<String> attributes = new ArrayList<>();

    public void setImage(Image image) {
        this.image = image;
    }

    public Image getImage() {
        return image;
    }

    public DetectFacesRequest withAttributes(String... attributes) {
        this.attributes.addAll(Arrays.asList(attributes));
        return this;
    }

    public List<String> getAttributes() {
        return attributes;
    }
}
