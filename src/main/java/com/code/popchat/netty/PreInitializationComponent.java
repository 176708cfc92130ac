package com.code.popchat.netty;

import android.content.Context;

import com.code.data.sql.GreenDaoHelper;
import com.code.library.utils.LogUtil;
import com.code.popchat.utils.NettyFileUtils;

import io.netty.channel.nio.NioEventLoopGroup;

/**
 * 预处理组件: at application start, the database, the event loop group of the file sockets and the
 * file and resend loops.
 */
public class PreInitializationComponent {
    private static final String TAG = "PreInitializationComponent";

    public void initComment(Context context) {
        LogUtil.d(TAG, "initComment");
        GreenDaoHelper.getSingleTon().init(context);
        NioEventLoopGroup fileLoopGroup = new NioEventLoopGroup();
        MainFileTask.getInstance().initEventLoopGroup(fileLoopGroup);
        FileThreadLooper.getInstance().initEventLoopGroup(context, fileLoopGroup);
        NettyFileUtils.getInstance();
        TempMessageLoopThread.getInstance().startLoop();
    }
}
