/*
 * Builds every themed Drawable and ColorStateList from a fixed palette held in fields, and each
 * call returns newly made objects, so a result can be given to one view without sharing state with
 * another. Public methods choose an "on" and a "normal" colour and a state rule, then go through
 * the private building blocks. shape and stroke make GradientDrawables, icon makes 24 dp
 * placeholders, and states, colors, activeColors and activeStates combine the two looks. Sizes
 * given in dp become pixels through dpToPx with the caller's Context. The static propertyTheme is
 * shared by all instances and applied by loadStyle.
 */
package com.tornelia.icedroidplus.core.utility;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.tornelia.icedroidplus.core.R;

/**
 * The property's look: its colours, and the backgrounds, selectors and icons the screens build
 * from them. Icons are plain placeholder shapes in the theme's colours.
 */
public class IceThemeUtils {
    /** Style of the property's screens and notifications. */
    public static int propertyTheme = R.style.AppTheme;

    /**
     * Single-state sets for the selectors below. A StateListDrawable or ColorStateList takes the
     * first entry whose states all match the view, so the order entries are added in matters.
     */
    private static final int[] PRESSED = {android.R.attr.state_pressed};
    private static final int[] CHECKED = {android.R.attr.state_checked};
    private static final int[] SELECTED = {android.R.attr.state_selected};
    private static final int[] ACTIVATED = {android.R.attr.state_activated};
    /**
     * A negative attribute matches when that state is absent, so this entry matches a view that is
     * not enabled.
     */
    private static final int[] DISABLED = {-android.R.attr.state_enabled};
    private static final int[] FOCUSED = {android.R.attr.state_focused};
    /**
     * An empty set matches any state, so it always goes last as the fallback. Placed earlier, it
     * would hide every entry after it.
     */
    private static final int[] OTHER = {};

    /**
     * These colours are public and mutable, unlike the private final ones below, so a caller can
     * change them on an instance before building. Drawables built earlier keep the int they were
     * given.
     */
    public int activeBgColor = Color.rgb(0x1E, 0x6F, 0xD9);
    public int pressedActiveBgColor = Color.rgb(0x15, 0x52, 0xA3);
    public int activeBgFontColor = Color.WHITE;
    public int contentBgFontColor = Color.rgb(0x21, 0x21, 0x21);
    public int mediumContentBgFontColor = Color.rgb(0x75, 0x75, 0x75);
    public int mobileKeyTutorialBgColor = Color.rgb(0x0D, 0x3B, 0x75);
    private final int activeTextColor = Color.rgb(0x1E, 0x6F, 0xD9);
    private final int separatorBgColor = Color.rgb(0xDD, 0xDD, 0xDD);
    private final int veryLightActiveBgColor = Color.rgb(0xE3, 0xEE, 0xFB);
    private final int contentBgColor = Color.WHITE;
    private final int fieldBgColor = Color.rgb(0xF4, 0xF4, 0xF4);
    private final int hintColor = Color.rgb(0x9E, 0x9E, 0x9E);
    private final int errorColor = Color.rgb(0xD3, 0x2F, 0x2F);
    private final int premiumColor = Color.rgb(0xC9, 0x9A, 0x2E);

    public IceThemeUtils() {
    }

    /**
     * The Context is not read; every instance starts with the same palette.
     */
    public IceThemeUtils(Context context) {
    }

    public static int dpToPx(Context context, int dp) {
        // Scales by display density and rounds to the nearest pixel. For example, 3 dp at density
        // 1.5 is 4.5, which Math.round makes 5, and 24 dp at density 2 is 48.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public void loadStyle(Activity activity) {
        // Uses the static propertyTheme, so changing it affects every later call.
        // Activity.setTheme has to run before the activity's views are inflated for them to use
        // the theme.
        activity.setTheme(propertyTheme);
    }

    public int getActiveTextColor() {
        return activeTextColor;
    }

    public int getSeparatorBgColor() {
        return separatorBgColor;
    }

    /** Colour of the toolbar of pages opened in a custom tab. */
    public int mobileKeyToolBarColor(Context context) {
        // The Context is not read. The method returns the current public activeBgColor, so a
        // change to that field shows here too.
        return activeBgColor;
    }

    public int getVeryLightActiveBgColor() {
        return veryLightActiveBgColor;
    }

