package com.code.popchat.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.code.data.sql.sqlbean.TempChatMessageBean;
import com.code.data.sql.sqlhelper.TempChatMessageHelper;
import com.code.library.bean.requestbean.RequestFileBean;
import com.code.library.utils.LogUtil;
import com.code.popchat.R;
import com.code.popchat.bean.ZlFullMeidoInfo;
import com.code.popchat.netty.MainFileTask;
import com.code.popchat.view.PhotoView;

import java.io.File;

/**
 * One page of the chat media viewer: the picture (ZlFullMeidoInfo.IMG) or the video (VIDEO) of the
 * message in the "data" argument, from its file on this device. While that file is still being
 * downloaded the thumbnail is shown, and the file replaces it when the download completes.
 */
public class MediaViewerFragment extends BackHandledFragment implements MainFileTask.FileListener {
    private static final String TAG = "MediaViewerFragment";

    private ZlFullMeidoInfo mediaInfo;
    private PhotoView photoView;
    private VideoView videoView;
    private ProgressBar pbLoading;
    private boolean isWaitingFile = false;
    /**
     * The screen that waited for the same file before this page (the chat): it still gets the
     * results and gets its place back when this page goes.
     */
    private MainFileTask.FileListener previousListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_media_viewer, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        photoView = view.findViewById(R.id.photo_view);
        videoView = view.findViewById(R.id.video_view);
        pbLoading = view.findViewById(R.id.pb_loading);
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        mediaInfo = arguments.getParcelable("data");
        if (mediaInfo == null) {
            return;
        }
        // A tap on the picture closes the viewer, like the back key.
        photoView.setOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
        String localPath = getLocalPath();
        if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
            showMedia(localPath);
        } else {
            // Not on this device yet: the thumbnail stands in until the download reports the file.
            LogUtil.d(TAG, "wait for file fp:" + mediaInfo.getFp());
            isWaitingFile = true;
            pbLoading.setVisibility(View.VISIBLE);
            String thumbnail = !TextUtils.isEmpty(mediaInfo.getThumbnailLocal()) ? mediaInfo.getThumbnailLocal() : mediaInfo.getThumbnailUrl();
            if (!TextUtils.isEmpty(thumbnail)) {
                loadImage(thumbnail);
            }
            previousListener = MainFileTask.getResDataListenerList(mediaInfo.getFp());
            MainFileTask.setFileListener(this, mediaInfo.getFp());
        }
    }

    /**
     * The path in the viewer entry, else the one stored with the message.
     */
    private String getLocalPath() {
        if (!TextUtils.isEmpty(mediaInfo.getFileLocalPath())) {
            return mediaInfo.getFileLocalPath();
        }
        TempChatMessageBean message = TempChatMessageHelper.getSingleton().getOneMessage(mediaInfo.getFp());
        return message == null ? null : message.getLocalPath();
    }

    private void showMedia(String path) {
        pbLoading.setVisibility(View.GONE);
        if (mediaInfo.getType() == ZlFullMeidoInfo.VIDEO) {
            photoView.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            videoView.setVideoURI(Uri.fromFile(new File(path)));
            videoView.setOnPreparedListener(mp -> videoView.start());
            // A tap pauses or resumes the video.
            videoView.setOnClickListener(v -> {
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                }
            });
        } else {
            videoView.setVisibility(View.GONE);
            photoView.setVisibility(View.VISIBLE);
            loadImage(path);
        }
    }

    private void loadImage(String path) {
        Glide.with(this)
                .load(new File(path).exists() ? new File(path) : path)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into((ImageView) photoView);
    }

    @Override
    public boolean onBackPressed() {
        if (videoView != null && videoView.isPlaying()) {
            videoView.stopPlayback();
        }
        // The activity closes the viewer.
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (isWaitingFile && mediaInfo != null) {
            releaseFileListener(mediaInfo.getFp());
        }
    }

    private void releaseFileListener(String fp) {
        if (MainFileTask.getResDataListenerList(fp) != this) {
            // Already closed (the chat closes it when the download completes).
            return;
        }
        if (previousListener != null) {
            MainFileTask.setFileListener(previousListener, fp);
        } else {
            MainFileTask.closeFileListener(fp);
        }
    }

    @Override
    public void Success(String codeGroup, Object data) {
        if (previousListener != null) {
            previousListener.Success(codeGroup, data);
        }
        if (!(data instanceof RequestFileBean) || getActivity() == null) {
            return;
        }
        RequestFileBean requestFileBean = (RequestFileBean) data;
        if (requestFileBean.isDownLoadComplete()) {
            String filepath = requestFileBean.getFilepath();
            getActivity().runOnUiThread(() -> {
                if (isAdded()) {
                    isWaitingFile = false;
                    releaseFileListener(codeGroup);
                    showMedia(filepath);
                }
            });
        }
    }

    @Override
    public void FileError(String codeGroup, Object data) {
        LogUtil.d(TAG, "FileError fp:" + codeGroup + " data:" + data);
        if (previousListener != null) {
            previousListener.FileError(codeGroup, data);
        }
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                if (isAdded()) {
                    pbLoading.setVisibility(View.GONE);
                }
            });
        }
    }
}
