/*
 * Lists PropertyLanguage entries with a flag image and display name, and marks the entry whose mId
 * equals persistedLanguageId by activating its check view. The two public constructors differ in
 * layout and styling. One uses language_item_layout and themes the checkmark; the other takes a
 * caller layout, marks it as a dashboard item and themes the name text colour instead.
 */
package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.global.domain.PropertyLanguage;
import com.tornelia.icedroidplus.core.global.utility.IceImageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LanguagesAdapter extends BaseIceAdapter {

    public static final String TAG = "MessagesAdapter";

    private String persistedLanguageId;

    /**
     * Stays an empty immutable list when the input is null or empty; otherwise the input is
     * copied, so later changes to the caller's list are not seen here.
     */
    private List<PropertyLanguage> languages = Collections.emptyList();

    private int itemLayoutId;

    private boolean dashboardItem;

    /**
     * The dashboardItem flag decides, at inflation, whether the checkmark or the text colour is
     * themed.
     */
    private LanguagesAdapter(Context context, List<PropertyLanguage> languages, String persistedLanguageId, int itemLayout, boolean dashboardItem) {
        super(context);

        this.persistedLanguageId = persistedLanguageId;
        this.itemLayoutId = itemLayout;
        this.dashboardItem = dashboardItem;

        if (languages != null && languages.size() > 0) {
            this.languages = new ArrayList<>(languages);
        }
    }

    public LanguagesAdapter(Context context, List<PropertyLanguage> languages, String currentLang) {
        this(context, languages, currentLang, R.layout.language_item_layout, false);
    }

    /**
     * Supplying a layout always selects dashboard styling.
     */
    public LanguagesAdapter(Context context, List<PropertyLanguage> languages, String currentLang, int itemLayout) {
        this(context, languages, currentLang, itemLayout, true);
    }

    @Override
    public int getCount() {
        return languages.size();
    }

    @Override
    public PropertyLanguage getItem(int position) {
        return languages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        LanguageItemHolder holder;

        if (convertView == null) {
            holder = new LanguageItemHolder();

            view = LayoutInflater.from(context).inflate(itemLayoutId,null);

            holder.pbFlagProgress = view.findViewById(R.id.flagprogress);
            holder.ivFlag  = view.findViewById(R.id.flag);
            holder.tvpName = view.findViewById(R.id.item);


            if (dashboardItem) {
                holder.tvpName.setTextColor(mTheme.listItemActiveTextSelector(context));
            } else {
                // In this branch the layout must contain R.id.check, since its image is set
                // without a null check.
                ImageView check = (ImageView)view.findViewById(R.id.check);
                check.setImageDrawable(mTheme.checkmarkSelector(context));
            }

            view.setTag(holder);

        } else {

            // Recycled views keep the styling chosen at inflation; only content and check state
            // are rebound below.
            holder = (LanguageItemHolder)convertView.getTag();
        }

        IceImageManager.getInstance().loadImage(context, languages.get(position).mFlag, holder.ivFlag);

        holder.tvpName.setText(languages.get(position).mDisplayName);
        // The progress view is hidden and the flag shown on every bind, regardless of when the
        // image load finishes.
        holder.pbFlagProgress.setVisibility(View.GONE);
        holder.ivFlag.setVisibility(View.VISIBLE);

        // Only layouts that contain a check view get a selection state; activation is what drives
        // the themed checkmark selector.
        if(view.findViewById(R.id.check)!=null)
        {
            // mId is the receiver, so an entry with a null id would throw here; a null
            // persistedLanguageId just leaves every row inactive.
            if (languages.get(position).mId.equals(persistedLanguageId)) {
                view.findViewById(R.id.check).setActivated(true);
            } else {
                view.findViewById(R.id.check).setActivated(false);
            }
        }

        return view;
    }

    private static class LanguageItemHolder {
        ImageView ivFlag;
        TextView tvpName;
        ProgressBar pbFlagProgress;
    }
}
