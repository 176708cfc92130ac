package com.code.popchat.activity.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.code.library.utils.AppManager;
import com.code.library.utils.SPUserUtils;
import com.code.popchat.R;
import com.code.popchat.base.MvpActivity;
import com.code.popchat.utils.TcpRequestHelper;

/**
 * 我的钱包: the bean and diamond balances, with the ways out of beans: exchanging them for
 * diamonds, withdrawing them (after the payment password) and their ledger.
 */
public class MyWalletActivity extends MvpActivity {
    public static final String TAG = "MyWalletActivity";

    private TextView tvBean;
    private TextView tvDiamond;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        tvBean = findViewById(R.id.tv_bean);
        tvDiamond = findViewById(R.id.tv_diamond);
        findViewById(R.id.iv_back).setOnClickListener(v -> AppManager.getAppManager().simpleFinishActivity(this));
        findViewById(R.id.btn_exchange).setOnClickListener(v ->
                AppManager.getAppManager().simpleStartActivity(this, new Intent(this, ExchangeBeanActivity.class)));
        findViewById(R.id.btn_withdraw).setOnClickListener(v -> {
            // The password screen opens WithdrawActivity once the password is verified or created.
            Intent intent = new Intent(this, PayPasswordActivity.class);
            intent.putExtra("from", PayPasswordActivity.PAY);
            AppManager.getAppManager().simpleStartActivity(this, intent);
        });
        findViewById(R.id.tv_bean_history).setOnClickListener(v ->
                AppManager.getAppManager().simpleStartActivity(this, new Intent(this, ReceiptsPaymentsDetailsActivity.class)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MsgService stores the balance reply (beans and diamonds) before routing it, so the
        // stored values are shown now and again on the next resume.
        TcpRequestHelper.getInstance().getBalance();
        showBalance();
    }

    private void showBalance() {
        tvBean.setText(SPUserUtils.getInstance().getBean());
        tvDiamond.setText(SPUserUtils.getInstance().getCoin());
    }
}
