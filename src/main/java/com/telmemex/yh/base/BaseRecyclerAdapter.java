/*
 * Generic RecyclerView adapter over a list, leaving layouts and binding to subclasses.
 * onCreateViewHolder inflates the layout that getItemLayoutId picks for the view type and attaches
 * any click listeners already set. onBindViewHolder turns the adapter position into a list index
 * by subtracting getHeaderCount, and passes null for positions outside the list. The add, delete
 * and reset methods change the list and then send the matching change notice.
 */
package com.telmemex.yh.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {


    public static final int TYPE_ITEM = 0;
    public static final int TYPE_FOOTER = 1;
    public static final int TYPE_HEADER = 2;
    public static final int LOAD_FINISH = -1;
    public static final int LOADING_MORE = 1;
    public static final int NO_MORE = 2;
    /**
     * The list is kept by reference, not copied, so the caller's list and this adapter see each
     * other's changes.
     */
    protected final List<T> mData;
    protected final Context mContext;
    protected LayoutInflater mInflater;
    protected int mFooter_state = LOADING_MORE;

    private OnItemClickListener mClickListener;   //声明自定义的接口
    private OnItemLongClickListener mLongClickListener;   //声明自定义的接口

    public BaseRecyclerAdapter(Context mContext, List<T> mData) {
        if (mData == null) {
            this.mData = new ArrayList<>();
        } else {
            this.mData = mData;
        }
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
    }


    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Listeners are read here, so ones set later reach only holders created afterwards.
        final RecyclerViewHolder holder = new RecyclerViewHolder(mContext, mInflater.inflate(getItemLayoutId(viewType), parent, false));
        if (mClickListener != null) {
            holder.itemView.setOnClickListener(v -> {
                // getLayoutPosition is read at click time, so it gives the holder's current
                // adapter position, with header rows included.
                mClickListener.onItemClick(holder.itemView, holder.getLayoutPosition());
            });
        }

        if (mLongClickListener != null) {
            holder.itemView.setOnLongClickListener(v -> {
                mLongClickListener.onItemLongClick(holder.itemView, holder.getLayoutPosition());
                // Returning true consumes the long press, so no click fires after it.
                return true;
            });
        }
        return holder;
    }


    public abstract int getItemLayoutId(int viewType);


    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        // Example with one header and three items: position 0 gives index -1 and binds null,
        // position 2 binds item 1, and position 4 gives index 3 and binds null.
        if (position - getHeaderCount() > -1 && position - getHeaderCount() < mData.size()) {
            bindData(holder, position, mData.get(position - getHeaderCount()));
        } else {
            bindData(holder, position, null);
        }

    }

    public abstract void bindData(RecyclerViewHolder holder, int position, T item);


    public int getHeaderCount() {
        return 0;
    }


    /**
     * Indexes the list directly with no header offset; an out-of-range index throws.
     */
    public T getItem(int position) {
        return this.mData.get(position);
    }

    @Override
    public int getItemCount() {
        // Counts list items only, so any rows a subclass adds must be counted in an override.
        return mData.size();
    }

    public void reset(List<T> mData) {
        this.mData.clear();
        if (mData != null) {
            this.mData.addAll(mData);
        }
        notifyDataSetChanged();
    }

    /**
     * Null items are skipped, and the index must lie in 0..size or the list throws.
     */
    public void add(int position, T item) {
        if (item != null) {
            mData.add(position, item);
            notifyItemInserted(position);
        }
    }

    public void add(List<T> data) {
        if (data != null) {
            mData.addAll(data);
        }
        // A full refresh is notified even when data is null.
        notifyDataSetChanged();
    }

    /**
     * Out-of-range positions are ignored without error.
     */
    public void delete(int position) {
        if (position >= 0 && position < mData.size()) {
            mData.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Returns the live list, so changes made through it need a manual notify call.
     */
    public List<T> getDataList() {
        return mData;
    }


    /**
     * 创建一个回调接口
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }


    /**
     * 设置点击事件监听,并赋值给 mClickListener
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mClickListener = listener;
    }

    /**
     * 创建一个回调接口
     */
    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }


    /**
     * 设置长按事件监听,并赋值给 mLongClickListener
     */
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.mLongClickListener = listener;
    }


}
