/*
 * Lets the user pick a country from an indexed list and returns the choice to the caller. onCreate
 * sets up the list with the entity passed in as "entity" marked as selected, then loadCities
 * fetches the list through ApiClient. Each onNext batch is collected, and the whole list goes to
 * the adapter once the stream completes. Tapping a row returns that entity as the "pick_country"
 * extra with RESULT_OK and closes the screen.
 */
package com.dallavan.trade.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.dallavan.trade.BaseObserver;
import com.dallavan.trade.R;
import com.dallavan.trade.http.ApiClient;
import com.dallavan.trade.model.CityEntity;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.indexablerv.IndexableLayout;

public class PickCountryActivity extends AppCompatActivity {

    private IndexableLayout indexableLayout;
    private CityAdapter adapter;
    private CityEntity selectedCity;

    private void loadCities() {
        // Collects every emitted batch, so the adapter receives the data only once, on completion.
        final List<CityEntity> cityList = new ArrayList<>();
        ApiClient.getInstance().getPhoneCountryList()
                .subscribe(new BaseObserver() {
                    public void addCities(List<CityEntity> cityEntities) {
                        cityList.addAll(cityEntities);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        adapter.setDatas(cityList);
                    }

                    // Errors are ignored; the list simply stays empty
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Object o) {
                        // The stream emits plain Objects; each one is cast to a list of
                        // CityEntity.
                        addCities((List<CityEntity>) o);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_country);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        setTitle(R.string.choose_country);

        // Passed straight to CityAdapter, which reads its key for every row, so callers must
        // supply it.
        selectedCity = (CityEntity) getIntent().getSerializableExtra("entity");
        indexableLayout = findViewById(R.id.indexablelayout);
        indexableLayout.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CityAdapter(this, selectedCity);
        indexableLayout.setAdapter(adapter);
        // The selected index letter is shown as an overlay in the center of the list.
        indexableLayout.setOverlayStyle_Center();
        adapter.setOnItemContentClickListener((view, originalPosition, currentPosition, entity) -> {
            Intent intent = new Intent();
            intent.putExtra("pick_country", entity);
            // The result is set before onBackPressed closes the activity, so the caller receives
            // it.
            setResult(RESULT_OK, intent);
            onBackPressed();
        });
        loadCities();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow closes without a result, so the caller sees RESULT_CANCELED.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
