/*
 * Shows the user's basic identity verification record, fetched again each time the screen resumes,
 * and decides whether the row for the next verification step can be tapped. loadCertificationInfo
 * fills five text views from one PrimaryCertificationInfo answer. Known codes are turned into
 * localized labels, and any other value is shown as sent. The status decides the status text and
 * colour, whether the arrow shows, and whether the row is clickable. onClick opens CommonActivity
 * only from that row, so the status handling controls whether the user can go on. The view fields
 * are set in onCreateView, which runs before onResume starts the first load.
 */
package com.dallavan.trade.security;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallavan.trade.BaseObserver;
import com.dallavan.trade.R;
import com.dallavan.trade.http.ApiClient;
import com.dallavan.trade.model.PrimaryCertificationInfo;
import com.dallavan.trade.utils.DensityUtil;

import io.reactivex.disposables.CompositeDisposable;

public class CertificationInfoFragment extends Fragment implements View.OnClickListener {

    private TextView identityTypeView;

    private TextView realNameView;

    private TextView idCardTypeView;

    private TextView idNumberView;

    private TextView certificationStatusView;


    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    /**
     * Row that leads to the next verification step; it is clickable only while the status is
     * "not_pass" or empty.
     */
    private View seniorCertificationRow;

    /**
     * Shown together with a clickable row and hidden when the row is locked, so the arrow tells
     * the user whether the row can be tapped.
     */
    private ImageView arrowImageView;

    // Answers still on their way when the screen goes are dropped with it.
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Runs from onResume, so returning from the next step shows fresh data. Every view update
     * happens in onNext, after the request answers.
     */
    private void loadCertificationInfo() {
        ApiClient.getInstance().getPrimaryCertificationInfo().subscribe(new BaseObserver<PrimaryCertificationInfo>(disposables) {
            @Override
            public void onNext(PrimaryCertificationInfo primaryCertificationInfo) {
                // The raw identity type is written first. The switch below replaces it only for
                // the code "person", so an unknown type still shows as sent.
                identityTypeView.setText(primaryCertificationInfo.getIdentity_type());
                switch (primaryCertificationInfo.getIdentity_type()) {
                    case "person":
                        identityTypeView.setText(R.string.personal_verify);
                        break;
                }
                realNameView.setText(primaryCertificationInfo.getId_name());

                // Same pattern as the identity type: "id_card" and "passport" get localized
                // labels, and any other id type stays as the raw string.
                idCardTypeView.setText(primaryCertificationInfo.getId_type());
                switch (primaryCertificationInfo.getId_type()) {
                    case "id_card":
                        idCardTypeView.setText(R.string.id_card);
                        break;
                    case "passport":
                        idCardTypeView.setText(R.string.passport);
                        break;
                }
                // Only four status values are handled. Any other value leaves the status view, the
                // arrow and the row as they were, either from the layout or from an earlier load.
                switch (primaryCertificationInfo.getStatus()) {
                    case "pass":
                        certificationStatusView.setText(getResources().getString(R.string.has_verified));
                        certificationStatusView.setTextColor(getResources().getColor(R.color.text_color2));
                        arrowImageView.setVisibility(View.GONE);
                        seniorCertificationRow.setClickable(false);
                        // With the arrow gone, the status text is pinned to the parent's right
                        // edge with a 12dp margin (converted to pixels for the activity) so it
                        // takes the arrow's place. The "audit" case below repeats this.
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) certificationStatusView.getLayoutParams();
                        layoutParams.rightMargin = DensityUtil.dp2px(getActivity(), 12.0F);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        certificationStatusView.setLayoutParams(layoutParams);
                        break;
                    case "audit":
                        certificationStatusView.setText(getResources().getString(R.string.audit));
                        certificationStatusView.setTextColor(getResources().getColor(R.color.text_color7));
                        arrowImageView.setVisibility(View.GONE);
                        seniorCertificationRow.setClickable(false);
                        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) certificationStatusView.getLayoutParams();
                        layoutParams2.rightMargin = DensityUtil.dp2px(getActivity(), 12.0F);
                        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        certificationStatusView.setLayoutParams(layoutParams2);
                        break;
                    // This case and the empty case make the row tappable again, so the user can
                    // start the next step.
                    case "not_pass":
                        certificationStatusView.setText(getResources().getString(R.string.not_pass));
                        certificationStatusView.setTextColor(getResources().getColor(R.color.text_color4));
                        arrowImageView.setVisibility(View.VISIBLE);
                        seniorCertificationRow.setClickable(true);
                        break;
                    // An empty status is shown with the has_not_verified text and is treated like
                    // a rejection: the row is open.
                    case "":
                        certificationStatusView.setText(getResources().getString(R.string.has_not_verified));
                        certificationStatusView.setTextColor(getResources().getColor(R.color.text_color4));
                        arrowImageView.setVisibility(View.VISIBLE);
                        seniorCertificationRow.setClickable(true);
                        break;
                }
                idNumberView.setText(primaryCertificationInfo.getId_card());
            }

            // A failed request leaves every view showing whatever it held before.
            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Only the row is registered with this listener. While the row is unclickable for "pass" or
     * "audit", tapping it does not reach this method.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.senior_certification_rl:
                Intent intent = new Intent(getActivity(), CommonActivity.class);
                intent.putExtra("fragment_type", 519);
                startActivity(intent);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The row's listener is set before the row field is stored, and both refer to the same
        // view. All view fields must be bound here before onResume triggers the first load.
        View root = inflater.inflate(R.layout.layout_real_name_verify_info_frag, container, false);

        identityTypeView = root.findViewById(R.id.credentials_type_tv);
        realNameView = root.findViewById(R.id.real_name_tv);
        idCardTypeView = root.findViewById(R.id.id_card_type_tv);
        idNumberView = root.findViewById(R.id.id_number_tv);
        certificationStatusView = root.findViewById(R.id.certification_status_tv);
        root.findViewById(R.id.senior_certification_rl).setOnClickListener(this);
        seniorCertificationRow = root.findViewById(R.id.senior_certification_rl);
        arrowImageView = root.findViewById(R.id.right_arrow_iv);

        return root;
    }

    @Override
    public void onResume() {
        // Reloading on every resume keeps the screen current after the user returns from another
        // screen.
        super.onResume();
        loadCertificationInfo();
    }

    @Override
    public void onDestroy() {
        // Cleared before the base class tears the fragment down, so no answer still in flight
        // reaches views that are going away.
        disposables.clear();
        super.onDestroy();
    }
}
