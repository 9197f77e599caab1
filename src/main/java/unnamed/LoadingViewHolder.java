/*
 * Holds a list row's progress bar and loading label, looked up once from the item view so a
 * RecyclerView adapter can bind them without repeated lookups.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dallavan.trade.R;

public class LoadingViewHolder extends RecyclerView.ViewHolder {
    public ProgressBar progressBar;
    public TextView loadingText;

    public LoadingViewHolder(View itemView) {
        super(itemView);
        progressBar = itemView.findViewById(R.id.progress_bar);
        loadingText = itemView.findViewById(R.id.tv_loading);
    }
}
