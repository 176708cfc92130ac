/*
 * Serves as the process-wide application object. onCreate builds the shared-preference stores,
 * in-memory download and message-task collections and a shared Gson. It then wires attribution
 * callbacks, an activity-lifecycle counter that tracks foreground and background, the dependency
 * component, Firebase and a network receiver registered after a delay. Other code reaches this
 * state through the static getInstance() and the getters, so the order inside onCreate matters:
 * instance is set first, and the collections exist before any listener or receiver that reads them
 * is registered. initAliOSSClient stores a storage client from a pool thread only after a probe
 * request succeeds. initAWS stores a TransferUtility from an asynchronous callback.
 * removeDownLoadTask and clearCache drain the shared collections.
 */
package com.code.popchat.applicatioin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.model.GetBucketInfoRequest;
import com.alibaba.sdk.android.oss.model.OSSBucketSummary;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.Callback;
import com.amazonaws.mobile.client.UserStateDetails;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.request.target.ViewTarget;
import com.code.agora.StateBean;
import com.code.agora.util.UIUtils;
import com.code.data.sql.sqlbean.TempChatMessageBean;
import com.code.data.sql.sqlhelper.TempChatMessageHelper;
import com.code.library.MyConfig;
import com.code.library.app.LibApp;
import com.code.library.bean.CpsBean;
import com.code.library.bean.chatbean.chat.ChatBaseBean;
import com.code.library.bean.nio.single.ChatMessageBean;
import com.code.library.encryption.SqlEncryAndDecryUtils;
import com.code.library.utils.LogUtil;
import com.code.library.utils.SPCommonBase;
import com.code.library.utils.SPCommonUtils;
import com.code.library.utils.SPUserBase;
import com.code.library.utils.SPUserBaseOther;
import com.code.library.utils.SPUserKeyBase;
import com.code.library.utils.SPUserUtils;
import com.code.library.utils.ThreadPoolUtil;
import com.code.library.utils.TimeUtils;
import com.code.popchat.R;
import com.code.popchat.dagger.component.AppComponent;
import com.code.popchat.netty.PreInitializationComponent;
import com.code.popchat.oss.OSSAuthCredentialsProvider;
import com.code.popchat.receiver.NetworkChangeReceiver;
import com.code.popchat.service.LocalTransferService;
import com.code.popchat.service.RtcEngineManager;
import com.code.popchat.utils.AppsFlyerUtils;
import com.code.popchat.utils.CountryUtils;
import com.code.popchat.utils.CoverUtils;
import com.code.popchat.utils.NettyFileUtils;
import com.code.popchat.utils.OssUpdateSuccessUtils;
import com.code.popchat.utils.PropertiesUtils;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.greenrobot.eventbus.EventBus;

/**
 * MultiDex support comes from both the superclass and the explicit install in attachBaseContext.
 * The single instance is stored statically in onCreate, so getInstance() returns null before that
 * point.
 */
public class Iapplication extends MultiDexApplication {
    private static final String TAG = "Iapplication";
    /**
     * Assigned at the start of onCreate and never cleared, so it lives for the whole process.
     */
    private static Iapplication instance;
    private static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
    private Context mActivity;
    /**
     * Incremented in onActivityStarted and decremented in onActivityStopped. For example, starting
     * A gives 1; starting B and then stopping A goes 2 then 1; stopping B gives 0, which marks the
     * app as backgrounded.
     */
    private int appCount = 0;  //之前获取应用程序是否在前台的方法 是监听Activity的个数为0的时候说明退到后台
    /**
     * Starts true so that the very first onActivityStarted is treated as a return to the
     * foreground and runs the call-restart check.
     */
    public boolean isRunInBackground = true;  //判断应用是否退到后台
    private AppComponent appComponent;
    private OSS mOssClient;
    private TransferUtility transferUtility;
    private int mDownLoadNewApkState;
    /**
     * The SoftReference lets the garbage collector reclaim the Handler; getDelyHander rebuilds it
     * when that happens.
     */
    private SoftReference<Handler> sfHandler;//delay hander
    private String mGloabUid;
    private NetworkChangeReceiver mNetworkChangeReceiver;


    /**
     * Keys are the file paths that removeDownLoadTask removes once a download finishes or fails.
     */
    private ConcurrentHashMap<String, Long> mNormalMediaMsgDownLoadList;//上锁同步列表
    private ConcurrentLinkedQueue<ChatMessageBean> mSingleChatMediaMsgTaskList;//需要下载的media msg集合(错开界面使用)
    private ConcurrentHashMap<String, String> mSingleWaitingHZMap;//指定等待后缀的task集合
    private ConcurrentHashMap<String, String> mGroupWaitingHZMap;//指定等待后缀的task集合


