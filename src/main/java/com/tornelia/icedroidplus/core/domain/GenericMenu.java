package com.tornelia.icedroidplus.core.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A menu of the property's web service (card, section, airline page...). Subclasses parse their
 * own keys and share the common ones through parseCommonAttributes.
 */
public class GenericMenu implements Parcelable {
    public String type;
    public String title;
    public String description;
    public String name;
    public String id;
    public String systemFunction;
    public String link;
    public String video;
    public String linksMenuId;
    public String background;
    public String imageMedium;
    public boolean isPremium;
    public boolean includeInCarousel;
    public boolean isCheckerboardLayout;
    public String sectionOrder;
    public String sectionTitle;
    public String sectionSubtitle;
    public String sectionImage;
    public String sectionDescription;
    public String checkerboardImage;
    public String checkerboardSubTitle;
    public List<GenericMenu> children = new ArrayList<>();

    public GenericMenu() {
    }

    protected GenericMenu(Parcel in) {
        String[] texts = in.createStringArray();
        type = texts[0];
        title = texts[1];
        description = texts[2];
        name = texts[3];
        id = texts[4];
        systemFunction = texts[5];
        link = texts[6];
        video = texts[7];
        linksMenuId = texts[8];
        background = texts[9];
        imageMedium = texts[10];
        sectionTitle = texts[11];
        sectionSubtitle = texts[12];
        sectionImage = texts[13];
        sectionDescription = texts[14];
        checkerboardImage = texts[15];
        checkerboardSubTitle = texts[16];
        sectionOrder = texts[17];
        boolean[] flags = in.createBooleanArray();
        isPremium = flags[0];
        includeInCarousel = flags[1];
        isCheckerboardLayout = flags[2];
        children = in.createTypedArrayList(CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[]{type, title, description, name, id, systemFunction, link, video,
                linksMenuId, background, imageMedium, sectionTitle, sectionSubtitle, sectionImage,
                sectionDescription, checkerboardImage, checkerboardSubTitle, sectionOrder});
        dest.writeBooleanArray(new boolean[]{isPremium, includeInCarousel, isCheckerboardLayout});
        dest.writeTypedList(children);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Menus come back as GenericMenu, with their common fields. */
    public static final Creator<GenericMenu> CREATOR = new Creator<GenericMenu>() {
        @Override
        public GenericMenu createFromParcel(Parcel in) {
            return new GenericMenu(in);
        }

        @Override
        public GenericMenu[] newArray(int size) {
            return new GenericMenu[size];
        }
    };

    /**
     * Reads the keys every menu may carry into the given menu and returns it; keys that are absent
     * leave the field as it was.
     */
    public static GenericMenu parseCommonAttributes(JSONObject object, GenericMenu menu) {
        if (object.has("BackgroundImage")) menu.background = object.optString("BackgroundImage");
        if (object.has("ImageMedium")) menu.imageMedium = object.optString("ImageMedium");
        if (object.has("IsPremium")) menu.isPremium = object.optBoolean("IsPremium");
        if (object.has("IncludeInCarousel")) menu.includeInCarousel = object.optBoolean("IncludeInCarousel");
        if (object.has("IsCheckerboardLayout")) menu.isCheckerboardLayout = object.optBoolean("IsCheckerboardLayout");
        if (object.has("SectionOrder")) menu.sectionOrder = object.optString("SectionOrder");
        if (object.has("SectionTitle")) menu.sectionTitle = object.optString("SectionTitle");
        if (object.has("SectionSubtitle")) menu.sectionSubtitle = object.optString("SectionSubtitle");
        if (object.has("SectionImage")) menu.sectionImage = object.optString("SectionImage");
        if (object.has("SectionDescription")) menu.sectionDescription = object.optString("SectionDescription");
        if (object.has("CheckerboardImage")) menu.checkerboardImage = object.optString("CheckerboardImage");
        if (object.has("CheckerboardSubTitle")) menu.checkerboardSubTitle = object.optString("CheckerboardSubTitle");
        JSONArray children = object.optJSONArray("ChildMenus");
        if (children != null) menu.children = new ArrayList<>(CardMenu.parseJsonList(children));
        return menu;
    }
}
