package unnamed;

import com.dallavan.trade.model.BtcAddress;
import com.dallavan.trade.model.CoinInfo;
import com.dallavan.trade.model.httpbody.CoinWithdrawBody;
import com.dallavan.trade.model.httpbody.CoinWithdrawRes;

import java.util.List;

/**
 * Presenter starts address, coin info and withdraw requests. View receives the results or an
 * error message string.
 */
public interface CoinWithdrawContract {

    interface Presenter{
        void loadAddresses(String asset);
        void loadCoinInfo(String asset);
        void withdraw(CoinWithdrawBody body);
        /** Drops the answers still on their way; the screen is going. */
        void unsubscribe();
    }

    interface View{
        void showAddresses(List<BtcAddress> addresses);
        void showCoinInfo(CoinInfo info);
        void showWithdrawResult(CoinWithdrawRes res);
        void showError(String errorMessage);
    }

}
