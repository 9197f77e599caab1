/*
 * Lists a user's assets from one AssetsResponse: position 0 is a header with the total market
 * value, and each later position shows one asset. getItemViewType maps positions to view types 0
 * and 1, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it, shifting
 * the asset index by one to skip the header. Amounts are cut rather than rounded to a fixed number
 * of places before grouping.
 */
package com.dallavan.trade.homepage.personal;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavan.trade.R;
import com.dallavan.trade.model.Asset;
import com.dallavan.trade.model.httpbody.AssetsResponse;
import com.dallavan.trade.utils.NumberFormatUtils;

import java.math.BigDecimal;

public class AssetAdapter extends RecyclerView.Adapter {

  private Context context;
  private LayoutInflater inflater;
  private AssetsResponse response;

  public AssetAdapter(Context context, AssetsResponse response) {
    this.context = context;
    this.response = response;
    inflater = LayoutInflater.from(context);
  }

  @Override
  public int getItemCount() {
    // One extra row for the header, so three assets give four rows; a null response gives none, so
    // binding never reads it.
    return response == null ? 0 : response.getAssets().size() + 1;
  }

  @Override
  public int getItemViewType(int position) {
    return position == 0 ? 0 : 1;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    switch (getItemViewType(position)) {
      case 0:
        TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
        // This unrounded grouped string only picks the font size; the shown text is built from the
        // value cut to two places.
        String marketValue = NumberFormatUtils.formatTwoDecimalsGrouped(response.getTotal_market_value());
        // ROUND_DOWN truncates toward zero, so 1234.567 becomes 1234.56 before grouping.
        titleViewHolder.balanceView.setText("¥" + NumberFormatUtils.formatTwoDecimalsGrouped(new BigDecimal(response.getTotal_market_value()).setScale(2, BigDecimal.ROUND_DOWN).toString()));
        // Longer than eight characters switches to 22sp; if the formatter yields "12,345.67", that
        // is nine characters and gets the small size.
        if (marketValue.length() > 8) {
          titleViewHolder.balanceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        } else {
          titleViewHolder.balanceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 31);
        }
        break;
      case 1:
        AssetViewHolder assetViewHolder = (AssetViewHolder) holder;
        // Minus one skips the header row: position 1 shows asset 0.
        Asset asset = response.getAssets().get(position - 1);
        assetViewHolder.totalView.setText("¥" + NumberFormatUtils.formatTwoDecimalsGrouped(
            new BigDecimal(asset.getMarket_value()).setScale(2, BigDecimal.ROUND_DOWN).toString()));
        // CNY amounts are cut to two places; any other asset is cut to four places and then passed
        // to the eight-decimal formatter. The symbol prefix is the one AssetStructureActivity
        // copies onto the asset.
        if (asset.getAsset().equals("CNY")) {
          assetViewHolder.availableView.setText(asset.getSymbol() + NumberFormatUtils.formatTwoDecimalsGrouped(new BigDecimal(asset.getAvailable()).setScale(2, BigDecimal.ROUND_DOWN).toString()));
          assetViewHolder.freezeView.setText(asset.getSymbol() + NumberFormatUtils.formatTwoDecimalsGrouped(new BigDecimal(asset.getFreeze()).setScale(2, BigDecimal.ROUND_DOWN).toString()));
        } else {
          assetViewHolder.availableView.setText(asset.getSymbol() + NumberFormatUtils.formatEightDecimalsGrouped(new BigDecimal(asset.getAvailable()).setScale(4, BigDecimal.ROUND_DOWN).toString()));
          assetViewHolder.freezeView.setText(asset.getSymbol() + NumberFormatUtils.formatEightDecimalsGrouped(new BigDecimal(asset.getFreeze()).setScale(4, BigDecimal.ROUND_DOWN).toString()));
        }
        assetViewHolder.assetTypeView.setText(asset.getAsset());
        // Asset codes longer than five characters drop to 12sp so they fit.
        if (asset.getAsset().length() > 5) {
          assetViewHolder.assetTypeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        } else {
          assetViewHolder.assetTypeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 31);
        }
        break;
      default:
        break;
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Stays null only for a type other than 0 or 1, which getItemViewType never returns.
    RecyclerView.ViewHolder viewHolder = null;
    switch (viewType) {
      case 0:
        viewHolder = new TitleViewHolder(
            inflater.inflate(R.layout.item_asset_title, parent, false));
        break;
      case 1:
        viewHolder = new AssetViewHolder(
            inflater.inflate(R.layout.item_asset_info, parent, false));
        break;
      default:
        break;
    }
    return viewHolder;
  }

  private class AssetViewHolder extends RecyclerView.ViewHolder {
    private TextView totalView;
    private TextView availableView;
    private TextView freezeView;
    private TextView assetTypeView;

    AssetViewHolder(View itemView) {
      super(itemView);
      totalView = itemView.findViewById(R.id.total_tv);
      availableView = itemView.findViewById(R.id.available_tv);
      freezeView = itemView.findViewById(R.id.freeze_tv);
      assetTypeView = itemView.findViewById(R.id.asset_type_name);
    }
  }

  private class TitleViewHolder extends RecyclerView.ViewHolder {
    private TextView balanceView;

    public TitleViewHolder(View itemView) {
      super(itemView);
      balanceView = itemView.findViewById(R.id.currency_tv);
    }
  }
}