    // region building blocks
    private static GradientDrawable shape(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        // The corner radius is in pixels, and 0 gives square corners.
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    private static GradientDrawable stroke(Context context, int fill, int strokeColor, int strokeDp, float radius) {
        GradientDrawable drawable = shape(fill, radius);
        // Only the stroke width is converted from dp here; the radius must already be in pixels.
        drawable.setStroke(dpToPx(context, strokeDp), strokeColor);
        return drawable;
    }

    private static GradientDrawable gradient(int top, int bottom) {
        // A two-stop linear gradient with the first colour at the top.
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{top, bottom});
    }

    private static GradientDrawable icon(Context context, int color, boolean round) {
        // Oval icons pass radius 0 because OVAL ignores it, while square icons get 3 dp corners.
        // setSize gives a 24 dp intrinsic size, which a bare GradientDrawable does not have.
        GradientDrawable drawable = shape(color, round ? 0 : dpToPx(context, 3));
        if (round) drawable.setShape(GradientDrawable.OVAL);
        drawable.setSize(dpToPx(context, 24), dpToPx(context, 24));
        return drawable;
    }

    private static StateListDrawable states(int[] state, Drawable on, Drawable normal) {
        StateListDrawable drawable = new StateListDrawable();
        // The specific state is added before the empty catch-all so it gets checked first.
        drawable.addState(state, on);
        drawable.addState(OTHER, normal);
        return drawable;
    }

    private static ColorStateList colors(int[] state, int on, int normal) {
        return new ColorStateList(new int[][]{state, OTHER}, new int[]{on, normal});
    }

    /** Pressed, checked, selected or activated show the "on" colour. */
    private static ColorStateList activeColors(int on, int normal) {
        // Example: a checked row that is not pressed fails PRESSED, matches CHECKED and gets "on",
        // while a plain row falls through to OTHER and gets "normal".
        return new ColorStateList(new int[][]{PRESSED, CHECKED, SELECTED, ACTIVATED, OTHER}, new int[]{on, on, on, on, normal});
    }

    private static StateListDrawable activeStates(Drawable on, Drawable normal) {
        StateListDrawable drawable = new StateListDrawable();
        // These are the same four states as activeColors, so a background and text built from the
        // pair switch together.
        drawable.addState(PRESSED, on);
        drawable.addState(CHECKED, on);
        drawable.addState(SELECTED, on);
        drawable.addState(ACTIVATED, on);
        drawable.addState(OTHER, normal);
        return drawable;
    }

    private Drawable iconSelector(Context context, boolean round) {
        // Both icons have the same shape: the active colour when on, the medium text colour
        // otherwise.
        return activeStates(icon(context, activeBgColor, round), icon(context, mediumContentBgFontColor, round));
    }

    private float radius(Context context) {
        // A 6 dp corner radius, returned in pixels, shared by fields, popups, dates and button
        // segments.
        return dpToPx(context, 6);
    }
    // endregion

    // region text colours
    public ColorStateList textHintSelector(Context context) {
        // A focused field shows a darker hint than an unfocused one.
        return colors(FOCUSED, mediumContentBgFontColor, hintColor);
    }

    public ColorStateList listItemActiveTextSelector(Context context) {
        return activeColors(activeBgFontColor, contentBgFontColor);
    }

    public ColorStateList listItemActiveTextSelectorInverted(Context context) {
        // Same "on" colour as listItemActiveTextSelector, but the normal state uses
        // activeTextColor instead of the dark content colour.
        return activeColors(activeBgFontColor, activeTextColor);
    }

    public ColorStateList profileTextSelector(Context context) {
        return activeColors(activeTextColor, contentBgFontColor);
    }

    public ColorStateList buttonTextCheckedSelector(Context context) {
        return activeColors(activeBgFontColor, activeTextColor);
    }

    public ColorStateList buttonTextPressedSelector(Context context) {
        // Same pair as buttonTextCheckedSelector. activeColors already covers pressed, so the two
        // results are identical.
        return activeColors(activeBgFontColor, activeTextColor);
    }

    public ColorStateList pickerItemCheckedTextSelector(Context context) {
        return activeColors(activeBgFontColor, contentBgFontColor);
    }

    public ColorStateList timePickerItemTextSelector(Context context) {
        return activeColors(activeTextColor, mediumContentBgFontColor);
    }

    public ColorStateList sectionItemTextSelector(Context context) {
        return activeColors(activeTextColor, contentBgFontColor);
    }

