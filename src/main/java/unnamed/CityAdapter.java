/*
 * Feeds a RecyclerView with one text row per city and reports a tapped city to the listener passed
 * in. onCreateViewHolder and onBindViewHolder delegate to createHolder and bindHolder, and the
 * cast to CityViewHolder holds because createHolder is the only place that creates holders.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavan.trade.R;
import com.dallavan.trade.model.City;

import java.util.List;

public class CityAdapter extends RecyclerView.Adapter {
    private List<City> cities;
    private Context context;
    private CitySelectListener listener;
    public CityAdapter(Context context, List<City> cities, CitySelectListener listener){
        this.cities = cities;
        this.context = context;
        this.listener = listener;
    }

    public CityViewHolder createHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(context).inflate(R.layout.item_province_city,parent,false);
        return new CityViewHolder(view);
    }
    public void bindHolder(CityViewHolder holder, int position){
        City city = cities.get(position);
        holder.cityText.setText(city.getName());
        // The position is captured when the row is bound, and the list is read again on tap. The
        // list must therefore change only together with a notify call that rebinds rows, or the
        // tap may report another city or go out of range.
        holder.cityText.setOnClickListener(v -> {
            listener.onCitySelected(cities.get(position));
        });
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((CityViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    interface CitySelectListener{
        void onCitySelected(City city);
    }
    /**
     * An inner, non-static class, so each holder keeps a reference to its adapter; tv_city is
     * looked up once, when the holder is built.
     */
    class CityViewHolder extends RecyclerView.ViewHolder{
        TextView cityText;
        public CityViewHolder(View itemView) {
            super(itemView);
            cityText = itemView.findViewById(R.id.tv_city);
        }
    }
}
