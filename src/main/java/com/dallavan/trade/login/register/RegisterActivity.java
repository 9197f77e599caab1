/*
 * Hosts a three-page registration or password-reset flow in a ViewPager, with the sms_type extra
 * choosing the title and being passed to every page. Pages don't switch on their own. The first
 * page posts a NextStepEvent, which this activity forwards to the verify-code page before
 * advancing, and that page's LastStepEvent is forwarded to the set-password page the same way. Tab
 * taps are swallowed, so only these events move between pages, and the up button closes the flow.
 */
package com.dallavan.trade.login.register;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dallavan.trade.R;
import com.dallavan.trade.login.EmailLoginFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.LastStepEvent;
import unnamed.NextStepEvent;

public class RegisterActivity extends AppCompatActivity {
    private ViewPager viewPager;
    private VerifyCodeFragment step2Fragment;
    private SetPasswordFragment step3Fragment;
    private String smsType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        // Registered before the pager exists; the subscribers rely on step2Fragment and
        // step3Fragment, which are filled when the pager instantiates its pages below.
        EventBus.getDefault().register(this);
        smsType = getIntent().getStringExtra("sms_type");
        // Any sms_type other than the two listed keeps the layout's default title.
        switch (smsType) {
            case "sign_up":
                setTitle(R.string.register_account);
                break;
            case "reset_login_password":
                setTitle(R.string.reset_pw);
                break;
        }
        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Fragment fragment;
                switch (position) {
                    case 0:
                        fragment = RegisterStep1Fragment.newInstance(smsType);
                        break;
                    case 1:
                        // Keeping the created page in a field lets the event handlers push data
                        // into it without looking it up.
                        step2Fragment = VerifyCodeFragment.newInstance(smsType);
                        fragment = step2Fragment;
                        break;
                    case 2:
                        step3Fragment = SetPasswordFragment.newInstance(smsType);
                        fragment = step3Fragment;
                        break;
                    default:
                        fragment = new EmailLoginFragment();
                        break;
                }
                return fragment;
            }

            // A recreated activity gets back its restored pages here, without getItem; the event
            // handlers need the step fields either way.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Object fragment = super.instantiateItem(container, position);
                if (position == 1) {
                    step2Fragment = (VerifyCodeFragment) fragment;
                } else if (position == 2) {
                    step3Fragment = (SetPasswordFragment) fragment;
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return 3;
            }
        });
        // A limit of 3 with 3 pages instantiates every page up front, so step2Fragment and
        // step3Fragment are set before any event arrives.
        viewPager.setOffscreenPageLimit(3);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        // tabs consume touches so steps can't be switched by tapping
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            linearLayout.getChildAt(i).setOnTouchListener((view, motionEvent) -> true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered on destroy to match the onCreate registration, so the bus no longer holds
        // this activity.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onLastStepEvent(LastStepEvent lastStepEvent) {
        // Registration data arrives from the verify-code page and is handed to step 3 before the
        // move, so that page already has it when it shows.
        step3Fragment.setRegisterInfo(lastStepEvent.getSequence(), lastStepEvent.getVerifyCode(),
                lastStepEvent.getPhone(), lastStepEvent.getCountryCode());
        int currentPosition = viewPager.getCurrentItem();
        // Advances one page from wherever the pager is, for example from page 1 to page 2 when the
        // verify-code step posts.
        viewPager.setCurrentItem(currentPosition + 1);
    }

    @Subscribe
    public void onNextStepEvent(NextStepEvent nextStepEvent) {
        // Gives the verify-code page the sequence, country code and phone from step 1 before
        // switching to it.
        step2Fragment.setVerifyInfo(nextStepEvent.getSequence(), nextStepEvent.getCountryCode(), nextStepEvent.getPhone());
        int currentPosition = viewPager.getCurrentItem();
        viewPager.setCurrentItem(currentPosition + 1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up closes the whole flow rather than stepping back a page.
                finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }
}
