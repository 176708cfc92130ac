/*
 * Shows four notification switches and a keep-alive switch, each set from values kept by
 * SPUserUtils or SPCommonUtils. Toggling one of the four shows a dialog, records the switch id,
 * value and a type from 1 to 4, and sends that type and value through TcpRequestHelper; the value
 * is stored only when MsgService reports success to ResNoData. An error, a failed reply or a
 * dialog timeout flips the switch back through revertSwitch, and isSetFail makes onCheckedChanged
 * ignore that flip. The keep-alive switch is stored at once and, a second later, starts or stops
 * the keep-alive server and calls ServiceHandler's restartServer.
 */
package com.code.popchat.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;

import com.code.library.utils.AppManager;
import com.code.library.utils.DialogUtils;
import com.code.library.utils.LogUtil;
import com.code.library.utils.SPCommonUtils;
import com.code.library.utils.SPUserUtils;
import com.code.popchat.R;
import com.code.popchat.applicatioin.Iapplication;
import com.code.popchat.base.MvpActivity;
import com.code.popchat.dagger.component.AppComponent;
import com.code.popchat.netty.ServiceHandler;
import com.code.popchat.service.MsgService;
import com.code.popchat.utils.ImmersionUtils;
import com.code.popchat.utils.TcpRequestHelper;
import com.code.popchat.utils.Utils;

/*
* 指令类型 1：表示开启/关闭新消息提醒
2：表示开启/关闭消息预览
3：表示开启/关闭声音提醒
4：表示开启/关闭震动提醒
* */
public class NotificationsActivity extends MvpActivity implements CompoundButton.OnCheckedChangeListener, MsgService.ResDataListener, DialogUtils.IDialogTimeOut {

    /**
     * TAG also names this screen's MsgService listener, and ResNoData only handles replies whose
     * pram contains it.
     */
    public static final String TAG = "NotificationsActivity";
    private static final int SINGLE_REQ_CODE = 256;
    private static final int GROUP_REQ_CODE = 512;

