/*
 * Binds a country or city list to an indexed RecyclerView with two row kinds. The adapter asks for
 * an index-letter title row or an entity row, and each entity row shows its value plus a check
 * mark when its key equals the key of the entity passed in at construction.
 */
package com.dallavan.trade.login;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.trade.R;
import com.dallavan.trade.model.CityEntity;

import me.yokeyword.indexablerv.IndexableAdapter;

public class CityAdapter extends IndexableAdapter<CityEntity> {

    private LayoutInflater inflater;
    private CityEntity selectedCity;

    /**
     * selected must not be null, because every content bind calls its getKey().
     */
    public CityAdapter(Context context, CityEntity selected) {
        inflater = LayoutInflater.from(context);
        selectedCity = selected;
    }

    @Override
    public RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent) {
        View v = inflater.inflate(R.layout.item_index_city, parent, false);
        // Title rows show the index letter that the adapter passes to onBindTitleViewHolder.
        return new IndexViewHolder(v);
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
        View v = inflater.inflate(R.layout.item_city, parent, false);
        return new CheckedCityViewHolder(v);
    }

    @Override
    public void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle) {
        IndexViewHolder vh = (IndexViewHolder) holder;
        vh.indexView.setText(indexTitle);
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, CityEntity entity) {
        CheckedCityViewHolder vh = (CheckedCityViewHolder) holder;
        vh.nameView.setText(entity.getValue());
        // INVISIBLE rather than GONE keeps space for the check mark, so names stay aligned on
        // every row. Only the row whose key matches the selected entity shows it.
        vh.checkedView.setVisibility(selectedCity.getKey().equals(entity.getKey()) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Holds the index label so binding avoids repeated view lookups.
     */
    private class IndexViewHolder extends RecyclerView.ViewHolder {

        TextView indexView;

        public IndexViewHolder(View itemView) {
            super(itemView);
            indexView = itemView.findViewById(R.id.tv_index);
        }
    }

    /**
     * Holds the name label and the check mark image of a content row.
     */
    private class CheckedCityViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        ImageView checkedView;

        public CheckedCityViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            checkedView = itemView.findViewById(R.id.iv_checked);
        }
    }

}
