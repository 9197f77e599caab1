/*
 * Form for basic real-name verification: a name, a document number and a document type chosen from
 * a bottom sheet. The next button becomes clickable only when both text fields are non-empty and
 * the commitment box is checked. This is checked by one TextWatcher that also runs when the box
 * changes. Submitting sends a PrimaryRealNameBody. A result code of 0 shows a success toast and
 * then opens the next step (fragment_type 518) or goes back, as the need_senior argument decides.
 * Any other code shows the server's message.
 */
package com.dallavan.trade.security;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dallavan.trade.BaseObserver;
import com.dallavan.trade.R;
import com.dallavan.trade.http.ApiClient;
import com.dallavan.trade.model.HttpResult;
import com.dallavan.trade.model.httpbody.PrimaryRealNameBody;
import com.dallavan.trade.utils.ToastUtils;

import io.reactivex.disposables.CompositeDisposable;

public class RealNameVerifyFragment extends Fragment implements View.OnClickListener {
    private EditText nameEditText;
    private EditText credentialsNumberEditText;
    private TextView credentialsTypeView;
    private CheckBox committedCheckBox;
    private Button nextButton;
    private BottomSheetDialog credentialsTypeDialog;

    /**
     * The type code sent to the server. It defaults to "id_card" and changes only through the
     * sheet's two items, which update the label at the same time.
     */
    private String credentialsType = "id_card";

    /**
     * Taken from the fragment arguments in onCreate. It decides where a successful submission
     * leads.
     */
    private boolean needSenior = true;

    // Answers still on their way when the screen goes are dropped with it.
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Fragment arguments survive the fragment being recreated, so the flag is stored there instead
     * of in a constructor.
     */
    public static RealNameVerifyFragment newInstance(boolean needSenior) {

        RealNameVerifyFragment fragment = new RealNameVerifyFragment();
        Bundle bundle= new Bundle();
        bundle.putBoolean("need_senior", needSenior);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Built the first time it is needed and then reused, so the sheet's view and listeners are set
     * up only once.
     */
    private void showCredentialsTypeDialog() {
        if (credentialsTypeDialog == null) {
            credentialsTypeDialog = new BottomSheetDialog(getActivity());
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View chooseCredentials = inflater.inflate(R.layout.layout_choose_credient_type, null);
            chooseCredentials.findViewById(R.id.id_card_tv).setOnClickListener(this);
            chooseCredentials.findViewById(R.id.passport_tv).setOnClickListener(this);
            credentialsTypeDialog.setContentView(chooseCredentials);
        }

        credentialsTypeDialog.show();
    }

    /**
     * The null check covers calls made before the sheet has ever been built.
     */
    private void dismissCredentialsTypeDialog() {
        if (credentialsTypeDialog != null) {
            credentialsTypeDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.credentials_type_tv:
                showCredentialsTypeDialog();
                break;
            case R.id.passport_tv:
                // The label and the code are updated together, so the screen shows the type that
                // will be sent.
                credentialsTypeView.setText(R.string.passport);
                credentialsType = "passport";
                dismissCredentialsTypeDialog();
                break;
            case R.id.id_card_tv:
                credentialsTypeView.setText(R.string.id_card);
                credentialsType = "id_card";
                dismissCredentialsTypeDialog();
                break;
            case R.id.next_step_bt:
                PrimaryRealNameBody body = new PrimaryRealNameBody(credentialsNumberEditText.getText().toString(), nameEditText.getText().toString(), credentialsType);
                ApiClient.getInstance().addPrimaryRealNameVerify(body).subscribe(new BaseObserver<HttpResult>(disposables) {
                    @Override
                    public void onNext(HttpResult httpResult) {
                        // A result code of 0 counts as success. Any other code shows the message
                        // sent with the answer.
                        if (httpResult.getCode() == 0) {
                            ToastUtils.showToastResId(getActivity(),R.string.primary_real_name_success);
                            // With needSenior set, the next step replaces this screen. Without it,
                            // the user goes back to the previous screen.
                            if (needSenior) {
                                Intent intent = new Intent(getActivity(), CommonActivity.class);
                                intent.putExtra("fragment_type", 518);
                                startActivity(intent);
                                getActivity().finish();
                            } else {
                                getActivity().onBackPressed();
                            }

                        } else {
                            ToastUtils.showToast(RealNameVerifyFragment.this.getActivity(), httpResult.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or parsing failures show the exception message, and the form
                        // stays as filled in.
                        ToastUtils.showToast(getActivity(), e.getMessage());
                    }
                });
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the need_senior key is missing, the default is true. getArguments() returns a bundle
        // only when the fragment was made through newInstance or had arguments set.
        needSenior = getArguments().getBoolean("need_senior", true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.real_name_verify_frag, container, false);

        nextButton = root.findViewById(R.id.next_step_bt);
        credentialsTypeView = root.findViewById(R.id.credentials_type_tv);
        committedCheckBox = root.findViewById(R.id.committed_cb);
        nameEditText = root.findViewById(R.id.name_et);
        credentialsNumberEditText = root.findViewById(R.id.credentials_number_et);

        credentialsTypeView.setOnClickListener(this);

        nameEditText.addTextChangedListener(textWatcher);
        credentialsNumberEditText.addTextChangedListener(textWatcher);

        nextButton.setOnClickListener(this);
        // Not ready until the watcher sees both fields filled and the box checked.
        nextButton.setClickable(false);
        // A change of the box reruns the same check as a text change. The name text is passed as s
        // because the check reads every field directly.
        committedCheckBox.setOnCheckedChangeListener((box, checked) -> textWatcher.onTextChanged(nameEditText.getText(), 0, 0, 0));

        return root;
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The button counts as ready only when both fields are non-empty and the commitment
            // box is checked. This is re-evaluated on every text change in either field and on
            // every change of the box.
            if (s.length() > 0 && nameEditText.getText().length() > 0 && credentialsNumberEditText.getText().length() > 0 && committedCheckBox.isChecked()) {
                // s is the field that changed, or the name text when the box changes, so its
                // length test repeats one of the two field checks.
                nextButton.setBackgroundResource(R.drawable.bg_bt_rec);
                nextButton.setClickable(true);
            } else {
                nextButton.setBackgroundResource(R.drawable.bg_rec_bt_disable);
                nextButton.setClickable(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onDestroy() {
        // Cleared so a submission still in flight cannot show a toast or start a screen after this
        // fragment is gone.
        disposables.clear();
        super.onDestroy();
    }
}
