/*
 * Shows the steps a user must finish before withdrawing: real-name certification, a bound card and
 * a trade password. Each time the screen resumes it sends two independent requests. The
 * certification status sets the real-name row. The personal info is saved to AppSession and then
 * sets the title, the card row and the password row. Rows still to be done get this fragment as
 * their click listener, and onClick opens CommonActivity with a fragment_type chosen from the id
 * name and protect type held in AppSession.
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
import com.dallavan.trade.utils.DensityUtil;

import io.reactivex.disposables.CompositeDisposable;

public class CnyWithdrawVerifyFragment extends Fragment implements View.OnClickListener {


    /**
     * These view references are set in onCreateView and later written by the answers of the two
     * requests started in onResume.
     */
    private TextView titleText;
    private TextView statusText;
    private ImageView realNameStatusIcon;
    /**
     * Held as a plain View because only its visibility and click listener are used.
     */
    private View realNameLayout;
    private ImageView bindCardStatusIcon;
    private RelativeLayout bindCardLayout;
    private ImageView capitalStatusIcon;
    private RelativeLayout capitalLayout;

    // Answers still on their way when the screen goes are dropped with it.
    private final CompositeDisposable disposables = new CompositeDisposable();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // CoinWithdrawVerifyFragment inflates this same layout; this screen keeps all three rows
        // visible.
        View root = inflater.inflate(R.layout.frag_cny_withdraw_verify, container, false);
        TextView tipsText = root.findViewById(R.id.tv_tips);
        // The tips string is a format whose placeholder is filled with the cny_withdraw text.
        tipsText.setText(String.format(getString(R.string.new_certification_tips), getString(R.string.cny_withdraw)));
        titleText = root.findViewById(R.id.tv_title);
        statusText = root.findViewById(R.id.tv_status);
        realNameStatusIcon = root.findViewById(R.id.real_name_status_iv);
        realNameLayout = root.findViewById(R.id.rl_real_name);
        // The real-name row is forced visible whatever the layout sets by default.
        realNameLayout.setVisibility(View.VISIBLE);
        bindCardStatusIcon = root.findViewById(R.id.iv_band_card_status);
        bindCardLayout = root.findViewById(R.id.rl_bind_card);
        capitalLayout = root.findViewById(R.id.rl_capital);
        capitalStatusIcon = root.findViewById(R.id.capital_pw_status_iv);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both requests run on every resume, so coming back from a screen opened by onClick
        // refreshes the rows. Their answers may arrive in either order, which does not matter
        // because they write to different views.
        loadCertificationStatus();
        loadUserInfo();
    }

    private void loadUserInfo() {
        ApiClient.getInstance().queryPersonalInfo().subscribe(new BaseObserver(disposables) {
             @Override
             public void onError(Throwable e) {}

            @Override
            public void onNext(Object o) {
                handleUserInfo((HttpResult<UserInfo>) o);
            }

            public void handleUserInfo(HttpResult<UserInfo> result) {
                // Only code 0 counts as success; any other code is ignored, just like an error.
                if (result.getCode() == 0) {
                    AppSession.setUserInfo(result.getData());
                    updateStatusViews();
                }
            }
        });
    }

    private void updateStatusViews() {
        // An empty or null id name gives the "primary" wording in the title; a set one gives
        // "senior".
        if (TextUtils.isEmpty(AppSession.userInfo.getId_name())) {
            titleText.setText(String.format(getString(R.string.primary_real_name), getString(R.string.primary)));
        } else {
            titleText.setText(String.format(getString(R.string.primary_real_name), getString(R.string.senior)));
        }
        // With a card bound, the row shows the finish icon and is disabled so taps do nothing.
        // Otherwise the icon is left as the layout draws it and taps go to onClick.
        if (AppSession.userInfo.isHas_user_card()) {
            bindCardStatusIcon.setImageResource(R.drawable.ic_finish);
            bindCardLayout.setEnabled(false);
        } else {
            bindCardLayout.setOnClickListener(this);
        }
        // Unlike the card row, the unset case here also sets the arrow icon explicitly.
        if (AppSession.userInfo.isHas_trade_password()) {
            capitalStatusIcon.setImageResource(R.drawable.ic_finish);
            capitalLayout.setEnabled(false);
        } else {
            capitalStatusIcon.setImageResource(R.drawable.ic_arrow);
            capitalLayout.setOnClickListener(this);
        }
    }

    private void loadCertificationStatus() {
        ApiClient.getInstance().getPrimaryCertificationInfo().subscribe(new BaseObserver(disposables) {
            @Override
            public void onError(Throwable e) {
                // If the status cannot be fetched, the row falls back to the arrow and stays
                // tappable, so the user can still start certification.
                realNameStatusIcon.setImageResource(R.drawable.ic_arrow);
                realNameLayout.setOnClickListener(CnyWithdrawVerifyFragment.this);
            }

            @Override
            public void onNext(Object o) {
                handleCertificationInfo((PrimaryCertificationInfo)o);
            }

            void  handleCertificationInfo(PrimaryCertificationInfo info){
                // Only "audit" hides the icon, so an earlier audit does not hide it now.
                realNameStatusIcon.setVisibility(View.VISIBLE);
                // getStatus() must be non-null, since equals is called on it. The branches cover
                // "audit", "pass", "not_pass" and any other value.
                if (info.getStatus().equals("audit")) {
                    // While under audit, the status text replaces the icon and no click listener
                    // is set in this branch.
                    statusText.setText(R.string.audit);
                    statusText.setVisibility(View.VISIBLE);
                    realNameStatusIcon.setVisibility(View.GONE);
                } else if (info.getStatus().equals("pass")) {
                    // A passed certification hides the status text and shows the finish icon
                    // without making the row tappable.
                    statusText.setVisibility(View.GONE);
                    realNameStatusIcon.setImageResource(R.drawable.ic_finish);
                } else if (info.getStatus().equals("not_pass")) {
                    statusText.setText(R.string.not_pass);
                    statusText.setVisibility(View.VISIBLE);
                    // For "not_pass" the status text moves to the right edge with a 24 dp margin,
                    // which DensityUtil converts to pixels. The cast needs the text's layout
                    // params to be RelativeLayout.LayoutParams.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) statusText.getLayoutParams();
                    layoutParams.rightMargin = DensityUtil.dp2px(getActivity(), 24.0F);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    realNameStatusIcon.setImageResource(R.drawable.ic_arrow);
                    realNameLayout.setOnClickListener(CnyWithdrawVerifyFragment.this);
                } else {
                    // Any unrecognised status is treated as not started: arrow icon and a tappable
                    // row.
                    realNameStatusIcon.setImageResource(R.drawable.ic_arrow);
                    realNameLayout.setOnClickListener(CnyWithdrawVerifyFragment.this);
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
            case R.id.rl_bind_card: {
                // If both id name and protect type are set, fragment_type 521 opens directly. If
                // either is empty, fragment_type 560 opens with nee_verify_type 3 instead.
                if (!TextUtils.isEmpty(AppSession.userInfo.getId_name())
                        && !TextUtils.isEmpty(AppSession.userInfo.getProtect_type())) {
                    Intent intent = new Intent(getActivity(), CommonActivity.class);
                    intent.putExtra("fragment_type", 521);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), CommonActivity.class);
                    intent.putExtra("fragment_type",560);
                    intent.putExtra("nee_verify_type",3);
                    startActivity(intent);
                }
                break;
            }
            case R.id.rl_capital: {
                // Same choice as the card row, but with fragment_type 516 directly, or 560 with
                // nee_verify_type 5.
                if (!TextUtils.isEmpty(AppSession.userInfo.getId_name())
                        && !TextUtils.isEmpty(AppSession.userInfo.getProtect_type())) {
                    Intent intent = new Intent(getActivity(), CommonActivity.class);
                    intent.putExtra("fragment_type", 516);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), CommonActivity.class);
                    intent.putExtra("fragment_type", 560);
                    intent.putExtra("nee_verify_type", 5);
                    startActivity(intent);
                }
                break;
            }
            case R.id.rl_real_name: {
                Intent intent = new Intent(getActivity(), CommonActivity.class);
                // An empty id name opens fragment_type 517; a set one opens 519.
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
        // clear() disposes what is held but leaves the container able to take new disposables,
        // unlike dispose().
        disposables.clear();
        super.onDestroy();
    }
}
