/*
 * Builds an emoji keyboard in code. Each code point in EMOTIONS becomes a one-emoji string, a
 * delete cell is appended, and a seven-column GridView shows them through an ArrayAdapter that
 * centres each label. Clicks are handled by the shared listener from
 * GlobalOnItemClickManagerUtils, not here.
 */
package com.code.popchat.fragment;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.code.popchat.base.BaseFragment;
import com.code.popchat.dagger.component.AppComponent;
import com.code.popchat.utils.GlobalOnItemClickManagerUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情面板: a grid of emoji for the chat input. A tap inserts the emoji into the EditText attached
 * to GlobalOnItemClickManagerUtils; the last cell deletes backwards.
 */
public class ChatEmotionFragment extends BaseFragment {
    public static final String TAG = "ChatEmotionFragment";
    private static final int COLUMNS = 7;
    /**
     * Label of the last cell; it follows every emoji, so its position is EMOTIONS.length.
     */
    private static final String DELETE = "\u232B";
    /**
     * Code points of the emoji offered, in grid order.
     */
    private static final int[] EMOTIONS = {
            0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F605, 0x1F606,
            0x1F609, 0x1F60A, 0x1F60B, 0x1F60D, 0x1F618, 0x1F617, 0x1F61A,
            0x1F642, 0x1F917, 0x1F914, 0x1F610, 0x1F611, 0x1F636, 0x1F644,
            0x1F60F, 0x1F623, 0x1F625, 0x1F62E, 0x1F62F, 0x1F62A, 0x1F62B,
            0x1F634, 0x1F60C, 0x1F61B, 0x1F61C, 0x1F61D, 0x1F612, 0x1F613,
            0x1F614, 0x1F615, 0x1F632, 0x1F61E, 0x1F61F, 0x1F624, 0x1F622,
            0x1F62D, 0x1F626, 0x1F627, 0x1F628, 0x1F629, 0x1F62C, 0x1F630,
            0x1F631, 0x1F633, 0x1F635, 0x1F621, 0x1F620, 0x1F607, 0x1F60E,
            0x1F44D, 0x1F44E, 0x1F44F, 0x1F64F, 0x1F4AA, 0x2764, 0x1F339
    };

    @Override
    public View initView() {
        List<String> items = new ArrayList<>();
        for (int codePoint : EMOTIONS) {
            // Character.toChars gives a surrogate pair for code points above 0xFFFF and a single
            // char for the rest, so each string holds exactly one emoji.
            items.add(new String(Character.toChars(codePoint)));
        }
        // Added last, so the 63 emoji plus this cell make 64 cells: nine full rows of seven, plus
        // one cell on a tenth row.
        items.add(DELETE);
        GridView gridView = new GridView(getActivity());
        gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        gridView.setNumColumns(COLUMNS);
        gridView.setGravity(Gravity.CENTER);
        gridView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The stock list item is a TextView, and only its gravity is changed so that each
                // emoji sits centred in its cell.
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setGravity(Gravity.CENTER);
                return view;
            }
        });
        gridView.setOnItemClickListener(GlobalOnItemClickManagerUtils.getInstance().getOnItemClickListener());
        // The grid itself is the fragment's whole view, so initData has nothing to load.
        return gridView;
    }

    @Override
    protected void injectIn(AppComponent appComponent) {

    }

    @Override
    public View initData() {
        return null;
    }
}
