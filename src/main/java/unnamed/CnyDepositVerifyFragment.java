/*
 * Shows the two steps required before a CNY deposit, real-name verification and a bound bank card,
 * with a fixed tip. Each resume fetches the user's info into AppSession. Finished steps then get a
 * finish icon and a disabled row, while unfinished rows get this fragment as click listener. A
 * click opens CommonActivity with the fragment type of the step to take. The bank-card row goes
 * through a verification screen when a real name or protection type is still missing.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallavan.trade.AppSession;
import com.dallavan.trade.BaseObserver;
import com.dallavan.trade.R;
import com.dallavan.trade.http.ApiClient;
import com.dallavan.trade.model.HttpResult;
import com.dallavan.trade.model.UserInfo;
import com.dallavan.trade.security.CommonActivity;

/**
 * CNY充值等级验证
 *
 */
public class CnyDepositVerifyFragment extends Fragment implements View.OnClickListener {
    private RelativeLayout realNameRow;
    private ImageView realNameStatusIcon;
    private ImageView bankCardStatusIcon;
    private RelativeLayout bindCardRow;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_cny_deposit_verify, container, false);
        TextView tipsText = view.findViewById(R.id.tv_tips);
        // The tip text is fixed here, unlike the verify screen, which picks its text from a type.
        tipsText.setText(String.format(getString(R.string.new_certification_tips), getString(R.string.cny_deposit)));
        TextView realTitleText = view.findViewById(R.id.tv_title);
        realTitleText.setText(String.format(getString(R.string.primary_real_name), getString(R.string.primary)));
        realNameRow = view.findViewById(R.id.rl_real_name);
        realNameStatusIcon = view.findViewById(R.id.real_name_status_iv);
        bankCardStatusIcon = view.findViewById(R.id.iv_band_card_status);
        bindCardRow = view.findViewById(R.id.rl_bind_card);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadUserInfo();
    }

    private void loadUserInfo() {
        ApiClient.getInstance().queryPersonalInfo().subscribe(new BaseObserver<HttpResult<UserInfo>>() {
            @Override
            public void onNext(HttpResult<UserInfo> userInfoHttpResult) {
                // Only code 0 counts; other codes and errors keep the current view state.
                if (userInfoHttpResult.getCode() == 0) {
                    AppSession.setUserInfo(userInfoHttpResult.getData());
                    updateViews();
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    private void updateViews() {
        if (TextUtils.isEmpty(AppSession.userInfo.getId_name())) {
            realNameRow.setOnClickListener(this);
        } else {
            // Disables the row instead of clearing its listener; a disabled view does not deliver
            // clicks from touch.
            realNameRow.setEnabled(false);
            realNameStatusIcon.setImageResource(R.drawable.ic_finish);
        }
        if (AppSession.userInfo.isHas_user_card()) {
            bankCardStatusIcon.setImageResource(R.drawable.ic_finish);
            bindCardRow.setEnabled(false);
        } else {
            bindCardRow.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_real_name:
                Intent intent = new Intent(getActivity(), CommonActivity.class);
                intent.putExtra("fragment_type", 517);
                // Passes need_senior as false along with the real-name screen type 517.
                intent.putExtra("need_senior", false);
                startActivity(intent);
                break;
            case R.id.rl_bind_card:
                // Binding a card requires both a real name and a protection type; if either is
                // missing, the user is sent to verification first.
                if (TextUtils.isEmpty(AppSession.userInfo.getId_name())
                        || TextUtils.isEmpty(AppSession.userInfo.getProtect_type())) {
                    intent = new Intent(getActivity(), CommonActivity.class);
                    intent.putExtra("fragment_type", 560);
                    // Uses the key and value that BankOrAddressVerifyFragment maps to its
                    // bind-bank-card tip.
                    intent.putExtra("nee_verify_type", 3);
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), CommonActivity.class);
                    intent.putExtra("fragment_type", 521);
                    startActivity(intent);
                }
                break;
        }
    }
}
