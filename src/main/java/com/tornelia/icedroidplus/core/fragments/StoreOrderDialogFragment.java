/*
 * Runs checkout for the store cart held in StoreIceActivity.CART as a dialog. It lists the items
 * and charges, gathers the guest's identity, date and time, contact numbers, delivery method and
 * payment choice, checks them, and submits the order. onCreate derives the mode flags (pickup,
 * authentication, SMS, guest phone). loadFragment binds and themes the views those flags call for,
 * and setIceDescriptions fills in their localized text. On submit, valid() gates submitOrder. That
 * either posts the order at once, or first verifies name/room and access code with the server,
 * then runs evaluateTime and finalizeRequest. orderComplete later turns the submit and close
 * buttons into a Done action.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tornelia.android.widget.ActiveLinearLayout;
import com.tornelia.android.widget.ButtonPlus;
import com.tornelia.android.widget.DatePicker;
import com.tornelia.android.widget.EditTextPlus;
import com.tornelia.android.widget.IceAlertDialog;
import com.tornelia.android.widget.OptionsPicker;
import com.tornelia.android.widget.PopupWindowPlus;
import com.tornelia.android.widget.TimePicker;
import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.activities.StoreIceActivity;
import com.tornelia.icedroidplus.core.adapters.OptionsListAdapter;
import com.tornelia.icedroidplus.core.adapters.StoreOrderItemListAdapter;
import com.tornelia.icedroidplus.core.domain.GuestUserInfo;
import com.tornelia.icedroidplus.core.domain.SMSProvider;
import com.tornelia.icedroidplus.core.domain.StoreItem;
import com.tornelia.icedroidplus.core.domain.StoreMenuTime;
import com.tornelia.icedroidplus.core.enums.DayOfWeek;
import com.tornelia.icedroidplus.core.enums.StoreType;
import com.tornelia.icedroidplus.core.global.domain.Money;
import com.tornelia.icedroidplus.core.global.domain.PropertyLanguage;
import com.tornelia.icedroidplus.core.global.domain.ServiceResponse;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.IceNumberManager;
import com.tornelia.icedroidplus.core.global.utility.IceValidator;
import com.tornelia.icedroidplus.core.global.utility.JSONBuilder;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.ActivityAccess;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;
import com.tornelia.icedroidplus.core.utility.IceStoreCartManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields view, inflater, context and mTheme used throughout are not declared here and come
 * from BaseIceDialogFragment. Everything else reads the static cart, store info and store type on
 * StoreIceActivity and the GlobalSettings singleton.
 */
public class StoreOrderDialogFragment extends BaseIceDialogFragment {

    public static final String TAG = "StoreOrderDialogFragment";
    /**
     * Starting value of the DINING serves counter. valid() rejects a dining order while the
     * counter still reads this value, so at least one person must be chosen before submitting.
     */
    private static final int NO_SERVES = 0;

    /**
     * Argument key. When true, and the order is not a pickup, the guest gives a full name and an
     * arrival date instead of a last name, room number and access code, and guest authentication
     * is skipped on submit.
     */
    public static final String ARG_OVERRIDE_AUTHENTICATION = "overrideAuthentication";
    /**
     * Argument key. When true the e-signature box and hotel instructions stay hidden, the box is
     * pre-checked so validation passes, and the keyboard pan mode is left unset.
     */
    public static final String ARG_SKIP_E_SIGNATURE = "skip_e_signature";

    /**
     * Invisible filler field. On tablets it pads the last row when the contact fields come in an
     * odd number, so the lone field keeps half the width instead of stretching.
     */
    private LinearLayout dummyLayout;
    private LinearLayout locationWrapper;
    private LinearLayout smsWrapper;
    private LinearLayout smsProviderWrapper;
    private LinearLayout guestPhoneWrapper;
    /**
     * Holds the pickup-only fields: payment option, pickup date and time, and the full-name field.
     * credentials holds the name, room and access-code block of the room-charge path, and the two
     * layout update methods swap which one shows.
     */
    LinearLayout pickUpOrderWrapper;
    LinearLayout credentials;
    /**
     * Starts disabled and half transparent at zero serves. The plus button re-enables it on
     * leaving zero, and it disables itself when it brings the count back to zero.
     */
    private ActiveLinearLayout minusQuantity;
    private LinearLayout breakdown;
    private LinearLayout content;
    private LinearLayout innerContent;
    private LinearLayout dropShadowLayout;

    private ListView itemsList;

    private LinearLayout serviceFeeLayout;
    private LinearLayout gratuityLayout;
    private LinearLayout taxLayout;
    private LinearLayout extraChargesLayout;

    private ScrollView storeOrderScrollView;

    private TextView total;
    private TextView gratuity;
    private TextView tax;
    private TextView serviceFee;

    private TextView totalLabel;
    private TextView gratuityLabel;
    private TextView taxLabel;
    private TextView serviceFeeLabel;

    private EditTextPlus nameField;
    private EditTextPlus roomField;
    private EditTextPlus smsField;
    private EditTextPlus smsProviderField;
    private EditTextPlus guestPhoneField;
    private TextView date;
    private TextView time;
    private TextView paymentOptionField;

    private TextView serves;
    private TextView location;
    private ImageView locationIcon;
    private TextView cancellationHeader;
    private TextView hotelInstructionsField;
    private TextView deliveryMethodHeader;

    private ButtonPlus submit;
    private ButtonPlus viewTermsButton;
    private TextView confirmation;
    private TextView empty;
    private TextView orderTitle;
    private ProgressBar progress;

    private PopupWindow datePickerPw;
    private PopupWindow timePickerPw;

    private TextView dateError;
    private TextView timeError;
    private TextView accessCodeError;
    private TextView servesError;
    private TextView roomError;
    private TextView deliveryMethodError;
    private TextView paymentOptionError;

    private TextView nameError;
    private TextView dateHeader;
    private TextView timeHeader;
    private TextView servesHeader;
    private TextView roomHeader;
    private TextView paymentOptionHeader;
    private TextView nameHeader;
    private TextView smsError;
    private TextView smsProviderError;
    private TextView guestPhoneError;
    private TextView arrivalDate;
    private TextView arrivalDateHeader;
    private TextView arrivalDateError;
    private TextView eSignatureError;
    private TextView deliveryMethodField;
    private LinearLayout arrivalDateBg;
    private TextView accessCodeHeader;
    private TextView locationHeader;
    private EditTextPlus accessCodeField;
    private CheckBox eSignatureField;

    /**
     * Date and time the guest picked. It is seeded from CART.orderDateTime and changed by the date
     * and time pickers and by evaluateTime. The time picker, its restrictions and evaluateTime all
     * dereference it, so they need it to be set.
     */
    private DateTime selectedDateTime;
    /**
     * Used only on the override path. prePopulateDateAndTime defaults it to today, and on direct
     * submission its formatted value is appended to the guest name.
     */
    private DateTime selectedArrivalDate;
    /**
     * Receives the contact fields built by buildAndDisplayVariableContactFields: delivery
     * location, guest phone, SMS number and SMS provider.
     */
    private LinearLayout fieldLayout;

    private boolean overrideAuthentication;
    private boolean useAuthentication;
    private boolean useAccessCodeAuthentication;
    private boolean skipEsignature;
    private String selectedDeliveryMethod;
    /**
     * Scroll offsets of every field that failed the last valid() run. It is cleared at the start
     * of each run and sorted by scrollToRequired so the topmost failing field is shown. An entry
     * of 0 stands for the unchecked e-signature box and scrolls to the very top.
     */
    private final ArrayList<Integer> scrollablePositions = new ArrayList<>();
    /**
     * Written from background work once a submission returns. While it is true, the cart listener
     * stops touching the views, and both the submit and tablet close buttons clear the cart and
     * finish the activity.
     */
    public boolean orderComplete;

    /**
     * Starts as CHARGE_TO_ROOM, and only the pickup payment picker changes it. It decides which
     * name field is used, whether a room number is required, whether guest authentication runs
     * before posting, and which phone fields show.
     */
    private PaymentType paymentType;
    private boolean isPickUpOrder;
    /**
     * Starts from the global setting and is narrowed in loadFragment to non-pickup DINING, CUSTOM
     * and REQUEST_ITEM stores. valid() demands a delivery method only while it stays true.
     */
    private boolean storesDeliveryMethodsEnabled;
    private boolean showSMSNotificationField; // This is an internal field that works with useSMSNotification setting. We need it to hide/show the phone number input based on the user's selection.
    private boolean showGuestPhoneField; // Same as above. Needed to hide/show the guest phone number input based on the payment selection.
    private boolean isGuestPhoneRequired; // Same as above. Needed to determine if the phone number input needs validation based on the payment selection.

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A pickup order is recognised from the cart's delivery option, compared without regard to
        // case, so "Pickup" and "PICKUP" both match.
        isPickUpOrder = "pickup".equalsIgnoreCase(StoreIceActivity.CART.deliveryOption);
        paymentType = PaymentType.CHARGE_TO_ROOM;
        // Pickup orders start with the guest phone shown and required whatever the store settings
        // say. updatePhoneNumberLayout later recomputes both flags, keeping the pickup override
        // only while the payment type is PAY_AT_PICK_UP.
        showGuestPhoneField = StoreIceActivity.STORE_INFO.isGuestPhoneActive || isPickUpOrder;
        isGuestPhoneRequired = StoreIceActivity.STORE_INFO.isGuestPhoneRequired || isPickUpOrder;
        showSMSNotificationField = GlobalSettings.getInstance().useSMSNotification;
        useAuthentication = GlobalSettings.getInstance().isGlobalUser;
        // Access-code checks and, below, the full-name override are both switched off for pickup
        // orders, regardless of the settings or the fragment arguments.
        useAccessCodeAuthentication = GlobalSettings.getInstance().useAccessCodeAuthentication && !isPickUpOrder;
        storesDeliveryMethodsEnabled = GlobalSettings.getInstance().storesDeliveryMethodsEnabled;
        // Without an arguments bundle, overrideAuthentication and skipEsignature keep their
        // default false.
        if (getArguments() != null) {
            overrideAuthentication = getArguments().getBoolean(ARG_OVERRIDE_AUTHENTICATION) && !isPickUpOrder;
            skipEsignature = getArguments().getBoolean(ARG_SKIP_E_SIGNATURE, false);
        }

