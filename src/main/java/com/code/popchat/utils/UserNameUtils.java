/*
 * Helpers for user-facing text and avatars: taking the first character of an id, checking a
 * password against a pattern, painting TextView text with solid or two-color horizontal gradients,
 * and loading a circular avatar with Glide. The color methods share one technique. A
 * LinearGradient from x = 0 to textSize × character count is set as the paint's shader, which
 * overrides the paint color, and invalidate() redraws the view. The width comes from the text at
 * call time, so these methods should run after the text is set.
 */
package com.code.popchat.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.code.library.utils.LogUtil;
import com.code.library.utils.SPCommonUtils;
import com.code.popchat.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserNameUtils {
    private static UserNameUtils userNameUtils;
    private static String TAG = "UserNameUtils";

    public static UserNameUtils getInstance() {
        if (userNameUtils == null) {
            synchronized (UserNameUtils.class) {
                if (userNameUtils == null) {
                    userNameUtils = new UserNameUtils();
                }
            }
        }
        return userNameUtils;
    }

    //提取字符串开头 并转大写
    public String TakeFirstOfString(String userid) {
        String userids = "";
        if (!TextUtils.isEmpty(userid)) {
            userids = userid.substring(0, 1);
            if (Pattern.compile("[a-zA-Z]").matcher(userids).matches()) {
                userids = userids.toUpperCase();
            }
        }
        return userids;
    }

    //验证密码
    public boolean AuthenticationCipher(String password) {
        boolean issuc = false;
        if (!TextUtils.isEmpty(password)) {
            String mm = "^(?![0-9]+$)(?![a-zA-Z]+$)(?![﹉€_`~!@#$%^&*()+=|{}':;',\\\\\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？\\-]+$)[0-9A-Za-z﹉€_`~!@#$%^&*()+=|{}':;',\\\\\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？\\-]{8,16}$";
            Pattern p = Pattern.compile(mm);
            Matcher m = p.matcher(password);
            issuc = m.matches();
        }
        return issuc;
    }

    //Set normal style from thin
    public void setNormalText(TextView textView, Context activity) {
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        TypedValue typedValue = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.textColor000000_A6A6A6, typedValue, true);
        textView.setTextColor(activity.getResources().getColor(typedValue.resourceId));
    }

    //Set up gradient text black
    public void setTextColorBlack(TextView textView, Context activity) {
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        TypedValue typedValue = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.textColor000000_A6A6A6, typedValue, true);
        LinearGradient shader = new LinearGradient(0, 0,
                textView.getPaint().getTextSize() * textView.getText().length(), 0,
                activity.getResources().getColor(typedValue.resourceId),
                activity.getResources().getColor(typedValue.resourceId),
                Shader.TileMode.CLAMP);
        textView.getPaint().setShader(shader);
        textView.invalidate();
    }

    /**
     * Picks white when getThemeNight() is false and #A6A6A6 when it is true, painted as a solid
     * shader with the typeface set to NORMAL.
     */
    public void setTextColorBlacks(TextView textView) {
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        LinearGradient shader;
        if (!SPCommonUtils.getInstance().getThemeNight()) {
            shader = new LinearGradient(0, 0,
                    textView.getPaint().getTextSize() * textView.getText().length(), 0, Color.parseColor("#FFFFFF"),
                    Color.parseColor("#FFFFFF"),
                    Shader.TileMode.CLAMP);
        } else {
            shader = new LinearGradient(0, 0,
                    textView.getPaint().getTextSize() * textView.getText().length(), 0, Color.parseColor("#A6A6A6"),
                    Color.parseColor("#A6A6A6"),
                    Shader.TileMode.CLAMP);
        }
        textView.getPaint().setShader(shader);
        textView.invalidate();
    }


    /**
     * The body matches setTextColorBlack, including the NORMAL typeface.
     */
    public void setTextColorBlackBold(TextView textView, Context activity) {
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        TypedValue typedValue = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.textColor000000_A6A6A6, typedValue, true);
        LinearGradient shader = new LinearGradient(0, 0,
                textView.getPaint().getTextSize() * textView.getText().length(), 0,
                activity.getResources().getColor(typedValue.resourceId),
                activity.getResources().getColor(typedValue.resourceId),
                Shader.TileMode.CLAMP);
        textView.getPaint().setShader(shader);
        textView.invalidate();
    }

    //Set gradient text gray
    public void setTextColorGray(TextView textView) {
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        LinearGradient shader = new LinearGradient(0, 0,
                textView.getPaint().getTextSize() * textView.getText().length(), 0, Color.parseColor("#7F66A3"),
                Color.parseColor("#7F66A3"),
                Shader.TileMode.CLAMP);
        textView.getPaint().setShader(shader);
        textView.invalidate();
    }

    //Whitening of characters
    public void setTextColorWithe(TextView textView) {
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        LinearGradient shader = new LinearGradient(0, 0,
                textView.getPaint().getTextSize() * textView.getText().length(), 0, Color.parseColor("#FFFFFF"),
                Color.parseColor("#FFFFFF"),
                Shader.TileMode.CLAMP);
        textView.getPaint().setShader(shader);
        textView.invalidate();
    }

    //Set gradient text blue
    public void setTextColorNormal(TextView textView) {
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        LinearGradient shader = new LinearGradient(0, 0,
                textView.getPaint().getTextSize() * textView.getText().length(), 0, Color.parseColor("#2F8AFA"),
                Color.parseColor("#2F8AFA"),
                Shader.TileMode.CLAMP);
        textView.getPaint().setShader(shader);
        textView.invalidate();
    }

    //Set gradient text yellow
    public void setTextGoldColor(TextView textView) {
        LinearGradient shader = new LinearGradient(0, 0,
                textView.getPaint().getTextSize() * textView.getText().length(), 0, Color.parseColor("#CC8F1C"),
                Color.parseColor("#EFC450"),
                Shader.TileMode.CLAMP);
        textView.getPaint().setShader(shader);
        textView.invalidate();
    }

    //Set gradient font color, Setting color method, default setting gradient color, set according to gradient color
    public void setTextColor(TextView textView) {
        LinearGradient shader = new LinearGradient(0, 0,
                textView.getPaint().getTextSize() * textView.getText().length(), 0, Color.parseColor("#B18D5A"),
                Color.parseColor("#E3D2A4"),
                Shader.TileMode.CLAMP);
        textView.getPaint().setShader(shader);
        textView.invalidate();
    }

    //Set of gradient font color, setting style method, by default, font type
    public void setTextColorStylesPlus(TextView textView) {
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        LinearGradient shader = new LinearGradient(0, 0,
                textView.getPaint().getTextSize() * textView.getText().length(), 0, Color.parseColor("#FF7B4F14"),
                Color.parseColor("#FFBE8B49"),
                Shader.TileMode.CLAMP);
        textView.getPaint().setShader(shader);
        textView.invalidate();
    }

    //Set of gradient font color, Setting style method, font type
    public void setTextColorStyles(TextView textView) {
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        LinearGradient shader = new LinearGradient(0, 0,
                textView.getPaint().getTextSize() * textView.getText().length(), 0, Color.parseColor("#B18D5A"),
                Color.parseColor("#E3D2A4"),
                Shader.TileMode.CLAMP);
        textView.getPaint().setShader(shader);
        textView.invalidate();
    }

    //Set the color method of orange, default to font type
    public void setTextColorOrange(TextView textView) {
        LinearGradient shader = new LinearGradient(0, 0,
                textView.getPaint().getTextSize() * textView.getText().length(), 0, Color.parseColor("#FF9B00"),
                Color.parseColor("#FF6500"),
                Shader.TileMode.CLAMP);
        textView.getPaint().setShader(shader);
        textView.invalidate();
    }

    //Set the color method of brown, default to font type
    public void setTextColorGold(TextView textView) {
        LinearGradient shader = new LinearGradient(0, 0,
                textView.getPaint().getTextSize() * textView.getText().length(), 0, Color.parseColor("#7B4F14"),
                Color.parseColor("#B9853F"),
                Shader.TileMode.CLAMP);
        textView.getPaint().setShader(shader);
        textView.invalidate();
    }

    //Set head icon
    public void showAvatar(ImageView imageView, String avatar, String username, int sex, Activity activity) {
        LogUtil.d(TAG, "---avatar---" + avatar);
        // Glide.with throws for a destroyed activity, so the call stops early in that case.
        if (Utils.getInstance().isDestroy(activity)) return;
        int sexs;
        if (sex == 2) {
            sexs = R.mipmap.me_user_head_default_female;
        } else {
            sexs = R.mipmap.me_user_head_default_male;
        }
        Glide.with(activity)
                .load(avatar)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .thumbnail(0.5f)
                .error(sexs)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView);
    }

}
