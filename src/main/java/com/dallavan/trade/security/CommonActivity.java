/*
 * Hosts one screen chosen at launch. onCreate installs the toolbar as the action bar with an up
 * arrow, reads the integer "fragment_type" extra and, in a single switch, picks a title and a
 * fragment for the content_fragment container. Most branches read further intent extras, such as
 * coin type, symbol, phone, ids and flags, and pass them to a fragment factory, so each caller
 * must supply the extras its branch reads. Two withdraw branches also attach a presenter to their
 * fragment before handing it over. The up arrow closes the activity through onOptionsItemSelected.
 */
package com.dallavan.trade.security;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.dallavan.trade.AppSession;
import com.dallavan.trade.R;
import com.dallavan.trade.WebViewFragment;
import com.dallavan.trade.homepage.personal.AssetChangeLogFragment;
import com.dallavan.trade.homepage.personal.PersonalInfoFragment;
import com.dallavan.trade.homepage.personal.PickCoinTypeFragment;
import com.dallavan.trade.homepage.personal.SeniorVerifySuccessFragment;
import com.dallavan.trade.login.ModifyTradePwFragment;
import com.dallavan.trade.login.ResetLoginPwFragment;
import com.dallavan.trade.model.ExchangePair;
import com.dallavan.trade.utils.FragmentHelper;

import java.util.ArrayList;

import unnamed.CnyWithdrawFragment;
import unnamed.WithdrawHistoryFragment;
import unnamed.CnyWithdrawPresenter;
import unnamed.WithdrawSuccessFragment;
import unnamed.CoinWithdrawFragment;
import unnamed.CoinWithdrawLogFragment;
import unnamed.CoinWithdrawPresenter;
import unnamed.AnnouncementListFragment;
import unnamed.BankOrAddressVerifyFragment;
import unnamed.CnyDepositVerifyFragment;
import unnamed.CnyWithdrawVerifyFragment;
import unnamed.CoinWithdrawVerifyFragment;
import unnamed.MessageDetailFragment;
import unnamed.MessageFragment;
import unnamed.OrderDetailFragment;
import unnamed.LanguageFragment;
import unnamed.SettingFragment;
import unnamed.AddBankFragment;
import unnamed.AddBtcAddressFragment;
import unnamed.BankCardListFragment;
import unnamed.CoinAddressListFragment;
import unnamed.CoinWithdrawSuccessFragment;
import unnamed.BankListFragment;
import unnamed.BankCardVerifyFragment;
import unnamed.PickBankCardFragment;
import unnamed.ChargeBankCardFragment;
import unnamed.DepositHistoryFragment;
import unnamed.CoinChargeFragment;
import unnamed.CoinDepositHistoryFragment;

/**
 * Keeps no fields of its own; every screen's inputs come from the launching Intent and are read
 * again each time onCreate runs.
 */
