package com.code.popchat.fragment;

import androidx.fragment.app.Fragment;

import com.code.popchat.BackHandledInterface;

/**
 * A fragment that gets the back key before its activity: on start it becomes the activity's
 * selected fragment, and onBackPressed returns true when it consumed the key.
 */
public abstract class BackHandledFragment extends Fragment {

    protected BackHandledInterface mBackHandledInterface;

    /**
     * Returns true when the back key was consumed, false to let the activity handle it.
     */
    public abstract boolean onBackPressed();

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() instanceof BackHandledInterface) {
            mBackHandledInterface = (BackHandledInterface) getActivity();
            mBackHandledInterface.setSelectedFragment(this);
        }
    }
}
