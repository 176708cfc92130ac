/*
 * Settings screen that sends each tapped row to another screen, a dialog or a server request, and
 * handles the server's replies for logout, account deletion and the support-contact lookup. Clicks
 * arrive through onViewClicked. Logout, deletion and the support lookup show the shared progress
 * dialog and send a TcpRequestHelper request. The replies come back through the
 * MsgService.ResDataListener callbacks, which hand their work to runOnUiThread. Replies are acted
 * on only when their tag object's text contains TAG. A logout or deletion reply ends in exitLogin,
 * which ends the session and reopens the login screen.
 */
package com.code.popchat.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import batprotobuf.UsersMid;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.blankj.utilcode.util.NetworkUtils;
import com.code.data.sql.sqlbean.UserFriendsInfoBean;
import com.code.data.sql.sqlhelper.UserFriendsHelper;
import com.code.library.utils.AppManager;
import com.code.library.utils.DialogUtils;
import com.code.library.utils.LogUtil;
import com.code.library.utils.SPCommonUtils;
import com.code.library.utils.SPUserUtils;
import com.code.popchat.R;
import com.code.popchat.activity.setting.NotificationsActivity;
import com.code.popchat.activity.wallet.PayPasswordActivity;
import com.code.popchat.applicatioin.Iapplication;
import com.code.popchat.base.MvpActivity;
import com.code.popchat.billing.ui.ReceiptsPaymentsDetailsActivity;
import com.code.popchat.netty.ServiceHandler;
import com.code.popchat.service.MsgService;
import com.code.popchat.utils.APKVersionCodeUtils;
import com.code.popchat.utils.GoogleLoginUtils;
import com.code.popchat.utils.TcpRequestHelper;
import com.code.popchat.view.NewSettingItem;
import com.code.popchat.view.dialog.DeleteAccountDialog;
import com.code.popchat.view.dialog.ExitLoginDialog;

import org.greenrobot.eventbus.EventBus;

public class MeSettingActivity extends MvpActivity implements MsgService.ResDataListener {

    /**
     * TAG is passed to MsgService when the listener is set and closed, and it is also matched
     * against the text of each reply's tag object.
     */
    public static final String TAG = "MeSettingActivity";

    /**
     * Created in onCreate after setContentView; onDestroy unbinds it, which nulls the bound view
     * fields and removes their click listeners.
     */
    private Unbinder unbinder;

