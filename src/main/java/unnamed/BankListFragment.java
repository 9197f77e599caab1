/*
 * Shows the supported banks in a list and hands the tapped one back to the calling activity as a
 * result. The view is inflated first, then onActivityCreated attaches the adapter over an
 * initially empty list and fetches the banks from ApiClient. Fetched banks are appended to that
 * same list, and the adapter is told to refresh.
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
import com.dallavan.trade.model.Bank;
import com.dallavan.trade.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class BankListFragment extends Fragment {
    private ListView listView;
    private BankAdapter adapter;
    private List<Bank> banks = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_frag, container,false);
        listView = view.findViewById(R.id.list_view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new BankAdapter(getActivity(), banks);
        listView.setAdapter(adapter);
        // The chosen Bank goes into the result intent under "bank" with RESULT_OK, and finishing
        // the activity is what delivers that result to the caller.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent();
            intent.putExtra("bank", adapter.getBank(position));
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        });
        loadBanks();
    }

    private void loadBanks(){
        ApiClient.getInstance().getSupportBankList().subscribe(new BaseObserver(){
            @Override
            public void onNext(Object body) {
                onBanksLoaded((List<Bank>) body);
            }

            @Override
            public void onError(Throwable e) {
                // A failed request only shows the error message as a toast, and the list stays as
                // it was.
                ToastUtils.showToast(getActivity(), e.getMessage());
            }
            private void onBanksLoaded(List<Bank> loadedBanks){
                // An empty response leaves the list and adapter untouched. Banks are appended
                // rather than replaced, so loading a second time would list each bank twice.
                if(loadedBanks.size() > 0){
                    banks.addAll(loadedBanks);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
