/*
 * Shows a checklist of the steps (real name, trading password, bank card) needed before an
 * operation, marking each as finished or as a row that can be tapped to open its setup screen. The
 * verify type comes from the arguments in onCreate. onCreateView fills in what depends only on the
 * cached profile in AppSession. onActivityCreated then adjusts the tips and visible rows to the
 * type and asks the server for the real-name audit status. Each setup screen is opened by starting
 * CommonActivity with a fragment_type extra.
 */
package com.dallavan.trade.security;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.trade.AppSession;
import com.dallavan.trade.BaseObserver;
import com.dallavan.trade.R;
import com.dallavan.trade.http.ApiClient;
import com.dallavan.trade.model.PrimaryCertificationInfo;

public class CertificationGuideFragment extends Fragment implements View.OnClickListener {

    private View realNameRl;
    private View bindCardRl;
    private View capitalRl;
    /**
     * Read from the "nee_verify_type" argument; values 0 to 3 each change the tips and visible
     * rows, and any other value keeps the layout as inflated.
     */
    private int needVerifyType;
    /**
     * Set only when needVerifyType is 1, where it is formatted into the tips text.
     */
    private String coinType;
    private ImageView realNameStatusIv;
    private ImageView capitalPwStatusIv;
    private TextView tipsTv;
    private ImageView bandCardStatusIv;
    private TextView statusTv;