    /**
     * Exposed through getBurnMsgList and emptied by clearCache.
     */
    private Map<String, ChatBaseBean> mBurnMsgList;
    /**
     * Stays 0 until the delayed receiver registration runs, then holds the time it was registered.
     */
    private long mNetWorkListenerRegistTime;


    private ConcurrentLinkedQueue<String> mTimeMsgTaskList;//需要下载的time msg集合(当前聊天界面无法接收push时)
    private ConcurrentLinkedQueue<String> mSingleVoiceMsgTaskList, mGroupVoiceMsgTaskList;//语言消息转发

    private Gson mGson;//json转换类
    private ConcurrentLinkedQueue<ChatMessageBean> mTempChatMediaMsgTaskList;//需要下载的Temp media msg集合

    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private boolean isNeedBlur = false;

    public boolean isNeedBlur() {
        return isNeedBlur;
    }

    public void setNeedBlur(boolean needBlur) {
        isNeedBlur = needBlur;
    }

    @Override
    public void onCreate() {
        LogUtil.d(TAG, "onCreate is start!");
        super.onCreate();
        // Set before anything else that calls getInstance(), such as Utils.init below and the
        // delayed network-receiver task.
        instance = this;
        // Glide then keeps its request under this resource id instead of the view's default tag,
        // leaving setTag free for app code. It must be set before any ViewTarget is created.
        ViewTarget.setTagId(R.id.glideIndexTag);//设置glide默认的tag

        // Builds the country list once from resources and hands it to CoverUtils.
        CoverUtils.setMCountryList(CountryUtils.Companion.initCountryList(this));

        // Must run before the conversion listener is built, because its success callback
        // serialises through mGson, which is created here.
        initBaseCacheData();//初始化base cache数据

        Utils.init(Iapplication.getInstance());
        //load properties file
        PropertiesUtils.Companion.getInstance().loadProperties(this);
        //初始化 AppsFlyers
        AppsFlyerLib.getInstance().setOneLinkCustomDomain(CpsBean.OneLinkCustomDomain);
        // Both OneLink settings are applied before init and start, so the SDK has them from the
        // first session.
        AppsFlyerLib.getInstance().setAppInviteOneLink(CpsBean.AppInviteOneLink);

        //设置conversionListener --> 当appflyers 某些属性发生改变时回调
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                // Logs every attribute before parsing, so the raw values are visible even when
                // CpsUtils fails.
                for (String attrName : conversionData.keySet()) {
                    LogUtil.d(TAG, "appsFlyer onConversionDataSuccess attribute: " + attrName + " = " + conversionData.get(attrName));
                }
                try {
                    // CpsUtils may throw IllegalAccessException. It is caught here, so openAppEven
                    // still runs even when nothing is saved.
                    CpsBean bean = CpsBean.CpsUtils(conversionData);
                    LogUtil.d(TAG, "。。。。。" + new Gson().toJson(bean));
                    // The parsed bean is persisted as JSON through the shared mGson, not the
                    // throwaway Gson used for logging.
                    SPUserUtils.getInstance().setCpsInfo(mGson.toJson(bean));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                AppsFlyerUtils.INSTANCE.openAppEven();
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                LogUtil.d(TAG, "appsFlyer onConversionDataFail error getting conversion data: " + errorMessage);

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    LogUtil.d(TAG, "appsFlyer onAppOpenAttribution attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                LogUtil.d(TAG, "appsFlyer error onAttributionFailure : " + errorMessage);
            }
        };
        // init registers the key and listener and must come before start, which begins the session
        // and triggers the conversion callbacks.
        AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionListener, this);
        AppsFlyerLib.getInstance().start(this);
        //一些通用的类进行初始化
        getRtcEngineManager();

        //这个监听类可以是实现对Activity 运行状态的控制
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityStopped(Activity activity) {
                // The count falls to 0 only when no started activity remains.
                appCount--;
                if (appCount == 0) {
                    // 说明已经进入后台
                    isRunInBackground = true;
                    //set badge count
                    com.code.popchat.utils.Utils.getInstance().setBadgeCount(0, false);
                    // A StateBean with display set to false is posted on EventBus, so any
                    // subscriber learns the app went to the background.
                    StateBean bean = new StateBean();
                    bean.setDisPlay(false);
                    EventBus.getDefault().post(bean);
                }

            }

