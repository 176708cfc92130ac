/*
 * Wraps a single RecyclerView, created in code, in a FrameLayout; the one- and two-argument
 * constructors chain to the three-argument one that builds it.
 */
package com.code.popchat.widget.easyrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A FrameLayout holding one RecyclerView, which it fills; layout manager and adapter are passed
 * through to it.
 */
public class EasyRecyclerView extends FrameLayout {

    protected RecyclerView mRecycler;

    public EasyRecyclerView(Context context) {
        this(context, null);
    }

    public EasyRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EasyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRecycler = new RecyclerView(context);
        // MATCH_PARENT in both directions makes the list fill the frame.
        addView(mRecycler, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setLayoutManager(RecyclerView.LayoutManager manager) {
        mRecycler.setLayoutManager(manager);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mRecycler.setAdapter(adapter);
    }

    /**
     * Gives access to the inner list for anything the pass-through methods lack.
     */
    public RecyclerView getRecyclerView() {
        return mRecycler;
    }
}
