/*
 * Splits a chat media file into hashed sheets for upload, and joins downloaded sheets back into
 * one file. Both directions run through MainFileTask requests and the replies sent back to Success
 * and FileError, which branch on the code group. An upload keeps its sheets and a stored-sheet
 * count in two maps keyed by message fp. These entries live from uploadFile until the last sheet
 * is stored, FileError fires or clearCache empties them. Download state lives in
 * UserSplitFileHelper and ends in handleFileDownLoadComplete, which writes the file under the
 * cache folder nio.
 */
package com.code.popchat.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.code.data.sql.sqlbean.TempChatMessageBean;
import com.code.data.sql.sqlbean.UserSplitFileBean;
import com.code.data.sql.sqlhelper.TempChatMessageHelper;
import com.code.data.sql.sqlhelper.UserSplitFileHelper;
import com.code.library.bean.requestbean.RequestFileBean;
import com.code.library.utils.LogUtil;
import com.code.library.utils.NettyMsgUtils;
import com.code.library.utils.ThreadPoolUtil;
import com.code.popchat.applicatioin.Iapplication;
import com.code.popchat.netty.FileThreadLooper;
import com.code.popchat.netty.MainFileTask;
import com.code.popchat.netty.TempChatSenderManagement;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 聊天多媒体文件: pictures and videos of the temp chat go through the file server in sheets of
 * NettyMsgUtils.SHEET_SIZE. lord hash = MD5 of the whole file, sheet hash = SHA-1 of a sheet
 * (lower-case hex).
 * Upload: find (the server learns the lord hash), then every sheet; when the last one is stored
 * the chat message is sent. Download: find (the server lists the sheets, MainFileTask asks for
 * them), then the sheets are joined into one file.
 * It is the MainFileTask listener "NettyFileUtils", and the listener of each uploading message.
 */
public class NettyFileUtils implements MainFileTask.FileListener {
    private static final String TAG = "NettyFileUtils";
    private static NettyFileUtils mInstance;

    /** fp → the sheets of an upload not yet stored by the server */
    private final ConcurrentHashMap<String, List<RequestFileBean>> mUploadSheets = new ConcurrentHashMap<>();
    /** fp → how many sheets of the upload the server stored */
    private final ConcurrentHashMap<String, Integer> mUploadDone = new ConcurrentHashMap<>();

    public static NettyFileUtils getInstance() {
        if (mInstance == null) {
            synchronized (NettyFileUtils.class) {
                if (mInstance == null) {
                    mInstance = new NettyFileUtils();
                }
            }
        }
        return mInstance;
    }

    private NettyFileUtils() {
        // Registering here means the first getInstance call is what hooks the singleton into
        // MainFileTask under TAG.
        MainFileTask.setFileListener(this, TAG);
    }