    /**
     * Reads AppSession.userInfo directly, so the profile must be loaded before this view is built.
     * A row gets this fragment as click listener only while its step is unfinished, so a finished
     * row does nothing when tapped.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.certification_guide_frag, container, false);
        realNameStatusIv = view.findViewById(R.id.real_name_status_iv);
        capitalPwStatusIv = view.findViewById(R.id.capital_pw_status_iv);
        bandCardStatusIv = view.findViewById(R.id.iv_band_card_status);
        tipsTv = view.findViewById(R.id.tv_tips);

        realNameRl = view.findViewById(R.id.rl_real_name);
        bindCardRl = view.findViewById(R.id.rl_bind_card);
        capitalRl = view.findViewById(R.id.rl_capital);
        realNameRl.setVisibility(View.VISIBLE);

        statusTv = view.findViewById(R.id.tv_status);

        TextView titleTv = view.findViewById(R.id.tv_title);
        // An empty id_name formats the title with the primary label, and a stored one with the
        // senior label.
        if (TextUtils.isEmpty(AppSession.userInfo.getId_name())) {
            titleTv.setText(String.format(getString(R.string.primary_real_name), getString(R.string.primary)));
        } else {
            titleTv.setText(String.format(getString(R.string.primary_real_name), getString(R.string.senior)));
        }

        if (AppSession.userInfo.isHas_trade_password()) {
            capitalPwStatusIv.setImageResource(R.drawable.ic_finish);
        } else {
            capitalPwStatusIv.setImageResource(R.drawable.ic_arrow);
            capitalRl.setOnClickListener(this);
        }
        return view;
    }

    /**
     * Runs after onCreateView, so every view field is bound and the switch can hide rows or
     * override icons.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        switch (needVerifyType) {
            // Re-applies the trading password icon and listener from onCreateView. It is the only
            // type that sets the bank card icon and makes that row clickable.
            case 0:
                tipsTv.setText(String.format(getString(R.string.need_certification_tips), getString(R.string.cny_withdraw)));
                if (!AppSession.userInfo.isHas_trade_password()) {
                    capitalPwStatusIv.setImageResource(R.drawable.ic_arrow);
                    capitalRl.setOnClickListener(this);
                } else {
                    capitalPwStatusIv.setImageResource(R.drawable.ic_finish);
                }

                if (AppSession.userInfo.isHas_user_card()) {
                    bandCardStatusIv.setImageResource(R.drawable.ic_finish);
                } else {
                    bandCardStatusIv.setImageResource(R.drawable.ic_arrow);
                    bindCardRl.setOnClickListener(this);
                }
                break;
            // The coin type is formatted into the withdrawal text, which is then formatted into
            // the tips text.
            case 1:
                tipsTv.setText(String.format(getString(R.string.need_certification_tips),
                        String.format(getString(R.string.coin_withdraw), coinType)));
                bindCardRl.setVisibility(View.GONE);
                break;
            // Of the three steps, only the real-name row stays visible.
            case 2:
                capitalRl.setVisibility(View.GONE);
                bindCardRl.setVisibility(View.GONE);
                tipsTv.setText(String.format(getString(R.string.need_certification_tips), getString(R.string.cny_deposit)));
                break;
            case 3:
                tipsTv.setText(String.format(getString(R.string.need_certification_tips), getString(R.string.bank_card)));

                break;
            default:
                break;
        }
        // Runs for every type. The callback branches on needVerifyType, which is already fixed in
        // onCreate.
        loadCertificationStatus();
    }

    /**
     * The reply only updates the real-name row; the other rows keep what onActivityCreated gave
     * them.
     */
    private void loadCertificationStatus() {
        ApiClient.getInstance().getPrimaryCertificationInfo().subscribe(new BaseObserver() {
            @Override
            public void onNext(Object result) {
                onPrimaryCertificationInfo((PrimaryCertificationInfo) result);
            }

            public void onPrimaryCertificationInfo(PrimaryCertificationInfo primaryCertificationInfo) {
                // Types 2 and 3 only look at the locally known name; the others use the audit status
                if (needVerifyType != 2
                        && needVerifyType != 3) {
                    // Status strings are compared exactly: "audit" replaces the icon with the
                    // status text, "pass" shows the finished icon, and any other value leaves the
                    // step open for a tap.
                    if (primaryCertificationInfo.getStatus().equals("audit")) {
                        statusTv.setText(R.string.audit);
                        statusTv.setVisibility(View.VISIBLE);
                        realNameStatusIv.setVisibility(View.GONE);
                    } else if (primaryCertificationInfo.getStatus().equals("pass")) {
                        statusTv.setVisibility(View.GONE);
                        realNameStatusIv.setImageResource(R.drawable.ic_finish);
                    } else {
                        realNameStatusIv.setImageResource(R.drawable.ic_arrow);
                        realNameRl.setOnClickListener(CertificationGuideFragment.this);
                    }
                } else {
                    if (TextUtils.isEmpty(AppSession.userInfo.getId_name())) {
                        realNameStatusIv.setImageResource(R.drawable.ic_arrow);
                        realNameRl.setOnClickListener(CertificationGuideFragment.this);
                    } else {
                        realNameStatusIv.setImageResource(R.drawable.ic_finish);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Runs before onCreateView, so needVerifyType is known before any view is laid out. Arguments
     * must be set, as newInstance does.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needVerifyType = getArguments().getInt("nee_verify_type");
        if (needVerifyType == 1) {
            coinType = getArguments().getString("coin_type");
        }
    }

    /**
     * Each case starts CommonActivity with the fragment_type for the tapped row.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_capital:
                Intent intent = new Intent(getActivity(), CommonActivity.class);
                intent.putExtra("fragment_type", 516);
                startActivity(intent);
                break;
            case R.id.rl_bind_card:
                Intent bindCardIntent = new Intent(getActivity(), CommonActivity.class);
                bindCardIntent.putExtra("fragment_type", 521);
                startActivity(bindCardIntent);
                break;
            case R.id.rl_real_name:
                Intent realNameIntent = new Intent(getActivity(), CommonActivity.class);
                // The real-name row opens one screen when no name is stored yet and another when
                // one is.
                if (TextUtils.isEmpty(AppSession.userInfo.getId_name())) {
                    realNameIntent.putExtra("fragment_type", 517);
                } else {
                    realNameIntent.putExtra("fragment_type", 519);
                }
                startActivity(realNameIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Both arguments are always stored, but coinType is only read back for type 1, so other types
     * may pass null.
     */
    public static CertificationGuideFragment newInstance(int needVerifyType, String coinType) {
        CertificationGuideFragment certificationGuideFragment = new CertificationGuideFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("nee_verify_type", needVerifyType);
        bundle.putString("coin_type", coinType);
        certificationGuideFragment.setArguments(bundle);
        return certificationGuideFragment;
    }
}