    public ColorStateList radioItemTextSelector(Context context) {
        return activeColors(activeTextColor, contentBgFontColor);
    }

    public ColorStateList messageIndicatorTextSelector(Context context) {
        // Pairs with messageIndicatorSelector, giving white text on the active-colour dot when
        // active and active-colour text on the white dot otherwise.
        return activeColors(activeBgFontColor, activeBgColor);
    }

    public ColorStateList dateItemTextSelector(Context context) {
        // DISABLED comes first, so a disabled date shows the hint colour even when selected or
        // pressed. A selected date gets white text to sit on dateItemBgSelector's filled shape.
        return new ColorStateList(new int[][]{DISABLED, SELECTED, PRESSED, OTHER},
                new int[]{hintColor, activeBgFontColor, activeBgFontColor, contentBgFontColor});
    }
    // endregion

    // region backgrounds
    public Drawable fieldBgSelector(Context context) {
        // Both states use the field fill and a 1 dp border, and only the border colour changes on
        // focus, so the field's outline stays the same size.
        return states(FOCUSED, stroke(context, fieldBgColor, activeBgColor, 1, radius(context)), stroke(context, fieldBgColor, separatorBgColor, 1, radius(context)));
    }

    public Drawable profileItemSelector(Context context) {
        // ColorDrawables fill the whole bounds with no rounding.
        return activeStates(new ColorDrawable(veryLightActiveBgColor), new ColorDrawable(contentBgColor));
    }

    public Drawable profileListItemSelector(Context context) {
        // Builds a new drawable identical to profileItemSelector's.
        return profileItemSelector(context);
    }

    public Drawable listItemActiveBgSelector(Context context) {
        return activeStates(new ColorDrawable(activeBgColor), new ColorDrawable(contentBgColor));
    }

    public Drawable infoListBgSelector(Context context) {
        // The transparent normal state lets whatever lies behind the row show through.
        return activeStates(new ColorDrawable(veryLightActiveBgColor), new ColorDrawable(Color.TRANSPARENT));
    }

    public Drawable pickerItemCheckedBgSelector(Context context) {
        return activeStates(new ColorDrawable(activeBgColor), new ColorDrawable(Color.TRANSPARENT));
    }

    public Drawable checkboxBgCheckedSelector(Context context) {
        // A checked box is a filled square with 3 dp corners. An unchecked box is white with a 1
        // dp medium-grey outline and the same corners.
        return activeStates(shape(activeBgColor, dpToPx(context, 3)), stroke(context, contentBgColor, mediumContentBgFontColor, 1, dpToPx(context, 3)));
    }

    public Drawable dateItemBgSelector(Context context) {
        // Only SELECTED lights up, unlike dateItemPressedBgSelector, which uses all four active
        // states and the darker pressed colour.
        return states(SELECTED, shape(activeBgColor, radius(context)), new ColorDrawable(Color.TRANSPARENT));
    }

    public Drawable dateItemPressedBgSelector(Context context) {
        return activeStates(shape(pressedActiveBgColor, radius(context)), new ColorDrawable(Color.TRANSPARENT));
    }

    public Drawable calenderButtonOnclickBackground(Context context) {
        return states(PRESSED, shape(veryLightActiveBgColor, radius(context)), new ColorDrawable(Color.TRANSPARENT));
    }

    public Drawable premiumMenuBorderSelector(Context context, int borderDp) {
        // The caller gives the border width in dp. The fill is transparent and the corners square,
        // so only the frame shows, and activating the view switches the frame from the premium
        // colour to the active colour.
        return states(ACTIVATED, stroke(context, Color.TRANSPARENT, activeBgColor, borderDp, 0),
                stroke(context, Color.TRANSPARENT, premiumColor, borderDp, 0));
    }

    public Drawable premiumMenuIndicatorSelector(Context context) {
        return states(ACTIVATED, shape(activeBgColor, radius(context)), shape(premiumColor, radius(context)));
    }

    public Drawable messageIndicatorSelector(Context context) {
        // Radius 0 does not matter because setShape(OVAL) follows, making both states circles.
        GradientDrawable normal = shape(activeBgFontColor, 0);
        normal.setShape(GradientDrawable.OVAL);
        GradientDrawable pressed = shape(activeBgColor, 0);
        pressed.setShape(GradientDrawable.OVAL);
        return activeStates(pressed, normal);
    }

