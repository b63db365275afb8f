package com.i2c.mcpcc.callback.module;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.i2c.mobile.base.databases.WidgetProperties.ViewControllerDao;
import com.i2c.mobile.base.dialog.DialogCallback;
import com.i2c.mobile.base.fragment.BaseFragment;
import com.i2c.mobile.base.listener.BaseModuleContainerCallback;

import java.util.List;
import java.util.Map;

/**
 * What a screen (vc) asks of the module container that runs it: moving between the module's
 * screens, the data the screens share, and the container's action bar (title, left button, menu
 * buttons by name such as "Search", "Filter", "Add").
 */
public interface ModuleContainerCallback extends BaseModuleContainerCallback {

    /** Shows the vc after the current one in the module's list. */
    void goNext();

    /** Goes back to the previous screen; leaves the module when the current one is its first. */
    void goPrev();

    /**
     * Shows the named vc: back to it when it was shown before, else on top of the current one; the
     * vc shown already is shown again (its setMenuVisibility(true) runs).
     */
    void jumpTo(String vcId);

    Fragment getCurrentFragment();

    void addData(String key, String value);

    void addData(Map<String, String> data);

    String getData(String key);

    Map<String, String> getData();

    void removeData(String key);

    void clearData();

    void addSharedDataObj(String key, Object value);

    Object getSharedObjData(String key);

    void removeSharedDataObj(String key);

    /** Shows a dialog vc; its buttons report to the callback. */
    void showDialogVC(String vcId, DialogCallback callback);

    /** Replaces the module's vc list (the current vc is kept at its place), then tells the callback. */
    void editVCListForModule(List<String> vcList, BaseFragment.FragmentCallback callback);

    /** Takes the given vc ids out of the module's list (null: nothing). */
    void removeVCFromModule(List<String> vcIds);

    /** Closes this module (the container fragment itself). */
    void popCurrentModule();

    /** Refreshes the action bar (title, buttons) from the vc's properties. */
    void updateParentNavigation(Context context, String vcId);

    void updateParentNavigation(Context context, Map<String, ViewControllerDao> properties, String vcId,
                                boolean updateTitle, boolean updateButtons);

    void updateNavigation(Context context, String vcId);

    /** The vc's own properties (property id -> row), with the changes made during this module. */
    Map<String, ViewControllerDao> getUpdatedVCProps(String vcId);

    void updateChildVCProperty(String vcId, String propertyId, String value);

    void setMenuBtnVisibility(String buttonName, boolean visible);

    void setMenuBtnState(String buttonName, boolean enabled);

    void setMenuBtnListener(String buttonName, View.OnClickListener listener);

    void setMenuBtnImage(String imageName, String buttonName);

    void resetActionButtons();

    View getLeftButton();

    void handleVCLeftBtn(boolean visible);

    void hideBottomMenuBtn(boolean hide);

    void updateBackGroundImage(boolean show);

    void showHideBGViews(boolean show);

    void updateNavigationTabPager();

    /** The callback the opener of this module gave (setFragmentCallback); may be null. */
    BaseFragment.FragmentCallback moduleCallBack();
}
