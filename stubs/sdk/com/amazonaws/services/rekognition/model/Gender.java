/*
 * Stand-in for com.amazonaws.services.rekognition.model.Gender of the AWS Android SDK (Rekognition is
 * a cloud service): the gender estimated for a face, "Male" or "Female".
 */
package com.amazonaws.services.rekognition.model;

public class Gender {
    private final String value;

    public Gender(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "{Value: " + value + "}";
    }
}
