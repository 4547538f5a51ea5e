/*
 * Shows one free-text comment card question in a list: its number, its text and an edit field for
 * the answer. At each bind the field is filled from the question's stored answer. A text watcher
 * writes every edit back to the question HTML-encoded, and htmlDecode undoes that encoding for
 * display.
 */
package com.tornelia.icedroidplus.core.domain;

import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornelia.android.widget.EditTextPlus;
import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.global.domain.Row;
import com.tornelia.icedroidplus.core.utility.IceThemeUtils;
import com.tornelia.icedroidplus.core.utility.listeners.SimpleTextWatcher;

public class CommentCardFreeFormRow extends Row<CommentCardQuestion> {

  private static class Holder {
    TextView number;
    TextView question;
    EditTextPlus answer;
  }

  private IceThemeUtils mTheme = new IceThemeUtils();

  public CommentCardFreeFormRow(Context context, LayoutInflater inflater, CommentCardQuestion item) {
    super(context, inflater, item);
  }

  /**
   * One watcher per row, always writing into this row's question.
   */
  private TextWatcher textWatcher = new SimpleTextWatcher() {
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // The answer is stored HTML-encoded as the user types, so "a<b" is kept as "a&lt;b";
      // consumers get encoded text.
      mItem.answer = TextUtils.htmlEncode(s.toString());
    }
  };

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Holder holder;

    if (convertView == null) {
      holder = new Holder();
      convertView = mInflater.inflate(R.layout.comment_card_free_form_row_layout, null);

      holder.number = (TextView) convertView.findViewById(R.id.commentcardfreeform_number);
      holder.question = (TextView) convertView.findViewById(R.id.commentcardfreeform_question);
      holder.answer = (EditTextPlus) convertView.findViewById(R.id.commentcardfreeform_answer);
      holder.answer.setBackground(mTheme.rectRoundCornerGradientForm(mContext));
      convertView.setTag(holder);

    } else {
      holder = (Holder) convertView.getTag();
    }


    // Question numbers are one-based: position 0 shows number 1.
    holder.number.setText(mContext.getString(R.string.comment_card_number_format, (position + 1)));
    holder.question.setText(mItem.question);

    // The watcher is removed before setText so that filling the field from mItem.answer does not
    // write back into the answer, and so that a recycled view stops updating the question it
    // showed before.
    holder.answer.removeAllTextChangedListeners();
    holder.answer.setText(htmlDecode(mItem.answer));
    holder.answer.addTextChangedListener(textWatcher);

    return convertView;
  }

  /**
   * Reverses the encoding applied by the watcher. &amp; is replaced last so an encoded literal is
   * not decoded twice: "&amp;lt;" becomes "&lt;", not "<".
   */
  private static String htmlDecode(String s) {
    if (s == null) {
      return null;
    }
    return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
        .replace("&#39;", "'").replace("&amp;", "&");
  }


}
