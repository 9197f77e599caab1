/*
 * Collects a bank card for the signed-in user: a card number, a bank picked on a separate screen,
 * a province and a city picked from bottom-sheet lists, an optional branch note and a two-factor
 * code, then posts them with ApiClient.addBankCard. onActivityCreated reads the province and city
 * lists from bundled JSON assets, before either picker can be opened. One shared TextWatcher
 * decides whether the add button is enabled. A success response finishes the host activity, while
 * a failed code or a transport error resets the two-factor widget.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.dallavan.trade.AppSession;
import com.dallavan.trade.BaseObserver;
import com.dallavan.trade.R;
import com.dallavan.trade.http.ApiClient;
import com.dallavan.trade.model.Bank;
import com.dallavan.trade.model.City;
import com.dallavan.trade.model.HttpResult;
import com.dallavan.trade.model.httpbody.AddBankBody;
import com.dallavan.trade.model.httpbody.SmsCaptcha;
import com.dallavan.trade.security.CommonActivity;
import com.dallavan.trade.utils.ToastUtils;
import com.dallavan.trade.widget.TwoFactorLayout;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class AddBankFragment extends Fragment implements View.OnClickListener {
    private Button addButton;
    private TextView selectedBankText;
    private TextView cityText;
    private TextView provinceText;
    private EditText branchEdit;
    private TwoFactorLayout twoFactorLayout;
    private EditText cardNumberEdit;
    /**
     * Set only from the bank screen's result in onActivityResult; until then it is null, which
     * keeps the add button disabled.
     */
    private Bank selectedBank;
    /**
     * Both lists are filled in onActivityCreated from assets and are empty if an asset fails to
     * load or parse. cities holds every city, and showCityPicker filters it by the chosen
     * province.
     */
    private List<City> provinces;
    private List<City> cities;
    /**
     * selectedCity is cleared when a different province is picked, so a chosen city always belongs
     * to the current province.
     */
    private City selectedProvince;
    private City selectedCity;


    /**
     * One instance is registered on both the card number field and the two-factor input, and
     * recheckButton also calls it directly; only onTextChanged does work.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Enabled only when the edited text is non-empty, the card number is non-empty, the
            // two-factor check passes, and a bank, province and city are all chosen. This runs
            // on text edits and, through recheckButton, after a bank, province or city is chosen.
            if (s.length() > 0 &&
                    !TextUtils.isEmpty(cardNumberEdit.getText().toString()) &&
                    twoFactorLayout.isVerifyValid() &&
                    selectedBank != null && selectedCity != null && selectedProvince != null) {
                addButton.setBackgroundResource(R.drawable.bg_bt_rec);
                addButton.setEnabled(true);
            } else {
                addButton.setBackgroundResource(R.drawable.bg_rec_bt_disable);
                addButton.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Passes the card number as the edited text, so the watcher's first check tests the card
     * number rather than whichever field last changed.
     */
    private void recheckButton() {
        textWatcher.onTextChanged(cardNumberEdit.getText(), 0, 0, 0);
    }

    /**
     * Reads UTF-8 line by line and appends a newline after each line, so line endings become \n
     * and the result ends with one unless the stream is empty; for example "a\r\nb" gives
     * "a\nb\n". Exceptions go to the caller, and the stream is not closed here.
     */
    private String readStream(InputStream inputStream) throws Exception {
        String line;
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        StringBuffer stringBuffer = new StringBuffer("");
        while ((line = bufferedReader.readLine()) != null) {
            stringBuffer.append(line);
            stringBuffer.append("\n");
        }
        return stringBuffer.toString();
    }

    /**
     * The top-level JSON value must be an array, or Gson's getAsJsonArray throws. Each element is
     * mapped to a City in order, and an empty array gives an empty list.
     */
    public static List<City> parseCities(String jsonString) {
        Gson gson = new Gson();
        JsonParser jsonParser = new JsonParser();
        JsonArray jsonArray = jsonParser.parse(jsonString).getAsJsonArray();
        List<City> resultList = new ArrayList<>();
        for (JsonElement bean : jsonArray) {
            resultList.add(gson.fromJson(bean, City.class));
        }
        return resultList;
    }

    /**
     * Reached from the add button, which the watcher enables only when a bank, a province and a
     * city are set, so the getters below see no null.
     */
    private void submit() {
        String remarks;
        if (branchEdit.getText().length() == 0) {
            remarks = "";
        } else {
            remarks = branchEdit.getText().toString();
        }
        AddBankBody body;
        // The same SmsCaptcha, built from the widget's code sequence and the typed code, goes in
        // the sixth constructor argument when isGoogleAuthMode is false and in the seventh when it
        // is true, with null in the other.
        if (!twoFactorLayout.isGoogleAuthMode()) {
            body = new AddBankBody(selectedBank.getBank_id(),
                    cardNumberEdit.getText().toString(),
                    remarks,
                    selectedCity.getName(),
                    selectedProvince.getName(),
                    new SmsCaptcha(twoFactorLayout.getVerifyCodeSequence(), twoFactorLayout.getVerifyEtText().toString()),
                    null);
        } else {
            body = new AddBankBody(selectedBank.getBank_id(),
                    cardNumberEdit.getText().toString(),
                    remarks,
                    selectedCity.getName(),
                    selectedProvince.getName(),
                    null,
                    new SmsCaptcha(twoFactorLayout.getVerifyCodeSequence(), twoFactorLayout.getVerifyEtText().toString()));
        }
        ApiClient.getInstance().addBankCard(body)
                .subscribe(new BaseObserver() {
                    public void handleResult(HttpResult httpResponse) {
                        if (httpResponse.getCode() == 0) {
                            ToastUtils.showToast(getActivity(), httpResponse.getMessage());
                            getActivity().finish();
                        } else {
                            twoFactorLayout.resetState();
                            ToastUtils.showToast(getActivity(), httpResponse.getMessage());
                        }
                    }

                    // A transport error resets the two-factor widget but shows no toast, unlike a
                    // non-zero code.
                    @Override
                    public void onError(Throwable throwable) {
                        twoFactorLayout.resetState();
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((HttpResult) o);
                    }
                });
    }

    /**
     * When isCity is true, the method lists only the entries of data whose parent code equals the
     * selected province's code, so selectedProvince must already be set, which onClick checks.
     * When it is false, the method lists data whole. For example, with provinces A and B, choosing
     * A and then opening the city picker shows only the cities whose parent code is A's code. The
     * local list shadows the cities field.
     */
    private void showCityPicker(List<City> data, boolean isCity) {
        final List<City> cities = new ArrayList<>();
        if (isCity) {
            for (City city : data) {
                if (city.getParent_code().equals(selectedProvince.getCode())) {
                    cities.add(city);
                }
            }
        } else {
            cities.addAll(data);
        }
        final BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.layout_select_city, null);
        RecyclerView lv = v.findViewById(R.id.lv_city);
        lv.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The province picker lists the same City objects that provinces holds, so picking the
        // current province again passes the reference check below and keeps the chosen city.
        CityAdapter adapter = new CityAdapter(getActivity(), cities, selected -> {
            if (isCity) {
                selectedCity = selected;
                cityText.setText(selectedCity.getName());
            } else {
                // A city of the province picked before is not one of the new province's.
                if (selected != selectedProvince) {
                    selectedCity = null;
                    cityText.setText(R.string.choose);
                }
                selectedProvince = selected;
                provinceText.setText(selectedProvince.getName());
            }
            recheckButton();
            dialog.dismiss();
        });
        lv.setAdapter(adapter);
        dialog.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.show();
    }

    /**
     * On any exception the method logs the error and returns an empty list, so a missing or
     * malformed asset leaves that picker empty.
     */
    private List<City> loadCitiesFromAssets(String filename) {
        List<City> data;
        // The asset stream is closed when the try ends, on success and on failure.
        try (InputStream in = getActivity().getResources().getAssets().open(filename)) {
            String json = readStream(in);
            data = parseCities(json);
        } catch (Exception e) {
            Log.d("readFromAssets", e.toString());
            data = new ArrayList<>();
        }
        return data;
    }

    /**
     * Loads both lists on the main thread each time the host activity is created, replacing any
     * earlier lists.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        cities = loadCitiesFromAssets("cities.json");
        provinces = loadCitiesFromAssets("provinces.json");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0x101: result of the bank selection screen
        if (requestCode == 0x101) {
            // RESULT_OK is the static Activity constant read through the instance; a cancelled
            // result leaves the current bank unchanged.
            if (getActivity().RESULT_OK == resultCode) {
                // The "bank" extra must hold a Bank, or the cast throws.
                selectedBank = (Bank) data.getSerializableExtra("bank");
                selectedBankText.setText(selectedBank.getName());
                recheckButton();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_bt:
                submit();
                break;
            case R.id.bank_rl:
                Intent intent = new Intent(getActivity(), CommonActivity.class);
                intent.putExtra("fragment_type", 522);
                // Uses request code 0x101, which onActivityResult checks for.
                startActivityForResult(intent, 0x101);
                break;
            case R.id.rl_city:
                // The city list is filtered by province, so a province must be picked first.
                if (selectedProvince == null) {
                    ToastUtils.showToastResId(getActivity(), R.string.select_province_first);
                } else {
                    showCityPicker(cities, true);
                }
                break;
            case R.id.rl_province:
                showCityPicker(provinces, false);
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.add_bank_frag, container, false);
        addButton = v.findViewById(R.id.add_bt);
        addButton.setOnClickListener(this);
        selectedBankText = v.findViewById(R.id.selected_bank_tv);
        v.findViewById(R.id.bank_rl).setOnClickListener(this);
        cardNumberEdit = v.findViewById(R.id.card_no_et);
        twoFactorLayout = v.findViewById(R.id.two_factor_layout);
        // Both text sources share one watcher, so an edit in either re-evaluates the whole form.
        twoFactorLayout.addTextWatcher(textWatcher);
        twoFactorLayout.setVerifyType("add_user_card");
        cardNumberEdit.addTextChangedListener(textWatcher);
        ((TextView) v.findViewById(R.id.user_name_tv)).setText(AppSession.userInfo.getId_name());
        v.findViewById(R.id.rl_city).setOnClickListener(this);
        v.findViewById(R.id.rl_province).setOnClickListener(this);
        branchEdit = v.findViewById(R.id.et_branch);
        cityText = v.findViewById(R.id.tv_city);
        provinceText = v.findViewById(R.id.tv_province);
        twoFactorLayout = v.findViewById(R.id.two_factor_layout);
        // The button starts disabled, and the watcher enables it once every check passes.
        addButton.setEnabled(false);

        return v;
    }

    @Override
    public void onDestroy() {
        twoFactorLayout.resetState();
        super.onDestroy();
    }
}
