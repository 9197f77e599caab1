/*
 * Shows the verification steps a user must finish, a real-name row and a protection-type row. A
 * tip names the action these steps unlock, chosen by the verify type passed to newInstance. On
 * each resume it fetches the user's info, stores it in AppSession and redraws: a missing step
 * leaves its row clickable, and a finished one gets a finish icon and loses its listener. A click
 * opens CommonActivity with a fragment type for that row.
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
 * 充币，添加银行卡，新增提币地址，设置资金密码都要进行等级认证
 *
 */
public class BankOrAddressVerifyFragment extends Fragment implements View.OnClickListener {

    private ImageView realNameStatusIcon;
    private RelativeLayout protectTypeRow;
    private RelativeLayout realNameRow;
    private TextView tipsText;
    private int verifyType;
    private ImageView protectTypeStatusIcon;

    public static BankOrAddressVerifyFragment newInstance(int verifyType) {
        BankOrAddressVerifyFragment fragment = new BankOrAddressVerifyFragment();
        Bundle bundle = new Bundle();
        // The key written here must match the one onCreate reads.
        bundle.putInt("nee_verify_type", verifyType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Expects creation through newInstance; without arguments getArguments returns null and
        // this call throws.
        verifyType = bundle.getInt("nee_verify_type");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_bank_or_address, container, false);
        tipsText = view.findViewById(R.id.tv_tips);
        TextView realTitleText = view.findViewById(R.id.tv_title);
        realTitleText.setText(String.format(getString(R.string.primary_real_name), getString(R.string.primary)));
        realNameRow = view.findViewById(R.id.rl_real_name);
        realNameStatusIcon = view.findViewById(R.id.real_name_status_iv);
        protectTypeStatusIcon = view.findViewById(R.id.iv_protect_types);
        protectTypeRow = view.findViewById(R.id.rl_protect_type);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetching on each resume lets the rows reflect steps finished on a screen opened from
        // here.
        loadUserInfo();
    }

    private void loadUserInfo() {
        ApiClient.getInstance().queryPersonalInfo().subscribe(new BaseObserver<HttpResult<UserInfo>>() {
            @Override
            public void onNext(HttpResult<UserInfo> userInfoHttpResult) {
                // Only code 0 is taken as success; other codes and errors leave the views as they
                // were.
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
        // Reads the session copy after setUserInfo was given the fetched data, not the response
        // object.
        if (TextUtils.isEmpty(AppSession.userInfo.getId_name())) {
            realNameRow.setOnClickListener(this);
        } else {
            realNameRow.setOnClickListener(null);
            realNameStatusIcon.setImageResource(R.drawable.ic_finish);
        }

        if (TextUtils.isEmpty(AppSession.userInfo.getProtect_type())) {
            protectTypeRow.setOnClickListener(this);
        } else {
            protectTypeRow.setOnClickListener(null);
            protectTypeStatusIcon.setImageResource(R.drawable.ic_finish);
        }

        // Example: newInstance(3) fills the tip with the bind-bank-card text. A type outside 3 to
        // 6 leaves the tip as the layout set it.
        switch (verifyType) {
            case 4:
                tipsText.setText(String.format(getString(R.string.new_certification_tips), getString(R.string.add_address)));
                break;
            case 3:
                tipsText.setText(String.format(getString(R.string.new_certification_tips), getString(R.string.bind_bank_card)));
                break;
            case 5:
                tipsText.setText(String.format(getString(R.string.new_certification_tips), getString(R.string.set_capital_pw)));
                break;
            case 6:
                tipsText.setText(String.format(getString(R.string.new_certification_tips), getString(R.string.coin_deposit_title)));
                break;
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_real_name:
                Intent intent = new Intent(getActivity(), CommonActivity.class);
                intent.putExtra("fragment_type", 517);
                startActivity(intent);
                break;
            case R.id.rl_protect_type:
                intent = new Intent(getActivity(), CommonActivity.class);
                // The choice is made from the session at click time: 512 when a protection type is
                // recorded, 564 when none is.
                if (!TextUtils.isEmpty(AppSession.userInfo.getProtect_type())) {
                    intent.putExtra("fragment_type", 512);
                } else {
                    intent.putExtra("fragment_type", 564);
                }
                startActivity(intent);
                break;
        }
    }
}
