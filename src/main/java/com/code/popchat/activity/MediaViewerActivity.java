/*
 * Full-screen pager over the chat media items passed in the starting Intent. onCreate builds one
 * MediaViewerFragment per item, giving each its item, with the shared Info attached, and the chat
 * type. It opens the pager on the item whose fp matches the Intent's fp, and onPageSelected keeps
 * a position counter in step. Back presses go first to the fragment registered through
 * setSelectedFragment, then to the fragment back stack. Only then do they close the activity with
 * a fade.
 */
package com.code.popchat.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.code.library.utils.AppManager;
import com.code.library.utils.LogUtil;
import com.code.popchat.BackHandledInterface;
import com.code.popchat.R;
import com.code.popchat.bean.Info;
import com.code.popchat.bean.ZlFullMeidoInfo;
import com.code.popchat.fragment.BackHandledFragment;
import com.code.popchat.fragment.MediaViewerFragment;
import com.code.popchat.view.ZlChatSeeAdapter;
import com.code.popchat.view.ZlViewpager;

import java.util.ArrayList;
import java.util.List;

/**
 * 浏览聊天媒体
 */
public class MediaViewerActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, BackHandledInterface {
    private TextView tvNumIndicator;

    private List<ZlFullMeidoInfo> mediaLists; //view pager source
    private BackHandledFragment mBackHandedFragment;
    /**
     * Stays -1 when no item's fp matches; if several items match, the last one wins.
     */
    private int nowIndex = -1;

    private static final String TAG = "MediaViewerActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flags are set before super.onCreate and setContentView, so the layout is
        // created full screen, with a translucent status bar on API 19 and above.
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= 19) {
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse);

        Intent intent = getIntent();
        ZlViewpager viewPager = findViewById(R.id.Zl_Viewpager);

        tvNumIndicator = findViewById(R.id.tvNumIndicator);

        // The mediaLists extra is required; if it is missing, this stays null and the loop below
        // throws before any page is built.
        mediaLists = intent.getParcelableArrayListExtra("mediaLists");
        String fp = intent.getStringExtra("fp");
        Info chkInfo = intent.getParcelableExtra("chkInfo");
        // chat_type defaults to 1 when the extra is absent.
        int chatType = intent.getIntExtra("chat_type", 1);
        LogUtil.d(TAG, "fp is: " + fp + " and chat_type is: " + chatType);

        List<Fragment> fragments = new ArrayList<>();

        for (int i = 0; i < mediaLists.size(); i++) {
            // An item that throws while its fragment is being built is logged and skipped, and the
            // loop moves on to the next item.
            try {
                ZlFullMeidoInfo fullMeidoInfo = mediaLists.get(i);
                String itemFp = fullMeidoInfo.getFp();

                // The match ignores case, and a null fp matches nothing.
                if (fp != null && fp.equalsIgnoreCase(itemFp)) {
                    nowIndex = i;
                    LogUtil.d(TAG, "from send index is: " + nowIndex + " and now itemfp is: " + itemFp + " and type is: " + fullMeidoInfo.getType());
                }

                MediaViewerFragment mFragment = new MediaViewerFragment();
                Bundle bundle = new Bundle();
                // The same chkInfo is set on every item before the item is parcelled into the
                // fragment's arguments.
                fullMeidoInfo.setInfo(chkInfo);
                bundle.putParcelable("data", fullMeidoInfo);
                bundle.putInt("chat_type", chatType);
                mFragment.setArguments(bundle);
                fragments.add(mFragment);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ZlChatSeeAdapter adapter = new ZlChatSeeAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(nowIndex);
        // The position is computed as a number before concatenation. For example, a match at
        // index 2 of 5 items shows "3/5", and no match shows "1/5", the first item the pager shows.
        tvNumIndicator.setText((nowIndex < 0 ? Math.min(1, mediaLists.size()) : nowIndex + 1) + "/" + mediaLists.size());
        // The listener is added after the first setCurrentItem, so that first selection does not
        // overwrite the counter set just above.
        viewPager.addOnPageChangeListener(this);

    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // position is zero-based, so page 0 of 4 shows "1/4". The addition runs before the string
        // join because + groups from left to right.
        tvNumIndicator.setText(position + 1 + "/" + mediaLists.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }


    /**
     * Called by fragments to register the one that gets the first chance to handle back presses.
     */
    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        this.mBackHandedFragment = selectedFragment;
    }

    @Override
    public void onBackPressed() {
        // A fragment that returns true from onBackPressed consumes the press. Otherwise one
        // back-stack entry is popped, or, with none left, the activity closes with a fade
        // transition.
        if (mBackHandedFragment == null || !mBackHandedFragment.onBackPressed()) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                super.onBackPressed();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Sets the shared AppManager.isPressBack flag and still passes the event on to the
            // default key handling.
            AppManager.isPressBack = true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
