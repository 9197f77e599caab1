// Stands in for indexablerv's me.yokeyword.indexablerv.IndexableAdapter<T>: the app's side of an
// IndexableLayout. It makes and binds the index header rows and the item rows, holds the items and
// the item click listener; the layout groups the items by their index letter.
package me.yokeyword.indexablerv;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class IndexableAdapter<T extends IndexableEntity> {

    public interface OnItemContentClickListener<T> {
        void onItemClick(View v, int originalPosition, int currentPosition, T entity);
    }

    private final List<T> datas = new ArrayList<>();
    private OnItemContentClickListener<T> contentClickListener;
    private IndexableLayout layout;

    public abstract RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent);

    public abstract void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle);

    public abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, T entity);

    public void setDatas(List<T> datas) {
        this.datas.clear();
        if (datas != null) {
            this.datas.addAll(datas);
        }
        if (layout != null) {
            layout.onDatasChanged();
        }
    }

    public void setOnItemContentClickListener(OnItemContentClickListener<T> listener) {
        this.contentClickListener = listener;
    }

    List<T> getItems() {
        return datas;
    }

    OnItemContentClickListener<T> getOnItemContentClickListener() {
        return contentClickListener;
    }

    void attach(IndexableLayout layout) {
        this.layout = layout;
    }
}