    private File getNioDir(String child) {
        // A null child gives cacheDir/nio, any other child gives cacheDir/nio/child. mkdirs also
        // creates nio itself, so a child folder works again after clearCache removed the whole
        // tree.
        File dir = new File(Iapplication.getInstance().getCacheDir(), child == null ? "nio" : "nio/" + child);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 生成缩略图 (at most 320 px wide or high) of picture srcPath; srcPath itself when that fails.
     */
    public String getImageThumbnailPath(Context context, String srcPath, String baseName) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first decode reads bounds only: outWidth and outHeight are filled and no pixels
            // are allocated. An unreadable file leaves them at -1, so the loop keeps sample 1 and
            // the second decode returns null.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(srcPath, options);
            int sample = 1;
            // Doubles the sample while halving once more would still leave the long side at 320 or
            // more. A 4000x3000 picture goes 1, 2, 4, 8 and stops there, since 4000/16 = 250 <
            // 320, so it decodes at 500x375.
            while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= 320) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
            if (bitmap == null) {
                return srcPath;
            }
            File thumb = new File(getNioDir("thumb"), baseName + "_thumb.jpg");
            try (FileOutputStream out = new FileOutputStream(thumb)) {
                // The JPEG is written at quality 80. Its name is baseName_thumb.jpg, so a second
                // call with the same baseName overwrites the first thumbnail.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            bitmap.recycle();
            return thumb.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return srcPath;
        }
    }

    /**
     * 清除文件缓存: the downloaded and thumbnail files and the uploads in progress.
     */
    public void clearCache() {
        // With the maps emptied, later sheet replies for these uploads find no count and are
        // ignored.
        mUploadSheets.clear();
        mUploadDone.clear();
        deleteFile(getNioDir(null));
    }

    private static void deleteFile(File file) {
        // listFiles is null for a plain file, which ends the recursion there. Children are deleted
        // first because File.delete fails on a folder that is not empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * 上传文件 of message fp: hashes it, then asks the server to find it.
     */
    public void uploadFile(String fp, String path) {
        ThreadPoolUtil.execute(() -> {
            try {
                File file = new File(path);
                // Ceiling division: a file two and a half sheets long gives 3, one exactly two
                // sheets long gives 2. An empty or missing file has length 0, gives 0 and is
                // rejected below.
                int total = (int) ((file.length() + NettyMsgUtils.SHEET_SIZE - 1) / NettyMsgUtils.SHEET_SIZE);
                // The exception lands in the catch, which marks the message failed instead of
                // sending a find.
                if (total <= 0) {
                    throw new Exception("empty file " + path);
                }
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                List<RequestFileBean> sheets = new ArrayList<>();
                byte[] buffer = new byte[NettyMsgUtils.SHEET_SIZE];
                try (InputStream in = new FileInputStream(file)) {
                    for (int index = 0; index < total; index++) {
                        int length = 0;
                        int read;
                        // Fills the buffer fully unless the stream ends, since one read may return
                        // fewer bytes. Only the last sheet can be shorter than SHEET_SIZE.
                        while (length < buffer.length && (read = in.read(buffer, length, buffer.length - length)) > 0) {
                            length += read;
                        }
                        // The MD5 is fed the sheets in file order, so after the loop it is the
                        // digest of the whole file. Each sheet gets a fresh SHA-1.
                        md5.update(buffer, 0, length);
                        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
                        sha1.update(buffer, 0, length);
                        RequestFileBean sheet = new RequestFileBean();
                        sheet.setMsgFp(fp);
                        sheet.setPerHash(toHex(sha1.digest()));
                        sheet.setFileIndex(index);
                        sheet.setFileTotal(TAG + "_uploadFile", total);
                        sheet.setFilepath(path);
                        sheet.setRequestType(1);
                        sheet.setRequestCode(NettyMsgUtils.FILE_UP);
                        sheets.add(sheet);
                    }
                }
                // The lord hash is known only after the last sheet, so it is set on every sheet
                // afterwards.
                String lordHash = toHex(md5.digest());
                for (RequestFileBean sheet : sheets) {
                    sheet.setLoadHash(lordHash);
                }
                // The sheets, the zero count and the listener are all in place before the find
                // goes out, so its reply in Success finds them.
                mUploadSheets.put(fp, sheets);
                mUploadDone.put(fp, 0);
                MainFileTask.setFileListener(this, fp);
                RequestFileBean find = new RequestFileBean();
                find.setMsgFp(fp);
                find.setLoadHash(lordHash);
                find.setFileTotal(TAG + "_uploadFile", total);
                find.setFilepath(path);
                find.setRequestType(1);
                find.setRequestCode(NettyMsgUtils.FILE_FIND);
                MainFileTask.getInstance().insertTask(find);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure in reading, hashing or queuing marks the message failed.
                TempChatMessageHelper.getSingleton().updateState(fp, TempChatMessageHelper.STATE_FAIL);
            }
        });
    }

    /**
     * 下载文件 lordHash (total sheets) of message fp.
     */
    public void downloadFile(String fp, String lordHash, int total, String fileExtension, boolean encry, int chatType) {
        LogUtil.d(TAG, "downloadFile::fp is: " + fp + " and lord hash is: " + lordHash);
        // Records the download under lordHash in the split-file table before the find is sent.
        UserSplitFileHelper.getInstence().insertPerFile(TAG, lordHash, 0, lordHash, null, -1, fileExtension, total, fp, encry, chatType);
        // The fp is added only once, so a second call for the same message does not list it twice.
        if (!Iapplication.getInstance().getmTimeMsgTaskList().contains(fp)) {
            Iapplication.getInstance().getmTimeMsgTaskList().add(fp);
        }
        RequestFileBean find = new RequestFileBean();
        find.setMsgFp(fp);
        find.setLoadHash(lordHash);
        find.setFileTotal(TAG + "_downloadFile", total);
        // Request type 0 here and 1 in uploadFile tell a download find from an upload find.
        find.setRequestType(0);
        find.setRequestCode(NettyMsgUtils.FILE_FIND);
        MainFileTask.getInstance().insertTask(find);
    }

    /**
     * 下载完成: joins the sheets of loadHash into one file, keeps its path in the message and tells
     * the listener of msgFp.
     */
    public void handleFileDownLoadComplete(String msgFp, String loadHash) {
        LogUtil.d(TAG, "handleFileDownLoadComplete::fp is: " + msgFp + " and load hash is: " + loadHash);
        List<UserSplitFileBean> sheets = UserSplitFileHelper.getInstence().qureyAllCompletePerFile(loadHash, 0);
        // With no complete sheets, error -1 is reported and nothing is written.
        if (sheets.isEmpty()) {
            MainFileTask.showErrorInfo(msgFp, -1, 0);
            return;
        }
        // The extension stored with the first sheet names the file, e.g. loadHash.jpg. An existing
        // file of that name is overwritten.
        String fileExtension = sheets.get(0).getFileextension();
        File file = new File(getNioDir(null), loadHash + "." + fileExtension);
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (UserSplitFileBean sheet : sheets) {
                out.write(sheet.getData());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed write drops the download task with true, unlike the false of the success
            // path, and reports -4.
            Iapplication.getInstance().removeDownLoadTask(msgFp, true);
            MainFileTask.showErrorInfo(msgFp, -4, 0);
            return;
        }
        TempChatMessageBean message = TempChatMessageHelper.getSingleton().getOneMessage(msgFp);
        // A message deleted meanwhile is skipped, but the listener below is still told.
        if (message != null) {
            message.setLocalPath(file.getPath());
            TempChatMessageHelper.getSingleton().upData(message);
        }
        Iapplication.getInstance().removeDownLoadTask(msgFp, false);
        RequestFileBean result = new RequestFileBean();
        result.setMsgFp(msgFp);
        result.setLoadHash(loadHash);
        result.setFileTotal(TAG + "_complete", sheets.size());
        // Only an aac extension, in any letter case, marks the result as voice.
        result.setVoiceFile("aac".equalsIgnoreCase(fileExtension));
        result.setDownLoadComplete(true);
        result.setFilepath(file.getPath());
        // The listener registered for msgFp is told, which need not be this object.
        MainFileTask.FileListener listener = MainFileTask.getResDataListenerList(msgFp);
        if (listener != null) {
            listener.Success(msgFp, result);
        }
    }

    @Override
    public void Success(String codeGroup, Object data) {
        LogUtil.d(TAG, "Success::code is: " + codeGroup);
        // Codes not listed here are ignored.
        switch (codeGroup) {
            case "b000000a": {
                // The server knows the file now: every sheet goes up.
                RequestFileBean find = (RequestFileBean) data;
                // Only an upload started in this process has sheets here. The queue gets its own
                // copy of the list, apart from the map entry that is removed when the upload ends.
                List<RequestFileBean> sheets = mUploadSheets.get(find.getMsgFp());
                if (sheets != null) {
                    FileThreadLooper.getInstance().insertUploadQueue(new ArrayList<>(sheets));
                }
                break;
            }
            case "b0000004": {
                RequestFileBean sheet = (RequestFileBean) data;
                String fp = sheet.getMsgFp();
                Integer done = mUploadDone.get(fp);
                if (done == null) {
                    break;
                }
                // Counts one stored sheet. With 4 sheets, the third reply sets progress 3 / 4 =
                // 0.75, and the fourth reaches 1.0 and sends the message.
                done++;
                mUploadDone.put(fp, done);
                int total = sheet.getFileTotal();
                TempChatMessageHelper.getSingleton().updateProgress(fp, (double) done / total);
                // The maps and the listener are cleared before the message is sent with the lord
                // hash and sheet count, so later replies for this fp are ignored.
                if (done >= total) {
                    mUploadSheets.remove(fp);
                    mUploadDone.remove(fp);
                    MainFileTask.closeFileListener(fp);
                    TempChatSenderManagement.getInstance().sendMediaMessage(fp, sheet.getLoadHash(), total);
                }
                break;
            }
            case "b0000006": {
                RequestFileBean sheet = (RequestFileBean) data;
                String lordHash = sheet.getLoadHash();
                // Joins only when no incomplete sheet of this lord hash is left, so only the reply
                // that completes the last missing sheet triggers it.
                if (UserSplitFileHelper.getInstence().qureyAllUnCompletePerFile(lordHash, 0).isEmpty()) {
                    handleFileDownLoadComplete(sheet.getMsgFp(), lordHash);
                }
                break;
            }
            case "b0000008":
                LogUtil.d(TAG, "Success::file deleted");
                break;
        }
    }

    /**
     * An upload of message fp failed: the message is marked failed.
     */
    @Override
    public void FileError(String codeGroup, Object data) {
        LogUtil.d(TAG, "FileError::fp is: " + codeGroup + " and error is: " + data);
        // codeGroup is read as the fp. remove returns null for an upload already finished, failed
        // or cleared, so a second error changes nothing.
        if (mUploadSheets.remove(codeGroup) != null) {
            mUploadDone.remove(codeGroup);
            MainFileTask.closeFileListener(codeGroup);
            TempChatMessageHelper.getSingleton().updateState(codeGroup, TempChatMessageHelper.STATE_FAIL);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // b & 0xff turns a negative byte into 0 to 255, and %02x pads to two digits: byte -1
            // gives ff, byte 10 gives 0a.
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
