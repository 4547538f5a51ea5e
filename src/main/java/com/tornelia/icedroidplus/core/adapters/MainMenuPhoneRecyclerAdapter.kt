/*
 * Drives the phone main-menu RecyclerView from a list of DataRow values, which AsyncListDiffer
 * diffs off the main thread. Each row's layoutId serves as its view type, so onCreateViewHolder
 * inflates that layout and picks the matching holder, and onBindViewHolder casts the current list
 * entry back to the row type it expects. The carousel holder switches between a pager of clickable
 * menu cards and an auto-rotating pager of home images. The adapter registers with GuestUserInfo
 * while it is attached, and notifyPremiumChanged rebinds every row so the premium decorations
 * follow GuestUserInfo.isPremiumAllowed. All menu clicks reach menuItemClickListener.
 */
package com.tornelia.icedroidplus.core.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.domain.CardMenu
import com.tornelia.icedroidplus.core.domain.GenericMenu
import com.tornelia.icedroidplus.core.domain.GuestUserInfo
import com.tornelia.icedroidplus.core.domain.HomeInfo
import com.tornelia.icedroidplus.core.global.utility.IceImageManager
import com.tornelia.icedroidplus.core.global.utility.Utility
import com.tornelia.icedroidplus.core.utility.IceDescriptions
import com.tornelia.icedroidplus.core.utility.IceThemeUtils
import com.tornelia.icedroidplus.core.utility.listeners.IMenuItemClickListener
import com.tornelia.icedroidplus.core.utility.listeners.ListActiveOnTouchListener
import com.tornelia.icedroidplus.core.widget.CheckerboardMenuRowLayout
import me.relex.circleindicator.CircleIndicator3

/**
 * Rows must be supplied through submitList; getItemCount, getItemViewType and onBindViewHolder all
 * read differ.currentList, so that list is the only data source.
 */
class MainMenuPhoneRecyclerAdapter(context: Context, private val menuItemClickListener: IMenuItemClickListener) : BaseIceRecyclerAdapter(context), PremiumAdapter
{
    // layoutId is both the layout to inflate and the view type, so two row kinds sharing a layout
    // would get the same holder.
    sealed class DataRow(val layoutId: Int)
    {
        data class CarouselRow(val menus: List<CardMenu> = listOf()) : DataRow(R.layout.main_carousel)
        data class MenuItemsRow(val menus: List<GenericMenu>) : DataRow(R.layout.recycler_menu_item_row)
        data class CheckerboardRow(val menu: CardMenu, val direction: CheckerboardMenuRowLayout.Direction) : DataRow(R.layout.recycler_menu_item_checkerboard_row)
        /**
         * As a singleton, the footer is equal and identical to itself, so the differ treats it as
         * one unchanged item across submissions.
         */
        object CheckerboardFooterRow : DataRow(R.layout.recycler_menu_item_checkerboard_footer)
    }

    private val differ = AsyncListDiffer(this, object : DiffUtil.ItemCallback<DataRow>()
    {
        override fun areItemsTheSame(oldItem: DataRow, newItem: DataRow): Boolean
        {
            // Any two carousel rows count as the same item, so a new card list only changes the
            // existing carousel row and is never a remove plus insert. Other rows match only when
            // they are the same instance, so a rebuilt row with equal data is treated as removed
            // and inserted.
            return (oldItem is DataRow.CarouselRow && newItem is DataRow.CarouselRow) || oldItem === newItem
        }

        override fun areContentsTheSame(oldItem: DataRow, newItem: DataRow): Boolean
        {
            // Data class equality compares the menus lists, or the menu and direction, so a
            // matched carousel row is rebound only when its cards differ.
            return oldItem == newItem
        }
    })

    // The differ runs commitCallback once the new list is committed, after the diff has been
    // computed in the background.
    fun submitList(list: List<DataRow>, commitCallback: Runnable)
    {
        differ.submitList(list, commitCallback)
    }

    // Holds two pager adapters and swaps between them in replaceCards, depending on whether any
    // carousel menus exist.
    class CarouselViewHolder(itemView: View, theme: IceThemeUtils, menuItemClickListener: IMenuItemClickListener) : RecyclerView.ViewHolder(itemView)
    {
        private val backgroundImagesCarousel = itemView.findViewById<ViewPager2>(R.id.MainLayout_BackgroundImageCarousel)
        private val carouselDotsIndicator = itemView.findViewById<CircleIndicator3>(R.id.MainLayout_BackgroundImageCarouselIndicator)
        private val container = itemView.findViewById<ViewGroup>(R.id.MainLayout_ImageTitleContainer)
        private val titleView = itemView.findViewById<TextView>(R.id.MainLayout_TitleText)

