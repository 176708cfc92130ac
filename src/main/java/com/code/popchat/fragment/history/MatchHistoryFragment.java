package com.code.popchat.fragment.history;

/**
 * 匹配记录: the matches of the match history (list type 1); the same list as the missed calls,
 * registered with MsgService under its own name.
 */
public class MatchHistoryFragment extends HistoryMissFragment {
    public static final String TAG = "MatchHistoryFragment";
    /**
     * The list type sent with getMatchHistoryList: 1 matches (0 missed calls, 2 all).
     */
    public static final int HISTORY_TYPE = 1;

    @Override
    protected String tag() {
        return TAG;
    }

    @Override
    protected int historyType() {
        return HISTORY_TYPE;
    }
}
