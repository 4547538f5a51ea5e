package com.tornelia.icedroidplus.core.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.CardMenu;
import com.tornelia.icedroidplus.core.global.utility.IceImageManager;
import com.tornelia.icedroidplus.core.utility.IceThemeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the phone home's carousel: one menu card each (image and title); a click on a page is
 * handed to the given listener, which reads the current page from the pager.
 */
public class CardMenuCarouselPagerAdapter extends RecyclerView.Adapter<CardMenuCarouselPagerAdapter.PageHolder> {
    private final IceThemeUtils theme;
    private final View.OnClickListener onClickListener;
    private final List<CardMenu> menus = new ArrayList<>();

    public CardMenuCarouselPagerAdapter(IceThemeUtils theme, View.OnClickListener onClickListener) {
        this.theme = theme;
        this.onClickListener = onClickListener;
    }

    public void replaceMenus(List<CardMenu> newMenus) {
        menus.clear();
        menus.addAll(newMenus);
        notifyDataSetChanged();
    }

    public CardMenu getItem(int position) {
        return menus.get(position);
    }

    @Override
    public int getItemCount() {
        return menus.size();
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View page = LayoutInflater.from(parent.getContext()).inflate(R.layout.carousel_page_item, parent, false);
        PageHolder holder = new PageHolder(page);
        holder.title.setBackground(theme.blackTransGradient(parent.getContext()));
        page.setOnClickListener(onClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        CardMenu menu = menus.get(position);
        holder.title.setText(menu.title);
        holder.itemView.setContentDescription(menu.title);
        IceImageManager.getInstance().loadImage(holder.itemView.getContext(), menu.imageMedium, holder.image);
    }

    static class PageHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;

        PageHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.carouselPageImage);
            title = itemView.findViewById(R.id.carouselPageTitle);
        }
    }
}
