/*
 * Binds one account row in a recycler list. It shows the bean's address, a selection mark and a
 * default label. Taps on the default button, the delete button and the row body go to a listener
 * that the owner registers, and each tap carries the bound bean. While no listener is set, these
 * taps are ignored.
 */
package com.code.popchat.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.code.library.FontView.CustomButton;
import com.code.library.utils.LogUtil;
import com.code.popchat.R;
import com.code.popchat.bean.ChooseAccountBean;
import com.code.popchat.widget.easyrecyclerview.adapter.BaseViewHolder;

public class ChooseAccountHolder extends BaseViewHolder<ChooseAccountBean> {
    private static final String TAG = "ChooseAccountHolder";
    private Context mContext;
    private TextView addressTv;
    private ImageView chooseIv;
    private CustomButton defaultBtn;
    private CustomButton deleteBtn;
    private TextView defaultTv;
    private RelativeLayout main;
    private RightItemOnClick rightItemOnClick;

    /**
     * The listener is read when a tap happens, not when the row is bound, so setting or clearing
     * it also affects rows that are already on screen.
     */
    public void setRightItemOnClick(RightItemOnClick listener){
        this.rightItemOnClick = listener;
    }
    public void closeRightItemOnClick(){
        if(rightItemOnClick!=null){
            rightItemOnClick = null;
        }
    }
    /**
     * Inflates the row layout through the base class and caches its child views once, so each
     * later setData only updates them.
     */
    public ChooseAccountHolder(ViewGroup parent, Context mContext) {
        super(parent, R.layout.item_choose_account);
        this.mContext = mContext;
        addressTv = $(R.id.address);
        chooseIv = $(R.id.choose_iv);
        defaultBtn = $(R.id.default_btn);
        deleteBtn = $(R.id.delete_btn);
        defaultTv = $(R.id.default_tv);
        main = $(R.id.account_main_ll);
    }

    @Override
    public void setData(ChooseAccountBean data) {
        LogUtil.d(TAG,"ChooseAccountHolder data:"+data);
        super.setData(data);
        addressTv.setText(data.getAddress());
        // INVISIBLE keeps the mark's space, so the address does not shift when the selection
        // changes. The default label below uses GONE instead and frees its space.
        if(data.isSelect()){
            chooseIv.setVisibility(View.VISIBLE);
        }else{
            chooseIv.setVisibility(View.INVISIBLE);
        }

        if(data.isDefault()){
            defaultTv.setVisibility(View.VISIBLE);
        }else{
            defaultTv.setVisibility(View.GONE);
        }

        // All three handlers are replaced on every bind so they capture the bean shown now. A
        // recycled row therefore reports its current item, not the one it showed before.
        defaultBtn.setOnClickListener(view->{
            if(rightItemOnClick!=null) rightItemOnClick.setDefault(data);
        });
        deleteBtn.setOnClickListener(view->{
            if(rightItemOnClick!=null) rightItemOnClick.delete(data);
        });
        main.setOnClickListener(view->{
            if(rightItemOnClick!=null) rightItemOnClick.choose(data);
        });
    }

    /**
     * Callbacks for the row's three tap targets, each receiving the bean bound at the last
     * setData.
     */
    public interface RightItemOnClick{
        void setDefault(ChooseAccountBean info);
        void delete(ChooseAccountBean info);
        void choose(ChooseAccountBean info);
    }
}
