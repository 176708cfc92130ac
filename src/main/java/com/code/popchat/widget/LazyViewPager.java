/*
 * Extends ViewPager with its own listener interface and an optional lazy mode.
 * setOnPageChangeListener wraps the given listener in a ViewPager.OnPageChangeListener that
 * forwards all three callbacks. A limit below 1 passed to setOffscreenPageLimit sets a flag. A
 * later setAdapter then wraps the adapter in CurrentPageOnly, which hands ViewPager integer keys
 * for the pages it keeps and builds the real page only in setPrimaryItem.
 */
package com.code.popchat.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The history pager, with its own OnPageChangeListener that is handed the pager's page changes.
 * With setOffscreenPageLimit(0) (before setAdapter) only the current page is made, and it is
 * destroyed when another page becomes current: ViewPager itself keeps a page on each side.
 */
public class LazyViewPager extends ViewPager {

    private boolean lazy;

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    /**
     * The wrapper currently registered, kept so the next call can remove it.
     */
    private ViewPager.OnPageChangeListener pageChangeAdapter;

    public LazyViewPager(Context context) {
        super(context);
    }

    public LazyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the listener set before; null removes it.
     */
    public void setOnPageChangeListener(final OnPageChangeListener listener) {
        if (pageChangeAdapter != null) {
            removeOnPageChangeListener(pageChangeAdapter);
            pageChangeAdapter = null;
        }
        if (listener == null) {
            return;
        }
        pageChangeAdapter = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        };
        addOnPageChangeListener(pageChangeAdapter);
    }

    @Override
    public void setOffscreenPageLimit(int limit) {
        // The flag only affects a later setAdapter call; a later limit of 1 or more turns it off
        // for the next adapter.
        lazy = limit < 1;
        super.setOffscreenPageLimit(limit);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // A null adapter passes through, so the pager can still be cleared.
        super.setAdapter(lazy && adapter != null ? new CurrentPageOnly(adapter) : adapter);
    }

    /**
     * Hands ViewPager a position for each page and makes the adapter's page only for the current one.
     */
    private static final class CurrentPageOnly extends PagerAdapter {
        private final PagerAdapter pages;
        /**
         * -1 means no real page is built.
         */
        private int current = -1;
        private Object page;

        CurrentPageOnly(PagerAdapter pages) {
            this.pages = pages;
            // Forwards the wrapped adapter's notifyDataSetChanged so the pager asks for positions
            // again.
            pages.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    CurrentPageOnly.this.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Only the key equal to current keeps its place, and only while the wrapped adapter
            // reports that page unchanged; every other key gets POSITION_NONE and is cheaply
            // dropped and re-created. object.equals(current) compares the Integer key with the
            // boxed index.
            return page != null && object.equals(current)
                    && pages.getItemPosition(page) == POSITION_UNCHANGED ? POSITION_UNCHANGED : POSITION_NONE;
        }

        @Override
        public int getCount() {
            return pages.getCount();
        }

        @Override
        public void startUpdate(@NonNull ViewGroup container) {
            pages.startUpdate(container);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The key is the boxed position; no view is made here.
            return position;
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Example: with five pages and page 2 current, ViewPager holds keys 1, 2 and 3 but
            // only page 2 exists; moving to 3 destroys page 2 and builds page 3 here.
            if (position != current) {
                if (page != null) {
                    pages.destroyItem(container, current, page);
                }
                page = pages.instantiateItem(container, position);
                current = position;
            }
            pages.setPrimaryItem(container, position, page);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Neighbour keys own nothing; only dropping the current key destroys the real page.
            if (position == current && page != null) {
                pages.destroyItem(container, position, page);
                page = null;
                current = -1;
            }
        }

        @Override
        public void finishUpdate(@NonNull ViewGroup container) {
            pages.finishUpdate(container);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Only the current key claims a view, and only its real page's.
            return page != null && object.equals(current) && pages.isViewFromObject(view, page);
        }
    }
}