        /**
         * The click reads the pager's current page instead of the clicked view, so it always opens
         * the card that is showing.
         */
        private val menusAdapter = CardMenuCarouselPagerAdapter(theme, object : View.OnClickListener
        {
            override fun onClick(v: View)
            {
                val position = backgroundImagesCarousel.currentItem
                val adapter = backgroundImagesCarousel.adapter as CardMenuCarouselPagerAdapter

                // check whether the carousel adapter count changed between the time of the event and now
                if (adapter.getItemCount() > position)
                    menuItemClickListener.onItemClick(adapter.getItem(position))
            }
        })

        private val homeImagesAdapter = HomeImagesCarouselPagerAdapter(theme)

        /**
         * Each run advances one page and wraps around through the modulo, so with 3 images, page 2
         * goes to page 0. It then schedules itself again in 30 seconds. It stops when the pager
         * has no adapter or no items.
         */
        private val homeImagesRotateAction = object : Runnable
        {
            override fun run()
            {
                // replaceCards posts this runnable without removing earlier posts, so repeated
                // binds can queue several copies; clearing them here leaves one pending rotation
                // after each run.
                backgroundImagesCarousel.removeCallbacks(this)
                val adapter = backgroundImagesCarousel.adapter
                if (adapter != null && adapter.getItemCount() > 0)
                {
                    backgroundImagesCarousel.setCurrentItem((backgroundImagesCarousel.currentItem + 1) % adapter.getItemCount())
                    backgroundImagesCarousel.postDelayed(this, 30000)
                }
            }
        }

        init
        {
            backgroundImagesCarousel.setOffscreenPageLimit(5) // How many pages away are pre-loaded
            // Only the menu-card adapter feeds the dot indicator, which is hidden while home
            // images are shown.
            menusAdapter.registerAdapterDataObserver(carouselDotsIndicator.adapterDataObserver)
        }

        fun replaceCards(carouselMenus: List<CardMenu>)
        {
            // No menus for the carousel: rotate through the home images and show the welcome title instead
            if (carouselMenus.isEmpty())
            {
                // Starts rotation 30 seconds after the bind and turns off swiping, so pages change
                // only through homeImagesRotateAction.
                backgroundImagesCarousel.postDelayed(homeImagesRotateAction, 30000)
                backgroundImagesCarousel.setUserInputEnabled(false)

                // Sets the adapter only when it differs, so rebinding with the same mode leaves
                // the pager's adapter in place.
                if (backgroundImagesCarousel.adapter != homeImagesAdapter)
                    backgroundImagesCarousel.setAdapter(homeImagesAdapter)

                val containerLayoutParams = container.getLayoutParams() as ViewGroup.LayoutParams
                containerLayoutParams.height = container.resources.getDimensionPixelSize(R.dimen.main_hero_image_height)
                container.setLayoutParams(containerLayoutParams)

                titleView.text = IceDescriptions.get("home", "welcomeLabel")

                carouselDotsIndicator.visibility = View.GONE
                titleView.visibility = View.VISIBLE
            }
            else
            {
                // Cancels any pending home-image rotation so it cannot advance the card pager.
                backgroundImagesCarousel.removeCallbacks(homeImagesRotateAction)
                backgroundImagesCarousel.setUserInputEnabled(true)

                if (backgroundImagesCarousel.adapter != menusAdapter)
                    backgroundImagesCarousel.setAdapter(menusAdapter)

                // Change carouselMaxHeight calculation to fill hero view with carousel images
                val containerLayoutParams = container.getLayoutParams() as ViewGroup.LayoutParams
                val resources = container.resources
                val menuCardHeight = resources.getDimensionPixelSize(R.dimen.menu_item_image_height)
                val menuMinBuffer = resources.getDimensionPixelOffset(R.dimen.menu_item_vertical_spacing)
                val userInfoHeight = resources.getDimensionPixelSize(R.dimen.main_toolbar_height)
                // toolbarHeight reads the same dimension as userInfoHeight, so that height is
                // subtracted twice below.
                val toolbarHeight = userInfoHeight

                // Leaves room for two card rows, three spacings and both bars. For example, a
                // usable height of 1920 px with cards of 300, spacing of 16 and bars of 56 gives
                // 1920 - 600 - 48 - 56 - 56 = 1160 px.
                containerLayoutParams.height =
                        Utility.getAppUsableScreenSize(container.getContext()).y - (menuCardHeight * 2) - (menuMinBuffer * 3) - userInfoHeight - toolbarHeight
                container.setLayoutParams(containerLayoutParams)

                carouselDotsIndicator.visibility = View.VISIBLE
                titleView.visibility = View.GONE
            }

            // Reattached on every bind, after the adapter has been chosen, so the indicator
            // follows whichever adapter is now set.
            carouselDotsIndicator.setViewPager(backgroundImagesCarousel)
            // Both adapters are refilled on every bind, whichever one is displayed, so switching
            // modes later finds current data.
            menusAdapter.replaceMenus(carouselMenus)
            homeImagesAdapter.replaceImages(HomeInfo.getInstance().HomeImages)
        }
    }

