package com.code.library.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Pictures and videos in object storage (OSS), through the client the application holds.
 * <p>
 * A stored path (an object key such as "picture/ab12.jpg") becomes a URL with getOssUrl. Callers
 * add ".png" or ".mp4" to that URL to get the download key, which names the file in the local cache
 * (S3CommonHelper) and the entry of the shared map of running downloads.
 * <p>
 * Results go to the one registered IOSSFileRquest, on a pool thread: oss_success(true, objectKey,
 * 1) when an upload finished, oss_success(false, objectKey, 0) when a download finished, and
 * oss_error(upload, code, message) when either failed (code: the server's HTTP status, -1 when it
 * was not reached).
 */
public class S3OSSHelper {

    private static final String TAG = "S3OSSHelper";

    /**
     * Bucket the uploads go to.
     */
    private static final String UPLOAD_BUCKET = "bat-cover";

    /**
     * getOssUrl's answer when there is nothing to load.
     */
    private static final String DEFAULT = "default";

    private static final int RESULT_DOWNLOADED = 0;
    private static final int RESULT_UPLOADED = 1;

    private static volatile S3OSSHelper instance;

    private volatile IOSSFileRquest mListener;

    public interface IOSSFileRquest {
        void oss_success(boolean upload, String key, int type);

        void oss_error(boolean upload, int errorCode, String errorMsg);
    }

    private S3OSSHelper() {
    }

    public static S3OSSHelper getInstance() {
        if (instance == null) {
            synchronized (S3OSSHelper.class) {
                if (instance == null) {
                    instance = new S3OSSHelper();
                }
            }
        }
        return instance;
    }

    public void setFileRquestLisener(IOSSFileRquest listener) {
        mListener = listener;
    }

    public void removeLisener() {
        mListener = null;
    }

    /**
     * URL of the object at path in bucketName. path may be an object key or already a URL (given
     * back as it is). "default" when there is no client yet, or path is empty or "default".
     */
    public String getOssUrl(OSS oss, String path, String bucketName) {
        if (oss == null || TextUtils.isEmpty(path) || DEFAULT.equals(path)) {
            return DEFAULT;
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return oss.presignPublicObjectURL(bucketName, path);
    }

    /**
     * Downloads the object behind the download key (a getOssUrl URL plus ".png" for mediaType 0 or
     * ".mp4" for mediaType 1) into its cache file. The key stays in downloadMap while it runs.
     */
    public void downloadWithTransferUtility(OSS oss, String downloadKey, ConcurrentHashMap<String, Long> downloadMap,
                                            int mediaType, String bucketName) {
        if (oss == null) {
            notifyError(false, -1, "no oss client");
            return;
        }
        downloadMap.put(downloadKey, System.currentTimeMillis());
        ThreadPoolUtil.execute(() -> {
            String objectKey = toObjectKey(oss, stripExtension(downloadKey, mediaType), bucketName);
            File file = S3CommonHelper.getInstance().findLocalMediaFileByUrl(downloadKey, mediaType, TAG);
            File partFile = new File(file.getPath() + ".part");
            LogUtil.d(TAG, "download::" + bucketName + "/" + objectKey + " -> " + file.getPath());
            try {
                File dir = file.getParentFile();
                if (dir != null && !dir.exists() && !dir.mkdirs()) {
                    throw new IOException("can not make " + dir.getPath());
                }
                GetObjectResult result = oss.getObject(new GetObjectRequest(bucketName, objectKey));
                try (InputStream in = result.getObjectContent();
                     OutputStream out = new FileOutputStream(partFile)) {
                    byte[] buffer = new byte[8192];
                    int length;
                    while ((length = in.read(buffer)) != -1) {
                        out.write(buffer, 0, length);
                    }
                }
                if (!partFile.renameTo(file)) {
                    throw new IOException("can not write " + file.getPath());
                }
                downloadMap.remove(downloadKey);
                notifySuccess(false, objectKey, RESULT_DOWNLOADED);
            } catch (ServiceException e) {
                partFile.delete();
                downloadMap.remove(downloadKey);
                notifyError(false, e.getStatusCode(), e.getErrorCode() + ": " + e.getRawMessage());
            } catch (ClientException | IOException e) {
                partFile.delete();
                downloadMap.remove(downloadKey);
                notifyError(false, -1, e.getMessage());
            }
        });
    }

    /**
     * Uploads the file at localPath as objectKey. type is the kind of file (1 picture, 3 story) and
     * doubleImage is not used; both only go to the log.
     */
    public void uploadWithTransferUtility(OSS oss, String localPath, int type, String objectKey, boolean doubleImage) {
        if (oss == null) {
            notifyError(true, -1, "no oss client");
            return;
        }
        ThreadPoolUtil.execute(() -> {
            LogUtil.d(TAG, "upload::" + localPath + " -> " + UPLOAD_BUCKET + "/" + objectKey + " type:" + type
                    + " doubleImage:" + doubleImage);
            try {
                oss.putObject(new PutObjectRequest(UPLOAD_BUCKET, objectKey, localPath));
                notifySuccess(true, objectKey, RESULT_UPLOADED);
            } catch (ServiceException e) {
                notifyError(true, e.getStatusCode(), e.getErrorCode() + ": " + e.getRawMessage());
            } catch (ClientException e) {
                notifyError(true, -1, e.getMessage());
            }
        });
    }

    /**
     * The URL without the ".png" / ".mp4" the caller added.
     */
    private static String stripExtension(String downloadKey, int mediaType) {
        String extension = mediaType == 1 ? ".mp4" : ".png";
        if (downloadKey.endsWith(extension)) {
            return downloadKey.substring(0, downloadKey.length() - extension.length());
        }
        return downloadKey;
    }

    /**
     * The object key behind a getOssUrl URL (or an object key itself).
     */
    private static String toObjectKey(OSS oss, String url, String bucketName) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return url;
        }
        String probe = oss.presignPublicObjectURL(bucketName, "x");
        String prefix = probe.substring(0, probe.length() - 1);
        if (url.startsWith(prefix)) {
            return Uri.decode(url.substring(prefix.length()));
        }
        // a URL of another host: its path
        String path = url.substring(url.indexOf("//") + 2);
        int slash = path.indexOf('/');
        path = slash >= 0 ? path.substring(slash + 1) : "";
        if (path.startsWith(bucketName + "/")) {
            path = path.substring(bucketName.length() + 1);
        }
        return Uri.decode(path);
    }

    private void notifySuccess(boolean upload, String key, int type) {
        LogUtil.d(TAG, "success::upload:" + upload + " key:" + key);
        IOSSFileRquest listener = mListener;
        if (listener != null) {
            listener.oss_success(upload, key, type);
        }
    }

    private void notifyError(boolean upload, int code, String msg) {
        LogUtil.e(TAG, "error::upload:" + upload + " code:" + code + " msg:" + msg);
        IOSSFileRquest listener = mListener;
        if (listener != null) {
            listener.oss_error(upload, code, msg == null ? "" : msg);
        }
    }
}
