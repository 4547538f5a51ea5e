/*
 * Builds the whole layout in code: a vertical column with the centred message above a row of two
 * equal-width buttons, gray on the left and red on the right. The layout is padded 16 dp and
 * themed from IceThemeUtils. Both buttons start GONE; setting a button's text makes it visible,
 * and a single visible button fills the row. Click listeners only react to clicks, and nothing
 * here dismisses the dialog.
 */
package com.tornelia.android.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.utility.IceThemeUtils;

/**
 * The app's alert: a message with a red (confirming) and a gray (dismissing) button; a button
 * shows only once its text is set.
 */
public class IceAlertDialog extends BaseIceDialog {
    private final TextView message;
    private final Button redButton;
    private final Button grayButton;

    public IceAlertDialog(Context context) {
        super(context);
        // The no-title feature must be requested before setContentView below.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        IceThemeUtils theme = new IceThemeUtils(context);
        // 16 dp converted to pixels for the current density, used for all the padding.
        int pad = IceThemeUtils.dpToPx(context, 16);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackground(theme.popupWindowBg(context));

        message = new TextView(context);
        message.setTextColor(theme.contentBgFontColor);
        message.setGravity(Gravity.CENTER);
        root.addView(message, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        // Top padding only, to separate the buttons from the message.
        buttons.setPadding(0, pad, 0, 0);
        grayButton = new Button(context);
        grayButton.setBackground(theme.buttonBgPressedFormSelector(context));
        grayButton.setTextColor(theme.buttonTextPressedSelector(context));
        redButton = new Button(context);
        redButton.setBackground(theme.rectRoundCornerActiveColor(context));
        redButton.setTextColor(theme.activeBgFontColor);
        for (Button button : new Button[]{grayButton, redButton}) {
            button.setVisibility(View.GONE);
            // Width 0 with weight 1 shares the row equally between the visible buttons.
            buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        root.addView(buttons);
        setContentView(root);
    }

    public void setMessage(CharSequence text) {
        message.setText(text);
    }

    public void setRedButton(CharSequence text) {
        redButton.setText(text);
        // Only this call makes the button visible; setting a click listener never does.
        redButton.setVisibility(View.VISIBLE);
    }

    public void setGrayButton(CharSequence text) {
        grayButton.setText(text);
        grayButton.setVisibility(View.VISIBLE);
    }

    public void setRedButtonClickListener(View.OnClickListener listener) {
        redButton.setOnClickListener(listener);
    }

    public void setGrayButtonClickListener(View.OnClickListener listener) {
        grayButton.setOnClickListener(listener);
    }
}
