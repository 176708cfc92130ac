/*
 * Full-screen bottom sheet for choosing a search gender filter (all, male or female) that also
 * shows the user's coin value. The current choice is read from SPCommonUtils when the sheet is
 * built and handed to a three-row adapter. Tapping a row stores the new index, sends it through
 * onEnsure to the search-gender listener fetched from UiChangeControlUtils at that moment, and
 * dismisses. The ok button instead sends the stored choose-gender price to onBuy as a string. The
 * host window is dimmed to 0.8 when the sheet is built and returned to full opacity on dismiss.
 */
package com.code.popchat.view.pop;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.code.library.utils.SPCommonUtils;
import com.code.library.utils.SPUserUtils;
import com.code.popchat.R;
import com.code.popchat.utils.UiChangeControlUtils;
import com.code.popchat.widget.SearchGenderChangeListener;

import razerdp.basepopup.BasePopupWindow;

public class GenderSelectPop extends BasePopupWindow implements View.OnClickListener {

    private TextView mTvOk ;

    private RecyclerView mRecycler ;

    private Adapter mAdapter ;
    private Activity activity ;
    private SearchGenderChangeListener onGeneralDialogListener;
    private TextView myCoinTv;
    private LinearLayout closeLL;

    private final String TAG = GenderSelectPop.class.getName();


    /**
     * The starting index comes from the stored search gender. The adapter uses 0 for all, 1 for
     * male and 2 for female, so any other value leaves no row highlighted.
     */
    private  int mSelectedPos = SPCommonUtils.getInstance().getSearchGender();

    public GenderSelectPop(Activity context){
        super(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
       activity = context ;
        mTvOk = (TextView) findViewById(R.id.tv_ok);
        mRecycler = (RecyclerView) findViewById(R.id.recycler);
        myCoinTv = (TextView) findViewById(R.id.my_coin_tv);
        closeLL = (LinearLayout) findViewById(R.id.close_ll);
        // Only ok and the llInfo container use this click handler; each row gets its own listener
        // in the adapter, and close_ll dismisses through getClickToDismissView.
        this.setViewClickListener(this, mTvOk, findViewById(R.id.llInfo));



        // The lambda parameter shadows the field, so the assignment needs this.mSelectedPos. The
        // listener is fetched again on every tap, so onEnsure goes to whatever listener
        // UiChangeControlUtils holds at that moment; if none is held, the tap still dismisses the
        // sheet.
        mAdapter = new Adapter(activity, mSelectedPos, mSelectedPos -> {
            this.mSelectedPos = mSelectedPos;
            SearchGenderChangeListener instance = UiChangeControlUtils.Companion.getSearchGenderChangeListener();
            onGeneralDialogListener = instance;
            if (onGeneralDialogListener != null) {
                onGeneralDialogListener.onEnsure(this.mSelectedPos);
            }

            dismiss();
        });

        mRecycler.setLayoutManager(new LinearLayoutManager(activity));
        mRecycler.setAdapter(mAdapter);

        myCoinTv.setText(SPUserUtils.getInstance().getCoin());

        setBackGround(0.8f);

        setOnDismissListener(dismissListener);

    }


    @Override
    protected Animation initShowAnimation() {
        return getTranslateVerticalAnimation(800, 0, 300);
    }



    @Override
    protected Animation initExitAnimation() {
        return getTranslateVerticalAnimation(0, 800, 300);
    }

    @Override
    public View getClickToDismissView() {
        return findViewById(R.id.close_ll);
    }

    @Override
    public View onCreatePopupView() {
        return createPopupById(R.layout.gender_select_dialog_layout);
    }

    @Override
    public View initAnimaView() {
        // llInfo is the animated content, and onClick also treats a tap on it as a reason to
        // dismiss.
        return findViewById(R.id.llInfo);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llInfo:
                dismiss();
                break;
            case R.id.tv_ok:
                // The price is read from prefs when ok is tapped and converted with
                // String.valueOf, so a price of 20 reaches onBuy as "20". The selected gender is
                // not passed along.
                onGeneralDialogListener = UiChangeControlUtils.Companion.getSearchGenderChangeListener();
                int searchGenderPrice = SPCommonUtils.getInstance().getChooseGenderPrice();
                if (onGeneralDialogListener != null) {
                    onGeneralDialogListener.onBuy(String.valueOf(searchGenderPrice));
                }

                dismiss();
                break;

        }

    }
    private OnDismissListener dismissListener = new OnDismissListener() {
        @Override
        public void onDismiss() {
            setBackGround(1.0f);
        }
    };

