/*
 * Wires ten rows to one click handler and sends each to its screen: some rows start an activity
 * directly, the others open CommonActivity with a page number through openCommonPage. onResume
 * decides from AppSession.token which of the login and personal info rows is visible. The language
 * row first reads the saved language, so the language page opens with that row checked.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallavan.trade.AppSession;
import com.dallavan.trade.R;
import com.dallavan.trade.homepage.personal.AssetStructureActivity;
import com.dallavan.trade.login.LoginActivity;
import com.dallavan.trade.security.CommonActivity;
import com.dallavan.trade.security.SecurityActivity;

import java.util.Arrays;

/**
 * The settings page (CommonActivity 529): one row per screen it opens. Login is listed while there
 * is no token, personal info once there is one.
 */
public class SettingFragment extends Fragment implements View.OnClickListener {
    /**
     * Kept as fields because onResume toggles them on every resume; the other rows are only wired
     * once.
     */
    private View loginView;
    private View personalInfoView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_setting, container, false);
        loginView = view.findViewById(R.id.tv_login);
        personalInfoView = view.findViewById(R.id.tv_personal_info);
        // Every id listed must exist in the layout, or setOnClickListener is called on null and
        // throws.
        int[] rowIds = {R.id.tv_login, R.id.tv_personal_info, R.id.tv_security_center, R.id.tv_asset_structure,
                R.id.tv_deposit, R.id.tv_withdraw, R.id.tv_address_book, R.id.tv_message_center,
                R.id.tv_announce_list, R.id.tv_language};
        for (int id : rowIds) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so coming back from a login shows personal info instead.
        boolean hasToken = !TextUtils.isEmpty(AppSession.token);
        // Exactly one of the two rows shows; a null or empty token counts as signed out.
        loginView.setVisibility(hasToken ? View.GONE : View.VISIBLE);
        personalInfoView.setVisibility(hasToken ? View.VISIBLE : View.GONE);
    }

    /**
     * Sends only fragment_type; a page that needs more extras, like the language page, gets its
     * intent built by hand.
     */
    private void openCommonPage(int fragmentType) {
        Intent intent = new Intent(getActivity(), CommonActivity.class);
        intent.putExtra("fragment_type", fragmentType);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
            case R.id.tv_personal_info:
                // CommonActivity picks its page by these numbers, so changing one sends the row to
                // another page.
                openCommonPage(558);
                break;
            case R.id.tv_security_center:
                startActivity(new Intent(getActivity(), SecurityActivity.class));
                break;
            case R.id.tv_asset_structure:
                startActivity(new Intent(getActivity(), AssetStructureActivity.class));
                break;
            case R.id.tv_deposit:
                openCommonPage(536);
                break;
            case R.id.tv_withdraw:
                openCommonPage(537);
                break;
            case R.id.tv_address_book:
                openCommonPage(541);
                break;
            case R.id.tv_message_center:
                openCommonPage(528);
                break;
            case R.id.tv_announce_list:
                openCommonPage(555);
                break;
            case R.id.tv_language:
                // The language page checks the row of the saved language ("system" when none).
                String language = getActivity().getSharedPreferences("account", Context.MODE_PRIVATE)
                        .getString("language", "system");
                Intent intent = new Intent(getActivity(), CommonActivity.class);
                intent.putExtra("fragment_type", 530);
                // The position in LANGUAGE_CODES: a saved "en" gives 3, the default "system" gives
                // 0, and a code not in the list gives -1.
                intent.putExtra("language", Arrays.asList(LanguageFragment.LANGUAGE_CODES).indexOf(language));
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
