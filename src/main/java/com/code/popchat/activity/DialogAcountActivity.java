package com.code.popchat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.code.library.utils.AppManager;
import com.code.library.utils.SPCommonUtils;
import com.code.popchat.R;
import com.code.popchat.base.MvpActivity;

/**
 * 帐号在其他设备登录: shown by MsgService after it closed every connection. OK goes back to
 * the login screen; cancel closes the app. Either way the next start asks for a login again.
 */
public class DialogAcountActivity extends MvpActivity {
    public static final String TAG = "DialogAcountActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The View overload keeps the manifest's see-through dialog theme (setContentView(int)
        // switches to the screen theme first).
        setContentView(getLayoutInflater().inflate(R.layout.general_dialog_layout, null));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER);
        setFinishOnTouchOutside(false);
        // The session was taken over, so a restart must not log in with it again.
        SPCommonUtils.getInstance().putWhetherToGoOut(true);

        ((TextView) findViewById(R.id.tv_title)).setText(R.string.warning);
        ((TextView) findViewById(R.id.tv_content)).setText(R.string.account_other_login);
        TextView tvOk = findViewById(R.id.tv_ok);
        TextView tvCancel = findViewById(R.id.tv_cancel);
        tvOk.setText(R.string.ok);
        tvCancel.setText(R.string.cancel);
        tvOk.setOnClickListener(v -> reLogin());
        tvCancel.setOnClickListener(v -> AppManager.getAppManager().finishAllActivity());
    }

    /**
     * 销毁所有界面 重新打开登录界面
     */
    private void reLogin() {
        Intent intent = new Intent(this, HaloLoginActivity.class);
        intent.putExtra("code", 3);
        AppManager.getAppManager().finishAllActivity();
        AppManager.getAppManager().simpleStartActivity(this, intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key does not dismiss the dialog: one of its two buttons must be chosen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
