/*
 * Declares the base contract for a module's navigation bar, which is a Toolbar built from a
 * hosting fragment's context. Subclasses supply the title layout, tab list and left image view,
 * and build the upper and lower bars from maps of ViewControllerDao keyed by string. When new
 * properties arrive through setProps, they are shared with the navigation properties manager
 * before the subclass refreshes itself.
 */
package com.i2c.mcpcc.view

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.i2c.mcpcc.callback.module.ModuleContainerCallback
import com.i2c.mobile.base.databases.WidgetProperties.ViewControllerDao
import com.i2c.mobile.base.model.OrderedFragment

/**
 * The fragment must already be attached, since requireContext is called both for the Toolbar
 * superclass and again in init; an unattached fragment throws IllegalStateException.
 */
abstract class BaseNavigation(
    var fragment: Fragment,
    var moduleContainerCallback: ModuleContainerCallback,
    var properties: Map<String, ViewControllerDao>,
    var selectedFragment: Int,
    flags: Int
) : Toolbar(fragment.requireContext()) {
    /**
     * Holds the same context passed to the Toolbar constructor and is assigned once in init.
     */
    var mContext: Context
    var navigationView: View? = null
    var selectedVCId: String? = null
    var navigationBarClickListener: NavigationBarClickListener? = null
    /**
     * Subclasses may return null for these views, so callers must handle a bar that lacks a title
     * area, tabs or left image.
     */
    abstract val lytModuleTitle: LinearLayout?

    abstract val tabs: RecyclerView?

    abstract val leftImageView: ImageView?

    abstract fun setupUpperNavigationBar(
        mContext: Context,
        currentVCBundle: Map<String, ViewControllerDao>
    )

    abstract fun setupLowerNavigationBar(
        mContext: Context,
        viewControllerList: Map<String, ViewControllerDao>,
        childVCs: List<OrderedFragment>?,
        isFragmentUpdated: Boolean
    )

    abstract fun isVertical(): Boolean
    abstract fun switchMode(newMode: String)
    abstract fun setUpperNavigationBarVisibility(visible: Boolean)
    abstract fun showNavigationSteps(show: Boolean)
    abstract fun showHideNavigationIndicator(show: Boolean)
    abstract fun setModuleTitle(moduleTitle: String)
    abstract fun setLeftText(title: String)
    abstract fun setLeftText(title: String, backClicked: Boolean)
    abstract fun showHideLeftText(visible: Boolean)
    abstract fun updateCurrentVCTitle(newTitle: String?)
    abstract fun updateNavigationTitles()
    abstract fun updateTabs(newVCList: List<OrderedFragment>?)
    abstract fun scrollToPosition(position: Int, direction: String?)
    abstract fun setLeftBtnVisibility(isVisible: Boolean)
    abstract fun handleUpdatedProperties()

    init {
        mContext = fragment.requireContext()
    }

    /**
     * The order of steps matters: the shared manager and the properties field both hold the new
     * map before handleUpdatedProperties runs, so the subclass hook reads updated values.
     */
    fun setProps(newProps: Map<String, ViewControllerDao>) {
        NavigationPropertiesManager.getInstance().updateProperties(newProps)
        properties = newProps
        handleUpdatedProperties()
    }

    abstract fun setNavWidgetType(consoleIcon: String)

    /**
     * Implemented by the host to react to taps; the right button's container is nullable because a
     * bar may have no right button.
     */
    interface NavigationBarClickListener {
        fun onNavigationBarLeftBtnClick(leftImage: View)
        fun onNavigationBarRightBtnClick(rightButtonContainer: LinearLayout?)
    }
}
