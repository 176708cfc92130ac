/*
 * Spreads queued download and upload sheets (RequestFileBean) over a fixed set of worker
 * connections that are built on first use: three FileTask download workers and two UploadFileTask
 * upload workers. All the workers share the context and NioEventLoopGroup given to
 * initEventLoopGroup, so that call must come before the first insert. Each insert adds its sheets
 * to a queue and offers work to every worker. The workers then call back through taskComplete to
 * pull their next sheet, taskError to put a failed sheet back and taskFail to drop every waiting
 * sheet of a message. release empties both queues and both worker lists, so the next insert builds
 * new workers.
 */
package com.code.popchat.netty;

import android.content.Context;

import com.code.data.sql.sqlhelper.TempChatMessageHelper;
import com.code.library.bean.requestbean.RequestFileBean;
import com.code.library.utils.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import io.netty.channel.nio.NioEventLoopGroup;

/**
 * 文件分片调度: spreads the sheets of chat media over a few file-server connections, FileTask
 * workers for downloads and UploadFileTask workers for uploads. Each worker carries one sheet at
 * a time and asks for the next one when it is done.
 */
public class FileThreadLooper implements FileTask.ITaskListener, UploadFileTask.ITaskListener {
    private static final String TAG = "FileThreadLooper";
    /**
     * Download workers built by the first insertDataToQueue, named "_0" to "_2".
     */
    private static final int DOWNLOAD_TASK_NUM = 3;
    /**
     * Upload workers built by the first insertUploadQueue, named "_0" and "_1".
     */
    private static final int UPLOAD_TASK_NUM = 2;
    private static FileThreadLooper mInstance;

    /**
     * Set by initEventLoopGroup and handed to each worker when it is built.
     */
    private Context mContext;
    private NioEventLoopGroup mLoopGroup;
    /**
     * Concurrent queues, because taskError and taskFail change them without holding this object's
     * lock.
     */
    private final ConcurrentLinkedQueue<RequestFileBean> mDownloadQueue = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<RequestFileBean> mUploadQueue = new ConcurrentLinkedQueue<>();
    /**
     * Built lazily and emptied by release. They are read and changed only inside synchronized
     * methods.
     */
    private final List<FileTask> mFileTasks = new ArrayList<>();
    private final List<UploadFileTask> mUploadTasks = new ArrayList<>();

    public static FileThreadLooper getInstance() {
        if (mInstance == null) {
            synchronized (FileThreadLooper.class) {
                if (mInstance == null) {
                    mInstance = new FileThreadLooper();
                }
            }
        }
        return mInstance;
    }

    private FileThreadLooper() {
    }

    public synchronized void initEventLoopGroup(Context context, NioEventLoopGroup loopGroup) {
        // Keeps the application context rather than the context that was passed in.
        this.mContext = context.getApplicationContext();
        this.mLoopGroup = loopGroup;
    }

    /**
     * 下载分片入队
     */
    public synchronized void insertDataToQueue(List<RequestFileBean> slices) {
        // slices must not be null, because size() is called before anything else.
        LogUtil.d(TAG, "insertDataToQueue::size is: " + slices.size());
        mDownloadQueue.addAll(slices);
        // Workers are built once, and built again after release has cleared the list.
        if (mFileTasks.isEmpty()) {
            for (int i = 0; i < DOWNLOAD_TASK_NUM; i++) {
                mFileTasks.add(new FileTask(mContext, mLoopGroup, this, "_" + i));
            }
        }
        // Offers one sheet to each idle worker. For example, with 10 sheets and 3 idle workers, 3
        // are polled and 7 wait until taskComplete pulls them one at a time.
        for (FileTask task : mFileTasks) {
            checkDataQueue(task);
        }
    }

    /**
     * 上传分片入队
     */
    public synchronized void insertUploadQueue(List<RequestFileBean> slices) {
        LogUtil.d(TAG, "insertUploadQueue::size is: " + slices.size());
        mUploadQueue.addAll(slices);
        if (mUploadTasks.isEmpty()) {
            for (int i = 0; i < UPLOAD_TASK_NUM; i++) {
                mUploadTasks.add(new UploadFileTask(mContext, mLoopGroup, this, "_" + i));
            }
        }
        for (UploadFileTask task : mUploadTasks) {
            checkDataQueue(task);
        }
    }

    /**
     * 关闭所有文件连接 and drops the waiting sheets.
     */
    public synchronized void release() {
        mDownloadQueue.clear();
        mUploadQueue.clear();
        for (FileTask task : mFileTasks) {
            task.closeConnectAndRelease();
        }
        for (UploadFileTask task : mUploadTasks) {
            task.closeConnectAndRelease();
        }
        mFileTasks.clear();
        mUploadTasks.clear();
    }

    @Override
    public synchronized void checkDataQueue(FileTask fileTask) {
        // A download worker gets the head of the queue only when it reports a task size of 0.
        if (fileTask.getTaskSize() == 0 && !mDownloadQueue.isEmpty()) {
            fileTask.insertTask(mDownloadQueue.poll());
        }
    }

    @Override
    public void taskComplete(FileTask fileTask) {
        checkDataQueue(fileTask);
    }

    /**
     * A sheet that failed on its connection goes back to the queue.
     */
    @Override
    public void taskError(RequestFileBean requestFileBean) {
        // A null sheet is ignored.
        if (requestFileBean != null) {
            LogUtil.d(TAG, "taskError::requeue " + requestFileBean.getPerHash());
            // Request type 1 marks an upload sheet; any other value goes back to the download
            // queue.
            if (requestFileBean.getRequestType() == 1) {
                mUploadQueue.add(requestFileBean);
            } else {
                mDownloadQueue.add(requestFileBean);
            }
        }
    }

    /**
     * The server refused a sheet of msgFp: its other sheets are dropped, and an upload's message
     * is marked failed.
     */
    @Override
    public void taskFail(String msgFp) {
        LogUtil.d(TAG, "taskFail::msg fp is: " + msgFp);
        // Returns on null before removeSheets, which calls msgFp.equals.
        if (msgFp == null) {
            return;
        }
        // Both queues are swept, but only a match in the upload queue marks the message failed.
        // For example, two waiting upload sheets of fp "a" are both removed, so upload is true and
        // the row gets STATE_FAIL.
        boolean upload = removeSheets(mUploadQueue, msgFp);
        removeSheets(mDownloadQueue, msgFp);
        if (upload) {
            TempChatMessageHelper.getSingleton().updateState(msgFp, TempChatMessageHelper.STATE_FAIL);
        }
    }

    @Override
    public synchronized void checkDataQueue(UploadFileTask uploadFileTask) {
        // Hands an upload worker the head of the queue whenever a sheet is waiting.
        if (!mUploadQueue.isEmpty()) {
            uploadFileTask.insertTask(mUploadQueue.poll());
        }
    }

    @Override
    public void taskComplete(UploadFileTask uploadFileTask) {
        checkDataQueue(uploadFileTask);
    }

    /**
     * Removes every sheet whose getMsgFp equals msgFp and returns true if at least one was
     * removed. msgFp must not be null, while a sheet with a null fp simply does not match.
     */
    private static boolean removeSheets(ConcurrentLinkedQueue<RequestFileBean> queue, String msgFp) {
        boolean found = false;
        Iterator<RequestFileBean> iterator = queue.iterator();
        while (iterator.hasNext()) {
            if (msgFp.equals(iterator.next().getMsgFp())) {
                iterator.remove();
                found = true;
            }
        }
        return found;
    }
}
