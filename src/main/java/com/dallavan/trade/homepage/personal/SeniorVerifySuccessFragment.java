/*
 * Inflates the frag_senior_verify_info_success layout and adds no behaviour of its own; any text
 * or buttons come from that layout.
 */
package com.dallavan.trade.homepage.personal;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallavan.trade.R;

/*
 * 高级实名认证信息成功界面
 */

public class SeniorVerifySuccessFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With attachToRoot false, the fragment manager adds the view to the container itself.
        return inflater.inflate(R.layout.frag_senior_verify_info_success, container, false);
    }
}