    // Views of one menu tile. Each view is looked up once and styled from the theme at creation,
    // so binding only sets content and state.
    class MenuViewHolder(itemView: View, theme: IceThemeUtils) : RecyclerView.ViewHolder(itemView)
    {
        val menuText: TextView
        val menuImage: ImageView
        val menuPremiumDecoration: ViewGroup
        val menuParent: ViewGroup

        init
        {
            menuText = itemView.findViewById(R.id.menuItemName)
            menuText.background = theme.colorCardBgGradient(itemView.context)

            menuImage = itemView.findViewById(R.id.menuItemImage)

            menuPremiumDecoration = itemView.findViewById(R.id.menuItemPremiumDecoration)
            // The selector gets 5 on tablets and 2 otherwise; the next line computes the same
            // value with the condition written the other way.
            menuPremiumDecoration.background = theme.premiumMenuBorderSelector(itemView.context, if (Utility.isTabletDevice(itemView.context)) 5 else 2)

            itemView.findViewById<View>(R.id.menuItemSelectedDecoration).background = theme.premiumMenuBorderSelector(itemView.context, if (!Utility.isTabletDevice(itemView.context)) 2 else 5)

            itemView.findViewById<View>(R.id.menuItemPremiumIndicator).background = theme.premiumMenuIndicatorSelector(itemView.context)
            itemView.findViewById<ImageView>(R.id.menuItemPremiumIndicatorImage).setImageDrawable(theme.premiumCrownSelector(itemView.context))

            menuParent = itemView as ViewGroup
            // The touch listener receives this holder rather than only the view.
            menuParent.setOnTouchListener(ListActiveOnTouchListener(this))
        }
    }

    class MenuRowViewHolder(itemView: View, theme: IceThemeUtils) : RecyclerView.ViewHolder(itemView)
    {
        /**
         * One MenuViewHolder per direct ViewGroup child, in layout order; other child views are
         * skipped. Index i here pairs with menus[i] during binding.
         */
        val children = (itemView as ViewGroup)
            .children
            .filter { it is ViewGroup }
            .map { MenuViewHolder(it, theme) }
            .toList()
    }

    // The inflated root must be a CheckerboardMenuRowLayout, otherwise the cast in init throws.
    class CheckerboardRowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    {
        val outer: CheckerboardMenuRowLayout

        init
        {
            outer = itemView as CheckerboardMenuRowLayout
            outer.setOnTouchListener(ListActiveOnTouchListener(this))
        }
    }

