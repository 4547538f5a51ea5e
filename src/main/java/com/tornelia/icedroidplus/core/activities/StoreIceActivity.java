package com.tornelia.icedroidplus.core.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.adapters.MenuAdapter;
import com.tornelia.icedroidplus.core.domain.GenericMenu;
import com.tornelia.icedroidplus.core.domain.StoreInfo;
import com.tornelia.icedroidplus.core.domain.StoreMenu;
import com.tornelia.icedroidplus.core.domain.StoreMenuTime;
import com.tornelia.icedroidplus.core.enums.StoreType;
import com.tornelia.icedroidplus.core.fragments.BaseIceFragment;
import com.tornelia.icedroidplus.core.fragments.StoreOrderDialogFragment;
import com.tornelia.icedroidplus.core.fragments.StoreRemoteDeliveryLocationDialogFragment;
import com.tornelia.icedroidplus.core.global.domain.PropertyLanguage;
import com.tornelia.icedroidplus.core.global.domain.ServiceResponse;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceHtmlRenderer;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.JSONBuilder;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;
import com.tornelia.icedroidplus.core.utility.IceStoreCartManager;
import com.tornelia.icedroidplus.core.utility.listeners.StoreMenuItemClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * A store (dining, spa, requests …) opened from its menu (extra {@link #EXTRA_MENU}): loads the
 * store's settings and menus from ICS, lists the menus, shows a menu's items in place and opens the
 * cart. The cart, the store's settings and its type are shared with the store's screens.
 */
public class StoreIceActivity extends AppCompatActivity implements BaseIceFragment.ChangeFragmentListener {
    public static final String TAG = "StoreIceActivity";
    public static final String EXTRA_MENU = "selectedMenu";

    public static IceStoreCartManager CART = new IceStoreCartManager();
    public static StoreInfo STORE_INFO;
    public static StoreType STORE_TYPE = StoreType.DINING;
    public static StoreInfo STORE_DELIVERY_INFO;

    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();
    /** The store whose items the cart holds. */
    private static String CART_STORE_ID;

    private GenericMenu storeMenu;
    private TextView title;
    private Button cartButton;
    private ListView menusList;
    private ProgressBar progress;

    private final IceStoreCartManager.OnItemsChangedListener cartListener = (item, added) -> {
        if (added) CART_STORE_ID = storeMenu.id;
        runOnUiThread(this::showCartCount);
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_activity_layout);
        storeMenu = getIntent().getParcelableExtra(EXTRA_MENU);
        if (storeMenu == null) {
            finish();
            return;
        }
        STORE_TYPE = StoreType.fromSystemFunction(storeMenu.systemFunction);
        if (CART == null) CART = new IceStoreCartManager();

        title = findViewById(R.id.storeactivity_title);
        cartButton = findViewById(R.id.storeactivity_cart);
        menusList = findViewById(R.id.storeactivity_menus);
        progress = findViewById(R.id.storeactivity_progress);
        title.setText(storeMenu.title);
        cartButton.setOnClickListener(v -> openCart());
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                title.setText(storeMenu.title);
                menusList.setVisibility(View.VISIBLE);
            }
        });
        CART.addOnItemsChangedListeners(cartListener);
        showCartCount();
        loadStore();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (CART != null) CART.removeOnItemsChangedListeners(cartListener);
    }

    private void loadStore() {
        progress.setVisibility(View.VISIBLE);
        final String storeId = storeMenu.id;
        final String languageId = PropertyLanguage.getInstance().getLanguageId(this);
        LOADER.execute(() -> {
            StoreInfo info = null;
            List<GenericMenu> menus = new ArrayList<>();
            List<StoreMenuTime> times = null;
            try {
                String body = new JSONBuilder().addField("storeId", storeId).addField("languageId", languageId).toString();
                ServiceResponse infoResponse = Utility.post(GlobalSettings.getInstance().icsUrl + "WSStore.asmx/getStoreInfo", body);
                if (infoResponse.success()) {
                    info = StoreInfo.parseJson(storeId, infoResponse.mResponse);
                }
                ServiceResponse menusResponse = Utility.post(GlobalSettings.getInstance().icsUrl + "WSStore.asmx/getStoreMenus", body);
                if (menusResponse.success()) {
                    JSONObject object = new JSONObject(menusResponse.mResponse);
                    menus = StoreMenu.parseJsonList(object.getJSONArray("Menus"));
                    if (object.has("MenuTimes")) {
                        times = StoreMenuTime.parseJsonList(object.getJSONArray("MenuTimes"));
                    }
                }
            } catch (Exception e) {
                IceLogger.e(TAG, "Failed to load the store", e);
            }
            final StoreInfo loadedInfo = info;
            final List<GenericMenu> loadedMenus = menus;
            final List<StoreMenuTime> loadedTimes = times;
            runOnUiThread(() -> onStoreLoaded(loadedInfo, loadedMenus, loadedTimes));
        });
    }

    private void onStoreLoaded(StoreInfo info, List<GenericMenu> menus, List<StoreMenuTime> times) {
        if (isFinishing() || isDestroyed()) return;
        progress.setVisibility(View.GONE);
        if (info == null) {
            title.setText(IceDescriptions.get("stores", "storeUnavailableText"));
            return;
        }
        STORE_INFO = info;
        STORE_DELIVERY_INFO = info;
        CART.leadTime = info.leadTime;
        // A cart filled in another store must be cleared before this store's menus open.
        boolean enabled = CART.getItemCount() == 0 || storeMenu.id.equals(CART_STORE_ID);
        menusList.setAdapter(new MenuAdapter(this, menus));
        menusList.setOnItemClickListener(new StoreMenuItemClickListener(this, storeMenu.title, menus, times, this, enabled));
    }

    @Override
    public void changeFragment(Fragment fragment, String title, String image, float ratio) {
        this.title.setText(IceHtmlRenderer.fromHtml(title));
        menusList.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.storeactivity_content, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    private void showCartCount() {
        cartButton.setText(IceDescriptions.get("stores", "cartTitleLabel") + " (" + CART.getItemCount() + ")");
    }

    /** The cart; a store that delivers to several places first asks where to. */
    private void openCart() {
        if (STORE_INFO == null) return;
        if (CART.deliveryOption == null && STORE_DELIVERY_INFO.deliverySelection.options.size() > 1) {
            new StoreRemoteDeliveryLocationDialogFragment().show(getSupportFragmentManager(), "StoreRemoteDeliveryLocationDialogFragment");
        } else {
            new StoreOrderDialogFragment().show(getSupportFragmentManager(), StoreOrderDialogFragment.TAG);
        }
    }
}
