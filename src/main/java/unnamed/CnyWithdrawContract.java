/*
 * Pairs the two sides of the CNY withdrawal screen. The Presenter loads data, takes the coin type
 * and submits withdrawals. The View, which CnyWithdrawFragment implements, receives the coin info,
 * the bank card, messages and the success signal.
 */
package unnamed;

import com.dallavan.trade.model.CoinInfo;
import com.dallavan.trade.model.UserBank;
import com.dallavan.trade.model.httpbody.CnyWithdrawBody;

public class CnyWithdrawContract {

    public interface Presenter {

        void loadData();

        void submitWithdraw(CnyWithdrawBody withdrawBody);

        void setCoinType(String coinType);

        /** Drops the answers still on their way; the screen is going. */
        void unsubscribe();

    }

    public interface View {

        void onWithdrawSuccess();

        void showCoinInfo(CoinInfo coinInfo);

        void showBankCard(UserBank userBank);

        void showMessage(String message);

    }

}