    class CheckerboardFooterRowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    {
        val descriptionView = itemView.findViewById<TextView>(R.id.moreMenuItemsFooterView)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView)
        // While registered, this adapter can receive notifyPremiumChanged through PremiumAdapter;
        // it is removed on detach, so detached adapters get no such updates.
        GuestUserInfo.getInstance().registerAdapter(this)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView)
    {
        super.onDetachedFromRecyclerView(recyclerView)
        GuestUserInfo.getInstance().removeAdapter(this)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
    {
        // viewType is the layout id returned by getItemViewType, so it can be inflated directly.
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)

        if (viewType == R.layout.main_carousel)
            return CarouselViewHolder(view, mTheme, menuItemClickListener)

        if (viewType == R.layout.recycler_menu_item_checkerboard_row)
            return CheckerboardRowViewHolder(view)

        if (viewType == R.layout.recycler_menu_item_checkerboard_footer)
            return CheckerboardFooterRowViewHolder(view)

        // fall back to a row of menu items
        return MenuRowViewHolder(view, mTheme)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int)
    {
        if (holder is CarouselViewHolder)
        {
            // The cast holds because a holder type is created only for the layout of the matching
            // row type.
            val menus = (differ.currentList[position] as DataRow.CarouselRow).menus
            holder.replaceCards(menus)
        }
        else if (holder is MenuRowViewHolder)
        {
            val menus = (differ.currentList[position] as DataRow.MenuItemsRow).menus
            // When a row has fewer menus than slots, the extra slots become INVISIBLE rather than
            // GONE, so they keep their space. For example, 3 slots and 2 menus leave the third
            // slot blank.
            for ((i, menuHolder) in holder.children.withIndex())
            {
                if (menus.size > i) // configure menu item
                {
                    menuHolder.itemView.visibility = View.VISIBLE
                    menuHolder.menuText.text = menus[i].title
                    menuHolder.menuParent.contentDescription = menus[i].title
                    menuHolder.menuParent.isFocusable = true

                    IceImageManager.getInstance().loadImage(context, menus[i].imageMedium, menuHolder.menuImage)

                    // A tile is activated and decorated only when it is premium and the guest may
                    // not use premium; every other case clears both, so recycled views never keep
                    // stale state.
                    if (menus[i].isPremium)
                    {
                        val gui = GuestUserInfo.getInstance()
                        if (!gui.isPremiumAllowed)
                        {
                            menuHolder.menuParent.setActivated(true)
                            menuHolder.menuPremiumDecoration.visibility = View.VISIBLE
                        }
                        else
                        {
                            menuHolder.menuParent.setActivated(false)
                            menuHolder.menuPremiumDecoration.visibility = View.GONE
                        }
                    }
                    else
                    {
                        menuHolder.menuParent.setActivated(false)
                        menuHolder.menuPremiumDecoration.visibility = View.GONE
                    }

                    // Enabled follows isPremium alone, apart from whether premium is allowed.
                    menuHolder.menuPremiumDecoration.setEnabled(menus[i].isPremium)

                    // A new listener is made on each bind and captures this menu, so a recycled
                    // view never opens its previous menu.
                    menuHolder.menuParent.setOnClickListener(createClickListener(menus[i]))
                }
                else // disable menu item view
                {
                    menuHolder.itemView.visibility = View.INVISIBLE
                }
            }
        }
        else if (holder is CheckerboardRowViewHolder)
        {
            val row = differ.currentList[position] as DataRow.CheckerboardRow

            holder.outer.direction = row.direction
            // The click listener is attached to the whole row and passes the card menu to the
            // shared click listener.
            holder.outer.setOnClickListener(createClickListener(row.menu as GenericMenu))

            // The layout stores a CheckerboardRowImageViewHolder on the current image group under
            // R.id.tag_viewholder; the cast throws if that tag holds anything else.
            val imageTag = holder.outer.getCurrentImageGroup().getTag(R.id.tag_viewholder)
            val imageHolder = imageTag as CheckerboardMenuRowLayout.CheckerboardRowImageViewHolder
            IceImageManager.getInstance().loadImage(context, row.menu.checkerboardImage, imageHolder.imageView)

            val imagePremiumDecoration = imageHolder.imagePremiumDecoration
            // Same premium rule as for the menu tiles, but the activated state goes on the row
            // layout and the decoration belongs to the image holder.
            if (row.menu.isPremium)
            {
                val gui = GuestUserInfo.getInstance()
                if (!gui.isPremiumAllowed)
                {
                    holder.outer.setActivated(true)
                    imagePremiumDecoration.visibility = View.VISIBLE
                }
                else
                {
                    holder.outer.setActivated(false)
                    imagePremiumDecoration.visibility = View.GONE
                }
            }
            else
            {
                holder.outer.setActivated(false)
                imagePremiumDecoration.visibility = View.GONE
            }
            imagePremiumDecoration.setEnabled(row.menu.isPremium)

            val descriptionTag = holder.outer.getCurrentDescriptionGroup().getTag(R.id.tag_viewholder)
            val descriptionHolder = descriptionTag as CheckerboardMenuRowLayout.CheckerboardRowDescriptionViewHolder
            descriptionHolder.nameView.text = row.menu.title
            descriptionHolder.descriptionView.text = row.menu.checkerboardSubTitle
            // A null or empty subtitle hides the description view instead of leaving an empty
            // line.
            descriptionHolder.descriptionView.visibility = if (row.menu.checkerboardSubTitle.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        else if (holder is CheckerboardFooterRowViewHolder)
        {
            val view = holder.descriptionView
            // The footer text is looked up again on every bind.
            view.text = IceDescriptions.get(view.context, "home", "moreMenus")
        }
    }

    // Wraps a menu in a listener that forwards it to menuItemClickListener.
    private fun createClickListener(menu: GenericMenu): View.OnClickListener
    {
        return object : View.OnClickListener
        {
            override fun onClick(v: View)
            {
                menuItemClickListener.onItemClick(menu)
            }
        }
    }

    override fun getItemCount(): Int
    {
        return differ.currentList.size
    }

    override fun getItemViewType(position: Int): Int
    {
        // Returns the row's layout id, which onCreateViewHolder then inflates.
        return differ.currentList[position].layoutId
    }

    override fun notifyPremiumChanged(isPremiumAllowed: Boolean)
    {
        // Rebinds every row. The premium checks in onBindViewHolder read GuestUserInfo again, so
        // decorations change without a new list being submitted.
        notifyItemRangeChanged(0, itemCount)
    }
}
