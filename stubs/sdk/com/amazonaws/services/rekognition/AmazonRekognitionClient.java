/*
 * Stand-in for com.amazonaws.services.rekognition.AmazonRekognitionClient of the AWS Android SDK
 * (Rekognition is a cloud service). A plain one that computes its answers from the image bytes
 * (no face recognition is done):
 * - compareFaces: for two pictures, 100 less the mean difference (in percent) of their 16 x 16
 *   grey thumbnails: 100 for the same picture, however encoded; for data that is no picture, the
 *   overlap (Jaccard index, in percent) of the 4-byte sequences of the two files, sampled by hash
 *   for large ones. One match is returned when it reaches the request's threshold (default 80),
 *   none otherwise.
 * - detectFaces: one face for an image with bytes, none for an empty one; when all attributes
 *   are asked for, the face's gender is the system property "aws.rekognition.gender"
 *   (default "Female").
 * Like the service, it refuses requests made without an access key id.
 */
package com.amazonaws.services.rekognition;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.services.rekognition.model.Attribute;
import com.amazonaws.services.rekognition.model.CompareFacesMatch;
import com.amazonaws.services.rekognition.model.CompareFacesRequest;
import com.amazonaws.services.rekognition.model.CompareFacesResult;
import com.amazonaws.services.rekognition.model.ComparedFace;
import com.amazonaws.services.rekognition.model.DetectFacesRequest;
import com.amazonaws.services.rekognition.model.DetectFacesResult;
import com.amazonaws.services.rekognition.model.FaceDetail;
import com.amazonaws.services.rekognition.model.Gender;
import com.amazonaws.services.rekognition.model.Image;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

public class AmazonRekognitionClient implements AmazonRekognition {
    public static final String GENDER_PROPERTY = "aws.rekognition.gender";
    private static final float DEFAULT_SIMILARITY_THRESHOLD = 80f;
    /** Below this many sampled sequences, all sequences are compared. */
    private static final int MIN_SAMPLES = 16;

    private final AWSCredentials credentials;

    public AmazonRekognitionClient(AWSCredentials credentials) {
        this.credentials = credentials;
    }

    @Override
    public CompareFacesResult compareFaces(CompareFacesRequest request) {
        checkCredentials();
        byte[] source = bytesOf(request.getSourceImage());
        byte[] target = bytesOf(request.getTargetImage());
        if (source.length == 0 || target.length == 0) {
            throw new IllegalArgumentException("InvalidParameterException: an image has no bytes");
        }
        float threshold = request.getSimilarityThreshold() != null
                ? request.getSimilarityThreshold() : DEFAULT_SIMILARITY_THRESHOLD;
        float similarity = similarity(source, target);
        List<CompareFacesMatch> matches = new ArrayList<>();
        if (similarity >= threshold) {
            matches.add(new CompareFacesMatch(similarity, new ComparedFace(100f)));
        }
        return new CompareFacesResult(matches);
    }

    @Override
    public DetectFacesResult detectFaces(DetectFacesRequest request) {
        checkCredentials();
        byte[] image = bytesOf(request.getImage());
        if (image.length == 0) return new DetectFacesResult(Collections.<FaceDetail>emptyList());
        Gender gender = request.getAttributes().contains(Attribute.ALL.toString())
                ? new Gender(System.getProperty(GENDER_PROPERTY, "Female")) : null;
        return new DetectFacesResult(Collections.singletonList(new FaceDetail(100f, gender)));
    }

    private void checkCredentials() {
        String keyId = credentials == null ? null : credentials.getAWSAccessKeyId();
        if (keyId == null || keyId.isEmpty()) {
            throw new IllegalStateException("UnrecognizedClientException: no access key id in the request");
        }
    }

    private static byte[] bytesOf(Image image) {
        if (image == null || image.getBytes() == null) return new byte[0];
        ByteBuffer view = image.getBytes().duplicate();
        view.rewind();
        byte[] bytes = new byte[view.remaining()];
        view.get(bytes);
        return bytes;
    }

    /** The pictures' likeness, or the Jaccard index of the files' 4-byte sequences, in percent (two decimals). */
    static float similarity(byte[] a, byte[] b) {
        int[] ta = thumbnail(a);
        int[] tb = thumbnail(b);
        if (ta != null && tb != null) {
            long diff = 0;
            for (int i = 0; i < ta.length; i++) diff += Math.abs(ta[i] - tb[i]);
            return Math.round(10000f * (1 - diff / (255f * ta.length))) / 100f;
        }
        Set<Integer> sa = sequences(a, true);
        Set<Integer> sb = sequences(b, true);
        if (sa.size() < MIN_SAMPLES || sb.size() < MIN_SAMPLES) {
            sa = sequences(a, false);
            sb = sequences(b, false);
        }
        if (sa.isEmpty() && sb.isEmpty()) return java.util.Arrays.equals(a, b) ? 100f : 0f;
        Set<Integer> common = new HashSet<>(sa);
        common.retainAll(sb);
        int union = sa.size() + sb.size() - common.size();
        return Math.round(10000f * common.size() / union) / 100f;
    }

    /** The grey levels of a 16 x 16 thumbnail of the picture, or null when the data is no picture. */
    private static int[] thumbnail(byte[] data) {
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
            if (img == null) return null;
            int[] grey = new int[16 * 16];
            for (int i = 0; i < grey.length; i++) {
                int rgb = img.getRGB(i % 16 * img.getWidth() / 16, i / 16 * img.getHeight() / 16);
                grey[i] = ((rgb >> 16 & 0xff) + (rgb >> 8 & 0xff) + (rgb & 0xff)) / 3;
            }
            return grey;
        } catch (IOException e) {
            return null;
        }
    }

    /** The 4-byte sequences of the data; when sampled, about one in 64 of them, chosen by hash. */
    private static Set<Integer> sequences(byte[] data, boolean sampled) {
        Set<Integer> out = new HashSet<>();
        for (int i = 0; i + 4 <= data.length; i++) {
            int v = (data[i] & 0xff) << 24 | (data[i + 1] & 0xff) << 16 | (data[i + 2] & 0xff) << 8 | (data[i + 3] & 0xff);
            if (!sampled || ((v * 0x9E3779B1) >>> 26) == 0) out.add(v);
        }
        return out;
    }
}
