/*
 * Stand-in for com.amazonaws.services.rekognition.model.Attribute of the AWS Android SDK (Rekognition is
 * a cloud service): which face attributes DetectFaces returns.
 */
package com.amazonaws.services.rekognition.model;

public enum Attribute {
    DEFAULT("DEFAULT"),
    ALL("ALL");

    private final String value;

    Attribute(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
