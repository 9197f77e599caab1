/*
 * Shows the asset breakdown screen: onCreate sets up the toolbar and list, then starts an async
 * Realm query for all AssetType records. Each time those results change, including when the async
 * query first finishes, realmListener calls loadAssets, which fetches assets from the server,
 * copies each matching type's symbol onto its asset and replaces the list's adapter. onDestroy
 * clears pending requests, removes the listener and closes the Realm.
 */
package com.dallavan.trade.homepage.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.dallavan.trade.BaseObserver;
import com.dallavan.trade.R;
import com.dallavan.trade.http.ApiClient;
import com.dallavan.trade.model.Asset;
import com.dallavan.trade.model.AssetType;
import com.dallavan.trade.model.httpbody.AssetsResponse;
import com.dallavan.trade.security.CommonActivity;
import com.dallavan.trade.utils.LogUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.List;

public class AssetStructureActivity extends AppCompatActivity {

  private static final String TAG = AssetStructureActivity.class.getSimpleName();
  private RecyclerView recyclerView;
  private Realm realm;
  private RealmResults<AssetType> assetTypes;
  /**
   * Fires on every change to the AssetType results, so each change starts a new server fetch and
   * builds a new adapter.
   */
  private RealmChangeListener<RealmResults<AssetType>> realmListener = new RealmChangeListener<RealmResults<AssetType>>() {
    @Override
    public void onChange(RealmResults<AssetType> assetTypes) {
      loadAssets(assetTypes);
    }
  };
  private AssetAdapter adapter;
  // Answers still on their way when the screen goes are dropped with it.
  private final CompositeDisposable disposables = new CompositeDisposable();

  private void loadAssets(final List<AssetType> assetTypes) {
    ApiClient.getInstance().queryAssets().subscribe(new BaseObserver<AssetsResponse>(disposables) {
      public void handleAssets(AssetsResponse response) {
        // Matches by asset code; if two types share a code the last one wins, and an asset with no
        // match keeps whatever symbol it had.
        for (Asset asset : response.getAssets()) {
          for (AssetType assetType : assetTypes) {
            if (assetType.getAsset_type().equals(asset.getAsset())) {
              asset.setSymbol(assetType.getSymbol());
            }
          }
        }
        // Built only after the symbols are set, because the adapter reads them while binding.
        adapter = new AssetAdapter(AssetStructureActivity.this, response);
        recyclerView.setAdapter(adapter);
      }

      @Override public void onError(Throwable throwable) {
        // Failures are only logged; the list keeps its previous adapter or stays empty.
        LogUtils.logDebug(TAG, throwable.getMessage());
      }

      @Override public void onNext(AssetsResponse response) {
        handleAssets(response);
      }
    });
  }

  private void queryAssetTypes() {
    // Kept in a field so onDestroy can close it; the query results are usable only while this
    // instance is open.
    realm = Realm.getDefaultInstance();
    // The async query returns at once with results not yet loaded; the listener runs when the data
    // is ready.
    assetTypes = realm.where(AssetType.class).findAllAsync();
    assetTypes.addChangeListener(realmListener);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_asset_structure);
    setSupportActionBar(findViewById(R.id.toolbar));
    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setDisplayShowHomeEnabled(true);
    setTitle(R.string.asset_structure);
    recyclerView = findViewById(R.id.recycler_view);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    queryAssetTypes();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.asset_structure_menu, menu);
    return true;
  }

  @Override protected void onDestroy() {
    disposables.clear();
    // Removed before the Realm is closed so no change callback runs against a closed instance.
    assetTypes.removeAllChangeListeners();
    if (realm != null) {
      realm.close();
    }
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle action bar item clicks here.
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        break;
      case R.id.change_log:
        Intent intent = new Intent(this, CommonActivity.class);
        intent.putExtra("fragment_type", 534);
        startActivity(intent);
        break;
      default:
        break;
    }
    return super.onOptionsItemSelected(item);
  }
}
