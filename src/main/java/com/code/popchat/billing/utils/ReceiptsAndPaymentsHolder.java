/*
 * Renders one entry of the user's coin and bean transaction history. setData builds a title from
 * the entry's gold category and status, sometimes by reading a name or activity field from the
 * JSON description. It then chooses the icon, the signed amount, the colour and the order id by
 * the entry type, and formats the timestamp. Withdrawal entries also get a click handler that
 * opens AddPayAccountActivity in a mode matching the withdrawal status; every other category
 * clears the handler.
 */
package com.code.popchat.billing.utils;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.code.library.utils.AppManager;
import com.code.library.utils.LogUtil;
import com.code.popchat.R;
import com.code.popchat.activity.wallet.AddPayAccountActivity;
import com.code.popchat.utils.Utils;
import com.code.popchat.widget.easyrecyclerview.adapter.BaseViewHolder;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptsAndPaymentsHolder extends BaseViewHolder<ReceiptsAndPayments> {

    private static final String TAG = "ReceiptsAndPaymentsHolder";

    private TextView tvTitle, tvTime, tvContent, tvOrderId;
    private ImageView coinLogo;
    private LinearLayout mainLL;
    /**
     * Context used for string resources and colours, and for starting the account activity; it is
     * held for the holder's whole lifetime.
     */
    private Context mContext;

    public ReceiptsAndPaymentsHolder(ViewGroup parent, Context context){
        super(parent, R.layout.item_receipts_and_payments);
        mContext = context;
        tvTitle = $(R.id.tv_title);
        tvTime = $(R.id.tv_time);
        tvContent = $(R.id.tv_number);
        tvOrderId = $(R.id.tv_orderId);
        coinLogo = $(R.id.iv_coin);
        mainLL = $(R.id.item_main);
    }


    /**
     * Each bind serialises the whole entry to JSON for a debug log before the base class receives
     * it. All later decisions use only the locals read here.
     */
    @Override
    public void setData(ReceiptsAndPayments data) {
        LogUtil.d(TAG, "ReceiptsAndPayments data:" + new Gson().toJson(data));
        super.setData(data);
        int type = data.getType();
        Long time = data.getTime();
        int gold = data.getGold();
        double beanAmount = data.getBean();
        boolean isAdd = data.getAdd();
        int cate = data.getGoldCate();
        int status = data.getStatus();
        String description = data.getDescription();
        long sender = data.getGameId();
        String waterId = data.getWaterId();
        String activity = data.getGameName();

        // Starts empty and stays empty for unknown categories, unhandled statuses and any
        // description that fails to parse.
        String purchaseTitle = "";

        LogUtil.d(TAG, "cate" + cate + " status:" + status + " bean:" +beanAmount);
        // Cases 7, 8/9, 11/12 and 15/16 parse the description as a JSON object and put its name
        // field into a string template, while 10 and 28 use its activity field as the whole title.
        // On a JSONException the stack trace is printed and the title keeps its empty value.
        switch (cate){
            case 1:
                //查看状态显示title
                switch (status){

                    case 0:
                        //创建
                        purchaseTitle = mContext.getResources().getString(R.string.purchase_loading);
                        break;
                    case 1:
                        //目前规定为已完成状态
                        purchaseTitle = mContext.getResources().getString(R.string.purchase_successfully);
                        break;
                    case 2:
                        //失败
                        purchaseTitle = mContext.getResources().getString(R.string.purchase_failed);
                        break;
                    case 4:
                        //退款
                        purchaseTitle = mContext.getResources().getString(R.string.purchase_refund);
                        break;
                    case 3:
                        //取消
                        purchaseTitle = mContext.getResources().getString(R.string.purchase_cancel);
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                purchaseTitle = mContext.getResources().getString(R.string.match_object);
                break;

            case 3:
                // The title is the withdrawal prefix followed directly by the status text, with no
                // separator. For example, status 2 gives withdraw_title plus withdraw_review_fail,
                // and any status other than 0, 1 or 2 leaves the title empty.
                switch (status){
                    case 1:
                        purchaseTitle = mContext.getResources().getString(R.string.withdraw_title) + mContext.getResources().getString(R.string.withdraw_success);
                        break;
                    case 2:
                        purchaseTitle = mContext.getResources().getString(R.string.withdraw_title) + mContext.getResources().getString(R.string.withdraw_review_fail);
                        break;
                    case 0:
                        purchaseTitle = mContext.getResources().getString(R.string.withdraw_title) + mContext.getResources().getString(R.string.withdraw_review);
                }
                break;
            case 4:
                //沿用服务端给的名称
                purchaseTitle = activity;
                break;
            case 6:
                // The same category reads differently by type: type 1 gets exchange_bean, and
                // every other type gets exchange_to_diamond.
                if (type == 1){
                    purchaseTitle = mContext.getResources().getString(R.string.exchange_bean);
                }else{
                    purchaseTitle = mContext.getResources().getString(R.string.exchange_to_diamond);
                }
                break;
            case 7:
                try {
                    JSONObject info = new JSONObject(description);
                    String girlName = info.getString("name");
                    purchaseTitle = String.format(mContext.getResources().getString(R.string.history_send_gift), girlName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 8:
            // Categories 8 and 9 share one branch and are both formatted with
            // history_receive_gift.
            case 9:
                try {
                    JSONObject info = new JSONObject(description);
                    String strangerName = info.getString("name");
                    purchaseTitle = String.format(mContext.getResources().getString(R.string.history_receive_gift), strangerName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 10:
                try {
                    JSONObject info = new JSONObject(description);
                    // Overwrites the local activity only when the field is present. If getString
                    // throws, activity keeps the game name and the title stays empty.
                    activity = info.getString("activity");
                    purchaseTitle = activity;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 11:
            case 12:
                try {
                    JSONObject info = new JSONObject(description);
                    String userName = info.getString("name");
                    purchaseTitle = String.format(mContext.getResources().getString(R.string.call_with_someone), userName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 13:
                purchaseTitle = mContext.getResources().getString(R.string.choose_gender);
                break;
            case 14:
                purchaseTitle = mContext.getResources().getString(R.string.choose_country);
                break;
            case 15:
            case 16:
                try {
                    JSONObject info = new JSONObject(description);
                    String userName = info.getString("name");
                    purchaseTitle = String.format(mContext.getResources().getString(R.string.call_voice_with_someone), userName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 17:
                //匹配扣费
                purchaseTitle = mContext.getResources().getString(R.string.pay_for_match);
                break;
            case 18:
                purchaseTitle = mContext.getResources().getString(R.string.pay_for_match_model);
                break;
            case 19:
                //加好友扣费
                purchaseTitle = mContext.getResources().getString(R.string.pay_for_add_firend_msg);
                break;
            case 20:
                purchaseTitle = mContext.getResources().getString(R.string.third_send_diamond);
                break;
            case 21:
                purchaseTitle = mContext.getResources().getString(R.string.buy_plus_circle);
                break;
            case 22:
                //bat+回赠
                purchaseTitle = mContext.getResources().getString(R.string.bat_plus_bonus);
                break;
            case 23:
                //bat+退款
                purchaseTitle = mContext.getResources().getString(R.string.bat_plus_refund);
                break;
            case 24:
                purchaseTitle = mContext.getResources().getString(R.string.task_reward_title);
                break;
            case 25:
                purchaseTitle = mContext.getResources().getString(R.string.match_1_bean);
                break;
            // Category 26 gets an empty title explicitly, the same result as the default branch.
            case 26:
                purchaseTitle = "";
                break;
            case 28:
                try {
                    JSONObject info = new JSONObject(description);
                    activity = info.getString("activity");

                    purchaseTitle = activity;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                purchaseTitle = "";
                break;
        }

        // Read once so the click lambda below can capture it together with the other per-bind
        // locals status, waterId and description.
        long orderId = (long) data.getLongOrderId();
        // Only withdrawal rows are clickable. Status 1 opens the account screen with from 3 and
        // the waterId, status 2 with from 2 and the description as failResult, and status 0 with
        // from 1. All three pass the order id, and any other status makes the click do nothing.
        if (cate == 3){
            mainLL.setOnClickListener(v -> {
                if (status == 1){
                    Intent intent = new Intent(mContext, AddPayAccountActivity.class);
                    intent.putExtra("from", 3);
                    intent.putExtra("waterId", waterId);
                    intent.putExtra("orderId", orderId);
                    AppManager.getAppManager().simpleStartActivity(mContext, intent);
                }else if (status == 2){
                    Intent intent = new Intent(mContext, AddPayAccountActivity.class);
                    intent.putExtra("from", 2);
                    intent.putExtra("failResult", description);
                    intent.putExtra("orderId", orderId);
                    AppManager.getAppManager().simpleStartActivity(mContext, intent);
                }else if (status == 0){
                    Intent intent = new Intent(mContext, AddPayAccountActivity.class);
                    intent.putExtra("from", 1);
                    intent.putExtra("orderId", orderId);
                    AppManager.getAppManager().simpleStartActivity(mContext, intent);
                }
            });
        }else{
            // Clearing is needed because holders are reused. Without it, a non-withdrawal row
            // could keep the listener set while it was bound to an earlier withdrawal entry.
            mainLL.setOnClickListener(null);
        }

        // Type 1 shows the integer gold amount with the coin icon, and type 2 shows the bean
        // amount with the bean icon. Any other type leaves the title, icon, amount and order id as
        // they were, so the computed title is displayed only for these two types.
        if (type == 1){
            coinLogo.setImageResource(R.mipmap.pony_ic_coin);
            tvTitle.setText(purchaseTitle);
            // The direction chooses the add_money or reduce_money template and the matching text
            // colour. For example, a gold of 50 with isAdd true fills add_money with "50".
            if (isAdd){
                tvContent.setText(String.format(mContext.getResources().getString(R.string.add_money), String.valueOf(gold)));
                tvContent.setTextColor(ContextCompat.getColor(mContext, R.color.color_F71B71));
            }else{
                tvContent.setText(String.format(mContext.getResources().getString(R.string.reduce_money), String.valueOf(gold)));
                tvContent.setTextColor(ContextCompat.getColor(mContext, R.color.halo_color_08020E));
            }

            tvOrderId.setText(String.format(mContext.getResources().getString(R.string.order_id),String.valueOf(orderId)));
        }else if (type == 2){
            coinLogo.setImageResource(R.mipmap.ic_bean);
            tvTitle.setText(purchaseTitle);
            if (isAdd){
                // The double is turned into text by Utils.doubleToString with a second argument of
                // 1, rather than by String.valueOf as the gold amount is.
                tvContent.setText(String.format(mContext.getResources().getString(R.string.add_money), Utils.getInstance().doubleToString(beanAmount, 1)));
                tvContent.setTextColor(ContextCompat.getColor(mContext, R.color.color_F71B71));
            }else{
                tvContent.setText(String.format(mContext.getResources().getString(R.string.reduce_money), Utils.getInstance().doubleToString(beanAmount, 1)));
                tvContent.setTextColor(ContextCompat.getColor(mContext, R.color.halo_color_08020E));
            }

            tvOrderId.setText(String.format(mContext.getResources().getString(R.string.order_id), String.valueOf(orderId)));
        }

        // A null time shows an empty string. Otherwise the Long is formatted as milliseconds in
        // the default time zone, with two spaces between the date and the time.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd  HH:mm:ss");
        tvTime.setText(time == null ? "" : formatter.format(time));
    }
}
