/*
 * Reads and writes the system clipboard, through the older android.text.ClipboardManager for
 * copyText and readClipboard and through android.content.ClipboardManager with ClipData for the
 * rest. The reading methods return 0 or null when there is no primary clip or the item index is
 * out of range.
 */
package com.oblevex.justinmobile.obscured;

import android.content.ClipData;
import android.content.Context;
import android.text.ClipboardManager;

public class ClipboardUtils
{
    /**
     * Copy the specified text to the system clipboard.
     */
    public static void copyText(final Context context, final String text)
    {
        // Uses the older text-only clipboard API, which sets the clip's text directly.
        final ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(text);
    }

    /**
     * Reads the clipboard text without using it.
     */
    public static void readClipboard(final Context context)
    {
        final ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.getText();
    }

    public static void copyPlainText(final Context context, final String text) {
        final android.content.ClipboardManager clipboard =
                (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip's label is null; only the text is stored, and it replaces the current primary
        // clip.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    public static int getClipItemCount(final Context context) {
        final android.content.ClipboardManager clipboard =
                (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        final ClipData clip = clipboard.getPrimaryClip();
        if (clip == null) {
            return 0;
        }
        return clip.getItemCount();
    }

    /**
     * An index outside 0 to itemCount-1 returns null rather than throwing; coerceToText turns a
     * non-text item, such as a URI or intent, into text.
     */
    public static String getClipText(final Context context, int index)
    {
        final android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        final ClipData clip = clipboard.getPrimaryClip();

        if (clip != null && index >= 0 && clip.getItemCount() > index) {
            final ClipData.Item item = clip.getItemAt(index);
            return String.valueOf(item.coerceToText(context));
        }
        return null;
    }

    /**
     * Same result as getClipText(context, 0).
     */
    public static String getFirstClipText(final Context context)
    {
        final android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        final ClipData clip = clipboard.getPrimaryClip();

        if (clip != null && clip.getItemCount() > 0) {
            final ClipData.Item item = clip.getItemAt(0);
            return String.valueOf(item.coerceToText(context));
        }
        return null;
    }
}
