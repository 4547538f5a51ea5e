/*
 * Shows one comment card question with five star buttons and stores the chosen star count as the
 * question's rating. getView binds the number, the text and the stars, lighting as many stars as
 * the stored rating. A shared click listener finds which star was pressed from the stars list,
 * records the rating as text and relights the stars.
 */
package com.tornelia.icedroidplus.core.domain;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.global.domain.Row;
import com.tornelia.icedroidplus.core.utility.IceThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class CommentCardRatingRow extends Row<CommentCardQuestion> {

  private static class Holder {

    TextView number;
    TextView question;
    ImageButton star0;
    ImageButton star1;
    ImageButton star2;
    ImageButton star3;
    ImageButton star4;
  }

  /**
   * The five star buttons of the view bound most recently, in order; the click listener finds a
   * star's number by its position here.
   */
  private List<View> stars = new ArrayList<View>();

  /**
   * Clicking the star at index 2 stores rating "3", lights stars 0 to 2 and unlights stars 3 and
   * 4.
   */
  private View.OnClickListener starClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      int starNumber = stars.indexOf(v);
      mItem.rating = Integer.toString(starNumber + 1);

      for (int i = 0; i < stars.size(); i++) {
        stars.get(i).setActivated(i <= starNumber);
      }
    }
  };

  private IceThemeUtils mTheme = new IceThemeUtils();

  public CommentCardRatingRow(Context context, LayoutInflater inflater, CommentCardQuestion item) {
    super(context, inflater, item);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Holder holder;

    if (convertView == null) {
      holder = new Holder();
      convertView = mInflater.inflate(R.layout.comment_card_rating_row_layout, null);

      holder.number = (TextView) convertView.findViewById(R.id.commentcardrating_number);
      holder.question = (TextView) convertView.findViewById(R.id.commentcardrating_question);
      holder.star0 = (ImageButton) convertView.findViewById(R.id.commentcardrating_star0);
      holder.star1 = (ImageButton) convertView.findViewById(R.id.commentcardrating_star1);
      holder.star2 = (ImageButton) convertView.findViewById(R.id.commentcardrating_star2);
      holder.star3 = (ImageButton) convertView.findViewById(R.id.commentcardrating_star3);
      holder.star4 = (ImageButton) convertView.findViewById(R.id.commentcardrating_star4);

      holder.star0.setImageDrawable(mTheme.starSelector(mContext));
      holder.star1.setImageDrawable(mTheme.starSelector(mContext));
      holder.star2.setImageDrawable(mTheme.starSelector(mContext));
      holder.star3.setImageDrawable(mTheme.starSelector(mContext));
      holder.star4.setImageDrawable(mTheme.starSelector(mContext));

      convertView.setTag(holder);

    } else {
      holder = (Holder) convertView.getTag();
    }

    // Star state is restored from mItem.rating below, so a recycled view never keeps the lit stars
    // of the row it showed before.
    holder.number.setText(mContext.getString(R.string.comment_card_number_format, (position + 1)));
    holder.question.setText(mItem.question);

    // Cleared and refilled at each bind so that indexOf in the click listener matches the stars of
    // the current view.
    stars.clear();
    stars.add(holder.star0);
    stars.add(holder.star1);
    stars.add(holder.star2);
    stars.add(holder.star3);
    stars.add(holder.star4);

    // Ratings are stored as text: null or non-numeric text lights no stars, and "3" lights the
    // first three.
    int lit = 0;
    if (mItem.rating != null) {
      try {
        lit = Integer.parseInt(mItem.rating);
      } catch (NumberFormatException e) {
        lit = 0;
      }
    }
    for (int i = 0; i < stars.size(); i++) {
      stars.get(i).setActivated(i < lit);
    }

    holder.star0.setOnClickListener(starClickListener);
    holder.star1.setOnClickListener(starClickListener);
    holder.star2.setOnClickListener(starClickListener);
    holder.star3.setOnClickListener(starClickListener);
    holder.star4.setOnClickListener(starClickListener);

    return convertView;
  }
}
