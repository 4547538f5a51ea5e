/*
 * Turns menu JSON into CardMenu objects, returned as GenericMenu lists. parseJsonList reads a flat
 * list and passes each element through parseJson. parseJsonForPremium instead walks the nested
 * ChildMenus and keeps only menus marked premium. Each parser logs and swallows its errors and
 * returns what it has, or an empty list.
 */
package com.tornelia.icedroidplus.core.domain;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CardMenu extends GenericMenu {

  //Tag
  public final static String TAG = "CardMenu";

  /* FUNCTIONS */
  // JSON
  public static List<GenericMenu> parseJsonList(String json) {
    // Accepts either a bare array of menus or an object holding them under Items; anything else,
    // or a parse error, is logged and gives an empty list.
    try {
      Object object = new JSONTokener(json).nextValue();
      if (object instanceof JSONArray)
        return parseJsonList((JSONArray) object);
      else if (object instanceof JSONObject)
        return parseJsonList(((JSONObject) object).optJSONArray("Items"));
      else
        throw new IllegalArgumentException("Unexpected JSON " + object);
    } catch (Exception e) {
      IceLogger.e(TAG, "Failed to parse menu", e);
    }

    return Collections.emptyList();
  }

  public static List<GenericMenu> parseJsonList(JSONArray items) {
    final List<GenericMenu> list = new ArrayList<>();

    try {
      // An error on one element stops the loop, and the menus parsed before it are returned.
      for (int i = 0; i < items.length(); i++) {
        final JSONObject object = items.getJSONObject(i);
        final CardMenu item = CardMenu.parseJson(object);
        list.add(item);
      }
    } catch (Exception e) {
      IceLogger.e(TAG, "Failed to parse menu", e);
    }

    return list;
  }

  /**
   * On a JSONException the item is returned with only the fields read before the failure. Video is
   * read from Video when that key is present, else from VideoId; LinksMenuId is set only when
   * present.
   */
  public static CardMenu parseJson(JSONObject object) {
    CardMenu item = new CardMenu();

    try {
      item.type = object.getString("__type");
      item.title = object.getString("MenuTitle");
      item.description = object.optString("MenuDescription");
      item.name = object.getString("MenuName");
      item.id = object.getString("MenuId");
      item.systemFunction = object.getString("SystemFunction");
      item.link = object.getString("Link");
      // The cast requires parseCommonAttributes to hand back a CardMenu; it fills the fields
      // shared by the menu types.
      item = (CardMenu) parseCommonAttributes(object, item);

      if (object.has("Video")) {
        item.video = object.getString("Video");
      } else {
        item.video = object.getString("VideoId");
      }

      if (object.has("LinksMenuId")) {
        item.linksMenuId = object.getString("LinksMenuId");
      }

    } catch (JSONException e) {
      IceLogger.e(TAG, "Failed to parse menu", e);
    }

    return item;
  }

  public static List<GenericMenu> parseJsonForPremium(String json) {
    try {
      IceLogger.d(TAG, "parsing json: " + json);
      return parseJsonForPremium(new JSONArray(json));
    } catch (Exception e) {
      IceLogger.e(TAG, "Failed to parse menu", e);
    }

    return Collections.emptyList();
  }

  /**
   * Walks the menu tree depth-first, adding each premium menu before the premium menus found among
   * its ChildMenus, so a premium parent with one premium child gives [parent, child]. A menu that
   * is not premium is left out, but its children are still searched. A missing ChildMenus gives
   * null, and the recursion turns that into nothing added.
   */
  public static List<GenericMenu> parseJsonForPremium(JSONArray items) {
    if (items == null) {
      return Collections.emptyList();
    }
    final List<GenericMenu> list = new ArrayList<>();

    try {
      for (int i = 0; i < items.length(); i++) {
        final JSONObject object = items.getJSONObject(i);
        final CardMenu item = new CardMenu();

        item.type = object.getString("__type");
        item.title = object.getString("MenuTitle");
        item.description = object.optString("MenuDescription");
        item.name = object.getString("MenuName");
        item.id = object.getString("MenuId");
        item.systemFunction = object.getString("SystemFunction");
        item.link = object.getString("Link");
        CardMenu cardMenu = (CardMenu) parseCommonAttributes(object, item);

        if (object.has("Video")) {
          cardMenu.video = object.getString("Video");
        } else {
          cardMenu.video = object.getString("VideoId");
        }
        if (cardMenu.isPremium) {
          list.add(cardMenu);
        }

        JSONArray children = object.optJSONArray("ChildMenus");

        list.addAll(parseJsonForPremium(children));
      }
    } catch (Exception e) {
      IceLogger.e(TAG, "Failed to parse menu", e);
    }

    return list;
  }

}
