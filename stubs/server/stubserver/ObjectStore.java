// Stand-in backend (stands in for the app's own servers): the in-memory store of every file the
// app puts over HTTP (OSS buckets and the fileUpload endpoints), read back by OSS gets and Glide.
package stubserver;

import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class ObjectStore {

    static final class StoredObject {
        final byte[] data;
        final String contentType;
        final String etag;
        final long lastModified;

        StoredObject(byte[] data, String contentType) {
            this.data = data;
            this.contentType = contentType == null || contentType.isEmpty() ? "application/octet-stream" : contentType;
            this.etag = md5Hex(data);
            this.lastModified = System.currentTimeMillis();
        }
    }

    /** A multipart upload in progress: its parts by number. */
    static final class Upload {
        final String bucket;
        final String key;
        final String contentType;
        final Map<Integer, byte[]> parts = new ConcurrentHashMap<>();

        Upload(String bucket, String key, String contentType) {
            this.bucket = bucket;
            this.key = key;
            this.contentType = contentType;
        }
    }

    /** "bucket/key" to object. */
    private final Map<String, StoredObject> objects = new ConcurrentHashMap<>();
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    private final Map<String, Long> buckets = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(1);

    void put(String bucket, String key, byte[] data, String contentType) {
        buckets.putIfAbsent(bucket, System.currentTimeMillis());
        objects.put(bucket + "/" + key, new StoredObject(data, contentType));
    }

    StoredObject get(String bucket, String key) {
        return objects.get(bucket + "/" + key);
    }

    boolean delete(String bucket, String key) {
        return objects.remove(bucket + "/" + key) != null;
    }

    /** Creation time of a bucket; a bucket comes into being with its first object or its first look-up. */
    long bucketCreated(String bucket) {
        buckets.putIfAbsent(bucket, System.currentTimeMillis());
        return buckets.get(bucket);
    }

    String newUpload(String bucket, String key, String contentType) {
        String id = Long.toHexString(System.nanoTime()) + Long.toHexString(ids.getAndIncrement());
        uploads.put(id, new Upload(bucket, key, contentType));
        return id;
    }

    Upload upload(String id) {
        return uploads.get(id);
    }

    Upload removeUpload(String id) {
        return uploads.remove(id);
    }

    long nextId() {
        return ids.getAndIncrement();
    }

    static String md5Hex(byte[] data) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String sha1Hex(byte[] data) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static final long[] CRC64_TABLE = new long[256];

    static {
        for (int i = 0; i < 256; i++) {
            long c = i;
            for (int k = 0; k < 8; k++) {
                c = (c & 1) != 0 ? (c >>> 1) ^ 0xC96C5795D7870F42L : c >>> 1;
            }
            CRC64_TABLE[i] = c;
        }
    }

    /** CRC-64/ECMA as the OSS service reports it (x-oss-hash-crc64ecma), unsigned decimal. */
    static String crc64(byte[] data) {
        long crc = ~0L;
        for (byte b : data) {
            crc = CRC64_TABLE[(int) ((crc ^ b) & 0xff)] ^ (crc >>> 8);
        }
        return Long.toUnsignedString(~crc);
    }
}
