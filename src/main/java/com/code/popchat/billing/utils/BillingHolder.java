/*
 * Binds one purchasable coin product to a row of the billing list. setData takes the protobuf
 * product out of the GoodsBean and shows its coin count as the main label. It shows a bonus label
 * only when the present amount is nonzero, then the price text, and finally picks an icon from the
 * product id.
 */
package com.code.popchat.billing.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import batprotobuf.Charge;

import com.code.library.utils.LogUtil;
import com.code.popchat.R;
import com.code.popchat.widget.easyrecyclerview.adapter.BaseViewHolder;

public class BillingHolder extends BaseViewHolder<GoodsBean> {

    private static final String TAG = "BillingHolder";

    LinearLayout cate1LL;
    TextView cate1_goods_name;
    TextView cate1_add_coin;
    TextView cate1_price_tv;
    ImageView imageView;


    public BillingHolder(ViewGroup parent){
        super(parent, R.layout.item_billing);
        cate1LL = $(R.id.cate_1);
        cate1_goods_name = $(R.id.cate1_goods_name);
        cate1_add_coin = $(R.id.cate1_add_coin);
        cate1_price_tv = $(R.id.cate1_price_tv);
        imageView = $(R.id.billing_iv);

    }

    /**
     * Hands the bean to the base class first and then fills the row. Each call sets every text
     * view and the bonus label's visibility, so a reused holder keeps no text from its previous
     * item.
     */
    @Override
    public void setData(GoodsBean data) {
        LogUtil.d(TAG, "GoodsBean data:"+data);
        super.setData(data);

        Charge.product goodsInfo = data.getData();
        int coins = goodsInfo.getCoins();
        cate1_goods_name.setText(String.valueOf(coins));

        String presents = String.valueOf(goodsInfo.getPresents());
        // The test is on the string form, so only a value that prints exactly as "0" hides the
        // bonus. For example, 20 presents shows the add_price template filled with "20".
        if (presents.equals("0")){
            cate1_add_coin.setVisibility(View.GONE);
        }else {
            cate1_add_coin.setVisibility(View.VISIBLE);
            cate1_add_coin.setText(String.format(getContext().getResources().getString(R.string.add_price),presents));
        }
        cate1_price_tv.setText(goodsInfo.getPrice());

        setGoodIcon(data);
    }

    /**
     * Maps six fixed product ids to six coin images. Any other id matches no case and leaves
     * whatever image the view already had.
     */
    private void setGoodIcon(GoodsBean data){
        int id = data.getData().getId();
        switch (id){
            case 215:
                imageView.setImageResource(R.mipmap.coins1);
                break;
            case 174:
                imageView.setImageResource(R.mipmap.coins2);
                break;
            case 175:
                imageView.setImageResource(R.mipmap.coins3);
                break;
            case 176:
                imageView.setImageResource(R.mipmap.coins4);
                break;
            case 177:
                imageView.setImageResource(R.mipmap.coins5);
                break;
            case 178:
                imageView.setImageResource(R.mipmap.coins6);
                break;

        }
    }
}
