package com.tornelia.icedroidplus.core.domain;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A question of the guest comment card, answered with a star rating or in free text.
 */
public class CommentCardQuestion {
  public final static String URL = "WSCommentCard.asmx/getCommentCard";
  public final static String SUBMIT_URL = "WSCommentCard.asmx/saveCommentCard";
  public static final String TAG = "CommentCardQuestion";
  public static final String TYPE_RATING = "Rating";

  public String questionId;
  public String question;
  public String type;
  /** Stars given, "1" to "5"; empty until the guest rates. */
  public String rating = "";
  /** The free-text answer, HTML-encoded; empty until the guest writes. */
  public String answer = "";

  public boolean isRating() {
    return TYPE_RATING.equalsIgnoreCase(type);
  }

  public static List<CommentCardQuestion> parseJsonList(String json) {
    List<CommentCardQuestion> list = new ArrayList<>();
    try {
      JSONArray items = new JSONArray(json);
      for (int i = 0; i < items.length(); i++) {
        JSONObject object = items.getJSONObject(i);
        CommentCardQuestion question = new CommentCardQuestion();
        question.questionId = object.getString("QuestionId");
        question.question = object.getString("Question");
        question.type = object.getString("Type");
        list.add(question);
      }
    } catch (JSONException e) {
      IceLogger.e(TAG, e.getMessage());
    }
    return list;
  }
}