            @Override
            public void onActivityStarted(Activity activity) {
                appCount++;
                // Runs only on the background-to-foreground transition, not for every activity
                // start.
                if (isRunInBackground) {
                    isRunInBackground = false;
                    //重新显示Video
                    if (RtcEngineManager.getRtcEngineManager().isHaveCalling()) {
                        // An ongoing call has its video resumed when the user returns to the app.
                        RtcEngineManager.getRtcEngineManager().startAcceptVideo();
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }
        });
        //build 组件工具类
        buildComponent();
        //预处理组件初始化
        new PreInitializationComponent().initComment(Iapplication.this);
        // The encryption utility receives the application context here, after the component and
        // pre-initialization steps.
        SqlEncryAndDecryUtils.getInstence().initContext(Iapplication.this);
        // Firebase is initialised only when Play services are available on the device.
        if (com.code.popchat.utils.Utils.getInstance().isGooglePlayServicesAvailable(Iapplication.this)) {
            FirebaseApp.initializeApp(Iapplication.this);
        }
        // Registration is deferred by two seconds through the delay handler rather than done
        // inline.
        registNetworkChangeReceiver();

        // The camera state is reset to -1 on every process start.
        SPCommonUtils.getInstance().setCameraState(-1);
        LogUtil.d(TAG, "onCreate is end!");

