/*
 * Opens MediaViewerActivity with a fade in and out, passing the media list, the tapped ImageView's
 * info, fp and the chat type as extras.
 */
package com.code.popchat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.ImageView;

import com.code.library.utils.AppManager;
import com.code.popchat.activity.MediaViewerActivity;
import com.code.popchat.bean.ZlFullMeidoInfo;
import com.code.popchat.view.PhotoView;

import java.util.ArrayList;
import java.util.List;

public class MediaViewerUtil {
    public static void startShow(ImageView imageView,String fp,Activity activity,int chatType,List<ZlFullMeidoInfo> mediaLists){
        Intent intent = new Intent(activity, MediaViewerActivity.class);
        // The cast needs mediaLists to be an ArrayList of Parcelable items; any other List type
        // throws ClassCastException here.
        intent.putParcelableArrayListExtra("mediaLists", (ArrayList<? extends Parcelable>) mediaLists);
        intent.putExtra("chkInfo", PhotoView.getImageViewInfo(imageView));
        intent.putExtra("fp",fp);
        intent.putExtra("chat_type",chatType);
        AppManager.getAppManager().simpleStartActivity(activity,intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

}
