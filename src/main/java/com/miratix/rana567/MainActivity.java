package com.miratix.rana567;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
 * refresh, the bell, the drawer (logout) and the exit sheet on back.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    // The market phases follow the server's clock, so the list is reloaded while shown.
    private static final long MARKET_REFRESH_MS = 60_000;

    private DrawerLayout drawerLayout;
    private TextView tvWalletBalance;
    private TextView tvNotificationBadge;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MarketsAdapter marketsAdapter;
    private final List<Market> markets = new ArrayList<>();
    private ApiService apiService;
    private SharedPreferences sharedPreferences;
    private MainActivityListeners listeners;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MainActivityRunnable marketRefresh = new MainActivityRunnable(this, 1);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        apiService = ApiClient.getClient().create(ApiService.class);
        sharedPreferences = getSharedPreferences("SattaMatkaPrefs", MODE_PRIVATE);
        listeners = new MainActivityListeners(this);

        drawerLayout = findViewById(R.id.drawer_layout);
        tvWalletBalance = findViewById(R.id.toolbar_wallet_balance);
        tvNotificationBadge = findViewById(R.id.toolbar_notification_badge);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        RecyclerView rvActiveMarkets = findViewById(R.id.rv_active_markets);
        NavigationView navView = findViewById(R.id.nav_view);
        View header = navView.getHeaderView(0);

        // Click handlers by selector (MainActivityClickListener): 0 menu, 1 bell, 2 drawer close.
        findViewById(R.id.toolbar_menu_button).setOnClickListener(v -> onFirstClick(this, v));
        findViewById(R.id.toolbar_notification_bell).setOnClickListener(v -> onSecondClick(this, v));
        header.findViewById(R.id.nav_close_button).setOnClickListener(v -> onThirdClick(this, v));
        navView.setNavigationItemSelectedListener(this);

        ((TextView) header.findViewById(R.id.nav_user_name)).setText(sharedPreferences.getString("user_name", ""));
        ((TextView) header.findViewById(R.id.nav_user_number)).setText(sharedPreferences.getString("user_mobile", ""));

        marketsAdapter = new MarketsAdapter(this, markets, listeners);
        rvActiveMarkets.setLayoutManager(new LinearLayoutManager(this));
        rvActiveMarkets.setAdapter(marketsAdapter);
        swipeRefreshLayout.setOnRefreshListener(listeners);

        tvWalletBalance.setText("₹" + sharedPreferences.getString("wallet_balance", "0"));
        // After an MPIN login the dashboard was just fetched: it shows until the fresh one arrives.
        if (getIntent().getBooleanExtra("preloaded", false)) {
            DashboardResponse cached = AppDataCache.getDashboard(this);
            if (cached != null) showDashboard(cached);
        }
        swipeRefreshLayout.setRefreshing(true);
        loadHomeData();

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(listeners);
    }

    private void loadHomeData() {
        String token = sharedPreferences.getString("auth_token", "");
        apiService.getDashboard(token).enqueue(new Callback<DashboardResponse>() {
            @Override
            public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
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
                NoInternetHelper.show(MainActivity.this, new MainActivityRunnable(MainActivity.this, 0));
            }
        });
        loadMarkets();
    }

    private void loadMarkets() {
        String token = sharedPreferences.getString("auth_token", "");
        apiService.getMarketList(token).enqueue(new Callback<MarketListResponse>() {
            @Override
            public void onResponse(Call<MarketListResponse> call, Response<MarketListResponse> response) {
                swipeRefreshLayout.setRefreshing(false);
                if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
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
        tvWalletBalance.setText(String.format(Locale.ENGLISH, "₹%.0f", dashboard.getBalance()));
    }

    private void updateNotificationBadge() {
        int count = sharedPreferences.getInt("cached_notification_count", 0);
        tvNotificationBadge.setText(String.valueOf(count));
        tvNotificationBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        drawerLayout.closeDrawer(GravityCompat.START);
        int id = item.getItemId();
        if (id == R.id.nav_notifications) {
            startActivity(new Intent(this, NotificationActivity.class));
        } else if (id == R.id.nav_logout) {
            logout();
        }
        return true;
    }

    /** Removes the stored login, as a block does, and starts the app again from the splash. */
    private void logout() {
        sharedPreferences.edit()
                .remove("auth_token")
                .remove("api_token")
                .remove("session_token")
                .remove("has_mpin")
                .remove("is_logged_in")
                .commit();
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void showExitSheet() {
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(R.layout.bottom_sheet_exit_app);
        dialog.findViewById(R.id.btnExitApp).setOnClickListener(v -> onExitAppClick(this, dialog, v));
        dialog.findViewById(R.id.btnStayInApp).setOnClickListener(v -> onSheetClick(dialog, v));
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            showExitSheet();
        }
    }

    private final BroadcastReceiver userBlockedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isFinishing() || isDestroyed()) return;
            UserBlockedHelper.show(MainActivity.this, intent.getStringExtra("blocked_mobile"));
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        updateNotificationBadge();
        LocalBroadcastManager.getInstance(this).registerReceiver(userBlockedReceiver, new IntentFilter("ACTION_USER_BLOCKED"));
        handler.postDelayed(marketRefresh, MARKET_REFRESH_MS);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(userBlockedReceiver);
        handler.removeCallbacks(marketRefresh);
    }

    // ── Static entry points for listeners ──────────────────────────────────

    /** Toolbar menu button: opens the drawer. */
    public static void onFirstClick(MainActivity activity, View v) {
        activity.drawerLayout.openDrawer(GravityCompat.START);
    }

    /** Toolbar bell: the notifications. */
    public static void onSecondClick(MainActivity activity, View v) {
        activity.startActivity(new Intent(activity, NotificationActivity.class));
    }

    /** The drawer header's close button. */
    public static void onThirdClick(MainActivity activity, View v) {
        activity.drawerLayout.closeDrawer(GravityCompat.START);
    }

    /** The device's push token, once known, is sent to the server. */
    public static void onTaskComplete(MainActivity activity, Task task) {
        if (!task.isSuccessful() || task.getResult() == null) return;
        String session = activity.sharedPreferences.getString("auth_token", "");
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
        activity.loadHomeData();
    }

    /** Retry from the no-internet sheet. */
    public static void runFirstAction(MainActivity activity) {
        activity.swipeRefreshLayout.setRefreshing(true);
        activity.loadHomeData();
    }

    /** The periodic reload of the markets while the screen is shown. */
    public static void runSecondAction(MainActivity activity) {
        activity.loadMarkets();
        activity.handler.postDelayed(activity.marketRefresh, MARKET_REFRESH_MS);
    }

    /** Exit sheet: leaves the app. */
    public static void onExitAppClick(MainActivity activity, BottomSheetDialog dialog, View v) {
        dialog.dismiss();
        activity.finishAffinity();
    }

    /** Exit sheet: stays. */
    public static void onSheetClick(BottomSheetDialog dialog, View v) {
        dialog.dismiss();
    }
}
