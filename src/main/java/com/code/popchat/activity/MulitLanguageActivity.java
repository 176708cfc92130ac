/*
 * Lets the user switch the app between English and Traditional Chinese. initData reads the stored
 * language and checks the matching item, onClick moves the check mark and records the choice in
 * langMark, and the Done button hands langMark to updateLanguage. updateLanguage saves the choice
 * and restarts the main screen in a fresh task. currentMultiItem and langMark are the shared
 * state, and initData sets both before any click can reach onClick.
 */
package com.code.popchat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.code.library.utils.AppManager;
import com.code.library.utils.LogUtil;
import com.code.library.utils.SPCommonUtils;
import com.code.library.utils.SPUserUtils;
import com.code.library.utils.SupportLanguageUtils;
import com.code.popchat.R;
import com.code.popchat.base.MvpActivity;
import com.code.popchat.dagger.component.AppComponent;
import com.code.popchat.utils.ImmersionUtils;
import com.code.popchat.utils.TcpRequestHelper;
import com.code.popchat.view.MultiLanguageItem;

import java.util.Locale;

public class MulitLanguageActivity extends MvpActivity {

    private static final String TAG = "MulitLanguageActivity";
    @BindView(R.id.multi_zh_tw)
    MultiLanguageItem multiZhTw;
    @BindView(R.id.multi_en)
    MultiLanguageItem multiEn;
    @BindView(R.id.iv_back)
    ImageView iv_back;
    @BindView(R.id.tvDone)
    TextView tvDone;


    /**
     * The item currently shown as checked. onClick compares against it by reference and unchecks
     * it, so it must be set before the first click.
     */
    private MultiLanguageItem currentMultiItem;

    @Override
    protected void injectIn(AppComponent appComponent) {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mulit_language);
        ImmersionUtils.immersive(this);
        // Runs after setContentView so the views exist when listeners are attached and the first
        // item is checked.
        init();
    }

    /**
     * Language code saved when Done is pressed, either "en" or "zh-tw"; initData always overwrites
     * this empty start value.
     */
    private String langMark = "";

    @OnClick({R.id.multi_en, R.id.multi_zh_tw})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.multi_en:
                // Tapping the item that is already checked changes nothing, so the Done text keeps
                // its color.
                if (currentMultiItem != multiEn) {
                    currentMultiItem.setChecked(false);
                    multiEn.setChecked(true);
                    currentMultiItem = multiEn;

                    langMark = "en";
                    tvDone.setTextColor(ContextCompat.getColor(this, R.color.halo_color_FF2653));
                }
                break;
            case R.id.multi_zh_tw:
                if (currentMultiItem != multiZhTw) {
                    currentMultiItem.setChecked(false);
                    multiZhTw.setChecked(true);
                    currentMultiItem = multiZhTw;

                    langMark = "zh-tw";
                    tvDone.setTextColor(ContextCompat.getColor(this, R.color.halo_color_FF2653));
                }
                break;
        }
    }

    private void init() {
        initListener();
        initData();
    }

    private void initListener() {
        iv_back.setOnClickListener(v -> AppManager.getAppManager().simpleFinishActivity(mActivity));
        tvDone.setOnClickListener(v -> {
            updateLanguage(langMark);
        });
    }

    private void initData() {
        if (TextUtils.isEmpty(SPUserUtils.getInstance().getLanguage())) {

            currentMultiItem = multiEn;
            langMark = "en";
        } else {

            Locale locale = SupportLanguageUtils.getSupportLanguage(SPUserUtils.getInstance().getLanguage());
            // Builds a lowercase language-country key. A Locale of zh and HK gives "zh-hk", which
            // selects Traditional Chinese; "en-us" or any other key, such as "fr-fr", selects
            // English.
            String language = locale.getLanguage() + "-" + locale.getCountry();
            language = language.toLowerCase();
            LogUtil.d(TAG, "set language:" + language);

            // 这里默认是英文
            if (language.equals("zh-hk") || language.equals("zh-tw")) {
                currentMultiItem = multiZhTw;
                langMark = "zh-tw";
            } else if (language.startsWith("en")) {
                currentMultiItem = multiEn;
                langMark = "en";
            } else {
                currentMultiItem = multiEn;
                langMark = "en";
            }
        }
        // langMark already matches this item, so pressing Done without a change saves the current
        // language again.
        currentMultiItem.setChecked(true);
    }


    private void updateLanguage(String language) {
        LogUtil.d(TAG, "updateLanguage language:" + language);
        // If the save reports failure, nothing else happens and the user stays on this screen.
        boolean putLanguage = SPUserUtils.getInstance().putLanguage(language);
        if (putLanguage) {
            SPCommonUtils.getInstance().putIsMultiLanguage(true);
            TcpRequestHelper.getInstance().pushToken();
            Intent intent = new Intent(this, HaloMainActivity.class);
            intent.putExtra("from", 1);
            // NEW_TASK with CLEAR_TASK removes every existing activity, this one included, so the
            // app starts again from the main screen, which receives the "from" extra of 1.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }


}
