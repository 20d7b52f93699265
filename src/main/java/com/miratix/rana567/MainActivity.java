/*
 * Runs the home screen. On every resume it shows the stored balance and user, fetches the
 * dashboard, market list and bell count in parallel, and starts a one-minute market reload;
 * onPause stops that reload together with the blocked-user receiver. The dashboard reply is cached
 * in AppDataCache and may trigger the welcome popup. A 401 opens the session-expired sheet, and a
 * network failure opens the no-internet sheet, whose retry loads everything again. Clicks from
 * views, the drawer, the market list, pull to refresh, the push-token task and the exit sheet
 * arrive through small listener classes that call the static entry points at the end, which reach
 * the private members. showTab switches one area between the home content and the starline,
 * jackpot and chat fragments.
 */
package com.miratix.rana567;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.miratix.rana567.adapters.MarketsAdapter;
import com.miratix.rana567.models.DashboardResponse;
import com.miratix.rana567.models.FcmTokenRequest;
import com.miratix.rana567.models.Market;
import com.miratix.rana567.models.MarketListResponse;
import com.miratix.rana567.models.NotificationsRequest;
import com.miratix.rana567.models.NotificationsResponse;
import com.miratix.rana567.utils.AppDataCache;
import com.miratix.rana567.utils.NoInternetHelper;
import com.miratix.rana567.utils.SessionExpiredHelper;
import com.miratix.rana567.utils.UserBlockedHelper;
import com.miratix.rana567.utils.WelcomePopupHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home: the wallet balance and the main markets with their phases and today's results, pull to
 * refresh, the bell, the starline and jackpot tabs and the chat (fragments shown and hidden in
 * fragment_container), the bottom bar, the drawer with every other screen, and the exit sheet on
 * back.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    // The market phases follow the server's clock, so the list is reloaded while shown.
    private static final long MARKET_REFRESH_MS = 60_000;

    private DrawerLayout drawerLayout;
    private TextView tvWalletBalance;
    private TextView tvNotificationBadge;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MarketsAdapter marketsAdapter;
    /**
     * The adapter is given this same list once. loadMarkets replaces its contents in place and
     * notifies, so the list object must never be reassigned.
     */
    private final List<Market> markets = new ArrayList<>();
    private ApiService apiService;
    private SharedPreferences sharedPreferences;
    /**
     * One object acts as the market adapter's click target, the swipe-refresh listener and the
     * push token's completion listener.
     */
    private MainActivityListeners listeners;
    /**
     * Bound to the main looper, so the market reload always runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted in onResume and removed in onPause. refreshMarkets reposts this same instance, so
     * removeCallbacks with it ends the cycle.
     */
    private final MainActivityRunnable marketRefresh = new MainActivityRunnable(this, 1);
    private View homeContent, fragmentContainer, marketTabs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        apiService = ApiClient.getClient().create(ApiService.class);
        // Every token, balance, name, count and support number read on this screen comes from this
        // one prefs file.
        sharedPreferences = getSharedPreferences("SattaMatkaPrefs", MODE_PRIVATE);
        listeners = new MainActivityListeners(this);

        drawerLayout = findViewById(R.id.drawer_layout);
        tvWalletBalance = findViewById(R.id.toolbar_wallet_balance);
        tvNotificationBadge = findViewById(R.id.toolbar_notification_badge);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        RecyclerView rvActiveMarkets = findViewById(R.id.rv_active_markets);
        NavigationView navView = findViewById(R.id.nav_view);
        View header = navView.getHeaderView(0);

        homeContent = findViewById(R.id.home_content);
        fragmentContainer = findViewById(R.id.fragment_container);
        marketTabs = findViewById(R.id.market_tabs_container);

        // Click handlers by selector (MainActivityClickListener): 0 menu, 1 bell, 2 drawer close,
        // 3 wallet, 4-6 market tabs, 7-10 bottom bar (home, bids, funds, chat), 11 profile,
        // 12 WhatsApp, 13 call.
        int[] targets = {R.id.toolbar_menu_button, R.id.toolbar_notification_bell, 0, R.id.toolbar_wallet_section,
                R.id.tab_main_markets, R.id.tab_starline, R.id.tab_jackpot, R.id.icon_home, R.id.icon_my_bids,
                R.id.icon_funds, R.id.icon_chat, 0, R.id.btn_whatsapp_1, R.id.btn_whatsapp_2};
        for (int i = 0; i < targets.length; i++) {
            if (targets[i] == 0) continue;
            View target = findViewById(targets[i]);
            // A bottom bar item is its icon with its label.
            if (i >= 7 && i <= 10) target = (View) target.getParent();
            target.setOnClickListener(new MainActivityClickListener(this, i));
        }
        header.findViewById(R.id.nav_close_button).setOnClickListener(new MainActivityClickListener(this, 2));
        header.findViewById(R.id.nav_profile_image).setOnClickListener(new MainActivityClickListener(this, 11));
        navView.setNavigationItemSelectedListener(this);
        // Must run after homeContent, fragmentContainer and marketTabs are found above, since
        // showTab sets their visibility and also colours the tabs and bottom bar.
        showTab(null);

        marketsAdapter = new MarketsAdapter(this, markets, listeners);
        rvActiveMarkets.setLayoutManager(new LinearLayoutManager(this));
        rvActiveMarkets.setAdapter(marketsAdapter);
        swipeRefreshLayout.setOnRefreshListener(listeners);

        // After an MPIN login the dashboard was just fetched: it shows until the fresh one arrives.
        if (getIntent().getBooleanExtra("preloaded", false)) {
            DashboardResponse cached = AppDataCache.getDashboard(this);
            if (cached != null) showDashboard(cached);
        }
        // The spinner shows from the start. Only loadMarkets' callbacks turn it off, and onResume,
        // which runs next, starts the load.
        swipeRefreshLayout.setRefreshing(true);

        // Completion goes to listeners. onTaskComplete below takes such a Task and sends a
        // successful token to the server.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(listeners);
    }

    private void loadHomeData() {
        // A missing token becomes an empty string; nothing here stops the call.
        String token = sharedPreferences.getString("auth_token", "");
        apiService.getDashboard(token).enqueue(new Callback<DashboardResponse>() {
            @Override
            public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
                // A 401 is checked first because it is not a success and would otherwise be
                // dropped. Any other error status does nothing at all.
                if (response.code() == 401) {
                    SessionExpiredHelper.show(MainActivity.this);
                } else if (response.isSuccessful() && response.body() != null) {
                    NoInternetHelper.dismiss();
                    AppDataCache.saveDashboard(MainActivity.this, response.body());
                    showDashboard(response.body());
                    WelcomePopupHelper.showWelcomePopupIfNeeded(MainActivity.this, response.body().getMsgs());
                }
            }

            @Override
            public void onFailure(Call<DashboardResponse> call, Throwable t) {
                // Only a transport failure, not an error status, brings up the no-internet sheet,
                // with a new selector-0 runnable for its retry.
                NoInternetHelper.show(MainActivity.this, new MainActivityRunnable(MainActivity.this, 0));
            }
        });
        // Both start at once rather than after the dashboard, so each part of the screen updates
        // as soon as its own reply arrives.
        loadMarkets();
        loadNotificationCount();
    }

    private void loadMarkets() {
        String token = sharedPreferences.getString("auth_token", "");
        apiService.getMarketList(token).enqueue(new Callback<MarketListResponse>() {
            @Override
            public void onResponse(Call<MarketListResponse> call, Response<MarketListResponse> response) {
                // Either outcome ends the spinner, so this call, not the dashboard, decides when
                // pull to refresh stops.
                swipeRefreshLayout.setRefreshing(false);
                if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                    // The whole list is replaced. On an error status or null data the old list
                    // stays on screen.
                    markets.clear();
                    markets.addAll(response.body().getData());
                    marketsAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<MarketListResponse> call, Throwable t) {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void showDashboard(DashboardResponse dashboard) {
        // Whole rupees only: String.format rounds half up, so a balance of 1250.75 shows as ₹1251
        // and 99.4 as ₹99.
        tvWalletBalance.setText(String.format(Locale.ENGLISH, "₹%.0f", dashboard.getBalance()));
        // The support numbers are dashboard settings (AppDataCache stores each under its key).
        String whatsapp = sharedPreferences.getString("whatsapp_number", "");
        String call = sharedPreferences.getString("call_number", "");
        ((TextView) findViewById(R.id.tv_whatsapp_number)).setText(whatsapp);
        ((TextView) findViewById(R.id.tv_call_number)).setText(call);
        // btn_whatsapp_1 follows the WhatsApp number and btn_whatsapp_2 the call number (selectors
        // 12 and 13). The whole section hides only when both numbers are empty.
        findViewById(R.id.btn_whatsapp_1).setVisibility(whatsapp.isEmpty() ? View.GONE : View.VISIBLE);
        findViewById(R.id.btn_whatsapp_2).setVisibility(call.isEmpty() ? View.GONE : View.VISIBLE);
        findViewById(R.id.whatsapp_section).setVisibility(whatsapp.isEmpty() && call.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows a tab: null for the main markets, else the fragment of that tag (added the first time,
     * then shown and hidden, as the fragments' onHiddenChanged expects). Only the shown fragment is
     * resumed, so its onResume (the chat's status check) runs each time it is shown, never hidden.
     */
    private void showTab(String tag) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = tag == null ? null : fm.findFragmentByTag(tag);
        FragmentTransaction tx = fm.beginTransaction();
        // Every other visible fragment is hidden and capped at STARTED, so it leaves the resumed
        // state while out of view.
        for (String other : new String[]{"starline", "jackpot", "chat"}) {
            Fragment f = fm.findFragmentByTag(other);
            if (f != null && !other.equals(tag) && !f.isHidden()) tx.hide(f).setMaxLifecycle(f, Lifecycle.State.STARTED);
        }
        // On the first visit the fragment is added, which shows and resumes it. Later visits show
        // it and lift the cap back to RESUMED.
        if (tag != null && fragment == null) {
            // Any tag other than starline or jackpot creates a ChatFragment.
            fragment = "starline".equals(tag) ? new StarlineFragment()
                    : "jackpot".equals(tag) ? new JackpotFragment() : new ChatFragment();
            tx.add(R.id.fragment_container, fragment, tag);
        } else if (fragment != null) {
            tx.show(fragment).setMaxLifecycle(fragment, Lifecycle.State.RESUMED);
        }
        // Runs synchronously, so the next findFragmentByTag already sees a fragment added here and
        // no second copy is created.
        tx.commitNow();
        homeContent.setVisibility(tag == null ? View.VISIBLE : View.GONE);
        fragmentContainer.setVisibility(tag == null ? View.GONE : View.VISIBLE);
        // The tab strip stays for starline and jackpot and hides only for chat.
        marketTabs.setVisibility("chat".equals(tag) ? View.GONE : View.VISIBLE);
        int primary = getResources().getColor(R.color.colorPrimary);
        int white = getResources().getColor(R.color.white);
        String[] tabTags = {null, "starline", "jackpot"};
        int[] tabs = {R.id.tab_main_markets, R.id.tab_starline, R.id.tab_jackpot};
        for (int i = 0; i < tabs.length; i++) {
            // Null selects the main-markets tab. For chat no entry matches, so all three tabs show
            // unselected.
            boolean selected = tag == null ? tabTags[i] == null : tag.equals(tabTags[i]);
            TextView tab = findViewById(tabs[i]);
            tab.setBackgroundColor(selected ? primary : white);
            tab.setTextColor(selected ? white : primary);
        }
        int gray = getResources().getColor(R.color.nav_item_color);
        ((TextView) findViewById(R.id.text_home)).setTextColor("chat".equals(tag) ? gray : primary);
        ((TextView) findViewById(R.id.text_chat)).setTextColor("chat".equals(tag) ? primary : gray);
    }

    private void open(Class<?> screen) {
        startActivity(new Intent(this, screen));
    }

    /** An info page (ContentActivity) of the given content type. */
    private void openContent(String type, String title) {
        startActivity(new Intent(this, ContentActivity.class).putExtra("content_type", type).putExtra("title", title));
    }

    /** The bell's count, fetched as the login's prefetch does, into the same cache. */
    private void loadNotificationCount() {
        String token = sharedPreferences.getString("auth_token", "");
        // The count is the size of the first page requested with 50 items, not a server-side
        // total.
        apiService.getBellNotifications(token, new NotificationsRequest("1", "50")).enqueue(new Callback<NotificationsResponse>() {
            @Override
            public void onResponse(Call<NotificationsResponse> call, Response<NotificationsResponse> response) {
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    int count = response.body().getData() != null ? response.body().getData().size() : 0;
                    // Stored as well as shown, so onResume can show the last count at once before
                    // the next fetch returns.
                    sharedPreferences.edit().putInt("cached_notification_count", count).apply();
                    updateNotificationBadge();
                }
            }

            @Override
            public void onFailure(Call<NotificationsResponse> call, Throwable t) {}
        });
    }

    private void updateNotificationBadge() {
        int count = sharedPreferences.getInt("cached_notification_count", 0);
        tvNotificationBadge.setText(String.valueOf(count));
        // A count of zero hides the badge entirely.
        tvNotificationBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The drawer closes for every item, even one with no branch below.
        drawerLayout.closeDrawer(GravityCompat.START);
        int id = item.getItemId();
        if (id == R.id.nav_home) {
            showTab(null);
        } else if (id == R.id.nav_profile) {
            open(MyProfileActivity.class);
        } else if (id == R.id.nav_my_bids) {
            open(BetHistoryActivity.class);
        } else if (id == R.id.nav_results) {
            open(GameResultHistoryActivity.class);
        } else if (id == R.id.nav_funds) {
            open(FundsActivity.class);
        } else if (id == R.id.nav_game_rates) {
            open(GameRatesActivity.class);
        } else if (id == R.id.nav_how_to_play) {
            open(HowToPlayActivity.class);
        } else if (id == R.id.nav_chat) {
            showTab("chat");
        } else if (id == R.id.nav_charts) {
            startActivity(new Intent(this, ChartWebViewActivity.class)
                    .putExtra("chart_url", ApiClient.getServerBaseUrl() + "charts").putExtra("chart_title", "CHARTS"));
        } else if (id == R.id.nav_notifications) {
            startActivity(new Intent(this, NotificationActivity.class));
        } else if (id == R.id.nav_settings) {
            open(SettingsActivity.class);
        } else if (id == R.id.nav_users_idea) {
            open(UserIdeaActivity.class);
        } else if (id == R.id.nav_change_mpin) {
            startActivity(new Intent(this, ChangeMPINActivity.class)
                    .putExtra("mobile", sharedPreferences.getString("user_mobile", "")));
        } else if (id == R.id.nav_privacy_policy) {
            openContent("privacy_policy", "PRIVACY POLICY");
        } else if (id == R.id.nav_terms_conditions) {
            openContent("terms_and_condition", "TERMS AND CONDITIONS");
        } else if (id == R.id.nav_logout) {
            logout();
        }
        // Returning true marks every item as handled, including unmatched ones.
        return true;
    }

    /** Removes the stored login, as a block does, and starts the app again from the splash. */
    private void logout() {
        // Only the login keys are removed; balance, name, mobile and support numbers stay in the
        // file. commit writes synchronously, so the removal is finished before the splash starts.
        sharedPreferences.edit()
                .remove("auth_token")
                .remove("api_token")
                .remove("session_token")
                .remove("has_mpin")
                .remove("is_logged_in")
                .commit();
        Intent intent = new Intent(this, SplashActivity.class);
        // Starts a new, cleared task, so back from the splash cannot return to this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void showExitSheet() {
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(R.layout.bottom_sheet_exit_app);
        dialog.findViewById(R.id.btnExitApp).setOnClickListener(new DialogClickListener(this, dialog, 5));
        dialog.findViewById(R.id.btnStayInApp).setOnClickListener(new MultiActivityBottomSheetClickListener(dialog, 27));
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first. Only when it is closed does back ask about exiting; it
        // never leaves directly.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            showExitSheet();
        }
    }

    private final BroadcastReceiver userBlockedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast that arrives while the screen is closing is ignored, so no sheet is
            // attached to a dying activity.
            if (isFinishing() || isDestroyed()) return;
            UserBlockedHelper.show(MainActivity.this, intent.getStringExtra("blocked_mobile"));
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        updateNotificationBadge();
        // A bet or a payment on another screen changed the stored balance; the profile the name.
        // The dashboard is reloaded too: the server's balance may have changed meanwhile.
        tvWalletBalance.setText("₹" + sharedPreferences.getString("wallet_balance", "0"));
        // Also serves as the first load after onCreate; every return to the screen refetches
        // everything.
        loadHomeData();
        View header = ((NavigationView) findViewById(R.id.nav_view)).getHeaderView(0);
        ((TextView) header.findViewById(R.id.nav_user_name)).setText(sharedPreferences.getString("user_name", ""));
        ((TextView) header.findViewById(R.id.nav_user_number)).setText(sharedPreferences.getString("user_mobile", ""));
        // Registered only while resumed and paired with the unregister in onPause, so each
        // registration is undone exactly once.
        LocalBroadcastManager.getInstance(this).registerReceiver(userBlockedReceiver, new IntentFilter("ACTION_USER_BLOCKED"));
        // The first reload comes one minute after resume, and each run queues the next.
        handler.postDelayed(marketRefresh, MARKET_REFRESH_MS);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(userBlockedReceiver);
        // Without this, the runnable would keep reloading in the background and hold the activity
        // after it leaves the screen.
        handler.removeCallbacks(marketRefresh);
    }

    // ── Static entry points for listeners ──────────────────────────────────

    /** Toolbar menu button: opens the drawer. */
    public static void onMenuClick(MainActivity activity, View v) {
        activity.drawerLayout.openDrawer(GravityCompat.START);
    }

    /** Toolbar bell: the notifications. */
    public static void onBellClick(MainActivity activity, View v) {
        activity.startActivity(new Intent(activity, NotificationActivity.class));
    }

    /** The drawer header's close button. */
    public static void onDrawerCloseClick(MainActivity activity, View v) {
        activity.drawerLayout.closeDrawer(GravityCompat.START);
    }

    /** Toolbar wallet balance: the wallet (add money). */
    public static void onWalletClick(MainActivity activity, View v) {
        activity.open(WalletActivity.class);
    }

    /** Market tabs: the main markets. */
    public static void onMainMarketsTabClick(MainActivity activity, View v) {
        activity.showTab(null);
    }

    /** Market tabs: starline. */
    public static void onStarlineTabClick(MainActivity activity, View v) {
        activity.showTab("starline");
    }

    /** Market tabs: jackpot. */
    public static void onJackpotTabClick(MainActivity activity, View v) {
        activity.showTab("jackpot");
    }

    /** Bottom bar: home (the main markets). */
    public static void onHomeClick(MainActivity activity, View v) {
        activity.showTab(null);
    }

    /** Bottom bar: my bids. */
    public static void onMyBidsClick(MainActivity activity, View v) {
        activity.open(BetHistoryActivity.class);
    }

    /** Bottom bar: funds. */
    public static void onFundsClick(MainActivity activity, View v) {
        activity.open(FundsActivity.class);
    }

    /** Bottom bar: the support chat tab. */
    public static void onChatClick(MainActivity activity, View v) {
        activity.showTab("chat");
    }

    /** The drawer header's picture: the profile. */
    public static void onProfileClick(MainActivity activity, View v) {
        activity.drawerLayout.closeDrawer(GravityCompat.START);
        activity.open(MyProfileActivity.class);
    }

    /** Support by WhatsApp, to the dashboard's number. */
    public static void onWhatsAppClick(MainActivity activity, View v) {
        String number = activity.sharedPreferences.getString("whatsapp_number", "");
        // The stored number is placed after 91 in a wa.me link, so it must be stored without that
        // prefix. With an empty number the button is hidden by showDashboard.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/91" + number)));
    }

    /** Support by phone call, to the dashboard's number. */
    public static void onCallClick(MainActivity activity, View v) {
        String number = activity.sharedPreferences.getString("call_number", "");
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    /** The device's push token, once known, is sent to the server. */
    public static void onTaskComplete(MainActivity activity, Task task) {
        // A failed task or a null token sends nothing.
        if (!task.isSuccessful() || task.getResult() == null) return;
        String session = activity.sharedPreferences.getString("auth_token", "");
        // Both the reply and any failure are ignored, so an unsent token is tried again only on
        // the next onCreate.
        activity.apiService.updateFcmToken(session, new FcmTokenRequest(String.valueOf(task.getResult())))
                .enqueue(new Callback<Void>() {
                    @Override public void onResponse(Call<Void> call, Response<Void> response) {}
                    @Override public void onFailure(Call<Void> call, Throwable t) {}
                });
    }

    public static void handleMarketClick(MainActivity activity, Market market) {
        Toast.makeText(activity, "Opening " + market.getName(), Toast.LENGTH_SHORT).show();
    }

    /** Pull to refresh. */
    public static void handleRefresh(MainActivity activity) {
        // The pull gesture has already shown the spinner, so only the load is started here.
        activity.loadHomeData();
    }

    /** Retry from the no-internet sheet. */
    public static void retryHomeLoad(MainActivity activity) {
        // The spinner is turned on by hand because no pull gesture started this reload.
        activity.swipeRefreshLayout.setRefreshing(true);
        activity.loadHomeData();
    }

    /** The periodic reload of the markets while the screen is shown. */
    public static void refreshMarkets(MainActivity activity) {
        activity.loadMarkets();
        // The next run is queued as soon as this call is sent, whether or not it succeeds, giving
        // a steady one-minute interval.
        activity.handler.postDelayed(activity.marketRefresh, MARKET_REFRESH_MS);
    }

    /** Exit sheet: leaves the app. */
    public static void onExitAppClick(MainActivity activity, BottomSheetDialog dialog, View v) {
        dialog.dismiss();
        // Closes this screen and everything below it in the task, not just the home screen.
        activity.finishAffinity();
    }

    /** Exit sheet: stays. */
    public static void onStayInAppClick(BottomSheetDialog dialog, View v) {
        dialog.dismiss();
    }
}
