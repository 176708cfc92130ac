/*
 * Binds one exchange option row, showing its diamond amount with two decimals and its bean amount
 * with one. Taps on the exchange area are passed, with the bound bean, to an optional listener.
 */
package com.code.popchat.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.code.library.utils.LogUtil;
import com.code.popchat.R;
import com.code.popchat.bean.ExChangeBean;
import com.code.popchat.utils.Utils;
import com.code.popchat.widget.easyrecyclerview.adapter.BaseViewHolder;

public class ExBeansHolder extends BaseViewHolder<ExChangeBean> {
    private static final String TAG = "ExBeansHolder";
    private Context mContext;
    private TextView diamondTv;
    private TextView beanTv;
    private LinearLayout changeLL;
    private ExchangeListener listener;

    public void setListener(ExchangeListener listener) {
        this.listener = listener;
    }

    /**
     * After the listener is cleared, taps on the row are still logged but reach no callback.
     */
    public void closeListener(){
        if(this.listener!=null){
            listener = null;
        }
    }

    /**
     * Caches the row's views once, so each bind only sets the two texts and the click handler.
     */
    public ExBeansHolder(ViewGroup parent, Context mContext) {
        super(parent, R.layout.item_ex_change);
        this.mContext = mContext;
        diamondTv = $(R.id.diamond_tv);
        beanTv = $(R.id.bean_tv);
        changeLL = $(R.id.change_ll);
    }

    @Override
    public void setData(ExChangeBean data) {
        LogUtil.d(TAG, "ChooseAccountHolder data:" + data);
        super.setData(data);
        diamondTv.setText(Utils.getInstance().doubleToString(data.getDiamond(),2));
        beanTv.setText(Utils.getInstance().doubleToString(data.getBeans(),1));
        // The handler captures this bind's bean, so a recycled row reports the item it now shows.
        // The listener itself is looked up at tap time.
        changeLL.setOnClickListener(view -> {
            LogUtil.d(TAG,"changeLL onclick");
            if(listener!=null){
                listener.exchangeOnclick(data);
            }
        });
    }

    public interface ExchangeListener{
        void exchangeOnclick(ExChangeBean info);
    }
}
