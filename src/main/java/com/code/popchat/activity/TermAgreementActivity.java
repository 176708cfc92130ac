/*
 * Picks a title and a body text from string resources by the "type" extra and shows them, with a
 * back icon that closes the screen; nothing is loaded from elsewhere.
 */
package com.code.popchat.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.code.library.utils.AppManager;
import com.code.popchat.R;
import com.code.popchat.base.MvpActivity;

/**
 * Shows the terms of service ("type" 0, the default) or the privacy policy ("type" 1).
 */
public class TermAgreementActivity extends MvpActivity {
    public static final String TAG = "TermAgreementActivity";
    public static final int TYPE_TERMS = 0;
    public static final int TYPE_PRIVACY = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_term_agreement);
        // Any type other than TYPE_PRIVACY, including a missing extra or a value such as 5, shows
        // the terms.
        int type = getIntent().getIntExtra("type", TYPE_TERMS);
        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvContent = findViewById(R.id.tv_content);
        // Title and body are always set as a pair, so the two texts never mix.
        if (type == TYPE_PRIVACY) {
            tvTitle.setText(R.string.Terms_Conditions_2);
            tvContent.setText(R.string.privacy_content);
        } else {
            tvTitle.setText(R.string.Terms_Conditions_1);
            tvContent.setText(R.string.terms_content);
        }
        findViewById(R.id.iv_back).setOnClickListener(v -> AppManager.getAppManager().simpleFinishActivity(this));
    }
}
