/*
 * Asks for an unlock pattern twice and saves it once both entries match. The listener turns each
 * finished pattern into a string of its node indices. The first entry is held in firstPattern and
 * the view is cleared for the repeat; a matching second entry is written to the "account"
 * preferences under pattern_pw before the activity finishes. A mismatch keeps firstPattern, so
 * every later attempt is still compared with the first entry.
 */
package com.dallavan.trade.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavan.trade.R;
import com.dallavan.trade.utils.ToastUtils;
import com.dallavan.trade.widget.patternlockview.view.PatternLockIndicator;
import com.dallavan.trade.widget.patternlockview.view.PatternLockView;

import java.util.List;

import unnamed.PatternLockListener;

public class SetPatternFragment extends Fragment {
    private String firstPattern;
    private TextView tipsText;
    private PatternLockView patternLockView;
    PatternLockListener patternListener = new PatternLockListener() {
        @Override
        public void onPatternComplete(List<Integer> patternList) {
            String pattern = patternToString(patternList);
            // An empty firstPattern means there is no first entry yet. Nothing here resets it, so
            // after one entry every completed pattern takes the comparison branch.
            if (TextUtils.isEmpty(firstPattern)) {
                patternLockView.clearPattern();
                firstPattern = pattern;
                tipsText.setText(R.string.repeat_pattern_pw);
            } else {
                if (firstPattern.equals(pattern)) { // 两次解锁密码一样
                    ToastUtils.showToastResId(getActivity(), R.string.setting_success);
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("account", Context.MODE_PRIVATE).edit();
                    editor.putString("pattern_pw", pattern);
                    // apply writes to disk in the background, but the new value is already visible
                    // in memory to the next reader of these preferences.
                    editor.apply();
                    getActivity().finish();
                } else {
                    patternLockView.setErrorState();
                    tipsText.setText(R.string.pattern_pw_repeat_error);
                    tipsText.setTextColor(getResources().getColor(R.color.wrong_pattern_pw));
                }
            }
        }

        @Override
        public void onPatternError(String errorMessage) {
            // Errors before the first entry only show the view's message; after it, they are
            // treated like a failed repeat.
            if (TextUtils.isEmpty(firstPattern)) {
                ToastUtils.showToast(getActivity(), errorMessage);
            } else {
                patternLockView.setErrorState();
                tipsText.setText(R.string.pattern_pw_repeat_error);
                tipsText.setTextColor(getResources().getColor(R.color.wrong_pattern_pw));
            }
        }
    };

    @Nullable
    private String patternToString(List<Integer> patternList) {
        StringBuffer stringBuffer = new StringBuffer();
        for (Integer i : patternList) {
            stringBuffer.append(i);
        }
        return stringBuffer.toString();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_pattern_frag, container, false);
        tipsText = view.findViewById(R.id.tv_tips);
        patternLockView = view.findViewById(R.id.pattern_lock);
        PatternLockIndicator patternLockIndicator = view.findViewById(R.id.pattern_lock_indicator);
        patternLockView.setPatternLockIndicator(patternLockIndicator);
        patternLockView.setPatternLockListener(patternListener);
        return view;
    }
}
