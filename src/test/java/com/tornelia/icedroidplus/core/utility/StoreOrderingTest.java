/*
 * Drives the store activity end to end in Robolectric against an IcsServer started for each test.
 * A store menu is opened, then items and their option dialogs are tapped, and lines land in the
 * static StoreIceActivity.CART. The order dialog then shows the totals and submits the order to
 * ICS. Lists, dialogs and server replies arrive through posted work, so every helper settles the
 * main looper after acting, and waitFor polls with real sleeps where a network reply is awaited.
 * The helpers build on each other in a fixed order: openStore, then tapMenu, then itemsOnScreen,
 * then openItem or openCart.
 */
package com.tornelia.icedroidplus.core.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.activities.StoreIceActivity;
import com.tornelia.icedroidplus.core.domain.GenericMenu;
import com.tornelia.icedroidplus.core.domain.GuestUserInfo;
import com.tornelia.icedroidplus.core.domain.StoreItem;
import com.tornelia.icedroidplus.core.domain.StoreMenuTime;
import com.tornelia.icedroidplus.core.enums.DayOfWeek;
import com.tornelia.icedroidplus.core.fragments.PayWallDialogFragment;
import com.tornelia.icedroidplus.core.fragments.StoreItemsFragment;
import com.tornelia.icedroidplus.core.fragments.StoreOrderDialogFragment;
import com.tornelia.icedroidplus.core.global.domain.Money;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCache;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.app.IcsServer;
import standin.app.ShadowXml;

