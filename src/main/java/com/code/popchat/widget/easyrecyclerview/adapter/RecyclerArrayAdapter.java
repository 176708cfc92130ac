/*
 * Backs a RecyclerView with the list mObjects. Each add, insert, update, remove and clear call is
 * followed by the matching fine-grained notify call, so only the changed rows are rebound. Row
 * creation is delegated to the subclass's OnCreateViewHolder, which the final onCreateViewHolder
 * wraps with click and long-click handling; binding hands each row its item through setData.
 */
package com.code.popchat.widget.easyrecyclerview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Adapter over a list of items: subclasses create the rows in OnCreateViewHolder, and each row is
 * bound with its item through BaseViewHolder.setData. Item clicks and long clicks are reported by
 * position.
 */
public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    protected List<T> mObjects;
    protected Context mContext;
    /**
     * Guards only the list changes; reads and notify calls run outside it.
     */
    private final Object mLock = new Object();
    private OnItemClickListener mItemClickListener;
    private OnItemLongClickListener mItemLongClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(int position, View view);
    }

    public RecyclerArrayAdapter(Context context) {
        mContext = context;
        mObjects = new ArrayList<>();
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Subclasses implement this one; onCreateViewHolder is final, so the click wiring always runs.
     */
    public abstract BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

    @Override
    public final BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = OnCreateViewHolder(parent, viewType);
        // The listeners are read at click time, so they may be set after the rows exist.
        viewHolder.itemView.setOnClickListener(v -> {
            // Read at click time, so a moved row reports its current index and a row being removed
            // gives NO_POSITION and is ignored.
            int position = viewHolder.getAdapterPosition();
            if (mItemClickListener != null && position != RecyclerView.NO_POSITION) {
                mItemClickListener.onItemClick(position);
            }
        });
        viewHolder.itemView.setOnLongClickListener(v -> {
            int position = viewHolder.getAdapterPosition();
            if (mItemLongClickListener != null && position != RecyclerView.NO_POSITION) {
                return mItemLongClickListener.onItemLongClick(position, v);
            }
            // Without a listener the long press is left unconsumed.
            return false;
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.setData(getItem(position));
    }

    @Override
    public int getItemCount() {
        return mObjects.size();
    }

    public int getCount() {
        return mObjects.size();
    }

    public T getItem(int position) {
        return mObjects.get(position);
    }

    public List<T> getAllData() {
        // Returns a copy; changing it does not affect the adapter.
        return new ArrayList<>(mObjects);
    }

    public int getPosition(T item) {
        return mObjects.indexOf(item);
    }

    public void add(T object) {
        // Null items are skipped without notifying.
        if (object != null) {
            synchronized (mLock) {
                mObjects.add(object);
            }
            notifyItemInserted(mObjects.size() - 1);
        }
    }

    public void addAll(Collection<? extends T> collection) {
        // A null or empty collection adds nothing and notifies a zero-length range; for example, a
        // size of 5 gives notifyItemRangeInserted(5, 0).
        int count = collection == null ? 0 : collection.size();
        if (count > 0) {
            synchronized (mLock) {
                mObjects.addAll(collection);
            }
        }
        // The new items sit from size minus count to the end; for example, adding 3 items to 5
        // notifies the range starting at 5 with count 3.
        notifyItemRangeInserted(mObjects.size() - count, count);
    }

    public void insert(T object, int index) {
        synchronized (mLock) {
            // An index above the current size throws IndexOutOfBoundsException from the list.
            mObjects.add(index, object);
        }
        notifyItemInserted(index);
    }

    public void insertAll(Collection<? extends T> collection, int index) {
        int count = collection == null ? 0 : collection.size();
        if (count > 0) {
            synchronized (mLock) {
                mObjects.addAll(index, collection);
            }
        }
        notifyItemRangeInserted(index, count);
    }

    public void update(T object, int pos) {
        synchronized (mLock) {
            mObjects.set(pos, object);
        }
        notifyItemChanged(pos);
    }

    public void remove(T object) {
        // indexOf matches by equals and takes the first match; items not in the list are ignored.
        int position = mObjects.indexOf(object);
        if (position < 0) {
            return;
        }
        remove(position);
    }

    public void remove(int position) {
        synchronized (mLock) {
            mObjects.remove(position);
        }
        notifyItemRemoved(position);
    }

    public void clear() {
        // Counted before clearing, so the removed range covers every old row.
        int count = mObjects.size();
        synchronized (mLock) {
            mObjects.clear();
        }
        notifyItemRangeRemoved(0, count);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.mItemLongClickListener = listener;
    }
}
