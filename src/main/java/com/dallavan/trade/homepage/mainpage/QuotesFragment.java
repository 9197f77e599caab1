/*
 * Shows a tabbed quotes screen whose tab names come from the server. onCreateView inflates the
 * layout and finds the toolbar, pager and tab strip, while onResume registers a connectivity
 * receiver and onPause unregisters it. The tabs load only from that receiver: when it sees a
 * working network and the pager has no pages yet, loadTabs fetches the list of names and setupTabs
 * builds one TickerListFragment page per name. Pending requests are held in the shared
 * CompositeDisposable and cleared in onDestroy.
 */
package com.dallavan.trade.homepage.mainpage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.dallavan.trade.BaseObserver;
import com.dallavan.trade.R;
import com.dallavan.trade.http.TickerClient;
import com.dallavan.trade.model.HttpResult;
import com.dallavan.trade.security.CommonActivity;
import com.dallavan.trade.utils.NetworkUtils;
import com.dallavan.trade.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;
import unnamed.TickerListFragment;

public class QuotesFragment extends Fragment {

  private static final String TAG = QuotesFragment.class.getSimpleName();
  private TextView titleView;
  private ViewPager viewPager;
  private SmartTabLayout tabLayout;
  private List<String> titles = new ArrayList<>();
  private NetWorkStateReceiver receiver;
  // Answers still on their way when the screen goes are dropped with it.
  private final CompositeDisposable disposables = new CompositeDisposable();

  private void loadTabs() {
    // Only onNext and onError are overridden here; onNext hands every result straight to
    // handleResult.
    TickerClient.getInstance().getTickerAsset().subscribe(new BaseObserver<HttpResult<List<String>>>(disposables) {
      public void handleResult(HttpResult<List<String>> result) {
        // Code 0 is treated as success, and its data becomes the tab list; any other code shows
        // the server's message as a toast.
        if (result.getCode() == 0) {
          setupTabs(result.getData());
          getActivity().getSharedPreferences("account", Context.MODE_PRIVATE).edit();
        } else {
          ToastUtils.showToast(getActivity(), result.getMessage());
        }
      }

      @Override public void onError(Throwable e) {
        ToastUtils.showToast(getActivity(), e.getMessage());
      }

      @Override public void onNext(HttpResult<List<String>> result) {
        handleResult(result);
      }
    });
  }

  private void setupTabs(List<String> tabs) {
    // Clears pages left by an earlier call before a fresh adapter is set.
    viewPager.removeAllViews();
    // Up to five tabs share the strip width evenly; six or more keep their own widths, so six
    // names are not squeezed into equal slots.
    if (tabs.size() > 5) {
      tabLayout.setDistributeEvenly(false);
    } else {
      tabLayout.setDistributeEvenly(true);
    }
    // The child fragment manager ties the page fragments to this fragment's lifecycle; the state
    // adapter may drop pages that are far off screen and keep only their saved state.
    FragmentStatePagerAdapter adapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {
      @Override public int getCount() {
        return tabs.size();
      }

      @Override public android.support.v4.app.Fragment getItem(int position) {
        // Each page is built for the name at its position, and the same string is the tab title in
        // getPageTitle.
        return TickerListFragment.newInstance(tabs.get(position));
      }

      @Override public CharSequence getPageTitle(int position) {
        return tabs.get(position);
      }
    };
    viewPager.setAdapter(adapter);
    // Must follow setAdapter so the tab strip reads its titles from the new adapter.
    tabLayout.setViewPager(viewPager);
  }


  @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_quotes, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.quotes_frag, container, false);
    Toolbar toolbar = view.findViewById(R.id.toolbar);
    ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
    titleView = view.findViewById(R.id.toolbar_title);
    getActivity().setTitle("");
    viewPager = view.findViewById(R.id.quote_view_pager);
    // Keeps up to four pages on each side of the current one alive, so with five or fewer tabs no
    // page is rebuilt when swiping.
    viewPager.setOffscreenPageLimit(4);
    tabLayout = view.findViewById(R.id.quote_tab_layout);
    tabLayout.setCustomTabView(R.layout.layout_tab, R.id.tv_tab);
    // Without this the framework does not call onCreateOptionsMenu for this fragment.
    setHasOptionsMenu(true);
    return view;
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
  }

  @Override public void onDestroy() {
    disposables.clear();
    super.onDestroy();
  }

  /**
   * Inner class, so it reaches the fragment's viewPager and getActivity(); it is registered only
   * between onResume and onPause.
   */
  public class NetWorkStateReceiver extends BroadcastReceiver {

    @Override public void onReceive(Context context, Intent intent) {
      if (NetworkUtils.isNetworkAvailable(getActivity())) {
        // Zero children means no pages yet, so the tabs load once; later connectivity changes do
        // not fetch them again.
        if (viewPager.getChildCount() == 0) {
          loadTabs();
        }
      } else {
        ToastUtils.showToastResId(context, R.string.check_network);
      }
    }
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.setting:
        Intent intent = new Intent(getActivity(), CommonActivity.class);
        intent.putExtra("fragment_type", 529);
        startActivity(intent);
        break;
      default:
        break;
    }
    return super.onOptionsItemSelected(item);
  }



  @Override
  public void onPause() {
    super.onPause();
    // Pairs with the registration in onResume.
    getActivity().unregisterReceiver(receiver);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Created once and kept, so onPause unregisters the same instance that onResume registered.
    if (receiver == null) {
      receiver = new NetWorkStateReceiver();
    }
    IntentFilter filter = new IntentFilter();
    filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
    getActivity().registerReceiver(receiver, filter);
  }
}