        // Reports the order start only on first creation. A fragment recreated with a saved state
        // does not report the same order twice.
        if (savedInstanceState == null) {
            ActivityAccess.getInstance().onOrderInitiated(StoreIceActivity.CART);
        }
    }

    /**
     * Fills localized text into views that loadFragment binds, so those views must already be
     * bound. Each guarded block matches the condition under which loadFragment binds its view: the
     * payment option only for pickup orders, locationHeader only with a delivery location,
     * servesHeader only for DINING and cancellationHeader only for SPA. For pickup orders the name
     * header text comes from the two layout update methods instead.
     */
    @Override
    protected void setIceDescriptions() {
        if (useAuthentication) {
            if (overrideAuthentication) {
                nameHeader.setText(IceDescriptions.get("request", "guestFullNameHeaderLabel"));
                nameField.setHint(IceDescriptions.get("request", "guestFullNameHintLabel"));
                nameError.setText(IceDescriptions.get("stores", "requiredLabel"));
                arrivalDateHeader.setText(IceDescriptions.get("request", "guestArrivalDateHeaderLabel"));
            } else if (!isPickUpOrder) {
                nameHeader.setText(IceDescriptions.get("request", "guestLastNameHeaderLabel"));
                nameField.setHint(IceDescriptions.get("request", "guestLastNameHintLabel"));

                roomHeader.setText(IceDescriptions.get("request", "guestRoomNumberHeaderLabel"));
                roomField.setHint(IceDescriptions.get("request", "guestRoomNumberHintLabel"));

                if (useAccessCodeAuthentication) {
                    accessCodeHeader.setText(IceDescriptions.get("request", "accessCodeHeaderLabel"));
                    accessCodeField.setHint(IceDescriptions.get("request", "accessCodeHintLabel"));
                }
            }
        }

        // paymentOptionField is bound only for pickup orders, so on every other order this block
        // is skipped.
        if (paymentOptionField != null) {
            paymentOptionHeader.setText(IceDescriptions.get("stores", "paymentOptions"));
            paymentOptionError.setText(IceDescriptions.get("stores", "requiredLabel"));
            paymentOptionField.setText(paymentType.getIceDescription());
        }

        if (!Utility.isStringNullOrEmpty(StoreIceActivity.CART.deliverLocation)) {
            locationHeader.setText(IceDescriptions.get("stores", "alternateLocation"));
        }

        orderTitle.setText(IceDescriptions.get("stores", "cartTitleLabel"));
        submit.setText(IceDescriptions.get("stores", "submitOrderLabel"));
        dateHeader.setText(IceDescriptions.get("stores", "dateHeaderLabel"));
        timeHeader.setText(IceDescriptions.get("stores", "timeHeaderLabel"));
        if (StoreIceActivity.STORE_TYPE.equals(StoreType.DINING)) {
            servesHeader.setText(IceDescriptions.get("stores", "servesLabel"));
        }
        if (StoreIceActivity.STORE_TYPE.equals(StoreType.SPA)) {
            cancellationHeader.setText(IceDescriptions.get("stores", "cancellationPolicyLabel"));
        }

        viewTermsButton.setText(IceDescriptions.get("stores", "viewTermsLabel"));
        totalLabel.setText(IceDescriptions.get("stores", "totalLabel"));
        gratuityLabel.setText(IceDescriptions.get("stores", "gratuityLabel"));
        taxLabel.setText(IceDescriptions.get("stores", "taxLabel"));
        serviceFeeLabel.setText(IceDescriptions.get("stores", "serviceFeeLabel"));
        empty.setText(IceDescriptions.get("stores", "emptyOrderText"));
        hotelInstructionsField.setText(IceDescriptions.get("stores", "hotelInstructionsText"));
        eSignatureField.setText(IceDescriptions.get("stores", "eSignatureLabel"));
        eSignatureError.setText(IceDescriptions.get("stores", "requiredLabel"));
        deliveryMethodHeader.setText(IceDescriptions.get("stores", "deliveryMethod"));
        deliveryMethodError.setText(IceDescriptions.get("stores", "requiredLabel"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the given layout into view. The size adjustment below is applied
        // to the wrapped root of that layout.
        super.onCreateView(inflater, R.layout.store_order_dialog_fragment_layout);

        ViewGroup.LayoutParams params = view.getWrappedView().getLayoutParams();

        // Tablets get a fixed dialog size from integer resources read as dp and converted to
        // pixels; for example, 600 dp on a density-2 screen becomes 1200 px. Phones take the full
        // display size, because a COMPLEX_UNIT_PX conversion returns the pixel count unchanged.
        if (Utility.isTabletDevice(getActivity())) {
            int width = getResources().getInteger(R.integer.form_dialog_width);
            int height = getResources().getInteger(R.integer.form_dialog_height);
            params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, getResources().getDisplayMetrics());
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getResources().getDisplayMetrics());
        } else {
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, width, getResources().getDisplayMetrics());
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, height, getResources().getDisplayMetrics());
        }

        view.getWrappedView().setLayoutParams(params);

        // A tap outside the dialog does not close it, so details already typed are not thrown away
        // by a stray touch.
        requireDialog().setCanceledOnTouchOutside(false);
        // Pan mode is set only when the e-signature box or hotel instructions are shown, the same
        // condition under which those sections become visible in loadFragment.
        if (!skipEsignature && (GlobalSettings.getInstance().storesESignatureEnabled || GlobalSettings.getInstance().storesHotelInstructionsEnabled)) {
            // Pan the window so the focused field stays above the keyboard
            requireDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subscribes to cart changes so the items and charges follow edits made while the dialog
        // is open. onDestroyView removes the same listener instance, which is why it is kept in a
        // final field.
        if (StoreIceActivity.CART != null)
            StoreIceActivity.CART.addOnItemsChangedListeners(onCartChangedListener);
    }

    /**
     * Binds, themes and wires the dialog's views according to the flags set in onCreate, then
     * builds the contact fields, charges and dates. The pickup block at the end rebinds date, time
     * and their error views to other widgets, so code running after it uses those widgets.
     */
    @Override
    protected void loadFragment() {
        LinearLayout wrapper = view.findViewById(R.id.storeorderdialog);
        wrapper.requestFocus();

        View mainView = view.findViewById(R.id.storeorderdialog_main);
        mainView.setBackground(mTheme.colorServicesBgGradient(context));

        View headerView = view.findViewById(R.id.storeorderdialog_header);
        headerView.setBackground(mTheme.colorHeaderBgGradient(context));

        // Refreshes the cart's order time before it is read below to seed selectedDateTime and the
        // visible date and time.
        StoreIceActivity.CART.updateOrderDateTime();

        pickUpOrderWrapper = view.findViewById(R.id.storeorderdialog_remotepickuporder);
        credentials = view.findViewById(R.id.storeorderdialog_globalusercredentials);
        LinearLayout accessCodeWrapper = view.findViewById(R.id.storeorderdialog_accesscodewrapper);
        LinearLayout roomWrapper = view.findViewById(R.id.storeorderdialog_roomwrapper);
        LinearLayout arrivalDateWrapper = view.findViewById(R.id.storeorderdialog_arrivaldatewrapper);
        storeOrderScrollView = view.findViewById(R.id.storeorderdialog_scrollview);

        LinearLayout timeBg = view.findViewById(R.id.storeorderdialog_timebg);
        LinearLayout timeWrapper = view.findViewById(R.id.storeorderdialog_timewrapper);
        LinearLayout dateWrapper = view.findViewById(R.id.storeorderdialog_datewrapper);

        fieldLayout = view.findViewById(R.id.storeorderdialog_fieldlayout);

        // Inflated without a parent and themed like the real fields, so its size matches theirs
        // when it pads a tablet row. It stays invisible.
        dummyLayout = (LinearLayout) inflater.inflate(R.layout.request_field_layout, null);
        EditText text = dummyLayout.findViewById(R.id.requestfield_text);
        text.setBackground(mTheme.fieldBgSelector(context));
        text.setHintTextColor(mTheme.textHintSelector(context));
        dummyLayout.setVisibility(View.INVISIBLE);

        // With a delivery location the order has no date or time choice, so both rows are hidden
        // and a location field is built for the contact area instead.
        if (!Utility.isStringNullOrEmpty(StoreIceActivity.CART.deliverLocation)) {
            timeWrapper.setVisibility(View.GONE);
            dateWrapper.setVisibility(View.GONE);

            locationWrapper = (LinearLayout) inflater.inflate(R.layout.store_delivery_location_field_layout, null);
            View locationBg = locationWrapper.findViewById(R.id.store_delivery_location_field_bg);
            locationBg.setBackground(mTheme.fieldBgSelector(context));

            locationHeader = locationWrapper.findViewById(R.id.store_delivery_location_field_header);
            location = locationWrapper.findViewById(R.id.store_delivery_location_field_location);
            locationIcon = locationWrapper.findViewById(R.id.store_delivery_location_field_Icon);
            locationWrapper.setOnClickListener(v -> {
                // The location chooser opens only when the delivery selection offers more than one
                // option. It replaces this dialog, which is dismissed without saving state.
                if (StoreIceActivity.STORE_DELIVERY_INFO.deliverySelection.options.size() > 1) {
                    StoreRemoteDeliveryLocationDialogFragment fragment = new StoreRemoteDeliveryLocationDialogFragment();
                    fragment.show(((FragmentActivity) context).getSupportFragmentManager(), fragment.getTag());
                    dismissAllowingStateLoss();
                }
            });
            populateDeliveryLocation();
        } else if(GlobalSettings.getInstance().scheduleOrdersAutomatically) {
            timeWrapper.setVisibility(View.GONE);
            dateWrapper.setVisibility(View.GONE);
        }

        // The SMS field accepts phone input. Focusing it hides a previous error, and valid() shows
        // the error again if the number fails its patterns.
        if (showSMSNotificationField) {
            smsWrapper = (LinearLayout) inflater.inflate(R.layout.store_order_field_layout, null);
            smsError = smsWrapper.findViewById(R.id.storeorderfield_error);
            smsField = smsWrapper.findViewById(R.id.storeorderfield_text);
            smsField.setBackground(mTheme.fieldBgSelector(context));
            smsField.setHintTextColor(mTheme.textHintSelector(context));
            smsField.setInputType(InputType.TYPE_CLASS_PHONE);
            smsField.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    smsError.setVisibility(View.GONE);
                }
            });

            // The provider field starts disabled and non-focusable, so it acts as a button.
            // loadProviders enables it only after a provider list arrives, which keeps the picker
            // from opening with no names to show.
            if (GlobalSettings.getInstance().useSMSProvider) {
                smsProviderWrapper = (LinearLayout) inflater.inflate(R.layout.store_order_field_layout, null);
                smsProviderError = smsProviderWrapper.findViewById(R.id.storeorderfield_error);
                smsProviderError.setText(IceDescriptions.get("stores", "requiredLabel"));
                smsProviderField = smsProviderWrapper.findViewById(R.id.storeorderfield_text);
                smsProviderField.setFocusable(false);
                smsProviderField.setBackground(mTheme.fieldBgSelector(context));
                smsProviderField.setHintTextColor(mTheme.textHintSelector(context));
                smsProviderField.setEnabled(false);
                smsProviderField.setOnClickListener(smsProviderClickListener);
                smsProviderField.setOnFocusChangeListener((v, hasFocus) -> {
                    if (hasFocus) {
                        smsProviderError.setVisibility(View.GONE);
                    }
                });
                loadProviders();
            }
        }

        // The phone error is visible from the start as a required hint. Losing focus shows it
        // again only while the field is empty.
        if (showGuestPhoneField) {
            guestPhoneWrapper = (LinearLayout) inflater.inflate(R.layout.store_order_field_layout, null);
            guestPhoneError = guestPhoneWrapper.findViewById(R.id.storeorderfield_error);
            guestPhoneError.setText(IceDescriptions.get("stores", "requiredLabel"));
            guestPhoneError.setVisibility(View.VISIBLE);
            guestPhoneField = guestPhoneWrapper.findViewById(R.id.storeorderfield_text);
            guestPhoneField.setBackground(mTheme.fieldBgSelector(context));
            guestPhoneField.setHintTextColor(mTheme.textHintSelector(context));
            guestPhoneField.setInputType(InputType.TYPE_CLASS_PHONE);
            guestPhoneField.setHint(IceDescriptions.get("stores", "phoneNumberHintLabel"));
            guestPhoneField.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    guestPhoneError.setVisibility(View.GONE);
                } else {
                    if (!guestPhoneField.getText().toString().isEmpty()) {
                        guestPhoneError.setVisibility(View.GONE);
                    } else {
                        guestPhoneError.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        // Pickup orders use the username fields inside the pickup wrapper, and other orders use
        // the name field inside the credentials block. Both share the error handling and the
        // single textWatcher.
        if (useAuthentication) {
            if (isPickUpOrder) {
                View bg = view.findViewById(R.id.storeorderdialog_usernamebg);
                bg.setBackground(mTheme.fieldBgSelector(context));

                nameHeader = view.findViewById(R.id.storeorderdialog_usernameheader);
                nameField = view.findViewById(R.id.storeorderdialog_username);
                nameError = view.findViewById(R.id.storeorderdialog_usernameerror);
            } else {
                View bg = view.findViewById(R.id.storeorderdialog_namebg);
                bg.setBackground(mTheme.fieldBgSelector(context));

                nameHeader = view.findViewById(R.id.storeorderdialog_nameheader);
                nameError = view.findViewById(R.id.storeorderdialog_nameerror);
                nameField = view.findViewById(R.id.storeorderdialog_name);
            }
            nameField.setHintTextColor(mTheme.textHintSelector(context));
            nameError.setText(IceDescriptions.get("stores", "requiredLabel"));
            nameError.setVisibility(nameField.getText().toString().isEmpty() ? View.VISIBLE : View.GONE);
            nameField.addTextChangedListener(textWatcher);

            // Override path: the guest enters a full name and an arrival date, room and access
            // code are hidden, and the last full name used is pre-filled.
            if (overrideAuthentication) {
                arrivalDateHeader = view.findViewById(R.id.storeorderdialog_arrivaldateheader);
                arrivalDateError = view.findViewById(R.id.storeorderdialog_arrivaldateerror);
                arrivalDateBg = view.findViewById(R.id.storeorderdialog_arrivaldatebg);
                arrivalDateBg.setBackground(mTheme.fieldBgSelector(context));
                arrivalDate = view.findViewById(R.id.storeorderdialog_arrivaldate);
                arrivalDate.setHintTextColor(mTheme.textHintSelector(context));
                arrivalDate.setOnClickListener(arrivalDateClickListener);
                ImageView arrivalDateImagePicker = view.findViewById(R.id.arrivaldate_imgDatePicker);
                arrivalDateImagePicker.setOnClickListener(arrivalDateClickListener);

                roomWrapper.setVisibility(View.GONE);
                accessCodeWrapper.setVisibility(View.GONE);

                nameField.setText(GuestUserInfo.getInstance().mAuthFullName);
            } else {
                // Normal authentication path: room number and, if enabled, access code. The stored
                // last name and room are pre-filled, and errors show only for fields left empty.
                View roomBg = view.findViewById(R.id.storeorderdialog_roombg);
                roomBg.setBackground(mTheme.fieldBgSelector(context));

                roomHeader = view.findViewById(R.id.storeorderdialog_roomheader);
                roomError = view.findViewById(R.id.storeorderdialog_roomerror);
                roomError.setText(IceDescriptions.get("stores", "requiredLabel"));
                roomField = view.findViewById(R.id.storeorderdialog_room);
                roomField.setHintTextColor(mTheme.textHintSelector(context));
                roomField.addTextChangedListener(textWatcher);

                if (useAccessCodeAuthentication) {
                    View accessCodeBg = view.findViewById(R.id.storeorderdialog_accesscodebg);
                    accessCodeBg.setBackground(mTheme.fieldBgSelector(context));
                    accessCodeHeader = view.findViewById(R.id.storeorderdialog_accesscodeheader);
                    accessCodeError = view.findViewById(R.id.storeorderdialog_accesscodeerror);
                    accessCodeField = view.findViewById(R.id.storeorderdialog_accesscode);
                    accessCodeField.setHintTextColor(mTheme.textHintSelector(context));
                } else {
                    accessCodeWrapper.setVisibility(View.GONE);
                }

                arrivalDateWrapper.setVisibility(View.GONE);

                nameField.setText(GuestUserInfo.getInstance().mAuthLastName);
                nameError.setVisibility(nameField.getText().toString().isEmpty() ? View.VISIBLE : View.GONE);

                roomField.setText(GuestUserInfo.getInstance().mAuthRoomNumber);
                roomError.setVisibility(roomField.getText().toString().isEmpty() ? View.VISIBLE : View.GONE);
            }
        } else {
            // Without authentication the credentials block is hidden. nameField and roomField stay
            // unbound unless a pickup payment switch binds them later, which is why textWatcher
            // checks them for null.
            credentials.setVisibility(View.GONE);
        }

        submit = view.findViewById(R.id.storeorderdialog_submit);
        submit.setBackground(mTheme.rectRoundCornerActiveColor(context));
        // A failed check scrolls to the topmost bad field and re-enables the button. A passing one
        // hands over to submitOrder, which disables the button itself.
        submit.setOnClickListener(v -> {
            if (valid()) {
                submitOrder();
            } else {
                scrollToRequired();
                submit.setEnabled(true);
            }
        });

        dateHeader = view.findViewById(R.id.storeorderdialog_dateheader);
        date = view.findViewById(R.id.storeorderdialog_date);
        dateError = view.findViewById(R.id.storeorderdialog_dateerror);
        date.setHintTextColor(mTheme.textHintSelector(context));
        ImageView datePicker = view.findViewById(R.id.storeorderdialog_imgDatePicker);

        View dateBg = view.findViewById(R.id.storeorderdialog_datebg);
        dateBg.setBackground(mTheme.fieldBgSelector(context));

        timeHeader = view.findViewById(R.id.storeorderdialog_timeheader);
        time = view.findViewById(R.id.storeorderdialog_time);
        timeError = view.findViewById(R.id.storeorderdialog_timeerror);
        time.setHintTextColor(mTheme.textHintSelector(context));
        ImageView timePicker = view.findViewById(R.id.storeorderdialog_imgTimePicker);

        timeBg.setBackground(mTheme.fieldBgSelector(context));

        // Shows the cart's existing order time, if any, in the date and time fields and keeps it
        // as the current selection.
        if (StoreIceActivity.CART.orderDateTime != null) {
            selectedDateTime = StoreIceActivity.CART.orderDateTime;
            date.setText(IceCalendarManager.printDateWithLocale(selectedDateTime));
            time.setText(IceCalendarManager.printTimeWithLocale(context, selectedDateTime));
        }

        // SPA stores get no date or time pickers. Their date and time rows are hidden further
        // down.
        if (!StoreIceActivity.STORE_TYPE.equals(StoreType.SPA)) {
            time.setOnClickListener(timeFieldClickListener);
            timePicker.setOnClickListener(timeFieldClickListener);

            date.setOnClickListener(dateFieldClickListener);
            datePicker.setOnClickListener(dateFieldClickListener);
        }

        LinearLayout servesContent = view.findViewById(R.id.storeorderdialog_servescontent);
        LinearLayout cancellationContent = view.findViewById(R.id.storeorderdialog_cancellationcontent);
        // DINING orders need a serves count. It starts at zero with the minus button disabled and
        // the required error visible.
        if (StoreIceActivity.STORE_TYPE.equals(StoreType.DINING)) {
            servesHeader = view.findViewById(R.id.storeorderdialog_servesheader);
            serves = view.findViewById(R.id.storeorderdialog_servesquantity);
            serves.setBackground(mTheme.rectGradientForm(context));
            serves.setText(IceNumberManager.formatNumber(NO_SERVES));
            servesError = view.findViewById(R.id.storeorderdialog_servesquantityerror);
            servesError.setText(IceDescriptions.get("stores", "requiredLabel"));
            servesError.setVisibility(View.VISIBLE);

            ActiveLinearLayout plusQuantity = view.findViewById(R.id.storeorderdialog_plusquantity);
            plusQuantity.setBackground(mTheme.buttonBgRightPressedFormSelector(context));
            // Going from 0 to 1 re-enables the minus button and hides the error. Each tap then
            // adds one, for example 3 becomes 4.
            plusQuantity.setOnClickListener(v -> {
                int quantity = Integer.parseInt(serves.getText().toString());

                if (quantity == 0) {
                    minusQuantity.setAlpha(1f);
                    minusQuantity.setEnabled(true);
                    servesError.setVisibility(View.INVISIBLE);
                }

                serves.setText(IceNumberManager.formatNumber(quantity + 1));
            });

            minusQuantity = view.findViewById(R.id.storeorderdialog_minusquantity);
            minusQuantity.setBackground(mTheme.buttonBgLeftPressedFormSelector(context));
            minusQuantity.setAlpha(.5f);
            minusQuantity.setEnabled(false);
            // Going from 1 to 0 disables the minus button and shows the invalid label. Since the
            // button is disabled at zero, the count cannot go below zero.
            minusQuantity.setOnClickListener(v -> {
                int quantity = Integer.parseInt(serves.getText().toString());

                if (quantity == 1) {
                    minusQuantity.setAlpha(.5f);
                    minusQuantity.setEnabled(false);
                    servesError.setText(IceDescriptions.get("stores", "invalidLabel"));
                    servesError.setVisibility(View.VISIBLE);
                }

                serves.setText(IceNumberManager.formatNumber(quantity - 1));
            });

            servesContent.setVisibility(View.VISIBLE);
        } else {
            servesContent.setVisibility(View.GONE);
            // SPA orders show the cancellation policy and hide every date and time element.
            if (StoreIceActivity.STORE_TYPE.equals(StoreType.SPA)) {
                cancellationHeader = view.findViewById(R.id.storeorderdialog_cancellationheader);
                cancellationContent.setVisibility(View.VISIBLE);
                timeHeader.setVisibility(View.GONE);
                timeBg.setVisibility(View.GONE);
                dateHeader.setVisibility(View.GONE);
                dateWrapper.setVisibility(View.GONE);
            } else {
                cancellationContent.setVisibility(View.GONE);
            }
        }

        viewTermsButton = view.findViewById(R.id.storeorderdialog_viewtermsbutton);
        viewTermsButton.setBackground(mTheme.buttonBgPressedFormSelector(context));
        viewTermsButton.setTextColor(mTheme.buttonTextPressedSelector(context));
        // Terms open as a child dialog, so they stack over this one instead of replacing it.
        viewTermsButton.setOnClickListener(v -> {
            TermsAndConditionsDialogFragment f = new TermsAndConditionsDialogFragment();
            f.show(getChildFragmentManager(), TermsAndConditionsDialogFragment.class.getSimpleName());
        });

        itemsList = view.findViewById(R.id.storeorderdialog_items);
        totalLabel = view.findViewById(R.id.storeorderdialog_totallabel);
        total = view.findViewById(R.id.storeorderdialog_total);
        breakdown = view.findViewById(R.id.storeorderdialog_breakdown);
        dropShadowLayout = view.findViewById(R.id.storeorderdialog_drop_shadow);
        extraChargesLayout = view.findViewById(R.id.storeorderdialog_ExtraCharges);

        gratuityLayout = view.findViewById(R.id.storeorderdialog_gratuitylayout);
        gratuityLabel = view.findViewById(R.id.storeorderdialog_gratuitylabel);
        gratuity = view.findViewById(R.id.storeorderdialog_gratuity);

        taxLayout = view.findViewById(R.id.storeorderdialog_taxlayout);
        taxLabel = view.findViewById(R.id.storeorderdialog_taxlabel);
        tax = view.findViewById(R.id.storeorderdialog_tax);

        serviceFeeLayout = view.findViewById(R.id.storeorderdialog_servicefeelayout);
        serviceFeeLabel = view.findViewById(R.id.storeorderdialog_servicefeelabel);
        serviceFee = view.findViewById(R.id.storeorderdialog_servicefee);

        content = view.findViewById(R.id.storeorderdialog_content);
        innerContent = view.findViewById(R.id.storeorderdialog_innercontent);
        confirmation = view.findViewById(R.id.storeorderdialog_confirmation);
        confirmation.setText(StoreIceActivity.STORE_TYPE.getConfirmation());

        empty = view.findViewById(R.id.storeorderdialog_empty);
        progress = view.findViewById(R.id.storeorderdialog_progress);

        orderTitle = view.findViewById(R.id.storeorderdialog_title);

        // Only tablets have a close button. After a successful order it clears the cart and
        // finishes the activity; before that it just dismisses the dialog.
        if (Utility.isTabletDevice(getActivity())) {
            ImageButton closeBtn = view.findViewById(R.id.storeorderdialog_close);
            closeBtn.setImageDrawable(mTheme.closePressedSelector(context));
            closeBtn.setOnClickListener(v -> {
                if (orderComplete) {
                    StoreIceActivity.CART.clearCart();
                    getActivity().finish();
                } else {
                    dismissAllowingStateLoss();
                }
            });
        } else {
            View submitContainer = view.findViewById(R.id.storeorderdialog_submitcontainer);
            submitContainer.setBackground(mTheme.colorHeaderBgGradient(context));
        }

        ViewGroup eSignatureWrapper = view.findViewById(R.id.storeorderdialog_esignature_wrapper);
        eSignatureField = view.findViewById(R.id.storeorderdialog_esignature);
        eSignatureError = view.findViewById(R.id.storeorderdialog_esignature_error);

        // When e-signature is required the box starts unchecked and its error stays visible until
        // the box is ticked.
        if (!this.skipEsignature && GlobalSettings.getInstance().storesESignatureEnabled) {
            eSignatureError.setVisibility(View.VISIBLE);
            eSignatureField.setChecked(false);
            eSignatureField.setEnabled(true);
            eSignatureField.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    eSignatureError.setVisibility(View.INVISIBLE);
                } else {
                    eSignatureError.setVisibility(View.VISIBLE);
                }
            });
            eSignatureWrapper.setVisibility(View.VISIBLE);
        } else {
            // When e-signature is off or skipped, the box is checked and disabled, so the
            // e-signature test in valid() always passes.
            eSignatureField.setChecked(true);
            eSignatureField.setEnabled(false);
            eSignatureWrapper.setVisibility(View.GONE);
        }

        ViewGroup hotelInstructionWrapper = view.findViewById(R.id.storeorderdialog_hotel_instructions_wrapper);
        hotelInstructionsField = view.findViewById(R.id.storeorderdialog_hotel_instructions);

        // Hotel instructions follow the same skip argument as the e-signature box but have their
        // own setting.
        if (!this.skipEsignature && GlobalSettings.getInstance().storesHotelInstructionsEnabled) {
            hotelInstructionWrapper.setVisibility(View.VISIBLE);
        } else {
            hotelInstructionWrapper.setVisibility(View.GONE);
        }

        deliveryMethodError = view.findViewById(R.id.storeorderdialog_deliverymethoderror);
        deliveryMethodError.setVisibility(View.VISIBLE);
        deliveryMethodField = view.findViewById(R.id.storeorderdialog_deliverymethod);
        deliveryMethodHeader = view.findViewById(R.id.storeorderdialog_deliverymethodheader);

        View deliveryMethodContent = view.findViewById(R.id.storeorderdialog_deliverymethodcontent);
        // Delivery methods apply only to non-pickup DINING, CUSTOM and REQUEST_ITEM stores. This
        // narrowed flag is the one valid() reads.
        storesDeliveryMethodsEnabled = storesDeliveryMethodsEnabled && !isPickUpOrder && (StoreIceActivity.STORE_TYPE.equals(StoreType.DINING) || StoreIceActivity.STORE_TYPE.equals(StoreType.CUSTOM) || StoreIceActivity.STORE_TYPE.equals(StoreType.REQUEST_ITEM));
        if (storesDeliveryMethodsEnabled) {
            View deliveryMethodBg = view.findViewById(R.id.storeorderdialog_deliverymethodbg);
            deliveryMethodBg.setBackground(mTheme.fieldBgSelector(context));
            deliveryMethodBg.setOnClickListener(deliveryMethodClickListener);

            // Without the serves counter beside it, the delivery method field wraps its content
            // instead of keeping the layout's fixed height.
            if (servesContent.getVisibility() != View.VISIBLE) {
                ViewGroup.LayoutParams params = deliveryMethodField.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                deliveryMethodField.setLayoutParams(params);
            }

            deliveryMethodContent.setVisibility(View.VISIBLE);
        } else {
            deliveryMethodContent.setVisibility(View.GONE);
        }

        // The contact fields are built from the flags set in onCreate. updatePhoneNumberLayout
        // then recomputes the flags from the payment type and hides whichever built fields no
        // longer apply.
        buildAndDisplayVariableContactFields();
        populateBreakdown();
        prePopulateDateAndTime();
        updatePhoneNumberLayout();

        // An empty cart shows only the empty message. The cart listener switches to the same state
        // if the cart empties later.
        if (StoreIceActivity.CART.getItemCount() == 0) {
            content.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        } else {
            empty.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
        }

        if (isPickUpOrder) {
            LinearLayout paymentOptionWrapper = view.findViewById(R.id.storeorderdialog_paymentoptionwrapper);
            // The payment option row appears only if pay-on-pickup is enabled. Without it
            // paymentType stays CHARGE_TO_ROOM for the whole order.
            paymentOptionWrapper.setVisibility(GlobalSettings.getInstance().storePayOnPickupEnabled ? View.VISIBLE : View.GONE);
            paymentOptionError = view.findViewById(R.id.storeorderdialog_payment_option_error);
            paymentOptionField = view.findViewById(R.id.storeorderdialog_payment_option);

            paymentOptionHeader = view.findViewById(R.id.storeorderdialog_payment_optionheader);
            paymentOptionHeader.setText(IceDescriptions.get("stores", "paymentOptions"));
            paymentOptionError.setText(IceDescriptions.get("stores", "requiredLabel"));
            paymentOptionError.setVisibility(View.GONE);
            paymentOptionField.setText(paymentType.getIceDescription());

            View paymentOptionBg = view.findViewById(R.id.storeorderdialog_payment_optionbg);
            paymentOptionBg.setBackground(mTheme.fieldBgSelector(context));
            paymentOptionBg.setOnClickListener(paymentOptionClickListener);

            pickUpOrderWrapper.setVisibility(View.VISIBLE);
            dateWrapper.setVisibility(View.GONE);
            timeWrapper.setVisibility(View.GONE);

            // From here on date, time and their errors refer to the pickup arrival widgets, so
            // pickers, validation and error display all work on these instead of the standard date
            // and time rows.
            dateError = view.findViewById(R.id.storeorderdialog_remotearrivaldaterror);
            dateHeader = view.findViewById(R.id.storeorderdialog_remotearrivaldatelabel);
            dateHeader.setText(IceDescriptions.get("request", "dateHeaderLabel"));
            date = view.findViewById(R.id.storeorderdialog_remotearrivaldate);
            date.setEnabled(true);
            date.setOnClickListener(dateFieldClickListener);
            ImageView iv = view.findViewById(R.id.remotearrivaldate_imgDatePicker);
            iv.setOnClickListener(dateFieldClickListener);

            timeError = view.findViewById(R.id.storeorderdialog_remotearrivaltimeerror);
            timeHeader = view.findViewById(R.id.storeorderdialog_remotearrivaltimelabel);
            timeHeader.setText(IceDescriptions.get("request", "timeHeaderLabel"));
            time = view.findViewById(R.id.storeorderdialog_remotearrivaltime);
            time.setEnabled(true);
            time.setOnClickListener(timeFieldClickListener);
            iv = view.findViewById(R.id.remotearrivaldate_imgTimePicker);
            iv.setOnClickListener(timeFieldClickListener);

            if (StoreIceActivity.CART.orderDateTime != null) {
                selectedDateTime = StoreIceActivity.CART.orderDateTime;
                date.setText(IceCalendarManager.printDateWithLocale(selectedDateTime));
                time.setText(IceCalendarManager.printTimeWithLocale(context, selectedDateTime));
            }

            View baseRemoteBg = view.findViewById(R.id.storeorderdialog_remotearrivaldatebg);
            baseRemoteBg.setBackground(mTheme.fieldBgSelector(context));
            View remoteBg = view.findViewById(R.id.storeorderdialog_remotearrivaltimebg);
            remoteBg.setBackground(mTheme.fieldBgSelector(context));

            // On first load paymentType is still CHARGE_TO_ROOM, so this applies the room-charge
            // layout. The payment picker applies the other layout when chosen.
            if (paymentType == PaymentType.PAY_AT_PICK_UP) {
                updatePayAtPickUpLayout();
            } else {
                updateChargeToRoomLayout();
            }
        } else {
            pickUpOrderWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * Collects the optional contact fields that the flags call for, in this order: location, guest
     * phone, SMS number, SMS provider. Phones stack them vertically. Tablets place them two per
     * horizontal row with equal weight, for example three fields become [location, phone] and
     * [SMS, dummy].
     */
    private void buildAndDisplayVariableContactFields() {
        List<View> views = new ArrayList<>();
        LinearLayout.LayoutParams fieldLayoutParams;
        // A 10 dp margin on every side of each field, converted to pixels for the current screen.
        int borderLength = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getActivity().getResources().getDisplayMetrics());

        if (Utility.isTabletDevice(getActivity())) {
            fieldLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        } else {
            fieldLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        if (!Utility.isStringNullOrEmpty(StoreIceActivity.CART.deliverLocation)) {
            locationWrapper.setLayoutParams(fieldLayoutParams);
            views.add(locationWrapper);
        }

        if (showGuestPhoneField) {
            TextView phoneWrapperHeader = guestPhoneWrapper.findViewById(R.id.storeorderfield_header);
            phoneWrapperHeader.setText(IceDescriptions.get("stores", "phoneNumberHeaderLabel"));
            guestPhoneField.setHint(IceDescriptions.get("stores", "phoneNumberHintLabel"));
            guestPhoneError.setText(IceDescriptions.get("stores", "requiredLabel"));
            guestPhoneWrapper.setLayoutParams(fieldLayoutParams);
            views.add(guestPhoneWrapper);
        }

        if (showSMSNotificationField) {
            TextView smsWrapperHeader = smsWrapper.findViewById(R.id.storeorderfield_header);
            smsWrapperHeader.setText(IceDescriptions.get("stores", "smsHeaderLabel"));
            smsField.setHint(IceDescriptions.get("stores", "smsHintLabel"));
            smsWrapper.setLayoutParams(fieldLayoutParams);
            views.add(smsWrapper);

            if (GlobalSettings.getInstance().useSMSProvider) {
                TextView smsProviderWrapperHeader = smsProviderWrapper.findViewById(R.id.storeorderfield_header);
                smsProviderWrapperHeader.setText(IceDescriptions.get("stores", "smsProviderHeaderLabel"));
                smsProviderField.setHint(IceDescriptions.get("stores", "smsProviderHintLabel"));
                smsProviderWrapper.setLayoutParams(fieldLayoutParams);
                views.add(smsProviderWrapper);
            }
        }

        // Every field received this same params object, so the margins set on it here reach each
        // of them as well as the dummy filler.
        fieldLayoutParams.setMargins(borderLength, borderLength, borderLength, borderLength);
        if (Utility.isTabletDevice(getActivity())) {
            for (int i = 0; i < views.size(); i += 2) {
                LinearLayout row = new LinearLayout(getActivity());
                row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.addView(views.get(i));
                // On an odd count the last row is completed with the invisible dummy, so the lone
                // field keeps half the row width.
                if ((i + 1) != views.size()) {
                    row.addView(views.get(i + 1));
                } else {
                    dummyLayout.setLayoutParams(fieldLayoutParams);
                    row.addView(dummyLayout);
                }

                fieldLayout.addView(row);
            }
        } else {
            for (int i = 0; i < views.size(); ++i) {
                fieldLayout.addView(views.get(i));
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the cart listener added in onViewCreated, so the static cart stops calling
        // into this fragment once its views are gone.
        if (StoreIceActivity.CART != null)
            StoreIceActivity.CART.removeOnItemsChangedListeners(onCartChangedListener);
    }

    /**
     * Ignores changes once the order is complete. Emptying the cart switches to the empty message,
     * and any other change rebuilds the item list and charges.
     */
    private final IceStoreCartManager.OnItemsChangedListener onCartChangedListener = (item, added) -> {
        if (!orderComplete) {
            if (StoreIceActivity.CART.getItemCount() == 0) {
                content.setVisibility(View.GONE);
                empty.setVisibility(View.VISIBLE);
            } else {
                populateBreakdown();
                breakdown.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Filled by loadProviders on a background thread and read later on the UI thread. Both lists
     * stay null until a successful response. selectedProvider is the name last chosen in the
     * provider picker.
     */
    private List<SMSProvider> providers;
    private List<String> providerNames;
    private String selectedProvider;

    /**
     * Fetches SMS providers off the UI thread on the shared pool. If the request fails, both lists
     * stay null and the provider field stays disabled.
     */
    private void loadProviders() {
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                JSONBuilder builder = new JSONBuilder();
                builder.addField("languageId", PropertyLanguage.getInstance().getLanguageId(context));

                // Posts the current language id as JSON to the getSMSProviders service under
                // icsUrl. Provider names are kept in the same order as the parsed list, and the
                // picker shows them in that order.
                ServiceResponse response = Utility.post(GlobalSettings.getInstance().icsUrl + "WSSystemFunction.asmx/getSMSProviders", builder.toString());
                if (response.success()) {
                    providers = SMSProvider.parseJsonList(response.mResponse);

                    providerNames = new ArrayList<>();
                    for (SMSProvider provider : providers) {
                        providerNames.add(provider.name);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                if (providers != null) {
                    smsProviderField.setEnabled(true);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Shows the chosen delivery location text with a fixed location icon. It does nothing when the
     * cart has no location.
     */
    private void populateDeliveryLocation() {
        if (!Utility.isStringNullOrEmpty(StoreIceActivity.CART.deliverLocation)) {
            locationIcon.setImageResource(R.drawable.store_remote_location_poolside);
            location.setText(StoreIceActivity.CART.deliverLocation);
        }
    }

    /**
     * Only the override path has an arrival date. It defaults to today's trimmed date unless a
     * previous successful order stored one.
     */
    private void prePopulateDateAndTime() {
        if (useAuthentication && overrideAuthentication) {
            if (GuestUserInfo.getInstance().mAuthArrivalDate == null) {
                selectedArrivalDate = IceCalendarManager.getTrimmedInstance();
            } else {
                selectedArrivalDate = GuestUserInfo.getInstance().mAuthArrivalDate;
            }
            arrivalDate.setText(IceCalendarManager.printDateWithLocale(selectedArrivalDate));
        }
    }

    /**
     * Rebuilds the item list and charge rows from the cart. Each of gratuity, tax and service fee
     * is either hidden, shown as the free label, or shown as currency, depending on hideIfZero.
     * The total shows as currency when positive and as the complimentary label otherwise.
     */
    private void populateBreakdown() {
        itemsList.setAdapter(new StoreOrderItemListAdapter(getActivity(), StoreIceActivity.CART.getItems(), true, true));

        // The amounts are turned into doubles only to test them against zero. The displayed text
        // still comes from the Money values.
        double gratuityValue = Double.parseDouble(StoreIceActivity.CART.getCartGratuity().toExactString());
        double taxValue = Double.parseDouble(StoreIceActivity.CART.getCartTax().toExactString());
        double serviceFeeValue = Double.parseDouble(StoreIceActivity.CART.getCartServiceFee().toExactString());

        boolean hideGratuity = false;
        boolean hideTax = false;
        boolean hideServiceFee = false;

        boolean hideIfZero = StoreIceActivity.STORE_INFO.hideIfZero;

        // With hideIfZero, a zero gratuity hides its row. Without it, a zero shows the free label,
        // and a non-zero amount shows as currency. Tax and service fee below follow the same three
        // cases.
        if (hideIfZero && gratuityValue == 0) {
            gratuityLayout.setVisibility(View.GONE);
            hideGratuity = true;
        } else {
            if (!hideIfZero && gratuityValue == 0) {
                gratuity.setText(IceDescriptions.get("currency", "freeLabel"));
            } else {
                gratuity.setText(StoreIceActivity.CART.getCartGratuity().toCurrencyString());
            }
        }

        if (hideIfZero && taxValue == 0) {
            taxLayout.setVisibility(View.GONE);
            hideTax = true;
        } else {
            if (!hideIfZero && taxValue == 0) {
                tax.setText(IceDescriptions.get("currency", "freeLabel"));
            } else {
                tax.setText(StoreIceActivity.CART.getCartTax().toCurrencyString());
            }
        }

        if (hideIfZero && serviceFeeValue == 0) {
            serviceFeeLayout.setVisibility(View.GONE);
            hideServiceFee = true;
        } else {
            if (!hideIfZero && serviceFeeValue == 0) {
                serviceFee.setText(IceDescriptions.get("currency", "freeLabel"));
            } else {
                serviceFee.setText(StoreIceActivity.CART.getCartServiceFee().toCurrencyString());
            }
        }

        // When all three charges are hidden, the breakdown, the extra-charge block and its drop
        // shadow go too, leaving only the items and the total.
        if (hideGratuity && hideTax && hideServiceFee) {
            breakdown.setVisibility(View.GONE);
            extraChargesLayout.setVisibility(View.GONE);
            dropShadowLayout.setVisibility(View.GONE);
        }

        // A total of zero or less shows the complimentary label instead of a currency amount.
        Money cartTotal = StoreIceActivity.CART.getCartTotal();
        if (cartTotal.value.compareTo(new BigDecimal(0)) > 0) {
            total.setText(cartTotal.toCurrencyString());
        } else {
            total.setText(IceDescriptions.get("currency", "complimentaryItemLabel"));
        }
    }

    /**
     * Opens a centred picker over the SMS provider field listing providerNames, with the current
     * field text preselected. A choice is stored in selectedProvider, which valid() and
     * findProviderByName read, and the field text only mirrors it.
     */
    private final View.OnClickListener smsProviderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            View popupView = inflater.inflate(R.layout.options_picker_popup_layout, null, false);

            int width = getActivity().getResources().getInteger(R.integer.option_picker_popup_width);
            int height = getActivity().getResources().getInteger(R.integer.option_picker_popup_height);
            width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, getActivity().getResources().getDisplayMetrics());
            height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getActivity().getResources().getDisplayMetrics());

            PopupWindow pw = new PopupWindowPlus(popupView, width, height, true);

            OptionsPicker optionPickerPopup = popupView.findViewById(R.id.optionspicker_picker);

            // The adapter receives the field's current text so it can mark the matching option as
            // selected; an empty field marks nothing.
            OptionsListAdapter adapter = new OptionsListAdapter(getActivity(), providerNames, smsProviderField.getText().toString());
            optionPickerPopup.setListAdapter(adapter, adapter.getSelectedPosition());
            optionPickerPopup.setOnOptionSelectedListenerListener(option -> {
                selectedProvider = option;
                smsProviderField.setText(option);
                smsProviderError.setVisibility(View.GONE);
                smsProviderField.setActivated(false);
                pw.dismiss();
            });

            pw.setClippingEnabled(false);
            pw.showAtLocation(smsProviderField, Gravity.CENTER, 0, 0);
            pw.setOnDismissListener(() -> {
                smsProviderError.setVisibility(View.GONE);
                smsProviderField.setActivated(false);
            });
            // The error view is made visible when the popup opens and hidden again when it is
            // dismissed, whether or not a provider was chosen.
            smsProviderError.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Offers exactly two localized options, personal and contactless. The choice goes to
     * selectedDeliveryMethod, which valid() tests, and to buildContactlessDeliveryInstructions,
     * which adds it to the submitted order.
     */
    private final View.OnClickListener deliveryMethodClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            View popupView = inflater.inflate(R.layout.options_picker_popup_layout, null, false);

            int width = getResources().getInteger(R.integer.option_picker_popup_width);
            int height = getResources().getInteger(R.integer.option_picker_popup_height);
            width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, getResources().getDisplayMetrics());
            height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getResources().getDisplayMetrics());

            PopupWindow pw = new PopupWindowPlus(popupView, width, height, true);

            OptionsPicker optionPickerPopup = popupView.findViewById(R.id.optionspicker_picker);

            List<String> options = new ArrayList<>(2);
            options.add(IceDescriptions.get(v.getContext(), "stores", "deliveryMethodOptionPersonal"));
            options.add(IceDescriptions.get(v.getContext(), "stores", "deliveryMethodOptionContactless"));
            OptionsListAdapter adapter = new OptionsListAdapter(getActivity(), options, deliveryMethodField.getText().toString());
            optionPickerPopup.setListAdapter(adapter, adapter.getSelectedPosition());
            optionPickerPopup.setOnOptionSelectedListenerListener(option -> {
                selectedDeliveryMethod = option;
                deliveryMethodField.setText(option);
                deliveryMethodError.setVisibility(View.GONE);
                pw.dismiss();
            });

            pw.setClippingEnabled(false);
            pw.showAtLocation(deliveryMethodField, Gravity.CENTER, 0, 0);
            // After the picker closes, the required error reappears only if the field is still
            // empty.
            pw.setOnDismissListener(() -> deliveryMethodError.setVisibility(deliveryMethodField.getText().toString().isEmpty() ? View.VISIBLE : View.GONE));

            deliveryMethodError.setVisibility(deliveryMethodField.getText().toString().isEmpty() ? View.VISIBLE : View.GONE);
        }
    };

    /**
     * Offers charge-to-room or pay-on-pickup. The first option maps to CHARGE_TO_ROOM and anything
     * else to PAY_AT_PICK_UP, and the matching layout update swaps the name fields and phone rows.
     */
    private final View.OnClickListener paymentOptionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            View popupView = inflater.inflate(R.layout.options_picker_popup_layout, null, false);

            int width = getResources().getInteger(R.integer.option_picker_popup_width);
            int height = getResources().getInteger(R.integer.option_picker_popup_height);
            width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, getResources().getDisplayMetrics());
            height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getResources().getDisplayMetrics());

            PopupWindow pw = new PopupWindowPlus(popupView, width, height, true);

            OptionsPicker optionPickerPopup = popupView.findViewById(R.id.optionspicker_picker);

            List<String> options = new ArrayList<>(2);
            // These labels use the same keys as PaymentType.getIceDescription, so the text
            // loadFragment put in the field matches an option and is preselected.
            options.add(IceDescriptions.get(v.getContext(), "stores", "ChargeToRoom"));
            options.add(IceDescriptions.get(v.getContext(), "stores", "payOnPickUp"));
            OptionsListAdapter adapter = new OptionsListAdapter(getActivity(), options, paymentOptionField.getText().toString());
            optionPickerPopup.setListAdapter(adapter, adapter.getSelectedPosition());
            optionPickerPopup.setOnOptionSelectedListenerListener(option -> {
                if (options.get(0).equals(option)) {
                    paymentType = PaymentType.CHARGE_TO_ROOM;
                } else {
                    paymentType = PaymentType.PAY_AT_PICK_UP;
                }
                paymentOptionField.setText(option);
                paymentOptionError.setVisibility(View.GONE);
                pw.dismiss();

                if (paymentType == PaymentType.PAY_AT_PICK_UP) {
                    updatePayAtPickUpLayout();
                } else {
                    updateChargeToRoomLayout();
                }
            });

            pw.setClippingEnabled(false);
            pw.showAtLocation(paymentOptionField, Gravity.CENTER, 0, 0);
            pw.setOnDismissListener(() -> paymentOptionError.setVisibility(paymentOptionField.getText().toString().isEmpty() ? View.VISIBLE : View.GONE));

            paymentOptionError.setVisibility(paymentOptionField.getText().toString().isEmpty() ? View.VISIBLE : View.GONE);
        }
    };

    /**
     * Opens a date picker popup centred on the dialog. A picked date becomes selectedDateTime, is
     * reported, shown, and validated with errors on, so the date error or disabled time field
     * reflects the cart's availability for that day.
     */
    private final View.OnClickListener dateFieldClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            View popupView = inflater.inflate(R.layout.date_picker_popup_layout, null, false);

            int width = getActivity().getResources().getInteger(R.integer.date_picker_popup_width);
            int height = getActivity().getResources().getInteger(R.integer.date_picker_popup_height);
            width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, getActivity().getResources().getDisplayMetrics());
            height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getActivity().getResources().getDisplayMetrics());
            // The popup is shrunk to fit the dialog window. For example, a 400 dp width at density
            // 2 gives 800 px, and on a 700 px wide dialog it is capped to 700.
            width = Math.min(width, getDialog().getWindow().getDecorView().getWidth());
            height = Math.min(height, getDialog().getWindow().getDecorView().getHeight());

            datePickerPw = new PopupWindowPlus(popupView, width, height, true);

            DatePicker datePicker = popupView.findViewById(R.id.datePickerPopupLayout_datePicker);
            datePicker.build();

            // The picker is preset only when a date is already shown, so a blank field opens on
            // the picker's own default.
            if (date.getText().toString().length() != 0) {
                datePicker.setDate(selectedDateTime);
            }

            datePickerPw.setClippingEnabled(false);
            datePickerPw.showAtLocation(view, Gravity.CENTER, 0, 0);

            // Opening the picker re-enables the time field and clears the date error. Validation
            // after the pick may disable and show them again.
            time.setEnabled(true);
            dateError.setVisibility(View.GONE);

            // selectedDateTime is updated before validation, so an invalid day still stays
            // selected and visible. On success, validation also stores it in CART.orderDateTime.
            datePicker.setOnDateChangedListener(() -> {
                selectedDateTime = datePicker.selectedDate;
                ActivityAccess.getInstance().onDeliveryTimeSelected(selectedDateTime);
                date.setText(IceCalendarManager.printDateWithLocale(selectedDateTime));

                datePickerPw.dismiss();

                validateOrderDateAndTime(selectedDateTime, true);
            });
        }
    };

    /**
     * Opens a time picker for the currently selected date, limited to the window all cart items
     * allow (see setTimePickerTimeRestrictions). selectedDateTime must already be set, because the
     * picker is seeded from it and the restrictions read its day of week.
     */
    private final View.OnClickListener timeFieldClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            View popupView = inflater.inflate(R.layout.time_picker_popup_layout, null, false);

            int width = getActivity().getResources().getInteger(R.integer.time_picker_popup_width);
            int height = getActivity().getResources().getInteger(R.integer.time_picker_popup_height);
            width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, getActivity().getResources().getDisplayMetrics());
            height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getActivity().getResources().getDisplayMetrics());
            width = Math.min(width, getDialog().getWindow().getDecorView().getWidth());
            height = Math.min(height, getDialog().getWindow().getDecorView().getHeight());

            timePickerPw = new PopupWindowPlus(popupView, width, height, true);

            TimePicker timePicker = popupView.findViewById(R.id.timePickerPopupLayout_timePicker);
            timePicker.build();
            timePicker.setTime(selectedDateTime);
            timePicker.leadTime = StoreIceActivity.CART.leadTime;

            setTimePickerTimeRestrictions(timePicker);

            // The picker closes on Done only when the chosen time passes validation. A failing
            // time leaves the popup open, and selectedDateTime is not changed.
            timePicker.doneButton.setOnClickListener(done -> {
                if (validateOrderDateAndTime(timePicker.dateTime, false)) {
                    selectedDateTime = timePicker.dateTime;
                    ActivityAccess.getInstance().onDeliveryTimeSelected(selectedDateTime);
                    time.setText(IceCalendarManager.printTimeWithLocale(context, selectedDateTime));

                    timeError.setVisibility(View.GONE);
                    timePickerPw.dismiss();
                }
            });

            // Tapping outside the picker area closes it without saving, and the dismiss listener
            // then hides any time error.
            timePicker.outsideArea.setOnClickListener(view -> timePickerPw.dismiss());

            timePickerPw.setClippingEnabled(false);
            timePickerPw.showAtLocation(view, Gravity.CENTER, 0, 0);
            timePickerPw.setOnDismissListener(() -> timeError.setVisibility(View.GONE));

            timeError.setVisibility(View.GONE);
        }
    };

    /**
     * Opens a date picker for the override path's arrival date. The field background is shown as
     * activated while the popup is open and reset on pick or dismiss. A picked date only updates
     * the field; it is not validated.
     */
    private final View.OnClickListener arrivalDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            arrivalDateBg.setActivated(true);

            View popupView = inflater.inflate(R.layout.date_picker_popup_layout, null, false);

            int width = getActivity().getResources().getInteger(R.integer.date_picker_popup_width);
            int height = getActivity().getResources().getInteger(R.integer.date_picker_popup_height);
            width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, getActivity().getResources().getDisplayMetrics());
            height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getActivity().getResources().getDisplayMetrics());
            width = Math.min(width, getDialog().getWindow().getDecorView().getWidth());
            height = Math.min(height, getDialog().getWindow().getDecorView().getHeight());

            PopupWindow pw = new PopupWindowPlus(popupView, width, height, true);

            DatePicker datePicker = popupView.findViewById(R.id.datePickerPopupLayout_datePicker);
            datePicker.build();

            if (selectedArrivalDate != null) {
                datePicker.setDate(selectedArrivalDate);
            }

            pw.setClippingEnabled(false);
            pw.showAtLocation(view, Gravity.CENTER, 0, 0);
            pw.setOnDismissListener(() -> arrivalDateBg.setActivated(false));

            arrivalDateError.setVisibility(View.GONE);

            datePicker.setOnDateChangedListener(() -> {
                selectedArrivalDate = datePicker.selectedDate;
                arrivalDate.setText(IceCalendarManager.printDateWithLocale(selectedArrivalDate));

                arrivalDateBg.setActivated(false);
                pw.dismiss();
            });
        }
    };

    /**
     * One watcher is shared by the name and room fields. Focus decides which error to update, so
     * text set in code while neither field has focus changes no error.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (nameField != null && nameField.hasFocus()) {
                manageErrorVisibility(nameError, charSequence.toString());
            } else if (roomField != null && roomField.hasFocus()) {
                manageErrorVisibility(roomError, charSequence.toString());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    /**
     * Sums the top offsets from the view up to the scroll view's direct child, giving a scroll
     * target, then takes a fixed 56 off it. The view must sit inside storeOrderScrollView;
     * otherwise the climb runs past it and the cast of a non-View parent fails.
     */
    private int getRelativeTop(View myView) {
        if (myView.getParent() == storeOrderScrollView)
            return myView.getTop() - 56;
        else
            return myView.getTop() + getRelativeTop((View) myView.getParent());
    }

    /**
     * Scrolls to the smallest recorded offset, which is the highest failing field. Posting the
     * scroll runs it on a later UI pass instead of during the click.
     */
    private void scrollToRequired() {
        if (scrollablePositions.size() > 0) {
            Collections.sort(scrollablePositions);
            storeOrderScrollView.post(() -> storeOrderScrollView.smoothScrollTo(0, scrollablePositions.get(0)));
        }
    }

    /**
     * Checks each required input in turn, showing its error and recording its scroll offset. It
     * does not stop at the first failure, so every error is shown in one pass. It returns true
     * only when nothing failed.
     */
    private boolean valid() {
        scrollablePositions.clear();
        boolean valid = true;

        if (!eSignatureField.isChecked()) {
            valid = false;
            scrollablePositions.add(0);
        }

        // The stored selection is tested rather than the field text, so only a value picked in the
        // popup counts.
        if (storesDeliveryMethodsEnabled && TextUtils.isEmpty(selectedDeliveryMethod)) {
            valid = false;
            deliveryMethodError.setVisibility(View.VISIBLE);
            scrollablePositions.add(getRelativeTop(deliveryMethodField));
        }

        if (useAuthentication) {
            if (nameField.getText() == null || nameField.getText().toString().isEmpty()) {
                valid = false;
                scrollablePositions.add(getRelativeTop(nameField));

                nameError.setText(IceDescriptions.get("stores", "requiredLabel"));
                nameError.setVisibility(View.VISIBLE);
            } else {
                nameError.setVisibility(View.GONE);
            }

            if (!overrideAuthentication) {
                // The room number is required only for room charges. For a pay-at-pickup order it
                // can be left empty.
                if (paymentType == PaymentType.CHARGE_TO_ROOM && (roomField.getText() == null || roomField.getText().toString().isEmpty())) {
                    valid = false;
                    scrollablePositions.add(getRelativeTop(roomField));

                    roomError.setText(IceDescriptions.get("stores", "requiredLabel"));
                    roomError.setVisibility(View.VISIBLE);
                } else {
                    roomError.setVisibility(View.GONE);
                }

                if (useAccessCodeAuthentication && (accessCodeField.getText() == null || accessCodeField.getText().toString().isEmpty())) {
                    valid = false;
                    scrollablePositions.add(getRelativeTop(accessCodeField));

                    accessCodeError.setVisibility(View.VISIBLE);
                    accessCodeError.setText(IceDescriptions.get("stores", "requiredLabel"));
                }
            }
        }

        // An SMS number is optional. It is only checked when one was typed, and then it must match
        // one of the two patterns.
        if (showSMSNotificationField && smsField.getText() != null && !smsField.getText().toString().isEmpty()) {
            // The first pattern takes a 10-digit number in 3-3-4 groups, with optional brackets,
            // separators and a leading +1 or 1. The second needs a leading + and one of the listed
            // country codes, followed by 1 to 14 digits that may be separated by non-word
            // characters.
            final String PHONE_PATTERN = "^(?:\\+?1[-. ]?)?\\(?([0-9]{3})\\)?[-. ]?([0-9]{3})[-. ]?([0-9]{4})$";
            final String INTL_PHONE_PATTERN = "^\\+((?:9[679]|8[035789]|6[789]|5[90]|42|3[578]|2[1-689])|9[0-58]|8[1246]|6[0-6]|5[1-8]|4[013-9]|3[0-469]|2[70]|7|1)(?:\\W*\\d){0,13}\\d$";

            if (!(Pattern.matches(PHONE_PATTERN, smsField.getText()) || Pattern.matches(INTL_PHONE_PATTERN, smsField.getText()))) {
                valid = false;
                scrollablePositions.add(getRelativeTop(smsField));
                smsError.setText(IceDescriptions.get("stores", "invalidLabel"));
                smsError.setVisibility(View.VISIBLE);
            } else if (GlobalSettings.getInstance().useSMSProvider && Utility.isStringNullOrEmpty(selectedProvider)) { // Validate the SMS Provider if it is enabled and if the user has entered an SMS number.
                valid = false;
                scrollablePositions.add(getRelativeTop(smsField));
                smsProviderError.setText(IceDescriptions.get("stores", "requiredLabel"));
                smsProviderError.setVisibility(View.VISIBLE);
            }
        }

        // A missing required phone is reported as required. A non-empty phone that IceValidator
        // rejects is reported as invalid, whether or not the phone is required.
        if (showGuestPhoneField) {
            if (isGuestPhoneRequired && IceValidator.isFieldEmpty(guestPhoneField)) {
                valid = false;
                scrollablePositions.add(getRelativeTop(guestPhoneField));
                guestPhoneError.setText(IceDescriptions.get("stores", "requiredLabel"));
                guestPhoneError.setVisibility(View.VISIBLE);
            } else if (!Utility.isStringNullOrEmpty(guestPhoneField.getText().toString()) && !IceValidator.isPhoneNumberValid(guestPhoneField)) {
                valid = false;
                scrollablePositions.add(getRelativeTop(guestPhoneField));
                guestPhoneError.setText(IceDescriptions.get("stores", "invalidLabel"));
                guestPhoneError.setVisibility(View.VISIBLE);
            }
        }

        // Date and time are checked only once one is selected and never for SPA. Passing
        // validation here also writes the time into CART.orderDateTime.
        if (selectedDateTime != null && !StoreIceActivity.STORE_TYPE.equals(StoreType.SPA) && !validateOrderDateAndTime(selectedDateTime, true)) {
            valid = false;
            // If auto order schedule is enabled then display the pop up that menu is not available.
            if(GlobalSettings.getInstance().scheduleOrdersAutomatically){
                // With automatic scheduling, this dialog is closed and an alert offers to dismiss
                // or to clear the whole cart. Without it, the date field becomes the scroll
                // target.
                dismissAllowingStateLoss();
                final IceAlertDialog dialog = new IceAlertDialog(context);
                dialog.setMessage(IceDescriptions.get("stores", "menuUnavailableText"));
                dialog.setGrayButton(IceDescriptions.get("stores", "dismissLabel"));
                dialog.setGrayButtonClickListener(v -> {
                    dialog.dismiss();
                });
                dialog.setRedButton(IceDescriptions.get("stores", "clearOrderLabel"));
                dialog.setRedButtonClickListener(v -> {
                    StoreIceActivity.CART.clearCart();
                    dialog.dismiss();
                });
                dialog.show();
            }else{// If auto schedule order is disabled then make the date as invalid.
                scrollablePositions.add(getRelativeTop(date));
            }
        }

        // The serves count must be above zero for dining orders. This failure records no scroll
        // position.
        if (StoreIceActivity.STORE_TYPE.equals(StoreType.DINING)) {
            if (Integer.parseInt(serves.getText().toString()) == NO_SERVES) {
                valid = false;
                servesError.setText(IceDescriptions.get("stores", "invalidLabel"));
                servesError.setVisibility(View.VISIBLE);
            }
        }

        return valid;
    }

    /**
     * Disables submit and, after a completed order, acts as Done. Otherwise an empty cart just
     * re-enables the button. A non-empty cart follows one of two paths: guest verification
     * followed by evaluateTime and finalizeRequest, or a direct submission that takes its guest
     * and room from the override or pickup data.
     */
    private void submitOrder() {
        submit.setEnabled(false);
        if (orderComplete) {// If the submission was successful
            StoreIceActivity.CART.clearCart();
            getActivity().finish();
        } else {
            if (StoreIceActivity.CART.getItemCount() > 0) {
                // Only dining orders use the serves counter; every other order counts as serving
                // one person.
                if (StoreIceActivity.STORE_TYPE.equals(StoreType.DINING)) {
                    StoreIceActivity.CART.numPeopleServed = Integer.parseInt(serves.getText().toString());
                } else {
                    StoreIceActivity.CART.numPeopleServed = 1;
                }

                // Verification runs for authenticated guests without the override, unless the
                // order is paid at pickup. Pay-at-pickup orders and overrides go straight to
                // submission.
                if (useAuthentication && !overrideAuthentication && (!isPickUpOrder || paymentType != PaymentType.PAY_AT_PICK_UP)) {
                    new AsyncTask<Object, Object, Boolean>() {
                        // Both results start true, so a check that is switched off counts as
                        // passed when onPostExecute decides which errors to show.
                        boolean accessNameResult = true;
                        boolean accessCodeResult = true;

                        @Override
                        protected void onPreExecute() {
                            content.setVisibility(View.GONE);
                            progress.setVisibility(View.VISIBLE);
                        }

                        @Override
                        protected Boolean doInBackground(Object... params) {
                            boolean result = true;

                            // Each enabled check starts as failed and becomes true only when the
                            // server answers success with a true Result. A failed request or bad
                            // JSON leaves it false.
                            if (GlobalSettings.getInstance().useNameAuthentication) {
                                accessNameResult = false;
                                JSONBuilder builder = new JSONBuilder();
                                builder.addField("lastName", nameField.getText().toString());
                                builder.addField("roomNo", roomField.getText().toString());

                                ServiceResponse response = Utility.post(GlobalSettings.getInstance().icsUrl + "WSGuestUser.asmx/getAccessLastName", builder.toString());
                                if (response.success()) {
                                    try {
                                        JSONObject obj = new JSONObject(response.mResponse);
                                        accessNameResult = obj.getBoolean("Result");
                                    } catch (JSONException e) {
                                        IceLogger.e("Store", "Parsing failed", e);
                                        accessNameResult = false;
                                    }
                                }
                                result = accessNameResult;
                            }

                            if (useAccessCodeAuthentication) {
                                accessCodeResult = false;
                                JSONBuilder builder = new JSONBuilder();
                                builder.addField("AccessCode", accessCodeField.getText().toString());

                                ServiceResponse response = Utility.post(GlobalSettings.getInstance().icsUrl + "WSGuestUser.asmx/getAccess", builder.toString());
                                if (response.success()) {
                                    try {
                                        JSONObject obj = new JSONObject(response.mResponse);
                                        accessCodeResult = obj.getBoolean("Result");
                                    } catch (JSONException e) {
                                        IceLogger.e("Store", "Parsing failed", e);
                                        accessCodeResult = false;
                                    }
                                }
                                // The order may go ahead only if every enabled check passed.
                                result = result && accessCodeResult;
                            }

                            return result;
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {
                            // On failure, each enabled check shows its own error. A failed name
                            // check marks both name and room invalid, since they were sent
                            // together. The form comes back with submit enabled.
                            if (!result) {
                                if (useAccessCodeAuthentication) {
                                    if (accessCodeResult) {
                                        accessCodeError.setVisibility(View.GONE);
                                    } else {
                                        accessCodeError.setText(IceDescriptions.get("request", "validationInvalidLabel"));
                                        accessCodeError.setVisibility(View.VISIBLE);
                                    }
                                }

                                if (GlobalSettings.getInstance().useNameAuthentication) {
                                    if (accessNameResult) {
                                        nameError.setVisibility(View.GONE);
                                        roomError.setVisibility(View.GONE);
                                    } else {
                                        nameError.setText(IceDescriptions.get("request", "validationInvalidLabel"));
                                        nameError.setVisibility(View.VISIBLE);
                                        roomError.setText(IceDescriptions.get("request", "validationInvalidLabel"));
                                        roomError.setVisibility(View.VISIBLE);
                                    }
                                }

                                progress.setVisibility(View.GONE);
                                content.setVisibility(View.VISIBLE);
                                ActivityAccess.getInstance().onOrderError(StoreIceActivity.CART);
                                submit.setEnabled(true);
                            } else {
                                ActivityAccess.getInstance().onOrderSubmitted(StoreIceActivity.CART);
                                // Posting is left to evaluateTime, which may first move the time
                                // forward and, for remote locations, ask the guest to confirm.
                                evaluateTime(result);
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new AsyncTask<Object, Object, Boolean>() {
                        @Override
                        protected void onPreExecute() {
                            content.setVisibility(View.GONE);
                            progress.setVisibility(View.VISIBLE);
                        }

                        @Override
                        protected Boolean doInBackground(Object... params) {
                            try {
                                // By default the guest name and room come from the stored
                                // GuestUserInfo, not from the form.
                                String guest = GuestUserInfo.getInstance().guestName;
                                String room = GuestUserInfo.getInstance().roomNo;

                                // The override path sends the typed full name followed by the
                                // arrival date in parentheses, with a fixed room value, because
                                // the guest has no room number here.
                                if (useAuthentication && overrideAuthentication) {
                                    guest = nameField.getText().toString() + " (" + IceCalendarManager.getDateTimeFormatICS("MMM.dd.yy").print(selectedArrivalDate) + ")";
                                    room = "Unknown";
                                }

                                // Pay-at-pickup sends the typed name with a fixed pickup room
                                // value. Checked after the override block, so it wins if both
                                // apply.
                                if (isPickUpOrder && paymentType == PaymentType.PAY_AT_PICK_UP) {
                                    guest = nameField.getText().toString();
                                    room = "Pickup";
                                }

                                // Fields that are hidden send empty strings. The provider id is
                                // looked up whenever providers are in use, even if no SMS number
                                // was entered.
                                String sms = showSMSNotificationField ? smsField.getText().toString() : "";
                                String providerID = GlobalSettings.getInstance().useSMSProvider ? findProviderByName() : "";
                                String guestPhone = showGuestPhoneField ? guestPhoneField.getText().toString() : "";

                                // Submission runs on the background thread and its boolean result
                                // becomes orderComplete. Any exception counts as failure, so the
                                // UI shows the form again.
                                orderComplete = StoreIceActivity.CART.submitOrder("", guest, room, sms, providerID, guestPhone, buildContactlessDeliveryInstructions(), buildPaymentTypeInstructions());
                            } catch (Exception exception) {
                                IceLogger.e(TAG, "Failed to submit an order", exception);
                                orderComplete = false;
                            }

                            return orderComplete;
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {
                            if (result) {
                                submit.setText(IceDescriptions.get("stores", "doneLabel"));
                                progress.setVisibility(View.GONE);
                                innerContent.setVisibility(View.GONE);
                                confirmation.setVisibility(View.VISIBLE);
                                content.setVisibility(View.VISIBLE);

                                // After success the name, room or arrival date used are kept in
                                // GuestUserInfo so the next order is pre-filled.
                                if (useAuthentication) {
                                    if (overrideAuthentication) {
                                        GuestUserInfo.getInstance().mAuthFullName = nameField.getText().toString();
                                        GuestUserInfo.getInstance().mAuthArrivalDate = selectedArrivalDate;
                                    } else {
                                        GuestUserInfo.getInstance().mAuthLastName = nameField.getText().toString();
                                        GuestUserInfo.getInstance().mAuthRoomNumber = roomField.getText().toString();
                                    }
                                }

                                // Need to store incase of a deliver location
                                IceCache.put(context, "deliveryLocation", StoreIceActivity.CART.deliverLocation);
                                // The delivery location is cached with an expiry four hours after
                                // the current trimmed time.
                                DateTime expirationDate = IceCalendarManager.getTrimmedInstance().plusHours(4);
                                IceLogger.d(TAG, "Writing expireTime :" + expirationDate);
                                IceCache.put(context, "deliveryExpiration", expirationDate.toString());

                                ActivityAccess.getInstance().onOrderSubmitted(StoreIceActivity.CART);
                            } else {
                                progress.setVisibility(View.GONE);
                                confirmation.setVisibility(View.GONE);
                                innerContent.setVisibility(View.VISIBLE);
                                content.setVisibility(View.VISIBLE);

                                ActivityAccess.getInstance().onOrderError(StoreIceActivity.CART);
                            }

                            // Submit is re-enabled either way. After success its label reads Done,
                            // and the next tap clears the cart via orderComplete.
                            submit.setEnabled(true);
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else {
                submit.setEnabled(true);
            }
        }
    }

    /**
     * Checks a candidate time against the cart and the lead time. Dining items need a menu time
     * for that day whose hours fit, and other non-SPA items need the time inside their start and
     * end. When showError is true, failures mark the date or time error. A pass clears those
     * errors and stores the time as CART.orderDateTime.
     */
    private boolean validateOrderDateAndTime(DateTime dateTimeToValidate, boolean showError) {
        if (dateTimeToValidate == null) {
            return false;
        } else if (StoreIceActivity.STORE_TYPE == StoreType.DINING) {
            // Joda numbers days from Monday as 1 to Sunday as 7, and DayOfWeek converts that
            // number so it can be compared with each menu period name.
            DayOfWeek day = DayOfWeek.fromValue(dateTimeToValidate.getDayOfWeek());
            for (StoreItem item : StoreIceActivity.CART.getItems()) {
                boolean availableType = false;
                boolean availableTime = false;
                // A DAILY period or one naming this day marks the item as sold that day. The scan
                // stops at the first matching period whose hours accept the time.
                for (StoreMenuTime menuTime : item.itemAvailability) {
                    if (availableTime) {
                        break;
                    } else {
                        if (menuTime.period.equals("DAILY") || day.getName().equals(menuTime.period)) {
                            availableType = true;
                            availableTime = StoreIceActivity.CART.checkMenuTimeValid(dateTimeToValidate, menuTime);
                        }
                    }
                }

                // Meeting an upsell item ends the check of the remaining items, and the code goes
                // on to the lead-time test.
                if (item.upsell) {
                    break;
                } else {
                    // A day with no matching period marks the date invalid and disables the time
                    // field. A day whose periods reject the time marks only the time.
                    if (!availableType || !availableTime) {
                        if (showError) {
                            if (!availableType) {
                                dateError.setText(IceDescriptions.get("stores", "invalidLabel"));
                                dateError.setVisibility(View.VISIBLE);

                                time.setEnabled(false);
                            }

                            if (!availableTime) {
                                timeError.setText(IceDescriptions.get("stores", "invalidLabel"));
                                timeError.setVisibility(View.VISIBLE);
                            }
                        }

                        return false;
                    }
                }
            }
        } else if (StoreIceActivity.STORE_TYPE != StoreType.SPA) {
            for (StoreItem item : StoreIceActivity.CART.getItems()) {
                LocalTime startTime = IceCalendarManager.getDateTimeFormatICS("h:mm a").parseLocalTime(item.startTime);
                LocalTime endTime = IceCalendarManager.getDateTimeFormatICS("h:mm a").parseLocalTime(item.endTime);
                LocalTime defaultTime = dateTimeToValidate.toLocalTime();
                // The bounds are inclusive. For an item available 11:00 AM to 2:00 PM, 2:00 PM
                // passes and 2:05 PM fails.
                if (defaultTime.isBefore(startTime) || defaultTime.isAfter(endTime)) {
                    if (showError) {
                        timeError.setText(IceDescriptions.get("stores", "invalidLabel"));
                        timeError.setVisibility(View.VISIBLE);
                    }

                    return false;
                }
            }
        }

        // A time earlier than now plus the cart's lead time fails. With a 30 minute lead time at
        // 12:00, 12:20 fails and 12:30 passes.
        if (dateTimeToValidate.isBefore(IceCalendarManager.getTrimmedInstance().plusMinutes(StoreIceActivity.CART.leadTime))) {
            if(GlobalSettings.getInstance().scheduleOrdersAutomatically){
                // With automatic scheduling, the cart picks a new time, and that time is validated
                // in turn.
                return validateOrderDateAndTime(StoreIceActivity.CART.updateOrderDateTime(), showError);
            }else {
                timeError.setText(IceDescriptions.get("stores", "invalidLabel"));
                timeError.setVisibility(View.VISIBLE);
                return false;
            }
        }

        time.setEnabled(true);
        dateError.setVisibility(View.GONE);
        timeError.setVisibility(View.GONE);

        StoreIceActivity.CART.orderDateTime = dateTimeToValidate;

        return true;
    }

    /**
     * Its only caller passes the verification result after it came back true. If the selected time
     * has fallen inside the lead time while the guest filled the form, it is moved to just past
     * the boundary before posting. Remote-location orders ask the guest to confirm the move first.
     */
    private void evaluateTime(final boolean result) {

        // Earliest time the order may take, computed from the current trimmed time plus the cart's
        // lead time in minutes.
        DateTime leadTimedAttempt = IceCalendarManager.getTrimmedInstance().plusMinutes(StoreIceActivity.CART.leadTime);

        // Selected time is earlier than the lead time allows
        if (selectedDateTime.isBefore(leadTimedAttempt)) {
            // Not for remote locations... Just adjust to first available line time
            if (Utility.isStringNullOrEmpty(StoreIceActivity.CART.deliverLocation)) {
                int minutes = leadTimedAttempt.getMinuteOfHour();
                // Rounds the lead-time minute down to a multiple of 5, adds 5, then subtracts the
                // original minute, giving a shift of 1 to 5 minutes. For example, minute 47 gives
                // 45 + 5 - 47 = 3, and minute 50 gives 50 + 5 - 50 = 5. The shift is computed from
                // and added to the lead-time boundary.
                int minutesToChange = ((int) (minutes / 5) * 5) + 5 - minutes; // Add 5 and round down to the nearest 5 and then subtract original minutes
                selectedDateTime = leadTimedAttempt.plusMinutes(minutesToChange);
                ActivityAccess.getInstance().onDeliveryTimeSelected(selectedDateTime);
                StoreIceActivity.CART.orderDateTime = selectedDateTime;
                finalizeRequest(result);
            } else {// For remote.... confirm and change time
                // For a delivery location, the time is moved and the order posted only after the
                // guest confirms. Cancelling re-enables submit without posting anything.
                final IceAlertDialog dialog = new IceAlertDialog(getActivity());
                dialog.setMessage(IceDescriptions.get("request", "timeUpdatedText"));
                dialog.setGrayButton(IceDescriptions.get("request", "confirmLabel"));
                dialog.setGrayButtonClickListener(v -> {
                    dialog.dismiss();
                    int minutes = leadTimedAttempt.getMinuteOfHour();
                    int minutesToChange = ((int) (minutes / 5) * 5) + 5 - minutes; // Add 5 and round down to the nearest 5 and then subtract original minutes
                    selectedDateTime = leadTimedAttempt.plusMinutes(minutesToChange);
                    ActivityAccess.getInstance().onDeliveryTimeSelected(selectedDateTime);
                    StoreIceActivity.CART.orderDateTime = selectedDateTime;
                    finalizeRequest(result);
                });
                dialog.setOnCancelListener(cancelled -> submit.setEnabled(true));
                dialog.show();
            }
        } else {
            // A time already past the boundary is posted unchanged.
            finalizeRequest(result);
        }
    }

    /**
     * Posts the order on the shared thread pool, then updates the UI on the main thread. It does
     * nothing when result is false. If the activity is gone when posting finishes, orderComplete
     * is still set but no views are touched.
     */
    private void finalizeRequest(final boolean result) {

        // Submit only after the guest was authenticated
        if (result) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                boolean submitted;
                try {
                    String guest = nameField.getText().toString();
                    // Only the verification path reaches here, and on that path the name and room
                    // fields are bound.
                    String room = roomField.getText().toString();
                    String sms = showSMSNotificationField ? smsField.getText().toString() : "";
                    String providerID = GlobalSettings.getInstance().useSMSProvider ? findProviderByName() : "";
                    String phone = showGuestPhoneField ? guestPhoneField.getText().toString() : "";
                    // When SMS notifications are on but no SMS number was typed, the guest phone
                    // is used as the SMS number. For example, an empty SMS field and a typed phone
                    // send that phone as both.
                    sms = GlobalSettings.getInstance().useSMSNotification && Utility.isStringNullOrEmpty(sms) && !Utility.isStringNullOrEmpty(phone) ? phone : sms;

                    submitted = StoreIceActivity.CART.submitOrder("", guest, room, sms, providerID, phone, buildContactlessDeliveryInstructions(), buildPaymentTypeInstructions());
                } catch (Exception exception) {
                    IceLogger.e(TAG, "Failed to submit an order", exception);
                    submitted = false;
                }
                // orderComplete follows the submission result. After a success, the cart listener
                // and the close button treat the order as done.
                orderComplete = submitted;

                Activity activity = getActivity();
                if (activity != null) {
                    if (submitted) {
                        activity.runOnUiThread(() -> {
                            submit.setText(IceDescriptions.get("stores", "doneLabel"));
                            progress.setVisibility(View.GONE);
                            innerContent.setVisibility(View.GONE);
                            confirmation.setVisibility(View.VISIBLE);
                            content.setVisibility(View.VISIBLE);

                            if (useAuthentication) {
                                if (overrideAuthentication) {
                                    GuestUserInfo.getInstance().mAuthFullName = nameField.getText().toString();
                                } else {
                                    GuestUserInfo.getInstance().mAuthLastName = nameField.getText().toString();
                                    GuestUserInfo.getInstance().mAuthRoomNumber = roomField.getText().toString();
                                }
                            }

                            // Need to store incase of a deliver location
                            IceCache.put(context, "deliveryLocation", StoreIceActivity.CART.deliverLocation);
                            DateTime expTime = IceCalendarManager.getTrimmedInstance().plusHours(4);
                            IceLogger.d(TAG, "Writing expireTime :" + expTime);
                            IceCache.put(context, "deliveryExpiration", expTime.toString());
                            // Submit stays enabled under its Done label, so the next tap clears
                            // the cart through orderComplete.
                            submit.setEnabled(true);
                        });
                    } else { // The submission failed
                        activity.runOnUiThread(() -> {
                            progress.setVisibility(View.GONE);
                            innerContent.setVisibility(View.VISIBLE);
                            confirmation.setVisibility(View.GONE);
                            content.setVisibility(View.VISIBLE);
                            submit.setEnabled(true);
                        });
                    }
                }
            });
        }
    }

    /**
     * Limits the time picker to the window every cart item allows on the selected day: the latest
     * start and the earliest end among all matching entries. For example, 9:00 AM–5:00 PM and
     * 11:00 AM–3:00 PM give 11:00 AM–3:00 PM. Dining items use their menu times for that day, and
     * other non-SPA items their own start and end.
     */
    private void setTimePickerTimeRestrictions(TimePicker timePicker) {
        DayOfWeek day = DayOfWeek.fromValue(selectedDateTime.getDayOfWeek());

        LocalTime restrictedStartTime = null;
        LocalTime restrictedEndTime = null;

        for (StoreItem item : StoreIceActivity.CART.getItems()) {
            if (StoreIceActivity.STORE_TYPE == StoreType.SPA) {
                break;
            } else if (StoreIceActivity.STORE_TYPE == StoreType.DINING) {
                for (StoreMenuTime menuTime : item.itemAvailability) {
                    if (menuTime.period.equals("DAILY") || day.getName().equals(menuTime.period)) {
                        LocalTime startTime = IceCalendarManager.getDateTimeFormatICS("h:mm a").parseLocalTime(menuTime.startTime);
                        LocalTime endTime = IceCalendarManager.getDateTimeFormatICS("h:mm a").parseLocalTime(menuTime.endTime);

                        // Both times are placed on the selected day so they compare as full
                        // date-times.
                        if (restrictedStartTime == null || selectedDateTime.withTime(startTime).isAfter(selectedDateTime.withTime(restrictedStartTime))) {
                            restrictedStartTime = startTime;
                        }

                        if (restrictedEndTime == null || selectedDateTime.withTime(endTime).isBefore(selectedDateTime.withTime(restrictedEndTime))) {
                            restrictedEndTime = endTime;
                        }
                    }
                }
            } else {
                LocalTime startTime = IceCalendarManager.getDateTimeFormatICS("h:mm a").parseLocalTime(item.startTime);
                LocalTime endTime = IceCalendarManager.getDateTimeFormatICS("h:mm a").parseLocalTime(item.endTime);
                if (restrictedStartTime == null || selectedDateTime.withTime(startTime).isAfter(selectedDateTime.withTime(restrictedStartTime))) {
                    restrictedStartTime = startTime;
                }

                if (restrictedEndTime == null || selectedDateTime.withTime(endTime).isBefore(selectedDateTime.withTime(restrictedEndTime))) {
                    restrictedEndTime = endTime;
                }
            }
        }

        // Without any window (SPA, an empty cart, or no period for that day), only a same-day
        // order is limited, from now until 23:59. Other days stay unrestricted.
        if (restrictedStartTime != null && restrictedEndTime != null) {
            timePicker.restrictedStartTime = selectedDateTime.withTime(restrictedStartTime);
            timePicker.restrictedEndTime = selectedDateTime.withTime(restrictedEndTime);
            timePicker.leadTime = StoreIceActivity.CART.leadTime;
            timePicker.setTimeRestrictions();
        } else {
            DateTime currentDate = IceCalendarManager.getTrimmedInstance();
            if (selectedDateTime.getYear() == currentDate.getYear() && selectedDateTime.getDayOfYear() == currentDate.getDayOfYear()) {// Request is for today
                timePicker.restrictedStartTime = currentDate;
                timePicker.restrictedEndTime = currentDate.withTime(23, 59, 0, 0);
                timePicker.leadTime = StoreIceActivity.CART.leadTime;
                timePicker.setTimeRestrictions();
            }
        }
    }

    /**
     * Returns the id of the provider whose name equals the chosen one. With no match, including
     * when nothing was chosen, it falls back to the first provider's id, and with no providers
     * loaded it returns an empty string.
     */
    private String findProviderByName() {
        if (providers != null && providers.size() > 0) {
            for (SMSProvider p : providers) {
                if (p.name.equals(selectedProvider)) {
                    return p.id;
                }
            }
            return providers.get(0).id;
        } else {
            return "";
        }
    }

    /**
     * Returns null when no delivery method was picked. Otherwise it returns the localized label, a
     * colon and the choice, and that text goes into the submitted order.
     */
    private String buildContactlessDeliveryInstructions() {
        String deliveryInstructions = null;

        if (!TextUtils.isEmpty(selectedDeliveryMethod)) {
            deliveryInstructions = IceDescriptions.get(context, "stores", "deliveryMethod") + ": " + selectedDeliveryMethod;
        }

        return deliveryInstructions;
    }

    /**
     * Only pickup orders send a payment instruction, built as the localized label, a colon and the
     * payment type's text. Every other order sends null.
     */
    private String buildPaymentTypeInstructions() {
        String paymentTypeInstructions = null;

        if (paymentType != null && isPickUpOrder) {
            paymentTypeInstructions = IceDescriptions.get("stores", "paymentOptions") + ": " + paymentType.getIceDescription();
        }

        return paymentTypeInstructions;
    }

    /**
     * Switches a pickup order to pay-at-pickup. The name now comes from the full-name field in the
     * pickup wrapper, the credentials block is hidden, and the phone rows are recomputed so the
     * guest phone becomes shown and required.
     */
    private void updatePayAtPickUpLayout() {
        View usernamebg = view.findViewById(R.id.storeorderdialog_usernamebg);
        usernamebg.setBackground(mTheme.fieldBgSelector(context));

        nameHeader = view.findViewById(R.id.storeorderdialog_usernameheader);
        nameField = view.findViewById(R.id.storeorderdialog_username);
        nameError = view.findViewById(R.id.storeorderdialog_usernameerror);

        nameField.setHintTextColor(mTheme.textHintSelector(context));
        nameError.setText(IceDescriptions.get("stores", "requiredLabel"));
        nameError.setVisibility(nameField.getText().toString().isEmpty() ? View.VISIBLE : View.GONE);
        // Listeners are cleared before adding the shared watcher, so switching payment types back
        // and forth leaves only one watcher on the field.
        nameField.removeAllTextChangedListeners();
        nameField.addTextChangedListener(textWatcher);
        nameHeader.setText(IceDescriptions.get("request", "guestFullNameHeaderLabel"));
        nameField.setHint(IceDescriptions.get("request", "guestFullNameHintLabel"));

        credentials.setVisibility(View.GONE);
        pickUpOrderWrapper.setVisibility(View.VISIBLE);
        View guestUserName = pickUpOrderWrapper.findViewById(R.id.storeorderdialog_usernamewrapper);
        guestUserName.setVisibility(View.VISIBLE);

        updatePhoneNumberLayout();
    }

    /**
     * Switches back to room charging. The pickup name field is hidden, and for authenticated
     * guests the last-name and room fields are rebound, relabelled and shown. The phone rows are
     * then recomputed for CHARGE_TO_ROOM.
     */
    private void updateChargeToRoomLayout() {
        View guestUserName = pickUpOrderWrapper.findViewById(R.id.storeorderdialog_usernamewrapper);
        guestUserName.setVisibility(View.GONE);

        if (useAuthentication) {
            credentials.setVisibility(View.VISIBLE);

            View namebg = view.findViewById(R.id.storeorderdialog_namebg);
            namebg.setBackground(mTheme.fieldBgSelector(context));

            nameHeader = view.findViewById(R.id.storeorderdialog_nameheader);
            nameHeader.setText(IceDescriptions.get("request", "guestLastNameHeaderLabel"));
            nameField = view.findViewById(R.id.storeorderdialog_name);
            nameField.setHintTextColor(mTheme.textHintSelector(context));
            nameField.setHint(IceDescriptions.get("request", "guestLastNameHintLabel"));
            nameField.removeAllTextChangedListeners();
            nameField.addTextChangedListener(textWatcher);

            nameError = view.findViewById(R.id.storeorderdialog_nameerror);
            nameError.setText(IceDescriptions.get("stores", "requiredLabel"));
            nameError.setVisibility(nameField.getText().toString().isEmpty() ? View.VISIBLE : View.GONE);

            View roombg = view.findViewById(R.id.storeorderdialog_roombg);
            roombg.setBackground(mTheme.fieldBgSelector(context));

            roomHeader = view.findViewById(R.id.storeorderdialog_roomheader);
            roomHeader.setText(IceDescriptions.get("request", "guestRoomNumberHeaderLabel"));
            roomField = view.findViewById(R.id.storeorderdialog_room);
            roomField.setHintTextColor(mTheme.textHintSelector(context));
            roomField.setHint(IceDescriptions.get("request", "guestRoomNumberHintLabel"));
            roomField.addTextChangedListener(textWatcher);

            roomError = view.findViewById(R.id.storeorderdialog_roomerror);
            roomError.setText(IceDescriptions.get("stores", "requiredLabel"));
            roomError.setVisibility(roomField.getText().toString().isEmpty() ? View.VISIBLE : View.GONE);
        }

        updatePhoneNumberLayout();
    }

    /**
     * Empty text shows the required label on the given error view, and any other text hides it.
     */
    private void manageErrorVisibility(TextView textView, String field) {
        if (TextUtils.isEmpty(field)) {
            textView.setText(IceDescriptions.get("stores", "requiredLabel"));
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Recomputes the phone flags from the current payment type. SMS shows only for room charges,
     * and the guest phone is shown and required when the store asks for it or the order is paid at
     * pickup. Wrappers that were never built stay null and are skipped.
     */
    private void updatePhoneNumberLayout() {
        boolean useSMSNotification =  GlobalSettings.getInstance().useSMSNotification;
        showSMSNotificationField = useSMSNotification && paymentType == PaymentType.CHARGE_TO_ROOM;
        showGuestPhoneField = StoreIceActivity.STORE_INFO.isGuestPhoneActive || (isPickUpOrder && paymentType == PaymentType.PAY_AT_PICK_UP);
        isGuestPhoneRequired = StoreIceActivity.STORE_INFO.isGuestPhoneRequired || (isPickUpOrder && paymentType == PaymentType.PAY_AT_PICK_UP);

        if (smsWrapper != null) {
            smsWrapper.setVisibility(showSMSNotificationField ? View.VISIBLE : View.GONE);
        }

        if (guestPhoneWrapper != null) {
            guestPhoneWrapper.setVisibility(showGuestPhoneField ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The two ways a pickup order can be paid. Non-pickup orders keep CHARGE_TO_ROOM throughout.
     */
    public enum PaymentType {
        CHARGE_TO_ROOM,
        PAY_AT_PICK_UP;

        /**
         * Returns the localized label used both in the payment field and in the submitted payment
         * instruction.
         */
        public String getIceDescription() {
            if (this == CHARGE_TO_ROOM) {
                return IceDescriptions.get("stores", "ChargeToRoom");
            } else {
                return IceDescriptions.get("stores", "payOnPickUp");
            }
        }
    }
}
