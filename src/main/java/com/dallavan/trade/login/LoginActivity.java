/*
 * Shows the login screen in a two-tab pager. It reads the login type, the account name and the
 * from-pattern flag from the intent, and setupViewPager gives each fragment its own
 * LoginPresenter. For example, login_type "email" with account_name "a@b" prefills only the email
 * tab, passes null to the phone tab and opens the pager on tab 1. Any other type, including a
 * missing one, prefills the phone tab and leaves the pager on tab 0.
 */
package com.dallavan.trade.login;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.dallavan.trade.R;

/**
 * Login screen with two tabs, phone at position 0 and email at position 1. The optional account
 * name from the intent goes only to the tab that matches the login type.
 */
public class LoginActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private String loginType;
    private String accountName;
    private boolean fromPatternPw;

    private void setupViewPager() {
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only when the fragment for a position is not
                // already held by the fragment manager, so the presenter is attached once per new
                // fragment.
                Fragment fragment = null;
                switch (position) {
                    case 0:
                        PhoneLoginFragment phoneLoginFragment = PhoneLoginFragment.newInstance(TextUtils.equals(loginType, "email") ? null : accountName, fromPatternPw);
                        fragment = phoneLoginFragment;
                        phoneLoginFragment.setPresenter(new LoginPresenter(phoneLoginFragment));
                        break;
                    case 1:
                        EmailLoginFragment emailLoginFragment = EmailLoginFragment.newInstance(TextUtils.equals(loginType, "email") ? accountName : null, fromPatternPw);
                        fragment = emailLoginFragment;
                        emailLoginFragment.setPresenter(new LoginPresenter(emailLoginFragment));
                        break;
                }
                return fragment;
            }

            // Filled when the adapter is created; R.array.login needs at least two entries,
            // because getCount reports two pages.
            private String[] titles = getResources().getStringArray(R.array.login);

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }

            @Override
            public int getCount() {
                return 2;
            }
        });

        // Builds the tabs from the adapter's page titles, so the adapter has to be set first.
        tabLayout.setupWithViewPager(viewPager);
        if (TextUtils.equals(loginType, "email")) {
            // Runs after the tabs are linked, so the selected tab follows the page.
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        setTitle("");

        viewPager = findViewById(R.id.login_view_pager);
        tabLayout = findViewById(R.id.tab_layout);

        loginType = getIntent().getStringExtra("login_type");
        accountName = getIntent().getStringExtra("account_name");
        // Defaults to false when the screen was not opened from the pattern lock.
        fromPatternPw = getIntent().getBooleanExtra("from_pattern_pw", false);
        setupViewPager();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow closes the screen; the super call still runs afterward.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
