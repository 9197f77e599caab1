/*
 * Feeds a RecyclerView with announcement rows and then one footer row. The footer shows either a
 * loading spinner or a no-more-pages message. The list object is shared with its caller, which
 * fills it and calls notifyDataSetChanged; the adapter only reads it. getItemCount adds the footer
 * slot and getItemViewType marks the last position as the footer; onCreateViewHolder and
 * onBindViewHolder both switch on that type. Tapping a row opens that announcement's web page in
 * CommonActivity.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavan.trade.R;
import com.dallavan.trade.model.AnnouncementRes;
import com.dallavan.trade.security.CommonActivity;
import com.dallavan.trade.utils.TimeUtils;

import java.util.List;

public class AnnouncementAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    private List<AnnouncementRes> announcements;
    /**
     * Read only when the footer is bound, so a change shows after the caller's next notify call.
     */
    private boolean hasNextPage;

    public AnnouncementAdapter(Context mContext, List<AnnouncementRes> mAnnouncements) {
        context = mContext;
        inflater = LayoutInflater.from(mContext);
        announcements = mAnnouncements;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: 20 announcements give 21 items; positions 0 to 19 are type 0 and position 20 is
        // the footer, type 1.
        if (position == getItemCount() - 1) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        // An empty list yields 0, so no lone footer is shown; otherwise one extra slot is added
        // for the footer.
        return announcements.size() == 0 ? 0 : announcements.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                // Type 0 only occurs below announcements.size(), so get(position) stays in range.
                bindAnnouncementItem((AnnouncementViewHolder) viewHolder, announcements.get(position));
                break;
            case 1:
                bindLoadingItem((LoadingViewHolder) viewHolder);
                break;
        }
    }

    private void bindAnnouncementItem(AnnouncementViewHolder holder, final AnnouncementRes announce) {
        holder.timeView.setText(TimeUtils.formatTimestamp(announce.getAudit_time(), "yyyy-MM-dd HH:mm"));
        holder.titleView.setText(announce.getAnnouncement_langs().getTitle());
        // A recycled view has its listener replaced here, so a click always uses the announcement
        // last bound to that view.
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CommonActivity.class);
                // The page address is the trade.web.url system property, or the built-in default
                // when it is unset, followed by the bulletin path and this announcement's id.
                intent.putExtra("url", System.getProperty("trade.web.url", "https://m.exchange.example") + "/pages/bulletin/index.html?announcement_id=" + announce.getAnnouncement_id());
                intent.putExtra("fragment_type", 554);
                context.startActivity(intent);
            }
        });
    }

    private void bindLoadingItem(LoadingViewHolder holder) {
        if (hasNextPage) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.loadingText.setText(R.string.loading_data);
        } else {
            holder.progressBar.setVisibility(View.GONE);
            holder.loadingText.setText(R.string.has_not_next_page);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view = null;
        // viewType comes from getItemViewType, which only yields 0 or 1; any other value would
        // return null.
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.item_announcement, parent, false);
                viewHolder = new AnnouncementViewHolder(view);
                break;
            case 1:
                view = inflater.inflate(R.layout.item_loading, parent, false);
                viewHolder = new LoadingViewHolder(view);
                break;
        }
        return viewHolder;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    /**
     * Holds the time, title and clickable content views of one item_announcement layout, so
     * binding avoids repeated lookups.
     */
    class AnnouncementViewHolder extends RecyclerView.ViewHolder {

        TextView timeView;
        TextView titleView;
        View contentView;

        public AnnouncementViewHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.message_time_tv);
            titleView = itemView.findViewById(R.id.tv_announce_title);
            contentView = itemView.findViewById(R.id.rl_content);
        }
    }
}
