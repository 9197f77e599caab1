package unnamed;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavan.trade.R;

/**
 * Uses the coin withdraw success layout, with ll_add_address hidden every time the view is
 * created. The address line shows the card withdrawn to; confirm closes this page.
 */
public class WithdrawSuccessFragment extends Fragment {

    public static WithdrawSuccessFragment newInstance(String address) {
        WithdrawSuccessFragment fragment = new WithdrawSuccessFragment();
        Bundle bundle = new Bundle();
        bundle.putString("address", address);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_coin_withdraw_sucess, container, false);
        root.findViewById(R.id.ll_add_address).setVisibility(View.GONE);
        ((TextView) root.findViewById(R.id.tv_address)).setText(getArguments().getString("address"));
        root.findViewById(R.id.bt_confirm).setOnClickListener(v -> getActivity().finish());
        return root;
    }
}
