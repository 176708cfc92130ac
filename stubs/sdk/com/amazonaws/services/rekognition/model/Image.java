/*
 * Stand-in for com.amazonaws.services.rekognition.model.Image of the AWS Android SDK (Rekognition is
 * a cloud service): the image bytes sent.
 */
package com.amazonaws.services.rekognition.model;

import java.nio.ByteBuffer;

public class Image {
    private ByteBuffer bytes;

    public Image withBytes(ByteBuffer bytes) {
        this.bytes = bytes;
        return this;
    }

    public ByteBuffer getBytes() {
        return bytes;
    }
}
