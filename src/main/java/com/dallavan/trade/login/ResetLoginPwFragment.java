/*
 * Shows a single prompt screen whose tap opens RegisterActivity in its reset-login-password mode
 * and then closes the hosting activity.
 */
package com.dallavan.trade.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallavan.trade.R;
import com.dallavan.trade.login.register.RegisterActivity;

public class ResetLoginPwFragment extends Fragment implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.root_rl:
                Intent resetLoginPwIntent = new Intent(getActivity(), RegisterActivity.class);
                // RegisterActivity reads sms_type to pick its title and passes it to every step,
                // so this value decides which flow the steps run.
                resetLoginPwIntent.putExtra("sms_type", "reset_login_password");
                startActivity(resetLoginPwIntent);
                // Finishing here means going back from the reset flow doesn't return to this
                // prompt.
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_rest_login_pw, container, false);
        view.findViewById(R.id.root_rl).setOnClickListener(this);
        view.findViewById(R.id.rl_contact).setOnClickListener(this);
        return view;
    }
}