    @BindView(R.id.notification_sb)
    Switch mSingleMsgNotify;
    @BindView(R.id.previews_sb)
    Switch mSingleMsgReview;
    @BindView(R.id.sound_sb)
    Switch mSoundNotify;
    @BindView(R.id.vibrate_sb)
    Switch mVibrateNotify;
    @BindView(R.id.iv_back)
    ImageView iv_back;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.msg_notification_sb)
    Switch settingConnect;

    /**
     * Resource id of the switch whose request is still unanswered; 0 means none, and revertSwitch
     * does nothing then.
     */
    private int mViewID;
    private boolean mSetValue;  //存储用户设置的开关值
    /**
     * Set just before revertSwitch calls setChecked, and cleared by the very next onCheckedChanged
     * call.
     */
    private boolean isSetFail;  //设置失败
    private int type = 0;  //记录用户进入页面操作的是哪个开关

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        ImmersionUtils.immersive(this);

        initView();
        initData();
        initListener();
    }

    @Override
    protected void injectIn(AppComponent appComponent) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume and removed with closeListener(TAG) in onDestroy.
        MsgService.setDataListener(this,TAG);
    }

    private void initView() {
        // The timeout callback is set on the shared DialogUtils instance, so onDestroy must remove
        // it again.
        DialogUtils.getInstence().setDialogTimeOutListener(this);

        // Each switch is set from storage before its listener is attached, so this first
        // setChecked sends no request.
        mSingleMsgNotify.setChecked(SPUserUtils.getInstance().getSetting_SingleMsgNotify());
        mSingleMsgNotify.setOnCheckedChangeListener(this);

        mSingleMsgReview.setChecked(SPUserUtils.getInstance().getSetting_SingleMsgPreview());
        mSingleMsgReview.setOnCheckedChangeListener(this);

        mSoundNotify.setChecked(SPUserUtils.getInstance().getSetting_SoundNotify());
        mSoundNotify.setOnCheckedChangeListener(this);

        mVibrateNotify.setChecked(SPUserUtils.getInstance().getSetting_VibrateNotifyNotify());
        mVibrateNotify.setOnCheckedChangeListener(this);

        // settingConnect gets its own listener instead of this activity, so onCheckedChanged never
        // sees it and no TCP request is sent for it.
        settingConnect.setChecked(SPCommonUtils.getInstance().geSaveActivity());
        settingConnect.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // This dialog uses a 5000 ms delay; dialogTimeOut later puts the delay back to 0.
            DialogUtils.getInstence().setmDelayTime(5000);
            DialogUtils.getInstence().showDialog(NotificationsActivity.this, "");
            SPCommonUtils.getInstance().setSaveActivity(isChecked);
            // The flag is stored first, and the start or stop and the restart run 1000 ms later on
            // the application's delay handler.
            Iapplication.getInstance().getDelyHander().postDelayed(() -> {
                if (isChecked) {
                    Utils.getInstance().startKeepLiveServer();
                } else {
                    Utils.getInstance().stopKeepLiveServer();
                }
                ServiceHandler.getInstance().restartServer(TAG);
            }, 1000);
        });

        iv_back.setOnClickListener(view -> AppManager.getAppManager().simpleFinishActivity(NotificationsActivity.this));
    }

    private void initData() {
    }

    private void initListener() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MsgService.closeListener(TAG);
        DialogUtils.getInstence().removeDialogTimeOutListener();
    }

    @Override
    public void ResWithData(String action, Object data, Object pram) {

    }

    @Override
    public void ResNoData(String action, boolean isSuccess, Object pram) {
        runOnUiThread(() -> {
            // For example, a pram of "NotificationsActivity" is handled here, while a reply
            // carrying another screen's tag is only logged.
            if (pram.toString().contains(TAG)) {
                DialogUtils.getInstence().dismiss();
                if (isSuccess) {
                    // type picks which stored setting receives mSetValue, using the same 1 to 4
                    // numbering as the request.
                    switch (type) {
                        case 1:
                            SPUserUtils.getInstance().putSetting_SingleMsgNotify(mSetValue);
                            break;
                        case 2:
                            SPUserUtils.getInstance().putSetting_SingleMsgPreview(mSetValue);
                            break;
                        case 3:
                            SPUserUtils.getInstance().putSetting_SoundNotify(mSetValue);
                            break;
                        case 4:
                            SPUserUtils.getInstance().putSetting_VibrateNotifyNotify(mSetValue);
                            break;
                    }
                    // With mViewID cleared, a later error or timeout finds no switch to revert.
                    mViewID = 0;
                } else {
                    revertSwitch();
                }
            } else {
                LogUtil.e(TAG, "impl ResNoData listener error in " + TAG);
            }
        });
    }

    @Override
    public void Error(int i, String s, Object pram) {
        // On error the server message is shown and the dialog closed. Nothing is stored, and the
        // switch of a request still unanswered goes back.
        runOnUiThread(() -> {
            LogUtil.d(TAG, "request error: " + s);
            ToastShow(s);
            DialogUtils.getInstence().dismiss();
            revertSwitch();
        });
    }

    @Override
    public void dialogTimeOut() {
        runOnUiThread(() -> {
            // After a timeout, the switch of a request still unanswered goes back, and the dialog
            // delay is reset to 0.
            revertSwitch();
            DialogUtils.getInstence().setmDelayTime(0);
        });
    }

    /**
     * Puts the switch of the request still unanswered (mViewID, 0 = none) back to its old value.
     * That change is skipped by onCheckedChanged, so it sends no request.
     */
    private void revertSwitch() {
        if (mViewID != 0) {
            // isSetFail must be set before setChecked, because setChecked calls onCheckedChanged
            // at once when the state changes. Example: the user turns sound on (mSetValue true),
            // the request fails, setChecked(false) turns it off, and that callback returns early.
            isSetFail = true;
            ((CompoundButton) findViewById(mViewID)).setChecked(!mSetValue);
            mViewID = 0;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == SINGLE_REQ_CODE || requestCode == GROUP_REQ_CODE) && resultCode == RESULT_OK && data != null && !TextUtils.isEmpty(data.getStringExtra("obj"))) {
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        try {
            // This skips the change that revertSwitch makes. It sends no request and is not
            // stored.
            if (isSetFail) {
                isSetFail = false;
                return;
            }
            DialogUtils.getInstence().showDialog(NotificationsActivity.this, "");
            // Each toggle replaces mViewID, mSetValue and type, so the pending state always
            // describes the latest switch only.
            mViewID = buttonView.getId();
            switch (mViewID) {
                case R.id.notification_sb: //开启/关闭新消息提醒
                    mSetValue = isChecked;
                    type = 1;
                    // setSwitch gets the new value and the type number, here 1 for new-message
                    // alerts; the other cases differ only in the type, 2 to 4.
                    TcpRequestHelper.getInstance().setSwitch(mSetValue, 1);
                    break;
                case R.id.previews_sb: //开启/关闭消息预览
                    mSetValue = isChecked;
                    type = 2;
                    TcpRequestHelper.getInstance().setSwitch(mSetValue, 2);
                    break;
                case R.id.sound_sb: //开启/关闭声音提醒
                    mSetValue = isChecked;
                    type = 3;
                    TcpRequestHelper.getInstance().setSwitch(mSetValue, 3);
                    break;
                case R.id.vibrate_sb: //开启/关闭震动提醒
                    mSetValue = isChecked;
                    type = 4;
                    TcpRequestHelper.getInstance().setSwitch(mSetValue, 4);
                    break;
            }

        } catch (Exception e) {
            // An exception is only printed; the dialog stays up until a reply, an error or a
            // timeout closes it.
            e.printStackTrace();
        }
    }
}
