/*
 * Backs list views with an in-memory ArrayList of items and exposes it through the BaseAdapter
 * count, item and id contract. The mutators replace, append, insert or remove entries, and most of
 * them call notifyDataSetChanged so the attached view redraws. Subclasses supply getView and can
 * load row images through displayImage with the shared ImageLoader.
 */
package com.torneren.V3;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torneren.V3.util.CommonUtil;
import com.torneren.V3.util.ImageOptionsUtils;
import com.torneren.V3.util.helper.ListFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用adapter
 */
public abstract class AbsListAdapter<T> extends BaseAdapter {

    /**
     * Holds the rows; the null checks in the mutators recreate the list if it is ever null.
     */
    protected ArrayList<T> items = ListFactory.newArrayList();
    protected Context context;
    protected LayoutInflater inflater;
    protected ImageLoader imageLoader;

    public AbsListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = ImageLoader.getInstance();
    }

    /**
     * 重置items
     */
    public void setItems(List<T> items) {
        // Null or empty input leaves the adapter empty but still notifies, so the view clears.
        if (this.items == null) {
            this.items = ListFactory.newArrayList();
        } else {
            this.items.clear();
        }
        if (!CommonUtil.isListEmpty(items)) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * 追加items
     * @param items 要追加的items
     */
    public void addItems(List<T> items) {
        if (this.items == null) {
            this.items = ListFactory.newArrayList();
        }
        if (!CommonUtil.isListEmpty(items)) {
            // Copies the input and drops entries equal (by equals) to ones already held. For
            // example, held [a,b] plus input [b,c,c] gives [a,b,c,c], because duplicates within
            // the input itself are kept.
            ArrayList<T> newItems = new ArrayList<T>(items);
            newItems.removeAll(this.items);
            this.items.addAll(newItems);
            notifyDataSetChanged();
        }
    }

    /**
     * 删除item
     * @param item 要删除的item
     */
    public void removeItem(T item) {
        if (!CommonUtil.isListEmpty(items)) {
            items.remove(item);
            notifyDataSetChanged();
        }
    }

    /**
     * 删除item 某个indexed 处的item
     * @param position 要删除的position
     */
    public void removeItemAt(int position) {
        if (!CommonUtil.isListEmpty(items)) {
            items.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * 插入item
     */
    public void insertItem(int index,T item){
        if (this.items != null){
            // An index past the end appends instead; for example, size 3 with index 7 adds at
            // position 3.
            if (index <= this.items.size()){
                this.items.add(index,item);
            }else {
                this.items.add(item);
            }
        }else {
            this.items = ListFactory.newArrayList();
            this.items.add(0,item);
        }
        notifyDataSetChanged();
    }

    /**
     * 清空所有item
     */
    public void clear(){
        if (this.items != null){
            this.items.clear();
        }
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        // Reports 0 when the list is null or empty.
        return CommonUtil.isListEmpty(items) ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        // Out-of-range positions return null rather than throwing.
        return (position >= 0 && position < getCount()) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes after an earlier row is removed or inserted.
        return position;
    }

    /**
     * 显示对应地址图片
     */
    protected void displayImage(String url, ImageView imageView){
        imageLoader.displayImage(url, imageView, ImageOptionsUtils.getPlaceholderOptions());
    }
}
