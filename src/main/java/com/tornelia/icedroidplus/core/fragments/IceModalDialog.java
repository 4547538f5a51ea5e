/*
 * Builds a confirmation dialog entirely in code: a centred message above a row of two buttons,
 * gray on the left and red on the right. The setters only store values in fields. onCreateView
 * reads them once, when the view is built, so texts and listeners must be set before the dialog is
 * shown, and later calls change nothing on screen. A button whose text was never set is laid out
 * but hidden. Cancelling the dialog is forwarded to the stored cancel listener after the
 * fragment's own handling.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.tornelia.icedroidplus.core.utility.IceThemeUtils;

/**
 * A confirmation in a dialog fragment: a message with a red (confirming) and a gray (dismissing)
 * button. Texts and listeners may be set before it is shown; a button shows only once its text is
 * set.
 */
public class IceModalDialog extends DialogFragment {
    private CharSequence message;
    private CharSequence redText;
    private CharSequence grayText;
    private View.OnClickListener redListener;
    private View.OnClickListener grayListener;
    private DialogInterface.OnCancelListener cancelListener;

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public void setRedButton(CharSequence text) {
        redText = text;
    }

    public void setGrayButton(CharSequence text) {
        grayText = text;
    }

    public void setRedButtonClickListener(View.OnClickListener listener) {
        redListener = listener;
    }

    public void setGrayButtonClickListener(View.OnClickListener listener) {
        grayListener = listener;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        IceThemeUtils theme = new IceThemeUtils(requireContext());
        // 16 dp converted to pixels for the current screen density; the same value pads the whole
        // layout and separates the buttons from the message.
        int pad = IceThemeUtils.dpToPx(requireContext(), 16);
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView text = new TextView(requireContext());
        text.setGravity(Gravity.CENTER);
        text.setTextColor(theme.contentBgFontColor);
        text.setText(message);
        root.addView(text);

        LinearLayout buttons = new LinearLayout(requireContext());
        buttons.setPadding(0, pad, 0, 0);
        // Both buttons get width 0 and weight 1, so they split the row evenly; when one is hidden
        // with GONE it takes no space and the other fills the whole row. The gray text colour is
        // the default colour of the pressed-state selector.
        buttons.addView(button(grayText, grayListener, theme.buttonBgPressedFormSelector(requireContext()), theme.buttonTextPressedSelector(requireContext()).getDefaultColor()),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(button(redText, redListener, theme.rectRoundCornerActiveColor(requireContext()), theme.activeBgFontColor),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons);
        return root;
    }

    private Button button(CharSequence label, View.OnClickListener listener, android.graphics.drawable.Drawable background, int textColor) {
        Button button = new Button(requireContext());
        button.setText(label);
        button.setBackground(background);
        button.setTextColor(textColor);
        button.setOnClickListener(listener);
        // A null label hides the button with GONE rather than INVISIBLE, so it leaves no gap; its
        // listener is still attached but cannot be reached.
        button.setVisibility(label == null ? View.GONE : View.VISIBLE);
        return button;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // The fragment's own cancel handling runs first, then the optional listener gets the same
        // dialog.
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }
}