        UIUtils.getInstance(this);
    }

    /**
     * Called from onCreate before any callback or receiver is registered, so every collection is
     * non-null when those run. The null checks in removeDownLoadTask and clearCache cover calls
     * made before onCreate.
     */
    private void initBaseCacheData() {
        //初始化sp
        SPUserBase.initContent(this);
        SPCommonBase.initContent(this);
        SPUserKeyBase.initContent(this);
        SPUserBaseOther.initContent(this);
        //初始化delay handler
        sfHandler = new SoftReference<Handler>(new Handler(this.getMainLooper()));
        //初始化下载消息队列
        mNormalMediaMsgDownLoadList = new ConcurrentHashMap<String, Long>();
        //temp messaeg list
        mBurnMsgList = new HashMap<String, ChatBaseBean>();
        //初始化单聊多媒体消息接收队列
        mSingleChatMediaMsgTaskList = new ConcurrentLinkedQueue<ChatMessageBean>();
        // Holds the single-chat waiting-suffix entries; its group counterpart is created just
        // below.
        mSingleWaitingHZMap = new ConcurrentHashMap<String, String>();
        //初始化群聊多媒体消息接收队列
        mGroupWaitingHZMap = new ConcurrentHashMap<String, String>();
        //初始化下载time消息队列
        mTimeMsgTaskList = new ConcurrentLinkedQueue<String>();
        //初始化语言消息转发任务队列
        mSingleVoiceMsgTaskList = new ConcurrentLinkedQueue<String>();
        // Voice-message forwarding has separate queues for single and group chat.
        mGroupVoiceMsgTaskList = new ConcurrentLinkedQueue<String>();
        //temp media msg
        mTempChatMediaMsgTaskList = new ConcurrentLinkedQueue<ChatMessageBean>();
        //初始化json
        mGson = new Gson();
        //初始化aws 翻译
        initTranslate();
        // Hands the application to LibApp last, after all caches and the Gson exist.
        LibApp.getInstance().install(this);
    }

    /**
     * awsTranslateMap is initialised at its declaration during construction, so it already exists
     * when onCreate reaches here.
     */
    private void initTranslate() {
        awsTranslateMap.put("AccessKeyId", "");
        awsTranslateMap.put("SecretAccessKey", "");
        awsTranslateMap.put("SessionToken", "");
    }


    /**
     * Public and mutable, so other code can replace the three credential entries seeded by
     * initTranslate.
     */
    public HashMap<String, String> awsTranslateMap = new HashMap<>();

    /**
     * Starts the local transfer service, then initialises AWSMobileClient asynchronously. A
     * failure to start the service is only printed, so client initialisation still proceeds.
     */
    private void initAWS() {
        try {
            //init aws local transfer service
            LocalTransferService.startService(this);
        } catch (Exception e) {
            e.printStackTrace();
        }


        AWSMobileClient.getInstance().initialize(getApplicationContext(), new Callback<UserStateDetails>() {
            @Override
            public void onResult(UserStateDetails userStateDetails) {
                LogUtil.i(TAG, "AWSMobileClient initialized. User State is " + userStateDetails.getUserState());

                // The TransferUtility reuses the mobile client's own configuration and wraps an S3
                // client authenticated by that client.
                TransferUtility transferUtility = TransferUtility.builder()
                        .context(getApplicationContext())
                        .awsConfiguration(AWSMobileClient.getInstance().getConfiguration())
                        .s3Client(new AmazonS3Client(AWSMobileClient.getInstance()))
                        .defaultBucket("batmessenger")
                        .build();

                if (transferUtility != null) {
                    // getTransferUtility returns null until this callback has run.
                    setTransferUtility(transferUtility);
                } else {
                    LogUtil.e(TAG, "initAWS error::build transfer utility fail");
                    FirebaseCrashlytics.getInstance().recordException(new Exception("initAWS error::build transfer utility fail"));
                }


            }

            @Override
            public void onError(Exception e) {
                // A failure is logged and reported to Crashlytics; transferUtility keeps its
                // previous value.
                LogUtil.e(TAG, "initAWS error: " + e.getMessage());
                e.printStackTrace();
                //record exception
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        });
    }

    /**
     * Runs on ThreadPoolUtil because getBucketInfo is a blocking network call. The context is used
     * only to read resources, and type is used only in log lines. The OSS client is stored only if
     * the bucket probe succeeds.
     */
    public void initAliOSSClient(Context context, String bucketName, String filePath, String type) {


        ThreadPoolUtil.execute(() -> {
            LogUtil.d(TAG, "initAliOSSClient::----------------------1 and from : " + type);
            // OSS SDK logging is switched on only at the highest app log level.
            if (LogUtil.getLogLevel() == LogUtil.Level.Level_HIGH.ordinal()) {
                OSSLog.enableLog();
            }
            String stsServer = context.getResources().getString(R.string.oss_sts_server);
            // bucketName replaces the format specifier in the resource template. If the template
            // has no specifier, String.format ignores the extra argument and returns it unchanged.
            stsServer = String.format(stsServer, bucketName);
            LogUtil.d(TAG, "initAliOSSClient::sts server is: " + stsServer);
            OSSAuthCredentialsProvider credentialProvider = new OSSAuthCredentialsProvider(stsServer);
            ClientConfiguration conf = new ClientConfiguration();
            // 15 s connect and socket timeouts, at most 5 concurrent requests, and up to 2 retries
            // after a failed request.
            conf.setConnectionTimeout(15 * 1000); // 连接超时，默认15秒
            conf.setSocketTimeout(15 * 1000); // socket超时，默认15秒
            conf.setMaxConcurrentRequest(5); // 最大并发请求书，默认5个
            conf.setMaxErrorRetry(2); // 失败后最大重试次数，默认2次
            // Uses the application context rather than the passed one, so the client does not hold
            // on to an activity.
            OSS oss = new OSSClient(getApplicationContext(), MyConfig.OSS_ENDPOINT, credentialProvider, conf);
            LogUtil.d(TAG, "initAliOSSClient::----------------------2");
            try {
                String s3Bucket = "bat-cover";
                LogUtil.d(TAG, "initAliOSSClient::s3Bucket is: " + s3Bucket);
                // This request acts as a probe. If it throws, setOssClient is skipped and any
                // earlier client stays in place.
                OSSBucketSummary info = oss.getBucketInfo(new GetBucketInfoRequest(s3Bucket)).getBucket();
                LogUtil.d(TAG, "initAliOSSClient::----------------------2-2");
                LogUtil.d(TAG, "initAliOSSClient::oss info is: " + info.toString());
                LogUtil.d(TAG, "initAliOSSClient::----------------------3");
                // The client is stored before notifyChanged, so listeners that react to the
                // notification can already read it through getOssClient.
                setOssClient(oss);
                OssUpdateSuccessUtils.Companion.notifyChanged();
            } catch (ClientException e) {
                // ClientException covers client-side failures such as network errors; the client
                // is not stored.
                e.printStackTrace();
                LogUtil.d(TAG, "initAliOSSClient::----------------------2-4::error is: " + e.getMessage());
                //record exception
                FirebaseCrashlytics.getInstance().recordException(new Exception("initS3 error::build ClientException fail"));
            } catch (ServiceException e) {
                // ServiceException means the server answered with an error; this path is handled
                // the same way as the client-side one.
                e.printStackTrace();
                LogUtil.d(TAG, "initAliOSSClient::----------------------2-5::error is: " + e.getMessage());
                //record exception
                FirebaseCrashlytics.getInstance().recordException(new Exception("initS3 error::build ServiceException fail"));
            }
            // Reached on both the success and the failure paths.
            LogUtil.d(TAG, "initAliOSSClient::----------------------2-1");
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Secondary dex files are loaded here, before onCreate, so classes in them can be resolved
        // during startup.
        MultiDex.install(this);
    }

    /**
     * fp identifies the task. A null or empty fp does nothing. Download status 0 marks success and
     * 2 marks failure, and only tasks in the time-message queue get their database row updated.
     * For example, if fp is in both collections and havException is true, it is removed from both
     * and the row is set to 2.
     */
    public void removeDownLoadTask(String fp, boolean havException) {
        try {
            int state = 0;
            if (havException) {
                state = 2;
            }
            if (!TextUtils.isEmpty(fp)) {
                // Removing the key releases the download entry for fp in the shared map.
                if (mNormalMediaMsgDownLoadList != null && mNormalMediaMsgDownLoadList.containsKey(fp)) {
                    mNormalMediaMsgDownLoadList.remove(fp);
                    LogUtil.d(TAG, "removeDownLoadTask::remove download list fp ok");
                }
                if (mTimeMsgTaskList != null && mTimeMsgTaskList.contains(fp)) {
                    mTimeMsgTaskList.remove(fp);
                    // The stored temp message is looked up by the same fp, and its status is
                    // written back only if a row exists.
                    TempChatMessageBean bean = TempChatMessageHelper.getSingleton().getOneMessage(fp);
                    if (bean != null) {
                        bean.setDownload_status(state);
                        TempChatMessageHelper.getSingleton().upData(bean);
                    }
                    LogUtil.d(TAG, "removeDownLoadTask::remove time list fp ok");
                }
            }
        } catch (Exception e) {
            // Any exception is printed and swallowed, so callers cannot see a failed update.
            e.printStackTrace();
        }

    }


    /**
     * Empties every in-memory collection and then the Netty file cache. An exception stops the
     * remaining steps and is only printed.
     */
    public void clearCache() {
        try {
            //clear mem cache
            if (mNormalMediaMsgDownLoadList != null) {
                mNormalMediaMsgDownLoadList.clear();
            }
            if (mTempChatMediaMsgTaskList != null) {
                mTempChatMediaMsgTaskList.clear();
            }
            if (mBurnMsgList != null) {
                mBurnMsgList.clear();
            }
            if (mSingleChatMediaMsgTaskList != null) {
                mSingleChatMediaMsgTaskList.clear();
            }
            if (mSingleWaitingHZMap != null) {
                mSingleWaitingHZMap.clear();
            }
            if (mGroupWaitingHZMap != null) {
                mGroupWaitingHZMap.clear();
            }
            if (mTimeMsgTaskList != null) {
                mTimeMsgTaskList.clear();
            }
            if (mSingleVoiceMsgTaskList != null) {
                mSingleVoiceMsgTaskList.clear();
            }
            if (mGroupVoiceMsgTaskList != null) {
                mGroupVoiceMsgTaskList.clear();
            }
            //clear nio file cache
            NettyFileUtils.getInstance().clearCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The two-second delayed task runs on the main-looper handler. Registration is guarded by the
     * null check, so a repeated call only logs.
     */
    private void registNetworkChangeReceiver() {
        //注册监听器
        getInstance().getDelyHander().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mNetworkChangeReceiver == null) {
                    LogUtil.d(TAG, "start network change receiver");
                    IntentFilter intentFilter = new IntentFilter();
                    // The receiver is registered for connectivity changes, Wi-Fi enable/disable
                    // changes and Wi-Fi network-state changes.
                    intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                    intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
                    intentFilter.addAction("android.net.wifi.STATE_CHANGE");
                    mNetworkChangeReceiver = new NetworkChangeReceiver();
                    registerReceiver(mNetworkChangeReceiver, intentFilter);
                    // Records when the receiver started listening, readable through
                    // getNetWorkListenerRegistTime.
                    mNetWorkListenerRegistTime = TimeUtils.getCurrentTime();
                } else {
                    LogUtil.d(TAG, "network change receiver already exit");

                }
            }
        }, 2 * 1000);

    }

    private void buildComponent() {
        // The component is built once in onCreate; getAppComponent returns null before then.
        appComponent = AppComponent.Initializer.init(this);
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }

    /**
     * Returns null if called before onCreate has run.
     */
    public static Iapplication getInstance() {
        return instance;
    }


    //附加Handler 每次都获取主线程的hander
    public Handler getDelyHander() {
        // Rebuilds the Handler when the reference is missing or has been cleared. The Handler is
        // bound to the main looper, so posted runnables run on the main thread.
        if (sfHandler == null) {
            sfHandler = new SoftReference<Handler>(new Handler(this.getMainLooper()));
        }
        Handler handler = sfHandler.get();
        // A cleared soft reference returns null, so a fresh main-looper Handler replaces it.
        if (handler == null) {
            sfHandler = new SoftReference<Handler>(new Handler(this.getMainLooper()));
            handler = sfHandler.get();
        }
        return handler;
    }


    /**
     * get and set for globle uid
     *
     * @return
     */

    public String getmGloabUid() {
        return mGloabUid;
    }

    public void setmGloabUid(String mGloabUid) {
        this.mGloabUid = mGloabUid;
    }

    /**
     * Returns the live map rather than a copy, so a caller's changes are seen by
     * removeDownLoadTask and clearCache.
     */
    public ConcurrentHashMap<String, Long> getDownLoadList() {
        return mNormalMediaMsgDownLoadList;
    }

    /**
     * temp message download
     *
     * @return
     */
    public Map<String, ChatBaseBean> getBurnMsgList() {
        return mBurnMsgList;
    }

    /**
     * all single chat media msg
     *
     * @return
     */
    public ConcurrentLinkedQueue<ChatMessageBean> getmSingleChatMediaMsgTaskList() {
        return mSingleChatMediaMsgTaskList;
    }


    /**
     * single chat media msg 中指定等待后缀与发送者数据哈希map
     *
     * @return
     */
    public ConcurrentHashMap<String, String> getmSingleWaitingHZMap() {
        return mSingleWaitingHZMap;
    }

    /**
     * time sync msg 集合(p2p and group p2p)
     *
     * @return
     */
    public ConcurrentLinkedQueue<String> getmTimeMsgTaskList() {
        return mTimeMsgTaskList;
    }

    /**
     * single chat all voice chat msg
     *
     * @return
     */
    public ConcurrentLinkedQueue<String> getmSingleVoiceMsgTaskList() {
        return mSingleVoiceMsgTaskList;
    }

    /**
     * group chat all voice chat msg
     *
     * @return
     */
    public ConcurrentLinkedQueue<String> getmGroupVoiceMsgTaskList() {
        return mGroupVoiceMsgTaskList;
    }


    /**
     * temp chat msg
     *
     * @return
     */
    public ConcurrentLinkedQueue<ChatMessageBean> getmTempChatMediaMsgTaskList() {
        return mTempChatMediaMsgTaskList;
    }


    /**
     * Defaults to 0 and is only stored and returned here.
     */
    public int getDownLoadState() {
        return mDownLoadNewApkState;
    }

    public void setDownLoadState(int mDownLoadState) {
        this.mDownLoadNewApkState = mDownLoadState;
    }

    public long getNetWorkListenerRegistTime() {
        return mNetWorkListenerRegistTime;
    }

    /**
     * Null until the initAWS callback has set it.
     */
    public TransferUtility getTransferUtility() {
        return transferUtility;
    }

    public void setTransferUtility(TransferUtility transferUtility) {
        this.transferUtility = transferUtility;
    }

    /**
     * Null until initAliOSSClient completes a successful bucket probe; it is written from a pool
     * thread.
     */
    public OSS getOssClient() {
        return mOssClient;
    }

    public void setOssClient(OSS ossClient) {
        mOssClient = ossClient;
    }

    public Gson getmGson() {
        return mGson;
    }

    /**
     * Falls back to the application instance when mActivity is null.
     */
    public Context getmActivity() {
        if (mActivity == null) {
            return instance;
        }
        return mActivity;
    }


    /**
     * Cached reference to the RtcEngineManager, filled lazily and first requested from onCreate.
     */
    private RtcEngineManager mRtcEngineManager;

    /**
     * Both accessors synchronise on this object, so concurrent first calls assign the manager only
     * once. Java monitors are reentrant, so getRtcEngineManager can call this method while holding
     * the lock.
     */
    public synchronized void iniRtcEngineManager() {
        if (mRtcEngineManager == null) {
            mRtcEngineManager = RtcEngineManager.getRtcEngineManager();
        }
    }

    /**
     * Lazily fills the cache on first use and returns the same manager afterwards.
     */
    public synchronized RtcEngineManager getRtcEngineManager() {
        if (mRtcEngineManager == null) {
            iniRtcEngineManager();
        }
        return mRtcEngineManager;
    }
}