/** The dining store against the ICS stand-in, from its activity: browsing, the cart, the order and the paywall. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowXml.class)
public class StoreOrderingTest {
    /**
     * Language id passed both to the description load in setUp and to the guest info loads in the
     * tests that check the guest's stay.
     */
    private static final String EN = "00000000-0000-0000-0000-000000000001";

    private IcsServer server;
    private Context context;
    /**
     * Kept so tearDown can take the activity down; openStore overwrites it, so a test that opens a
     * second store destroys the first itself.
     */
    private ActivityController<StoreIceActivity> controller;
    private StoreIceActivity activity;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, and the cache points the app at it before
        // GlobalSettings.init reads the cache; the paywall test shows that the guest lookups
        // depend on the cached device id.
        server = IcsServer.start();
        context = RuntimeEnvironment.getApplication();
        IceCache.put(context, "icsUrl", server.baseUrl());
        IceCache.put(context, "deviceId", "tablet-1201");
        GlobalSettings.getInstance().init(context);
        IceDescriptions.loadICEDescriptions(context, EN);
        // CART and STORE_INFO are static on the activity and outlive a test, so each test starts
        // with an empty cart and no store info.
        StoreIceActivity.CART = new IceStoreCartManager();
        StoreIceActivity.STORE_INFO = null;
    }

    @After
    public void tearDown() {
        // The controller is null when a test failed before any store was opened.
        if (controller != null) controller.pause().stop().destroy();
        server.close();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 250 times, idling the main looper and sleeping 20 ms each round, so it
        // gives up after about five seconds of real time; the idle after the loop flushes work
        // posted by the last reply before the check.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    private void openDiningStore() throws InterruptedException {
        openStore("M-1", "Dining");
    }

    private void openStore(String id, String systemFunction) throws InterruptedException {
        GenericMenu store = new GenericMenu();
        store.id = id;
        store.title = systemFunction;
        store.systemFunction = systemFunction;
        // The store menu travels as an intent extra, and only id and systemFunction tell the
        // Dining and Spa stores used here apart.
        Intent intent = new Intent(context, StoreIceActivity.class).putExtra(StoreIceActivity.EXTRA_MENU, store);
        controller = Robolectric.buildActivity(StoreIceActivity.class, intent).setup();
        activity = controller.get();
        ListView menus = activity.findViewById(R.id.storeactivity_menus);
        // The menu adapter is set only once the store's menus have loaded, so no tap is possible
        // before this wait ends.
        waitFor(() -> menus.getAdapter() != null);
    }

    /** Opens a store menu by its row, as a tap does (taps closer than the listener allows are ignored). */
    private void tapMenu(int position) {
        // Advancing the looper clock by a second first puts this tap past the listener's minimum
        // gap from any earlier tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView menus = activity.findViewById(R.id.storeactivity_menus);
        // The listener is called directly with a null view, and the position doubles as the row
        // id.
        menus.getOnItemClickListener().onItemClick(menus, null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private StoreItemsFragment itemsOnScreen() throws InterruptedException {
        // The tap swaps the items fragment into the content container, and its list fills later,
        // hence two separate waits.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.storeactivity_content) instanceof StoreItemsFragment);
        StoreItemsFragment fragment = (StoreItemsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.storeactivity_content);
        ListView list = fragment.requireView().findViewById(R.id.storeitems_list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        return fragment;
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row from the adapter rather than using the one on screen, so whatever is
        // read from it reflects the adapter's data and not a view returned earlier.
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps an item row and returns the detail dialog it opens. */
    private Fragment openItem(Fragment host, ListView list, int position) {
        row(list, position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The detail dialog is looked up in the host's child fragment manager, which is why the
        // upsell step passes the pancakes dialog itself as host.
        Fragment detail = host.getChildFragmentManager().findFragmentByTag("StoreItemDetailDialogFragment");
        assertNotNull(detail);
        return detail;
    }

    private static void click(Fragment fragment, int id) {
        fragment.requireView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.requireView().findViewById(id)).getText().toString();
    }

    private static int visibility(Fragment fragment, int id) {
        return fragment.requireView().findViewById(id).getVisibility();
    }

    private void addCoffee() throws InterruptedException {
        tapMenu(0);
        StoreItemsFragment items = itemsOnScreen();
        // Row 1 of the first menu is the coffee, and a single add without any option choice is
        // expected to put exactly one line in the cart.
        Fragment coffee = openItem(items, items.requireView().findViewById(R.id.storeitems_list), 1);
        click(coffee, R.id.storeitemdetail_add);
        assertEquals(1, StoreIceActivity.CART.getItemCount());
    }

    private StoreOrderDialogFragment openCart() {
        // The cart button belongs to the activity, so the order dialog is found by its TAG in the
        // activity's manager, not a child manager.
        activity.findViewById(R.id.storeactivity_cart).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (StoreOrderDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(StoreOrderDialogFragment.TAG);
    }

    @Test
    public void itemsWithOptionsAndAnUpSellGoToTheCartAndItsTotals() throws Exception {
        openDiningStore();
        tapMenu(0);
        StoreItemsFragment items = itemsOnScreen();
        Fragment pancakes = openItem(items, items.requireView().findViewById(R.id.storeitems_list), 0);

        // The toppings need one choice at least.
        click(pancakes, R.id.storeitemdetail_add);
        // Adding without the required choice shows the error and leaves the cart untouched.
        assertEquals(View.VISIBLE, visibility(pancakes, R.id.storeitemdetail_error));
        assertEquals(0, StoreIceActivity.CART.getItemCount());

        ((android.view.ViewGroup) pancakes.requireView().findViewById(R.id.storeitemdetail_options)).getChildAt(0).performClick();
        // Tapping the first option row opened the toppings dialog in the pancakes dialog's child
        // manager.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment toppings = pancakes.getChildFragmentManager().findFragmentByTag("StoreOptionSelectionDialogFragment");
        ListView choices = toppings.requireView().findViewById(R.id.storeoptionselection_list);
        ((CheckBox) row(choices, 1).findViewById(R.id.storeselectionitem_check)).setChecked(true);
        // Idling after each check lets the dialog react to it before the next row is built from
        // the adapter.
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) row(choices, 2).findViewById(R.id.storeselectionitem_check)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        // Two of two: the third topping can't be checked any more.
        assertFalse(row(choices, 0).findViewById(R.id.storeselectionitem_check).isEnabled());
        // Done closes the toppings dialog and leaves the two choices on the pancakes detail.
        click(toppings, R.id.storeoptionselection_done);

        // Plus raises the quantity from 1 to 2, which is why the price below is doubled.
        click(pancakes, R.id.storeitemdetail_plus);
        // One topping is free (the cheaper), so 2 x (12.00 + 3.00).
        assertEquals(new Money("30.00").toCurrencyString(), text(pancakes, R.id.storeitemdetail_price));
        // This add goes through because the toppings now meet their rule.
        click(pancakes, R.id.storeitemdetail_add);
        assertEquals(1, StoreIceActivity.CART.getItemCount());

        // The orange juice is offered with the pancakes.
        assertEquals(View.VISIBLE, visibility(pancakes, R.id.storeitemdetail_upsellwrapper));
        // The upsell list sits inside the pancakes dialog, so the juice's detail opens in that
        // dialog's child manager through the same openItem.
        Fragment juice = openItem(pancakes, pancakes.requireView().findViewById(R.id.storeitemdetail_upsells), 0);
        click(juice, R.id.storeitemdetail_add);
        assertEquals(2, StoreIceActivity.CART.getItemCount());
        // The juice is the second line, after the pancakes, and is marked as an upsell.
        StoreItem juiceLine = StoreIceActivity.CART.getItems().get(1);
        assertEquals("Orange juice", juiceLine.name);
        assertTrue(juiceLine.upsell);
        // Adding the upsell also closes the pancakes dialog.
        assertFalse(pancakes.isAdded());

        // Subtotal 34.00; tax 2 x (0.96 + 0.24) + 0.32; gratuity 18 %; service fee 2.50.
        StoreOrderDialogFragment order = openCart();
        assertEquals(new Money("2.72").toCurrencyString(), text(order, R.id.storeorderdialog_tax));
        assertEquals(new Money("6.12").toCurrencyString(), text(order, R.id.storeorderdialog_gratuity));
        assertEquals(new Money("2.50").toCurrencyString(), text(order, R.id.storeorderdialog_servicefee));
        // 45.34 = 34.00 + 2.72 + 6.12 + 2.50, where 6.12 is 18 % of the 34.00 subtotal and the
        // juice makes up 34.00 − 30.00 = 4.00 of it.
        assertEquals(new Money("45.34").toCurrencyString(), text(order, R.id.storeorderdialog_total));
        ListView lines = order.requireView().findViewById(R.id.storeorderdialog_items);
        // There is one row per cart line, so the pancakes' quantity of 2 adds no second row.
        assertEquals(2, lines.getAdapter().getCount());
    }

    @Test
    public void aSpaTreatmentNeedsItsOptionAndATimeAndIsTaxedAtTheStoresRate() throws Exception {
        // The same helper opens the spa store by passing M-2 with the Spa function.
        openStore("M-2", "Spa");
        tapMenu(0);
        StoreItemsFragment items = itemsOnScreen();
        Fragment massage = openItem(items, items.requireView().findViewById(R.id.storeitems_list), 0);

        ((android.view.ViewGroup) massage.requireView().findViewById(R.id.storeitemdetail_options)).getChildAt(0).performClick();
        // Choosing row 1 of the length dialog meets the option rule, yet the add below still fails
        // because no time slot is picked.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment length = massage.getChildFragmentManager().findFragmentByTag("StoreOptionSelectionDialogFragment");
        ((CheckBox) row(length.requireView().findViewById(R.id.storeoptionselection_list), 1)
                .findViewById(R.id.storeselectionitem_check)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        click(massage, R.id.storeitemdetail_add);
        assertEquals(View.VISIBLE, visibility(massage, R.id.storeitemdetail_error));
        assertEquals(0, StoreIceActivity.CART.getItemCount());

        // The times list offers the start slots as joda DateTime items.
        ListView times = massage.requireView().findViewById(R.id.storeitemdetail_times);
        org.joda.time.DateTime first = (org.joda.time.DateTime) times.getAdapter().getItem(0);
        // The earliest offered slot lies no earlier than 59 minutes after this moment.
        assertFalse(first.isBefore(org.joda.time.DateTime.now().plusMinutes(59)));
        ((CheckBox) row(times, 0).findViewById(R.id.storeselectionitem_check)).setChecked(true);
        // With the option and the slot both chosen, the add goes through and the slot becomes the
        // line's itemDateTime.
        click(massage, R.id.storeitemdetail_add);
        assertEquals(first, StoreIceActivity.CART.getItems().get(0).itemDateTime);

        // 80.00 + 30.00, taxed 5 %; no gratuity or fee, and the store hides zero amounts.
        StoreOrderDialogFragment order = openCart();
        // 5 % of 110.00 is 5.50, and 110.00 + 5.50 = 115.50, since nothing else is added.
        assertEquals(new Money("5.50").toCurrencyString(), text(order, R.id.storeorderdialog_tax));
        assertEquals(new Money("115.50").toCurrencyString(), text(order, R.id.storeorderdialog_total));
        assertEquals(View.GONE, visibility(order, R.id.storeorderdialog_gratuitylayout));
    }

    @Test
    public void aCartFilledInAnotherStoreKeepsThisStoresMenusClosedWhenItIsOpenedAgain() throws Exception {
        openDiningStore();
        // CART is static, so the coffee added here is still in it after this activity is
        // destroyed.
        addCoffee();
        controller.pause().stop().destroy();
        // The spa store is opened and closed once while the dining line is still in the cart,
        // before it is reopened for the check.
        openStore("M-2", "Spa");
        controller.pause().stop().destroy();

        openStore("M-2", "Spa");
        tapMenu(0);
        // With a dining line in the cart, tapping the spa menu puts no fragment into the content
        // container.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.storeactivity_content));
    }

    @Test
    public void theOrderIsValidatedThenCheckedAndRecordedByIcs() throws Exception {
        // The flags are written before GlobalSettings.init runs again so that it reads them, and
        // the guest info is reloaded after that.
        IceCache.put(context, "isGlobalUser", true);
        IceCache.put(context, "useAccessCodeAuthentication", true);
        IceCache.put(context, "useSMSNotification", true);
        IceCache.put(context, "useSMSProvider", true);
        GlobalSettings.getInstance().init(context);
        GuestUserInfoStorage.loadGuestUserInfo(EN);
        openDiningStore();
        addCoffee();
        StoreOrderDialogFragment order = openCart();
        // The order form's fields are added after the dialog opens, so the test waits until one of
        // them exists.
        waitFor(() -> order.requireView().findViewById(R.id.storeorderfield_text) != null);

        // Empty fields and no guests served.
        click(order, R.id.storeorderdialog_submit);
        assertEquals(View.VISIBLE, visibility(order, R.id.storeorderdialog_nameerror));
        assertEquals(View.VISIBLE, visibility(order, R.id.storeorderdialog_accesscodeerror));
        assertEquals(View.VISIBLE, visibility(order, R.id.storeorderdialog_servesquantityerror));

        ((EditText) order.requireView().findViewById(R.id.storeorderdialog_name)).setText("Lima");
        ((EditText) order.requireView().findViewById(R.id.storeorderdialog_room)).setText("1201");
        ((EditText) order.requireView().findViewById(R.id.storeorderdialog_accesscode)).setText("0000");
        // This marks one guest as served, which reaches ICS as numPeopleServed 1.
        click(order, R.id.storeorderdialog_plusquantity);

        // A menu time that is closed on the order's day.
        StoreItem coffee = StoreIceActivity.CART.getItems().get(0);
        StoreMenuTime otherDay = new StoreMenuTime();
        // The only availability names the day after orderDateTime, so the coffee is closed on the
        // order's own day; the name error is now gone because a name was typed.
        otherDay.period = DayOfWeek.fromValue(StoreIceActivity.CART.orderDateTime.plusDays(1).getDayOfWeek()).getName();
        otherDay.startTime = "12:00 AM";
        otherDay.endTime = "11:59 PM";
        java.util.List<StoreMenuTime> open = coffee.itemAvailability;
        coffee.itemAvailability = Collections.singletonList(otherDay);
        click(order, R.id.storeorderdialog_submit);
        assertEquals(View.VISIBLE, visibility(order, R.id.storeorderdialog_dateerror));
        assertEquals(View.GONE, visibility(order, R.id.storeorderdialog_nameerror));
        // The coffee's own availability is put back so that the next submits reach ICS.
        coffee.itemAvailability = open;

        // A wrong access code is refused by ICS.
        click(order, R.id.storeorderdialog_submit);
        // Submit is disabled while the access check runs, so its re-enabling together with a
        // getAccess request marks the check as finished.
        waitFor(() -> order.requireView().findViewById(R.id.storeorderdialog_submit).isEnabled()
                && server.requests.stream().anyMatch(r -> r.contains("getAccess")));
        assertEquals(View.VISIBLE, visibility(order, R.id.storeorderdialog_accesscodeerror));
        // A refused code ends the flow before any submitOrder request is sent.
        assertFalse(server.requests.stream().anyMatch(r -> r.contains("submitOrder")));

        ((EditText) order.requireView().findViewById(R.id.storeorderdialog_accesscode)).setText("4711");
        click(order, R.id.storeorderdialog_submit);
        // orderComplete and the confirmation view are both set only once ICS accepts the order.
        waitFor(() -> order.orderComplete && visibility(order, R.id.storeorderdialog_confirmation) == View.VISIBLE);
        String submitted = server.requests.stream().filter(r -> r.contains("submitOrder")).findFirst().orElse("");
        // The request body carries the room typed above, the coffee's ItemId, the SMS provider id
        // and the served count.
        assertTrue(submitted, submitted.contains("\"roomNo\":\"1201\"") && submitted.contains("\"ItemId\":\"I-2\"")
                && submitted.contains("\"smsProviderId\":\"P-1\"") && submitted.contains("\"numPeopleServed\":1"));
        // The order history is fetched straight from the server to confirm that the order was
        // recorded for guest G-1001.
        String history = com.tornelia.icedroidplus.core.global.utility.Utility.post(server.baseUrl()
                + "WSMyAccount.asmx/GetMyAccountOrderHistory", "{\"guestId\":\"G-1001\"}").mResponse;
        assertTrue(history, history.contains("1 x Coffee"));
    }

    @Test
    public void aRefusedOrderIsNotCompleteAndKeepsItsForm() throws Exception {
        // No SMS flags are set here, so only the access code check is turned on.
        IceCache.put(context, "isGlobalUser", true);
        IceCache.put(context, "useAccessCodeAuthentication", true);
        GlobalSettings.getInstance().init(context);
        GuestUserInfoStorage.loadGuestUserInfo(EN);
        openDiningStore();
        addCoffee();
        StoreOrderDialogFragment order = openCart();
        ((EditText) order.requireView().findViewById(R.id.storeorderdialog_name)).setText("Lima");
        ((EditText) order.requireView().findViewById(R.id.storeorderdialog_room)).setText("1201");
        ((EditText) order.requireView().findViewById(R.id.storeorderdialog_accesscode)).setText("4711");
        click(order, R.id.storeorderdialog_plusquantity);
        // The coffee has left the menu since it went into the cart, so ICS refuses the order.
        StoreIceActivity.CART.getItems().get(0).id = "I-3";

        // The access code 4711 passed the check in the previous test, so the refusal here comes
        // from submitOrder itself.
        click(order, R.id.storeorderdialog_submit);
        // The wait needs both the submitOrder request and the progress view gone, which together
        // mark the reply as handled.
        waitFor(() -> server.requests.stream().anyMatch(r -> r.contains("submitOrder"))
                && visibility(order, R.id.storeorderdialog_progress) == View.GONE);
        // After a refusal the dialog stays open with its content and an enabled submit button, and
        // the cart line is kept.
        assertFalse(order.orderComplete);
        assertEquals(View.VISIBLE, visibility(order, R.id.storeorderdialog_content));
        assertTrue(order.requireView().findViewById(R.id.storeorderdialog_submit).isEnabled());
        assertEquals(1, StoreIceActivity.CART.getItemCount());
    }

    @Test
    public void aPremiumMenuShowsThePaywallUntilTheStayAllowsPremium() throws Exception {
        // This device id gives a guest stay without premium, as the assertion below confirms.
        IceCache.put(context, "deviceId", "tablet-1305");
        GlobalSettings.getInstance().init(context);
        GuestUserInfoStorage.loadGuestUserInfo(EN);
        assertFalse(GuestUserInfo.getInstance().isPremiumAllowed());
        openDiningStore();

        // Menu row 1 is the premium menu, so the tap shows the paywall instead of the menu's
        // items.
        tapMenu(1);
        FragmentManager manager = activity.getSupportFragmentManager();
        PayWallDialogFragment payWall = (PayWallDialogFragment) manager.findFragmentByTag("PayWallDialogFragment");
        assertNotNull(payWall);
        // Open does nothing while premium isn't allowed: the paywall stays up and no items load.
        click(payWall, R.id.paywall_open);
        assertTrue(payWall.isAdded());
        assertNull(manager.findFragmentById(R.id.storeactivity_content));

        // Switching the device back and reloading the guest info allows premium for the same
        // paywall instance.
        IceCache.put(context, "deviceId", "tablet-1201");
        GlobalSettings.getInstance().init(context);
        GuestUserInfoStorage.loadGuestUserInfo(EN);
        shadowOf(Looper.getMainLooper()).idle();
        // This time open goes through and the wine items replace the paywall.
        click(payWall, R.id.paywall_open);
        StoreItemsFragment wine = itemsOnScreen();
        ListAdapter wines = ((ListView) wine.requireView().findViewById(R.id.storeitems_list)).getAdapter();
        assertEquals("Barolo", ((StoreItem) wines.getItem(0)).name);
    }
}
