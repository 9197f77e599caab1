/*
 * Lets the user pick one of their bank cards and returns it to the calling activity. onCreateView
 * only inflates the layout and finds the list. onActivityCreated builds the adapter over the
 * shared userBanks list, sets the click handler, then calls loadUserBanks, whose result replaces
 * the list's contents. A tap puts the chosen UserBank into the result intent under
 * "user_bank_card" with RESULT_OK and finishes the activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dallavan.trade.BaseObserver;
import com.dallavan.trade.R;
import com.dallavan.trade.http.ApiClient;
import com.dallavan.trade.model.UserBank;

import java.util.ArrayList;
import java.util.List;

public class PickBankCardFragment extends Fragment {
    private ListView bankListView;
    private UserBankAdapter adapter;
    /**
     * Shared with the adapter by reference, so it is refilled in place rather than replaced.
     */
    private List<UserBank> userBanks = new ArrayList<>();

    private void loadUserBanks() {
        ApiClient.getInstance().getUserBankList(
                null
        ).subscribe(
                new BaseObserver<List<UserBank>>() {
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<UserBank> userBanks) {
                        handleUserBanks(userBanks);
                    }
                }
        );
    }

    private void handleUserBanks(List<UserBank> banks) {
        // An empty response leaves the shown list as it was.
        if (banks.size() != 0) {
            userBanks.clear();
            userBanks.addAll(banks);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new UserBankAdapter(getActivity(), userBanks);
        bankListView.setAdapter(adapter);
        bankListView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent();
            // The click position indexes userBanks directly, since the list has no header views.
            intent.putExtra("user_bank_card", adapter.getUserBank(position));
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        });
        loadUserBanks();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.pick_user_bank_card_frag, container, false);
        bankListView = rootView.findViewById(R.id.bank_lv);

        return rootView;
    }
}