    public Drawable buttonBgLeftCheckedSelector(Context context) {
        // Corner flags in the order segment reads them; the left end rounds only its top-left and
        // bottom-left corners.
        return segment(context, new float[]{1, 0, 0, 1}, true);
    }

    public Drawable buttonBgStraightCheckedSelector(Context context) {
        // No corners rounded, for a segment between two others.
        return segment(context, new float[]{0, 0, 0, 0}, true);
    }

    public Drawable buttonBgRightCheckedSelector(Context context) {
        return segment(context, new float[]{0, 1, 1, 0}, true);
    }

    public Drawable buttonBgLeftPressedFormSelector(Context context) {
        return segment(context, new float[]{1, 0, 0, 1}, false);
    }

    public Drawable buttonBgRightPressedFormSelector(Context context) {
        return segment(context, new float[]{0, 1, 1, 0}, false);
    }

    public Drawable buttonBgPressedFormSelector(Context context) {
        // All four corners rounded, for a button that stands alone.
        return segment(context, new float[]{1, 1, 1, 1}, false);
    }

    /** A segment of a button row: corners (top-left, top-right, bottom-right, bottom-left) rounded where 1. */
    private Drawable segment(Context context, float[] corners, boolean checkable) {
        float r = radius(context);
        // Each flag becomes an x and a y radius, the eight-value order setCornerRadii expects.
        // Example: radius 12 px with flags {1,0,0,1} gives {12,12,0,0,0,0,12,12}, rounding only
        // the left side.
        float[] radii = {corners[0] * r, corners[0] * r, corners[1] * r, corners[1] * r, corners[2] * r, corners[2] * r, corners[3] * r, corners[3] * r};
        // The radius 0 passed to stroke is replaced by setCornerRadii. Both states keep the same 1
        // dp active-colour border, so switching states does not move the outline.
        GradientDrawable on = stroke(context, activeBgColor, activeBgColor, 1, 0);
        on.setCornerRadii(radii);
        GradientDrawable off = stroke(context, contentBgColor, activeBgColor, 1, 0);
        off.setCornerRadii(radii);
        // Checkable segments light up in any of the four active states, while form buttons light
        // up only while pressed.
        return checkable ? activeStates(on, off) : states(PRESSED, on, off);
    }

    public Drawable colorCardBgGradient(Context context) {
        // Fades from transparent at the top to translucent black at the bottom.
        return gradient(Color.TRANSPARENT, Color.argb(0xCC, 0, 0, 0));
    }

    public Drawable colorHeaderBgGradient(Context context) {
        return gradient(activeBgColor, pressedActiveBgColor);
    }

    public Drawable colorActiveBgGradient(Context context) {
        return gradient(activeBgColor, pressedActiveBgColor);
    }

    public Drawable colorServicesBgGradient(Context context) {
        return gradient(veryLightActiveBgColor, contentBgColor);
    }

    public Drawable blackTransGradient(Context context) {
        return gradient(Color.TRANSPARENT, Color.argb(0x99, 0, 0, 0));
    }

    public Drawable reverseBlackTransGradient(Context context) {
        // The reverse of blackTransGradient, with the dark end at the top.
        return gradient(Color.argb(0x99, 0, 0, 0), Color.TRANSPARENT);
    }

    public Drawable popupWindowBg(Context context) {
        return stroke(context, contentBgColor, separatorBgColor, 1, radius(context));
    }

    public Drawable rectGradientForm(Context context) {
        // Square corners; rectRoundCornerGradientForm below is the same with the shared radius.
        return stroke(context, fieldBgColor, separatorBgColor, 1, 0);
    }

    public Drawable rectRoundCornerGradientForm(Context context) {
        return stroke(context, fieldBgColor, separatorBgColor, 1, radius(context));
    }

    public Drawable rectRoundCornerActiveColor(Context context) {
        return states(PRESSED, shape(pressedActiveBgColor, radius(context)), shape(activeBgColor, radius(context)));
    }

    public Drawable rectRoundCornerTrans(Context context) {
        return shape(Color.TRANSPARENT, radius(context));
    }

    public Drawable seekBarSolidBgStyle(Context context) {
        Drawable background = shape(separatorBgColor, radius(context));
        // The grey background is the full track. The progress shape is wrapped in a ClipDrawable
        // that shows a horizontal slice from the start edge, sized by the drawable's level.
        Drawable progress = new ClipDrawable(shape(activeBgColor, radius(context)), Gravity.START, ClipDrawable.HORIZONTAL);
        LayerDrawable layers = new LayerDrawable(new Drawable[]{background, progress});
        // ProgressBar and SeekBar look up these two ids in a LayerDrawable to find the track and
        // the layer whose level they set. Without the ids, the progress layer is not driven.
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        return layers;
    }

