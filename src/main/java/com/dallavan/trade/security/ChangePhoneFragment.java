/*
 * Collects a new phone number and its country, and checks the number's format only for country
 * code 86. It then passes the country code and number on to the next screen in CommonActivity and
 * closes the current activity. The country is chosen in PickCountryActivity, which returns its
 * choice through onActivityResult under request code 256.
 */
package com.dallavan.trade.security;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dallavan.trade.R;
import com.dallavan.trade.login.PickCountryActivity;
import com.dallavan.trade.model.CityEntity;
import com.dallavan.trade.utils.ToastUtils;
import com.dallavan.trade.utils.ValidateUtils;

public class ChangePhoneFragment extends Fragment implements View.OnClickListener {

    private EditText phoneEt;
    /**
     * Starts as an empty entity and is replaced by each country picked; its key is the dialling
     * code that is sent on and shown after "+".
     */
    private CityEntity selectedCountry = new CityEntity();

    private TextView countryTv;
    private TextView countryCodeTv;

    /**
     * Makes this fragment the click listener for the country row and the next button, and ties the
     * button's enabled state to the number field.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.change_new_phone_fra, container, false);
        final Button nextStep = view.findViewById(R.id.next_step_bt);
        nextStep.setOnClickListener(this);
        view.findViewById(R.id.phone_country_rl).setOnClickListener(this);
        countryTv = view.findViewById(R.id.country_tv);
        countryCodeTv = view.findViewById(R.id.country_code_tv);

        phoneEt = view.findViewById(R.id.phone_et);
        phoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any non-empty text enables the button; only the length is checked here, and the
                // format is checked on tap.
                if (charSequence.length() > 0) {
                    nextStep.setEnabled(true);
                    nextStep.setBackgroundResource(R.drawable.bg_bt_rec);
                } else {
                    nextStep.setBackgroundResource(R.drawable.bg_rec_bt_disable);
                    nextStep.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and a cancelled pick leave the country labels as they are.
        if (requestCode == 256 && resultCode == Activity.RESULT_OK) {
            // The labels change only when an entity came back under "pick_country".
            selectedCountry = (CityEntity) data.getSerializableExtra("pick_country");
            if (selectedCountry != null) {
                countryTv.setText(selectedCountry.getValue());
                countryCodeTv.setText("+" + selectedCountry.getKey());
            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.phone_country_rl:
                Intent intent = new Intent(getActivity(), PickCountryActivity.class);
                // The current choice is passed to the picker under "entity".
                intent.putExtra("entity", selectedCountry);
                startActivityForResult(intent, 256);
                break;
            case R.id.next_step_bt:
                String phone = phoneEt.getText().toString();
                // Numbers are only validated for country code 86
                if (selectedCountry.getKey().equals("86")
                        && !ValidateUtils.isValidPhone(phone)) {
                    ToastUtils.showToastResId(getActivity(), R.string.correct_phone);
                    break;
                }

                // The country code and number travel as extras; finishing the host activity means
                // going back from the next screen does not return here.
                Intent newPhoneIntent = new Intent(getActivity(), CommonActivity.class);
                newPhoneIntent.putExtra("fragment_type", 514);
                newPhoneIntent.putExtra("country_code", selectedCountry.getKey());
                newPhoneIntent.putExtra("phone", phoneEt.getText().toString());
                startActivity(newPhoneIntent);
                getActivity().finish();
                break;
            default:
                break;
        }
    }
}
