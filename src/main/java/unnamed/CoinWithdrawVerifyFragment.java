/*
 * Shows the withdrawal prerequisites for coins, using the same layout as CnyWithdrawVerifyFragment
 * but with the bound-card row hidden, which leaves real-name certification and the trade password.
 * On each resume it always reloads personal info, but reloads certification status only when
 * AppSession.withdrawInfo reports a cash deposit. The personal info sets the title and the
 * password row. When there is no cash deposit, it also sets the real-name row from the id name
 * alone; with a deposit, that row is left to the certification answer. onClick routes both rows to
 * CommonActivity the same way the CNY screen does.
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
import com.dallavan.trade.model.PrimaryCertificationInfo;
import com.dallavan.trade.model.UserInfo;
import com.dallavan.trade.security.CommonActivity;

import io.reactivex.disposables.CompositeDisposable;

public class CoinWithdrawVerifyFragment extends Fragment implements View.OnClickListener {

    private TextView titleText;
    private TextView statusText;
    private ImageView realNameStatusIcon;
    private View realNameLayout;
    private ImageView capitalStatusIcon;
    private RelativeLayout capitalLayout;

    // Answers still on their way when the screen goes are dropped with it.
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_cny_withdraw_verify, container, false);
        TextView tipsText = root.findViewById(R.id.tv_tips);
        // The tips placeholder is filled with the coin_withdraw_title text.
        tipsText.setText(String.format(getString(R.string.new_certification_tips), getString(R.string.coin_withdraw_title)));
        titleText = root.findViewById(R.id.tv_title);
        statusText = root.findViewById(R.id.tv_status);
        realNameStatusIcon = root.findViewById(R.id.real_name_status_iv);
        realNameLayout = root.findViewById(R.id.rl_real_name);
        realNameLayout.setVisibility(View.VISIBLE);
        capitalLayout = root.findViewById(R.id.rl_capital);
        // The card row is hidden and no field keeps it, so onClick has no case for it.
        root.findViewById(R.id.rl_bind_card).setVisibility(View.GONE);
        capitalStatusIcon = root.findViewById(R.id.capital_pw_status_iv);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // AppSession.withdrawInfo must already be set when this screen resumes, because it is read
        // here without a null check.
        if (AppSession.withdrawInfo.isHas_cash_deposit()) {
            loadCertificationStatus();
        }
        loadUserInfo();
    }

    private void loadUserInfo(){
        ApiClient.getInstance().queryPersonalInfo().subscribe(new BaseObserver(disposables) {
             @Override
             public void onError(Throwable e) {}

            @Override
            public void onNext(Object o) {
                handleUserInfo((HttpResult<UserInfo>) o);
            }

            // Only code 0 stores the user info and refreshes the views; other codes and errors
            // leave everything as it was.
            public void handleUserInfo(HttpResult<UserInfo> result) {
                if (result.getCode() == 0) {
                    AppSession.setUserInfo(result.getData());
                    updateStatusViews();
                }
            }
        });
    }

     private void updateStatusViews() {
        // Here the title depends on has_senior_identity, not on whether an id name is set.
        if (AppSession.userInfo.isHas_senior_identity()) {
            titleText.setText(String.format(getString(R.string.primary_real_name), getString(R.string.senior)));
        } else {
            titleText.setText(String.format(getString(R.string.primary_real_name), getString(R.string.primary)));
        }

        // without a cash deposit the real-name row only reflects whether a name is set
        if (!AppSession.withdrawInfo.isHas_cash_deposit()) {
            // An empty id name means an arrow and a tappable row. A set one hides the status text,
            // shows the finish icon and removes the listener.
            if (TextUtils.isEmpty(AppSession.userInfo.getId_name())) {
                realNameStatusIcon.setImageResource(R.drawable.ic_arrow);
                realNameLayout.setOnClickListener(this);
            } else {
                statusText.setVisibility(View.GONE);
                realNameStatusIcon.setImageResource(R.drawable.ic_finish);
                realNameLayout.setOnClickListener(null);
            }

        }

        if (AppSession.userInfo.isHas_trade_password()) {
            // Removing the listener matters because an earlier resume may have set it while the
            // password was still missing.
            capitalLayout.setOnClickListener(null);
            capitalStatusIcon.setImageResource(R.drawable.ic_finish);
        } else {
            capitalStatusIcon.setImageResource(R.drawable.ic_arrow);
            capitalLayout.setOnClickListener(this);
        }
    }

    private void loadCertificationStatus() {
        ApiClient.getInstance().getPrimaryCertificationInfo().subscribe(new BaseObserver(disposables) {
            @Override
            public void onError(Throwable e) {
                // A failed status request leaves the real-name row tappable with the arrow, so
                // certification can still be started.
                realNameStatusIcon.setImageResource(R.drawable.ic_arrow);
                realNameLayout.setOnClickListener(CoinWithdrawVerifyFragment.this);
            }

            @Override
            public void onNext(Object o) {
                handleCertificationInfo((PrimaryCertificationInfo)o);
            }

            void  handleCertificationInfo(PrimaryCertificationInfo info){
                // Only "audit" hides the icon, so an earlier audit does not hide it now.
                realNameStatusIcon.setVisibility(View.VISIBLE);
                // getStatus() must be non-null. Only "audit" and "pass" get their own branch;
                // "not_pass" falls into the last branch here and the status text is not moved.
                if (info.getStatus().equals("audit")) {
                    statusText.setText(R.string.audit);
                    statusText.setVisibility(View.VISIBLE);
                    realNameStatusIcon.setVisibility(View.GONE);
                } else if (info.getStatus().equals("pass")) {
                    statusText.setVisibility(View.GONE);
                    realNameStatusIcon.setImageResource(R.drawable.ic_finish);
                } else {
                    // Any status other than audit or pass shows the arrow and sends taps to
                    // onClick.
                    realNameStatusIcon.setImageResource(R.drawable.ic_arrow);
                    realNameLayout.setOnClickListener(CoinWithdrawVerifyFragment.this);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_capital: {
                // If both id name and protect type are set, fragment_type 516 opens directly. If
                // either is empty, 560 opens with nee_verify_type 5.
                if (!TextUtils.isEmpty(AppSession.userInfo.getId_name())
                        && !TextUtils.isEmpty(AppSession.userInfo.getProtect_type())) {
                    Intent intent = new Intent(getActivity(), CommonActivity.class);
                    intent.putExtra("fragment_type", 516);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), CommonActivity.class);
                    intent.putExtra("fragment_type",560);
                    intent.putExtra("nee_verify_type",5);
                    startActivity(intent);
                }
                break;
            }
            case R.id.rl_real_name: {
                Intent intent = new Intent(getActivity(), CommonActivity.class);
                // An empty id name opens fragment_type 517; otherwise 519.
                if (TextUtils.isEmpty(AppSession.userInfo.getId_name())) {
                    intent.putExtra("fragment_type",517);
                } else {
                    intent.putExtra("fragment_type",519);
                }
                startActivity(intent);
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }
}