    public Drawable statusGreen(Context context) {
        // Green is the only status colour written inline rather than taken from a field.
        return status(context, Color.rgb(0x2E, 0x7D, 0x32));
    }

    public Drawable statusRed(Context context) {
        return status(context, errorColor);
    }

    public Drawable statusGray(Context context) {
        return status(context, hintColor);
    }

    public Drawable statusBlue(Context context) {
        return status(context, activeBgColor);
    }

    private Drawable status(Context context, int color) {
        // Radius 0 followed by OVAL gives a circle, and setSize gives it a 10 dp intrinsic size
        // for places that lay drawables out by that size.
        GradientDrawable dot = shape(color, 0);
        dot.setShape(GradientDrawable.OVAL);
        dot.setSize(dpToPx(context, 10), dpToPx(context, 10));
        return dot;
    }
    // endregion

    // region icons (placeholder shapes)
    public Drawable browserBackSelector(Context context) {
        return iconSelector(context, false);
    }

    public Drawable browserRefreshSelectorInverse(Context context) {
        // The reverse of iconSelector's scheme: the active colour normally and the darker pressed
        // colour when in any active state.
        return activeStates(icon(context, pressedActiveBgColor, true), icon(context, activeBgColor, true));
    }

    public Drawable closeSelector(Context context) {
        return iconSelector(context, true);
    }

    public Drawable closePressedSelector(Context context) {
        // Unlike closeSelector, only PRESSED switches colour here.
        return states(PRESSED, icon(context, activeBgColor, true), icon(context, mediumContentBgFontColor, true));
    }

    public Drawable checkmarkSelector(Context context) {
        // Nothing shows unless the view is activated, and the transparent ColorDrawable has no
        // intrinsic size.
        return states(ACTIVATED, icon(context, activeBgColor, true), new ColorDrawable(Color.TRANSPARENT));
    }

    public Drawable premiumCrownSelector(Context context) {
        // Activated uses the white font colour and otherwise the premium colour, the same trigger
        // premiumMenuBorderSelector uses.
        return states(ACTIVATED, icon(context, activeBgFontColor, false), icon(context, premiumColor, false));
    }

    public Drawable starSelector(Context context) {
        return activeStates(icon(context, premiumColor, true), icon(context, separatorBgColor, true));
    }

    public Drawable radioPlayButtonSelector(Context context) {
        return states(PRESSED, icon(context, pressedActiveBgColor, true), icon(context, activeBgColor, true));
    }

    public Drawable radioStopButtonSelector(Context context) {
        return states(PRESSED, icon(context, pressedActiveBgColor, false), icon(context, activeBgColor, false));
    }

    public Drawable profileSelector(Context context) {
        return iconSelector(context, true);
    }

    public Drawable iconViewAll(Context context) {
        return icon(context, activeTextColor, false);
    }

    public Drawable iconStoreOrderRemove(Context context) {
        // Shown in the error colour normally and in the darker active colour while pressed.
        return states(PRESSED, icon(context, pressedActiveBgColor, true), icon(context, errorColor, true));
    }

    public Drawable iconSettingsSelector(Context context) {
        return iconSelector(context, true);
    }

    public Drawable iconRequestselector(Context context) {
        return iconSelector(context, false);
    }

    public Drawable iconMessagesSelector(Context context) {
        return iconSelector(context, false);
    }

    public Drawable iconLanguageSelector(Context context) {
        return iconSelector(context, true);
    }

    public Drawable iconFolioSelector(Context context) {
        return iconSelector(context, false);
    }

    /** The given drawable in the theme's active text colour. */
    public Drawable iconInfoScreen(Context context, int drawableRes) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        // Falls back to a square placeholder in the same colour when the resource yields no
        // drawable.
        if (drawable == null) return icon(context, activeTextColor, false);
        // mutate() gives this drawable its own state, so the tint does not spread to other
        // drawables loaded from the same resource. wrap lets DrawableCompat apply the tint on
        // older API levels.
        drawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(drawable, activeTextColor);
        return drawable;
    }
    // endregion
}
