package com.code.popchat;

import com.code.popchat.fragment.BackHandledFragment;

/**
 * Implemented by an activity whose fragments may consume the back key: each BackHandledFragment
 * reports itself here when it starts, and the activity asks the selected one first.
 */
public interface BackHandledInterface {

    void setSelectedFragment(BackHandledFragment selectedFragment);
}
