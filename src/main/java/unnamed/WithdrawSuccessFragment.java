package unnamed;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallavan.trade.R;

/**
 * Uses the coin withdraw success layout, with ll_add_address hidden every time the view is
 * created.
 */
public class WithdrawSuccessFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_coin_withdraw_sucess, container, false);
        root.findViewById(R.id.ll_add_address).setVisibility(View.GONE);
        return root;
    }
}