    @BindView(R.id.iv_back)
    ImageView ivBack;

    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.notification)
    NewSettingItem notification;

    @BindView(R.id.signOut)
    TextView signOut;

    @BindView(R.id.deleteAccount)
    TextView deleteAccount;

    /**
     * Support-contact row; tapping it starts the support lookup, and onResume hides it when
     * SPCommonUtils reports isKF.
     */
    @BindView(R.id.kefu_id)
    NewSettingItem kefu_backgroup;

    /**
     * Pay-password row; onCreate sets its title and every onResume sets its visibility.
     */
    @BindView(R.id.modifyPassword)
    NewSettingItem modifyPassword;

    /**
     * One handler for every bound row. Each id here must also be wired in
     * MeSettingActivity_ViewBinding, and an id missing from the switch does nothing.
     */
    @OnClick({R.id.iv_back, R.id.notification, R.id.signOut, R.id.deleteAccount,  R.id.kefu_id,
            R.id.modifyPassword
            , R.id.pp_si, R.id.ts_si, R.id.publish_si, R.id.change_language
    })
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.change_language:
                AppManager.getAppManager().simpleStartActivity(mActivity, new Intent(mActivity, MulitLanguageActivity.class)); // 修改語系
                break;
            case R.id.modifyPassword:
                AppManager.getAppManager().simpleStartActivity(this, new Intent(this, PayPasswordActivity.class).putExtra("from", 1));
                break;
            case R.id.iv_back:
                AppManager.getAppManager().simpleFinishActivity(this);
                break;

            case R.id.notification:
                AppManager.getAppManager().simpleStartActivity(mActivity, new Intent(mActivity, NotificationsActivity.class));

                break;

            case R.id.kefu_id:  // 客服充值
                // The progress dialog stays up until a reply arrives. ResWithData and Error both
                // dismiss it, and a reply with a non-zero uid opens the support chat.
                DialogUtils.getInstence().showDialog(this, "");
                TcpRequestHelper.getInstance().getSupportUser();
                break;
            case R.id.signOut:
                showExitDialog();
                break;

            case R.id.deleteAccount: // 注销
                setDestroyDialog();
                break;

            case R.id.pp_si:  //隐私协议
                // The same agreement screen serves both entries; type 1 here and type 0 for the
                // terms entry tell them apart.
                Intent intent1 = new Intent(mActivity, TermAgreementActivity.class);
                intent1.putExtra("type", 1);
                AppManager.getAppManager().simpleStartActivity(mActivity, intent1);
                break;

            case R.id.ts_si:  //条款协议
                Intent intent2 = new Intent(mActivity, TermAgreementActivity.class);
                intent2.putExtra("type", 0);
                AppManager.getAppManager().simpleStartActivity(mActivity, intent2);
                break;

            case R.id.publish_si:  //交易记录

                Intent intent = new Intent(mActivity, ReceiptsPaymentsDetailsActivity.class);
                AppManager.getAppManager().simpleStartActivity(mActivity, intent);


                break;


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pony_me_setting);
        unbinder = ButterKnife.bind(this);
        immersive();
        APKVersionCodeUtils.getInstance().getVerName(this);


        // Read only here, at creation; onResume changes this row's visibility but never its title.
        if (SPUserUtils.getInstance().isSetPayPassword()) {
            modifyPassword.setTitle(getResources().getString(R.string.pay_password_success));
        } else {
            modifyPassword.setTitle(getResources().getString(R.string.create_pay_password));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on every resume because onPause, onStop and onDestroy each close the listener
        // under the same TAG.
        MsgService.setDataListener(this, TAG);

        // Nothing here shows the row again, so once hidden it stays hidden for the life of this
        // activity.
        if (SPCommonUtils.getInstance().isKF()) {
            kefu_backgroup.setVisibility(View.GONE);
        }
        // The row is shown only when the stored gender is 2 or the user type is 3, and is hidden
        // otherwise; this is rechecked on every resume.
        if (SPUserUtils.getInstance().getGender() == 2 || SPUserUtils.getInstance().getUserType() == 3) {
            modifyPassword.setVisibility(View.VISIBLE);
        } else {
            modifyPassword.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the status bar transparent and lets content draw beneath it. On API 21 and above it
     * clears the translucent flag, draws the system bar backgrounds itself and sets a transparent
     * color. Older versions fall back to the translucent-status flag.
     */
    private void immersive() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //5.0及以上
            View decorView = getWindow().getDecorView();
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            // OR-ing keeps the existing UI flags and adds a full-screen, stable layout, so content
            // extends under the status bar without shifting when the bars change.
            int option = decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
        } else { //5.0以下
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }


    /**
     * Kept so that onDestroy can dismiss a logout dialog that is still showing; each
     * showExitDialog call replaces it with a new instance.
     */
    private ExitLoginDialog exitLoginDialog;

    private void showExitDialog() {
        exitLoginDialog = new ExitLoginDialog(this);
        exitLoginDialog.showDialog();
        // A confirm tap goes to exitLoginListener.onEnsure.
        exitLoginDialog.setOnDialogListener(exitLoginListener);
    }

    /**
     * 点击退出登录
     */
    private ExitLoginDialog.OnDialogListener exitLoginListener = new ExitLoginDialog.OnDialogListener() {
        @Override
        public void onEnsure() {
            // Logout needs a network connection; without one, only a toast is shown and no request
            // is sent.
            if (NetworkUtils.isConnected()) {
                DialogUtils.getInstence().showDialog(MeSettingActivity.this, null);
                // The progress dialog is shown at once, and loginOut is sent 1000 ms later on the
                // application's delay handler. Its reply is handled in ResNoData.
                Iapplication.getInstance().getDelyHander().postDelayed(() -> TcpRequestHelper.getInstance().loginOut(), 1000);
            } else {
                toastShow(getResources().getString(R.string.no_network));
            }
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Held so that the listener's onCancel can dismiss it; each setDestroyDialog call replaces it.
     */
    private DeleteAccountDialog destroyDialog;

    /**
     * 注销弹框
     */
    private void setDestroyDialog() {
        destroyDialog = new DeleteAccountDialog(this, false);
        destroyDialog.show();

        destroyDialog.setOnGeneralDialogListener(new DeleteAccountDialog.OnGeneralDialogListener() {
            @Override
            public void onCancel() {
                destroyDialog.dismiss();
            }

            @Override
            public void onEnsure() {
                // The request is sent at once and its reply leads to exitLogin. This dialog is not
                // dismissed here.
                if (NetworkUtils.isConnected()) {
                    DialogUtils.getInstence().showDialog(MeSettingActivity.this, null);
                    TcpRequestHelper.getInstance().destoryAcount();
                } else {
                    toastShow(getResources().getString(R.string.no_network));
                }
            }
        });
    }

    /**
     * isSuccess is not read, so either reply code leads to exitLogin(true).
     */
    @Override
    public void ResNoData(String sub_pack, boolean isSuccess, Object obj) {
        runOnUiThread(() -> {
            // Replies whose tag object's text lacks TAG are ignored, so replies that carry another
            // listener's tag trigger nothing here.
            if (obj.toString().contains(TAG)) {
                switch (sub_pack) {
                    case "a6678b04":  //退出登录
                        LogUtil.d(TAG, "CRC_RES_LOGOUT");
                        exitLogin(true);
                        break;

                    case "a6678b06":  //注销账号回调
                        LogUtil.d(TAG, "CRC_RES_CLEAN_ACCOUNT");
                        exitLogin(true);
                        break;
                }
            }
        });
    }

    @Override
    public void ResWithData(String sub_pack, Object obj, Object obj2) {
        runOnUiThread(() -> {
            // Unlike ResNoData, this method dismisses the progress dialog before the tag check, so
            // any reply that arrives here closes it.
            DialogUtils.getInstence().dismiss();
            if (obj2.toString().contains(TAG)) {
                switch (sub_pack) {
                    case "a8000015": //充值客服信息
                        // The cast relies on this reply code carrying a UsersMid.ResSupportUser;
                        // any other payload type would throw ClassCastException.
                        UsersMid.ResSupportUser resSupportUser = (UsersMid.ResSupportUser) obj;
                        LogUtil.d(TAG, "---UsersMid.ResSupportUser---: " + resSupportUser);
                        // A uid of 0 is treated as no support contact, and the only result is the
                        // network-error toast.
                        if (resSupportUser.getUc().getUid() != 0) {

                            // The support user is stored as a friend record before the chat opens.
                            UserFriendsHelper.getSingleton().InsertData(new UserFriendsInfoBean(resSupportUser.getUc(), 1, true));


                            // Any ChatActivity tracked by AppManager is finished before the new
                            // one is started with the support user's uid (cast to int), avatar and
                            // nickname.
                            AppManager.getAppManager().finishActivity(ChatActivity.class);
                            Intent intent = new Intent(this, ChatActivity.class);
                            intent.putExtra("QueryId", (int) resSupportUser.getUc().getUid());
                            intent.putExtra("avatar", resSupportUser.getUc().getAvatar());
                            intent.putExtra("nickName", resSupportUser.getUc().getNickName());
                            intent.putExtra("isSupport", true);
                            AppManager.getAppManager().simpleStartActivity(this, intent);
                        } else {
                            toastShow(getResources().getString(R.string.network_error_info));
                        }

                        break;
                }
            }
        });
    }

    /**
     * Any request error closes the progress dialog and shows the error text. There is no tag
     * check.
     */
    @Override
    public void Error(int errId, String error, Object obj) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "request error: " + error);
                DialogUtils.getInstence().dismiss();
                ToastShow(error);
            }
        });
    }

    /**
     * 退出登录的动作
     */
    private void exitLogin(boolean needToRedirect) {

        // Stores an empty CPS info, closes all connections through ServiceHandler with the
        // redirect flag, and signs out of Google. It then restarts at the login screen with code
        // 3.
        SPUserUtils.getInstance().setCpsInfo("");

        LogUtil.d(TAG, "exitLogin and set login out status to true");
        //关闭连接资源
        ServiceHandler.getInstance().closeAll(needToRedirect);

        GoogleLoginUtils.Companion.getInstance().signOut(this);


        //销毁所有界面 重新打開登錄界面

        Intent intent = new Intent(this, HaloLoginActivity.class);
        intent.putExtra("code", 3);
        // All tracked activities are finished before the login screen is started, and the progress
        // dialog is dismissed last.
        AppManager.getAppManager().finishAllActivity();
        AppManager.getAppManager().simpleStartActivity(this, intent);
        DialogUtils.getInstence().dismiss();

    }

    @Override
    protected void onPause() {
        super.onPause();
        MsgService.closeListener(TAG);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MsgService.closeListener(TAG);
    }

    /**
     * Releases everything this screen set up: the view bindings, the logout dialog, any EventBus
     * registration, the MsgService listener, and the shared progress dialog with its timeout
     * listener.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
        if (exitLoginDialog != null) {
            exitLoginDialog.dismissDialog();
            exitLoginDialog = null;
        }
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        MsgService.closeListener(TAG);
        DialogUtils.getInstence().dismiss();
        DialogUtils.getInstence().removeDialogTimeOutListener();
    }

}
