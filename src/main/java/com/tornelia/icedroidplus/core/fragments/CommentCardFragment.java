/*
 * Loads the comment-card questions for the guest's language and shows each as a rating row or a
 * free-form row. The questions list is shared between the rows and send. send reads each
 * question's rating and answer from those same objects and posts them, with the guest id, on a
 * pool thread, then reports the result in a toast.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.CommentCardFreeFormRow;
import com.tornelia.icedroidplus.core.domain.CommentCardQuestion;
import com.tornelia.icedroidplus.core.domain.CommentCardRatingRow;
import com.tornelia.icedroidplus.core.domain.GuestUserInfo;
import com.tornelia.icedroidplus.core.global.domain.Row;
import com.tornelia.icedroidplus.core.global.utility.JSONBuilder;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The guest comment card: each question rated with stars or answered in free text, then sent.
 */
public class CommentCardFragment extends InfoListFragment<List<CommentCardQuestion>> {
    public static final String TAG = "CommentCardFragment";

    /**
     * Starts empty so a send before any data arrives posts an empty answers array.
     */
    private List<CommentCardQuestion> questions = new ArrayList<>();

    @Override
    protected List<CommentCardQuestion> loadData() {
        String answer = post(CommentCardQuestion.URL, new JSONBuilder().addField("languageId", language.getLanguageId(context)).toString());
        return answer == null ? null : CommentCardQuestion.parseJsonList(answer);
    }

    @Override
    protected ListAdapter adapterFor(List<CommentCardQuestion> data) {
        questions = data;
        LayoutInflater inflater = LayoutInflater.from(context);
        final List<Row<CommentCardQuestion>> rows = new ArrayList<>();
        for (CommentCardQuestion question : data) {
            // Rating questions get a CommentCardRatingRow, all others a CommentCardFreeFormRow.
            rows.add(question.isRating() ? new CommentCardRatingRow(context, inflater, question)
                    : new CommentCardFreeFormRow(context, inflater, question));
        }
        return new BaseAdapter() {
            @Override
            public int getCount() {
                return rows.size();
            }

            @Override
            public Object getItem(int position) {
                return rows.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getItemViewType(int position) {
                // Type 0 is for rating rows and 1 for free-form rows, so a recycled convertView is
                // only handed to a row of the same kind.
                return rows.get(position) instanceof CommentCardRatingRow ? 0 : 1;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return rows.get(position).getView(position, convertView, parent);
            }
        };
    }

    @Override
    protected void show(List<CommentCardQuestion> data) {
        super.show(data);
        // The submit button follows the list's visibility, so it is hidden whenever the list is.
        submit.setVisibility(list.getVisibility());
        submit.setOnClickListener(v -> send());
    }

    private void send() {
        JSONArray answers = new JSONArray();
        for (CommentCardQuestion question : questions) {
            JSONObject answer = new JSONObject();
            try {
                // Every question is sent, answered or not, under the keys QuestionId, Rating and
                // Answer.
                answer.put("QuestionId", question.questionId);
                answer.put("Rating", question.rating);
                answer.put("Answer", question.answer);
            } catch (org.json.JSONException e) {
                // A JSON failure becomes an unchecked exception on the UI thread instead of a
                // partial send.
                throw new IllegalStateException(e);
            }
            answers.put(answer);
        }
        String body = new JSONBuilder().addField("guestId", GuestUserInfo.getInstance().guestUserId)
                .addField("answers", answers).toString();
        // Disabled before the request so a second tap cannot send twice. It is enabled again only
        // when sending failed, so after a success it stays off.
        submit.setEnabled(false);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            // Any non-null answer counts as sent.
            boolean sent = post(CommentCardQuestion.SUBMIT_URL, body) != null;
            // If the screen was detached meanwhile, the button and toast update is dropped.
            safeRunOnUiThread(() -> {
                submit.setEnabled(!sent);
                Toast.makeText(context, sent ? R.string.info_comment_card_sent : R.string.info_comment_card_not_sent, Toast.LENGTH_LONG).show();
            });
        });
    }

    @Override
    protected int emptyTextId() {
        return R.string.info_no_comment_card;
    }

    @Override
    protected void setIceDescriptions() {
        title.setText(IceDescriptions.get("commentcard", "titleLabel"));
        submit.setText(IceDescriptions.get("commentcard", "submitLabel"));
    }
}
