package com.tornelia.icedroidplus.core.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.global.utility.IceImageManager;
import com.tornelia.icedroidplus.core.utility.IceThemeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the phone home's carousel when no menu goes in it: the property's home images.
 */
public class HomeImagesCarouselPagerAdapter extends RecyclerView.Adapter<HomeImagesCarouselPagerAdapter.ImageHolder> {
    private final IceThemeUtils theme;
    private final List<String> images = new ArrayList<>();

    public HomeImagesCarouselPagerAdapter(IceThemeUtils theme) {
        this.theme = theme;
    }

    public void replaceImages(List<String> newImages) {
        images.clear();
        if (newImages != null) {
            images.addAll(newImages);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View page = LayoutInflater.from(parent.getContext()).inflate(R.layout.carousel_page_item, parent, false);
        page.findViewById(R.id.carouselPageTitle).setVisibility(View.GONE);
        page.setForeground(theme.reverseBlackTransGradient(parent.getContext()));
        return new ImageHolder(page);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
        IceImageManager.getInstance().loadImage(holder.itemView.getContext(), images.get(position), holder.image);
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ImageHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.carouselPageImage);
        }
    }
}