public class CommonActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide both the toolbar id and the content_fragment container, because
        // the toolbar setup and every branch below depend on them.
        setContentView(R.layout.activity_common);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        // The title text is set to black here in code rather than taken from the theme.
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.black));
        setSupportActionBar(toolbar);
        // Read back after setSupportActionBar, so it wraps the toolbar just installed and is not
        // null; the two flags show the up arrow that onOptionsItemSelected handles.
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        // The "fragment_type" extra selects which fragment this activity hosts.
        int fragmentType = getIntent().getIntExtra("fragment_type", 0);
        // A missing extra gives 0, which matches no case and falls to default, so no title is set
        // and no fragment is added.
        switch (fragmentType) {
            // Every branch follows one pattern: set a title, then hand a newly built fragment and
            // the content_fragment id to FragmentHelper.addFragment.
            case 512:
                setTitle(R.string.verify_phone_number);
                FragmentHelper.addFragment(getSupportFragmentManager(), new VerifyPhoneFragment(), R.id.content_fragment);
                break;
            case 513:
                setTitle(R.string.change_phone);
                FragmentHelper.addFragment(getSupportFragmentManager(), new ChangePhoneFragment(), R.id.content_fragment);
                break;
            case 514:
                setTitle(R.string.add_phone);
                // Either extra may be absent, in which case getStringExtra gives null and that
                // null goes straight into the factory.
                String phone = getIntent().getStringExtra("phone");
                String countryCode = getIntent().getStringExtra("country_code");
                FragmentHelper.addFragment(getSupportFragmentManager(), com.dallavan.trade.VerifyNewPhoneFragment.newInstance(phone, countryCode), R.id.content_fragment);
                break;
            case 515:
                setTitle(R.string.modify_login_pw);
                FragmentHelper.addFragment(getSupportFragmentManager(), new ModifyLoginPwFragment(), R.id.content_fragment);
                break;
            case 516:
                // The title depends on whether a trade password already exists (unknown, so "set",
                // while no profile has loaded), while the same fragment is shown either way.
                if (AppSession.userInfo != null && AppSession.userInfo.isHas_trade_password()) {
                    setTitle(R.string.modify_capital_pw);
                } else {
                    setTitle(R.string.set_capital_pw);
                }
                FragmentHelper.addFragment(getSupportFragmentManager(), new ModifyTradePwFragment(), R.id.content_fragment);
                break;
            case 517:
                setTitle(R.string.real_name_verify);
                // Defaults to true when the caller sets no need_senior extra, so only an explicit
                // false changes what the fragment receives.
                boolean needSenior = getIntent().getBooleanExtra("need_senior", true);
                FragmentHelper.addFragment(getSupportFragmentManager(), RealNameVerifyFragment.newInstance(needSenior), R.id.content_fragment);
                break;
            case 518:
                setTitle(R.string.real_name_verify);
                FragmentHelper.addFragment(getSupportFragmentManager(), new CertificationInfoFragment(), R.id.content_fragment);
                break;
            case 519:
                setTitle(R.string.real_name_verify);
                FragmentHelper.addFragment(getSupportFragmentManager(), new IdCardUploadFragment(), R.id.content_fragment);
                break;
            case 520:
                setTitle(R.string.real_name_verify);
                // The list is stored under the key "url" but is used here as image keys; it is
                // null if the caller put no such extra.
                ArrayList<String> imageKeys = getIntent().getStringArrayListExtra("url");
                SeniorVerifyStep2Fragment fragment = SeniorVerifyStep2Fragment.newInstance(imageKeys);
                FragmentHelper.addFragment(getSupportFragmentManager(), fragment, R.id.content_fragment);
                break;
            case 521:
                setTitle(R.string.add_bank_card);
                FragmentHelper.addFragment(getSupportFragmentManager(), new AddBankFragment(), R.id.content_fragment);
                break;
            case 522:
                setTitle(R.string.pick_bank);
                FragmentHelper.addFragment(getSupportFragmentManager(), new BankListFragment(), R.id.content_fragment);
                break;
            case 523:
                // The coin_type value is formatted into the add_btc_address title and is also
                // passed unchanged to the fragment.
                String smallName = getIntent().getStringExtra("coin_type");
                setTitle(String.format(getString(R.string.add_btc_address), smallName));
                FragmentHelper.addFragment(getSupportFragmentManager(), AddBtcAddressFragment.newInstance(smallName), R.id.content_fragment);
                break;
            case 524:
                // The extra key is spelled nee_verify_type; the same key is read again below and
                // in the 560 branch, so callers must use this exact spelling.
                int needVerifyType = getIntent().getIntExtra("nee_verify_type", 0);
                // coinType is declared in this case but stays in scope for the rest of the switch,
                // so later branches assign it without declaring it again.
                String coinType = getIntent().getStringExtra("coin_type");
                // Values 0 to 3 pick the title; for example, 1 with coin_type BTC formats
                // coin_withdraw with BTC. Any other value matches no case and leaves the title
                // unchanged, while the fragment below is still added.
                switch (needVerifyType) {
                    case 0:
                        setTitle(R.string.cny_withdraw);
                        break;
                    case 1:
                        setTitle(String.format(getString(R.string.coin_withdraw), coinType));
                        break;
                    case 2:
                        setTitle(R.string.cny_deposit);
                        break;
                    case 3:
                        setTitle(R.string.bank_card);
                        break;
                }
                // The verify type is read a second time with the same key and the same default, so
                // it always equals needVerifyType.
                FragmentHelper.addFragment(getSupportFragmentManager(), CertificationGuideFragment.newInstance(getIntent().getIntExtra("nee_verify_type", 0), coinType), R.id.content_fragment);
                break;

            // Case labels are not in numeric order (538 to 540 sit before 525), so find a value by
            // searching for it, and check that a new value is unused, since a duplicate label
            // fails to compile.
            case 538:
                setTitle(R.string.cny_deposit);
                FragmentHelper.addFragment(getSupportFragmentManager(), new ChargeBankCardFragment(), R.id.content_fragment);
                break;
            case 539:
                // Assigns the coinType declared in the 524 branch; Java allows this because switch
                // cases share one scope, but no value carries over, since only one branch runs.
                coinType = getIntent().getStringExtra("coin_type");
                setTitle(String.format(getString(R.string.coin_deposit), coinType));
                FragmentHelper.addFragment(getSupportFragmentManager(), CoinChargeFragment.newInstance(coinType), R.id.content_fragment);
                break;
            case 540:
                setTitle(R.string.cny_withdraw);
                String symbol = getIntent().getStringExtra("symbol");
                // The coin_type and symbol extras reach the factory in that order, and either may
                // be null if the caller left it out.
                CnyWithdrawFragment cnyWithdrawFragment = CnyWithdrawFragment.newInstance(getIntent().getStringExtra("coin_type"), symbol);
                // The fragment and its presenter refer to each other: the presenter is built
                // around the fragment and then set on it, and both steps happen before the
                // fragment is handed to FragmentHelper.
                cnyWithdrawFragment.setPresenter(new CnyWithdrawPresenter(cnyWithdrawFragment));
                FragmentHelper.addFragment(getSupportFragmentManager(), cnyWithdrawFragment, R.id.content_fragment);
                break;

            case 525:
                setTitle(R.string.pick_bank_card);
                FragmentHelper.addFragment(getSupportFragmentManager(), new PickBankCardFragment(), R.id.content_fragment);
                break;
            case 543:
                setTitle(R.string.bank_card);
                FragmentHelper.addFragment(getSupportFragmentManager(), new BankCardListFragment(), R.id.content_fragment);
                break;
            case 544:
                coinType = getIntent().getStringExtra("coin_type");
                setTitle(String.format(getString(R.string.coin_address), coinType));
                FragmentHelper.addFragment(getSupportFragmentManager(), CoinAddressListFragment.newInstance(coinType), R.id.content_fragment);
                break;
            case 545:
                setTitle(R.string.verify_bank_card);
                FragmentHelper.addFragment(getSupportFragmentManager(), new BankCardVerifyFragment(), R.id.content_fragment);
                break;
            case 546:
                coinType = getIntent().getStringExtra("coin_type");
                // The symbol extra is passed second, as the coin name, after coin_type.
                String coinName = getIntent().getStringExtra("symbol");
                setTitle(String.format(getString(R.string.coin_withdraw), coinType));
                CoinWithdrawFragment coinWithdrawFragment = CoinWithdrawFragment.newInstance(coinType, coinName);
                // Same wiring as the CNY withdraw branch: the presenter is attached before the
                // fragment is handed over.
                coinWithdrawFragment.setPresenter(new CoinWithdrawPresenter(coinWithdrawFragment));
                FragmentHelper.addFragment(getSupportFragmentManager(), coinWithdrawFragment, R.id.content_fragment);
                break;
            case 547:
                coinType = getIntent().getStringExtra("coin_type");
                setTitle(String.format(getString(R.string.coin_withdraw), coinType));

                // need_save defaults to false when absent; address and withdraw_id are passed as
                // given, or as null if missing.
                FragmentHelper.addFragment(getSupportFragmentManager(), CoinWithdrawSuccessFragment.newInstance(
                        coinType, getIntent().getStringExtra("address"), getIntent().getStringExtra("withdraw_id"),
                        getIntent().getBooleanExtra("need_save", false)), R.id.content_fragment);
                break;
            case 548:
                coinType = getIntent().getStringExtra("coin_type");
                setTitle(String.format(getString(R.string.coin_withdraw_log), coinType));
                FragmentHelper.addFragment(getSupportFragmentManager(), CoinWithdrawLogFragment.newInstance(coinType), R.id.content_fragment);
                break;
            case 549:
                setTitle(getString(R.string.cny_withdraw));
                // This branch and the next both use the cny_withdraw title; only the fragment
                // differs.
                FragmentHelper.addFragment(getSupportFragmentManager(), WithdrawSuccessFragment.newInstance(getIntent().getStringExtra("address")), R.id.content_fragment);
                break;
            case 550:
                setTitle(getString(R.string.cny_withdraw));
                FragmentHelper.addFragment(getSupportFragmentManager(), new WithdrawHistoryFragment(), R.id.content_fragment);
                break;
            case 551:
                setTitle(getString(R.string.cny_deposit));
                FragmentHelper.addFragment(getSupportFragmentManager(), new DepositHistoryFragment(), R.id.content_fragment);
                break;
            case 552:
                coinType = getIntent().getStringExtra("coin_type");
                setTitle(String.format(getString(R.string.coin_deposit), coinType));
                FragmentHelper.addFragment(getSupportFragmentManager(), CoinDepositHistoryFragment.newInstance(coinType),
                        R.id.content_fragment);
                break;
            case 553:
                setTitle(R.string.reset_pw);
                FragmentHelper.addFragment(getSupportFragmentManager(), new ResetLoginPwFragment(), R.id.content_fragment);
                break;
            case 554:
                // There is no setTitle call here, so the title stays whatever the activity shows
                // by default; the url extra, possibly null, goes straight to the web view
                // fragment.
                String url = getIntent().getStringExtra("url");
                FragmentHelper.addFragment(getSupportFragmentManager(), WebViewFragment.newInstance(url), R.id.content_fragment);
                break;
            case 555:
                setTitle(R.string.announce_list);
                FragmentHelper.addFragment(getSupportFragmentManager(), new AnnouncementListFragment(), R.id.content_fragment);
                break;
            case 556:
                // The title comes from the caller's message_title extra rather than a string
                // resource; message_id defaults to 0, so the fragment gets 0 if the caller leaves
                // it out.
                setTitle(getIntent().getStringExtra("message_title"));
                FragmentHelper.addFragment(getSupportFragmentManager(), MessageDetailFragment.newInstance(getIntent().getStringExtra("message"), getIntent().getIntExtra("message_id", 0)), R.id.content_fragment);
                break;
            case 528:
                setTitle(R.string.message_center);
                FragmentHelper.addFragment(getSupportFragmentManager(), new MessageFragment(), R.id.content_fragment);
                break;
            case 529:
                setTitle(R.string.setting);
                FragmentHelper.addFragment(getSupportFragmentManager(), new SettingFragment(), R.id.content_fragment);
                break;
            case 558:
                setTitle(R.string.personal_info);
                FragmentHelper.addFragment(getSupportFragmentManager(), new PersonalInfoFragment(), R.id.content_fragment);
                break;
            case 559:
                setTitle(R.string.real_name_verify);
                FragmentHelper.addFragment(getSupportFragmentManager(), new SeniorVerifySuccessFragment(), R.id.content_fragment);
                break;
            case 530:
                setTitle(R.string.multi_language);
                // Defaults to 0 when the caller omits the language extra.
                int type = getIntent().getIntExtra("language", 0);
                LanguageFragment languageFragment = LanguageFragment.newInstance(type);
                FragmentHelper.addFragment(getSupportFragmentManager(), languageFragment, R.id.content_fragment);
                break;
            case 531:
                setTitle(R.string.setting_pattern_pw);
                FragmentHelper.addFragment(getSupportFragmentManager(), new SetPatternFragment(), R.id.content_fragment);
                break;
            case 532:
                setTitle(R.string.verify_pattern_pw);
                // verify_pattern_type defaults to 0 when the caller omits it.
                FragmentHelper.addFragment(getSupportFragmentManager(), VerifyPatternFragment.newInstance(getIntent().getIntExtra("verify_pattern_type", 0)), R.id.content_fragment);
                break;
            case 560:
                int verifyType = getIntent().getIntExtra("nee_verify_type", 0);
                // Reads the same nee_verify_type key as the 524 branch; here 3, 4, 5 and 6 set a
                // title, and any other value, including the default 0, leaves the title untouched
                // while the fragment still receives the raw value.
                switch (verifyType) {
                    case 3:
                        setTitle(R.string.bind_bank_card);
                        break;
                    case 4:
                        setTitle(R.string.add_address);
                        break;
                    case 6:
                        setTitle(R.string.deposit);
                        break;
                    case 5:
                        setTitle(R.string.set_capital_pw);
                        break;
                    default:
                        break;
                }
                FragmentHelper.addFragment(getSupportFragmentManager(), BankOrAddressVerifyFragment.newInstance(verifyType), R.id.content_fragment);
                break;
            case 561:
                setTitle(R.string.cny_deposit);
                // This branch and the next two add fragments that take no extras at all.
                FragmentHelper.addFragment(getSupportFragmentManager(), new CnyDepositVerifyFragment(), R.id.content_fragment);
                break;
            case 562:
                setTitle(R.string.cny_withdraw);
                FragmentHelper.addFragment(getSupportFragmentManager(), new CnyWithdrawVerifyFragment(), R.id.content_fragment);
                break;
            case 563:
                setTitle(R.string.coin_withdraw_title);
                FragmentHelper.addFragment(getSupportFragmentManager(), new CoinWithdrawVerifyFragment(), R.id.content_fragment);
                break;
            // The braces give id and exchangePair their own scope, so these names don't carry into
            // the rest of the switch.
            case 557: {
                setTitle(R.string.order_detail_title);
                String id = getIntent().getStringExtra("id");
                // The serializable extra is cast to ExchangePair: a missing extra yields null,
                // which the cast lets through, while an object of another type throws
                // ClassCastException here.
                ExchangePair exchangePair = (ExchangePair) getIntent().getSerializableExtra("exchange_pairs");
                FragmentHelper.addFragment(getSupportFragmentManager(), OrderDetailFragment.newInstance(id, exchangePair), R.id.content_fragment);
                break;
            }
            case 534:
                setTitle(R.string.change_log);
                FragmentHelper.addFragment(getSupportFragmentManager(), new AssetChangeLogFragment(), R.id.content_fragment);
                break;
            // The fragment type itself is passed on, so one PickCoinTypeFragment class serves the
            // 536, 537 and 541 entries, which differ here only in title.
            case 536:
                setTitle(R.string.deposit);
                FragmentHelper.addFragment(getSupportFragmentManager(), PickCoinTypeFragment.newInstance(fragmentType), R.id.content_fragment);
                break;
            case 537:
                setTitle(R.string.withdraw);
                FragmentHelper.addFragment(getSupportFragmentManager(), PickCoinTypeFragment.newInstance(fragmentType), R.id.content_fragment);
                break;
            case 541:
                setTitle(R.string.pick_coin_address);
                FragmentHelper.addFragment(getSupportFragmentManager(), PickCoinTypeFragment.newInstance(fragmentType), R.id.content_fragment);
                break;
            case 564:
                setTitle(R.string.add_phone);
                // Uses the same fragment as the 513 entry, under the add_phone title instead.
                FragmentHelper.addFragment(getSupportFragmentManager(), new ChangePhoneFragment(), R.id.content_fragment);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled, by closing the activity; the method then still returns the
        // superclass result rather than true for that item.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