    /**
     * 改变背景透明度
     */
    private void setBackGround(float bgAlpha) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = bgAlpha;
        if (bgAlpha == 1) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        window.setAttributes(lp);

    }

    /**
     * Fixed three-row list that keeps its own copy of the selected index. It updates that copy on
     * a tap to redraw the highlight, separately from the popup's mSelectedPos, which the callback
     * updates.
     */
    private class Adapter extends RecyclerView.Adapter<Adapter.Holder> {

        private Context mContext ;

        private int mSelectPos ;

        private OnItemClickListener mOnItemClickListener ;

        private boolean mShowIcon = true ;

        public Adapter(Activity mContext, int mSelectPos, OnItemClickListener mOnItemClickListener) {
            this.mContext = mContext;
            this.mSelectPos = mSelectPos;
            this.mOnItemClickListener = mOnItemClickListener;
        }

        @Override
        public Adapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_gender_select_dialog, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(Adapter.Holder holder, int position) {
            // The child views are looked up on every bind rather than held in Holder.
            TextView tvGender = holder.itemView.findViewById(R.id.tv_gender);
            ImageView ivSelectedState = holder.itemView.findViewById(R.id.iv_selected_state);
            ImageView ivGender = holder.itemView.findViewById(R.id.iv_gender);
            TextView tvFree = holder.itemView.findViewById(R.id.tv_free);
            TextView diamondTv = holder.itemView.findViewById(R.id.diamond_tv);
            LinearLayout llCoin = holder.itemView.findViewById(R.id.ll_coin);
            Context context = holder.itemView.getContext();
            // Every row reads the same price. Row 0 shows the free label and hides the coin group
            // instead, so only rows 1 and 2 show a price.
            int chooseGenderPrice = SPCommonUtils.getInstance().getChooseGenderPrice();
            diamondTv.setText(String.valueOf(chooseGenderPrice));
            if(position==0){
                tvFree.setVisibility(View.VISIBLE);
                diamondTv.setVisibility(View.GONE);
            }else{
                tvFree.setVisibility(View.GONE);
                diamondTv.setVisibility(View.VISIBLE);
            }
            switch (position){
                case 0:
                    llCoin.setVisibility(View.GONE);
                    tvGender.setText(context.getResources().getString(R.string.all));
                    ivGender.setImageResource(R.mipmap.pop_matching_gender_all);
                    break;
                case 1:
                    llCoin.setVisibility(View.VISIBLE);
                    tvGender.setText(context.getResources().getString(R.string.male));
                    ivGender.setImageResource(R.mipmap.pop_matching_gender_male);
                    break;
                case 2:
                    llCoin.setVisibility(View.VISIBLE);
                    tvGender.setText(context.getResources().getString(R.string.female));
                    ivGender.setImageResource(R.mipmap.pop_matching_gender_female);
                    break;
            }

            // The current choice is shown through the item view's selected state.
            holder.itemView.setSelected(mSelectPos == position);
            // position is captured at bind time, which holds because the item count never changes.
            // The callback runs before the local index is updated, and since that callback
            // dismisses the sheet, the rebind from notifyDataSetChanged happens while it closes.
            holder.itemView.setOnClickListener((v) -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position);
                }
                mSelectPos = position ;
                notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {
            // Fixed at 3 to match the three cases in onBindViewHolder.
            return 3;
        }

        class Holder extends RecyclerView.ViewHolder{

            public Holder(View itemView) {
                super(itemView);
            }
        }
    }

    private interface OnItemClickListener {
        void onItemClick(int position);
    }
}
