/*
 * Hosts one inflated child that holds start and end image groups and start and end description
 * groups, and shows one image group and one description group from opposite sides. The direction
 * property picks them: LTR shows the start image with the end description, and RTL shows the end
 * image with the start description. onFinishInflate must run before the groups are used, because
 * it finds them, styles their decorations, tags view holders and applies the direction. The row is
 * measured at half its width in height.
 */
package com.tornelia.icedroidplus.core.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.tornelia.icedroidplus.core.R
import com.tornelia.icedroidplus.core.global.utility.Utility
import com.tornelia.icedroidplus.core.utility.IceThemeUtils

class CheckerboardMenuRowLayout : ViewGroup {

    private val themeUtils : IceThemeUtils = IceThemeUtils(context)

    enum class Direction {
        LTR,
        RTL
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int) : super(context, attrs, defStyle, defStyleRes)

    /**
     * Found inside the child in onFinishInflate; until then, reading them throws because they are
     * lateinit, and the two getters below read them.
     */
    private lateinit var leftImageGroup : View
    private lateinit var rightImageGroup : View
    
    private lateinit var leftDescriptionGroup : View
    private lateinit var rightDescriptionGroup : View

    /**
     * Each assignment, including one made through swapDirection, updates visibility at once; a
     * value set before inflation is stored and then applied by onFinishInflate.
     */
    var direction : Direction = Direction.LTR
        set(value) {
            field = value
            applyDirection()
        }

    fun getCurrentImageGroup() : View {
        return if (this.direction == Direction.LTR) leftImageGroup else rightImageGroup
    }

    fun getCurrentDescriptionGroup() : View {
        return if (this.direction == Direction.LTR) rightDescriptionGroup else leftDescriptionGroup
    }

    fun swapDirection() {
        this.direction = if (this.direction == Direction.LTR) Direction.RTL else Direction.LTR
    }

    private fun applyDirection() {
        // Nothing to do until the child views have been inflated
        if (!this::leftImageGroup.isInitialized || !this::rightImageGroup.isInitialized)
            return

        // One image group and one description group from opposite sides stay visible; GONE hides
        // the other two without taking space.
        leftImageGroup.visibility = if (direction == Direction.LTR) View.VISIBLE else View.GONE
        rightDescriptionGroup.visibility = if (direction == Direction.LTR) View.VISIBLE else View.GONE

        rightImageGroup.visibility = if (direction == Direction.RTL) View.VISIBLE else View.GONE
        leftDescriptionGroup.visibility = if (direction == Direction.RTL) View.VISIBLE else View.GONE
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Requires the first child to exist and to contain all of these ids.
        this.leftImageGroup = getChildAt(0).findViewById(R.id.menuImageStart)
        this.rightImageGroup = getChildAt(0).findViewById(R.id.menuImageEnd)
        this.leftDescriptionGroup = getChildAt(0).findViewById(R.id.menuDescriptionStart)
        this.rightDescriptionGroup = getChildAt(0).findViewById(R.id.menuDescriptionEnd)
        getChildAt(0).findViewById<View>(R.id.separator).setBackgroundColor(themeUtils.getSeparatorBgColor())
        // The numeric argument is 5 on tablets and 2 otherwise, the same as for the premium
        // decorations of both image groups below.
        getChildAt(0).findViewById<View>(R.id.menuItemSelectedDecoration).background = themeUtils.premiumMenuBorderSelector(context, if (Utility.isTabletDevice(context)) 5 else 2)

        arrayOf(leftImageGroup, rightImageGroup).forEach { v ->
            v.findViewById<View>(R.id.menuItemPremiumDecoration).background = themeUtils.premiumMenuBorderSelector(context, if (Utility.isTabletDevice(context)) 5 else 2)
            v.findViewById<View>(R.id.menuItemPremiumIndicator).background = themeUtils.premiumMenuIndicatorSelector(context)
            (v.findViewById<View>(R.id.menuItemPremiumIndicatorImage) as ImageView).setImageDrawable(themeUtils.premiumCrownSelector(context))
        }

        // Holders stored under R.id.tag_viewholder let a group's child views be read from the tag
        // instead of being found again.
        arrayOf(leftImageGroup, rightImageGroup).forEach { v ->
            v.setTag(R.id.tag_viewholder, CheckerboardRowImageViewHolder(v))
        }
        
        arrayOf(leftDescriptionGroup, rightDescriptionGroup).forEach { v -> 
            v.setTag(R.id.tag_viewholder, CheckerboardRowDescriptionViewHolder(v))
        }
        // Runs last so that a direction set before inflation takes effect.
        applyDirection()
    }

    class CheckerboardRowImageViewHolder(itemView: View) {
        val imageView = itemView.findViewById<ImageView>(R.id.menuItemImage)
        val imagePremiumDecoration = itemView.findViewById<View>(R.id.menuItemPremiumDecoration)
    }

    class CheckerboardRowDescriptionViewHolder(itemView: View) {
        val nameView = itemView.findViewById<TextView>(R.id.menuItemName)
        val descriptionView = itemView.findViewById<TextView>(R.id.menuItemDescription)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The child is measured here with the incoming specs, and measured again with an exact
        // height when the width is non-zero.
        measureChild(getChildAt(0), widthMeasureSpec, heightMeasureSpec)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // The row is always half as tall as it is wide
        val width = measuredWidth
        if (width != 0) {
            // Integer division: a width of 1080 gives a height of 540, and 1081 also gives 540; a
            // zero width keeps the result from super.
            val height = measuredWidth / 2
            setMeasuredDimension(width, height)
            measureChild(getChildAt(0), widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // onFinishInflate and onMeasure always use getChildAt(0), so exactly one child is
        // required.
        if (childCount != 1)
            throw IllegalStateException("Must have exactly one child!")

        // Coordinates are relative to this row, so with l=0, t=100, r=1080 and b=640 the child is
        // laid out from 0,0 at 1080 by 540.
        getChildAt(0).layout(0, 0, r - l, b - t)
    }
}
