package com.i2c.mcpcc.modulecontainer.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import com.i2c.mcpcc.callback.module.ModuleContainerCallback;
import com.i2c.mcpcc.fragment.MCPBaseFragment;
import com.i2c.mcpcc.myClinCard.R;
import com.i2c.mobile.base.activities.BaseActivity;
import com.i2c.mobile.base.activities.AppControlsActivity;
import com.i2c.mobile.base.databases.WidgetProperties.ViewControllerDao;
import com.i2c.mobile.base.cache.CacheManager;
import com.i2c.mobile.base.dialog.DialogCallback;
import com.i2c.mobile.base.dialog.DialogListener;
import com.i2c.mobile.base.dialog.GenericInfoDialog;
import com.i2c.mobile.base.fragment.BaseFragment;
import com.i2c.mobile.base.log.Logger;
import com.i2c.mobile.base.manager.AppManager;
import com.i2c.mobile.base.util.BaseMethods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs one module: the ordered vc list of its task id (configuration "modules"), each vc id made
 * into its fragment class (configuration "viewControllers"). The vcs are shown one at a time in the
 * child container R.id.flModuleContent; every vc after the first is added over the one before, which
 * stays hidden and paused with its view (what the user typed and picked), and goes on the child back
 * stack under its vc id, so goPrev / jumpTo to an earlier vc pop back to it as it was left (resumed and
 * told setMenuVisibility(true)). The container also keeps the data
 * the module's screens share and draws the action bar (title, left button, named menu buttons) from
 * each vc's own properties (configuration "properties"[vcId][vcId]):
 * vc_title_msg_id (message id, or the text itself when its valueType is "value"),
 * upr_lft_btn_opts ("0" hides the left button), ryt_menu_btns (comma separated menu button names) and
 * ryt_menu_btn_visibility ("0" hides them).
 */
public class ModuleContainer extends BaseFragment implements ModuleContainerCallback {

    public static final String TASK_ID = "taskId";
    private static final String TAG = "ModuleContainer";
    private static final String VALUE_TYPE_VALUE = "value";

    private final List<String> vcList = new ArrayList<>();
    private final Map<String, String> data = new HashMap<>();
    private final Map<String, Object> sharedObjData = new HashMap<>();
    private final Map<String, String> widgetSharedData = new HashMap<>();
    /** The module that put each widget value in the widgets' cache last: a module that ends removes only its own. */
    private static final Map<String, ModuleContainer> widgetDataOwners = new HashMap<>();
    private final Map<String, Map<String, ViewControllerDao>> changedVCProps = new HashMap<>();
    private final Map<String, Button> menuButtons = new LinkedHashMap<>();
    /** The screens' menu button listeners by button name; a button made again (after resetActionButtons) gets its listener back. */
    private final Map<String, View.OnClickListener> menuListeners = new HashMap<>();
    private List<String> toRemoveVcIdList;
    private FragmentCallback fragmentCallback;
    private String taskId;

    private View btnLeft;
    private TextView tvTitle;
    private LinearLayout llMenuButtons;
    private View background;

    /** The vc shown first, under the back stack. */
    private String rootVcId;

    public ModuleContainer() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // the "taskId" argument, else the task of the menu item it was given
        taskId = getTaskId(this);
        vc_id = TAG;
        // vcs the fragment manager restores (after the activity is recreated) join the module too
        getChildFragmentManager().addFragmentOnAttachListener((fm, fragment) -> attachToModule(fragment));
        getChildFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                if (f == getCurrentFragment()) {
                    // The vc became the visible one: the action bar follows it, then the vc's own
                    // "became visible" hook may change it further.
                    updateParentNavigation(getContext(), f.getTag());
                    f.setMenuVisibility(true);
                }
            }
        }, false);
        if (savedInstanceState != null) {
            rootVcId = savedInstanceState.getString("rootVcId");
            vcList.addAll(savedInstanceState.getStringArrayList("vcList"));
            Bundle widgets = savedInstanceState.getBundle("widgetSharedData");
            if (widgets != null) {
                for (String key : widgets.keySet()) {
                    widgetSharedData.put(key, widgets.getString(key));
                    widgetDataOwners.put(key, this);
                }
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("rootVcId", rootVcId);
        outState.putStringArrayList("vcList", new ArrayList<>(vcList));
        Bundle widgets = new Bundle();
        for (Map.Entry<String, String> e : widgetSharedData.entrySet()) {
            widgets.putString(e.getKey(), e.getValue());
        }
        outState.putBundle("widgetSharedData", widgets);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.module_container, container, false);
        btnLeft = contentView.findViewById(R.id.btnModuleLeft);
        tvTitle = contentView.findViewById(R.id.tvModuleTitle);
        llMenuButtons = contentView.findViewById(R.id.llModuleMenuButtons);
        background = contentView.findViewById(R.id.ivModuleBackground);
        btnLeft.setOnClickListener(v -> onLeftButtonClicked());
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null && getCurrentFragment() == null) {
            initialize();
        }
    }

    /**
     * Loads the module's vc list from the configuration and shows its first vc. Does nothing while
     * the configuration has no vcs for the task (the launcher's container is created before the
     * configuration is downloaded; SplashFragment calls this again once it is saved).
     */
    public void initialize() {
        List<String> vcs = taskId == null ? null : AppManager.getConfigManager().getModuleVCs(taskId);
        if (vcs == null || vcs.isEmpty()) {
            Logger.e(TAG, "no vcs for module " + taskId);
            return;
        }
        vcList.clear();
        for (String vc : vcs) {
            // The splash is laid over the launcher's module by MCPPublicActivity, never run in it.
            String className = AppManager.getConfigManager().getVCClassName(vc);
            if (className == null || !className.endsWith(".SplashFragment")) {
                vcList.add(vc);
            }
        }
        if (toRemoveVcIdList != null) {
            vcList.removeAll(toRemoveVcIdList);
        }
        if (getCurrentFragment() == null && !vcList.isEmpty() && isAdded()) {
            showVC(vcList.get(0), false);
        }
    }

    public String getTaskId() {
        return taskId;
    }

    public void setToRemoveVcIdList(List<String> toRemoveVcIdList) {
        this.toRemoveVcIdList = toRemoveVcIdList;
        if (toRemoveVcIdList != null) {
            vcList.removeAll(toRemoveVcIdList);
        }
    }

    public void setFragmentCallback(FragmentCallback fragmentCallback) {
        this.fragmentCallback = fragmentCallback;
    }

    // ---------------------------------------------------------------- showing vcs

    private Fragment createVC(String vcId) {
        String className = AppManager.getConfigManager().getVCClassName(vcId);
        if (BaseMethods.isNullOrEmptyString(className)) {
            Logger.e(TAG, "no class for vc " + vcId);
            return null;
        }
        try {
            Fragment fragment = (Fragment) Class.forName(className).getDeclaredConstructor().newInstance();
            attachToModule(fragment);
            return fragment;
        } catch (ReflectiveOperationException | ClassCastException e) {
            Logger.e(TAG, "cannot create vc " + vcId + ": " + e);
            return null;
        }
    }

    private void attachToModule(Fragment fragment) {
        if (fragment instanceof MCPBaseFragment) {
            ((MCPBaseFragment) fragment).moduleContainerCallback = this;
        }
        if (fragment instanceof BaseFragment) {
            BaseFragment baseFragment = (BaseFragment) fragment;
            baseFragment.baseModuleCallBack = this;
            if (getDashboardMenuItem() != null) {
                baseFragment.setDashboardMenuItem(getDashboardMenuItem());
            }
        }
    }

    private void showVC(String vcId, boolean addToBackStack) {
        Fragment fragment = createVC(vcId);
        if (fragment == null || !isAdded()) {
            return;
        }
        Fragment current = getCurrentFragment();
        if (current != null) {
            current.setMenuVisibility(false);
        }
        FragmentManager fm = getChildFragmentManager();
        androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
        if (current != null) {
            ft.hide(current).setMaxLifecycle(current, Lifecycle.State.STARTED);
        }
        ft.add(R.id.flModuleContent, fragment, vcId);
        if (addToBackStack) {
            ft.addToBackStack(vcId);
        } else {
            rootVcId = vcId;
        }
        ft.commit();
        executePending();
    }

    private void executePending() {
        try {
            getChildFragmentManager().executePendingTransactions();
        } catch (IllegalStateException e) {
            // Already inside a transaction: it runs right after the current one.
        }
    }

    private String currentVcId() {
        Fragment current = getCurrentFragment();
        return current == null ? null : current.getTag();
    }

    @Override
    public Fragment getCurrentFragment() {
        if (!isAdded()) {
            return null;
        }
        return getChildFragmentManager().findFragmentById(R.id.flModuleContent);
    }

    @Override
    public void goNext() {
        int index = vcList.indexOf(currentVcId());
        if (index >= 0 && index + 1 < vcList.size()) {
            showVC(vcList.get(index + 1), true);
        }
    }

    @Override
    public void goPrev() {
        FragmentManager fm = getChildFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            executePending();
        } else {
            popCurrentModule();
        }
    }

    @Override
    public void jumpTo(String vcId) {
        if (vcId == null || !isAdded()) {
            return;
        }
        if (vcId.equals(currentVcId())) {
            // the vc shown already: shown again, its "became visible" hook runs
            getCurrentFragment().setMenuVisibility(true);
            return;
        }
        FragmentManager fm = getChildFragmentManager();
        int count = fm.getBackStackEntryCount();
        for (int i = count - 1; i >= 0; i--) {
            if (vcId.equals(fm.getBackStackEntryAt(i).getName())) {
                fm.popBackStack(vcId, 0);
                executePending();
                return;
            }
        }
        if (count > 0 && vcId.equals(rootVcId)) {
            fm.popBackStack(fm.getBackStackEntryAt(0).getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            executePending();
            return;
        }
        showVC(vcId, getCurrentFragment() != null);
    }

    @Override
    public void popCurrentModule() {
        if (!isAdded()) {
            return;
        }
        FragmentManager parent = getParentFragmentManager();
        if (parent.getBackStackEntryCount() > 0 && isTopOf(parent)) {
            parent.popBackStack();
        } else if (parent.getBackStackEntryCount() == 0) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        } else {
            parent.beginTransaction().remove(this).commit();
        }
    }

    private boolean isTopOf(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        return !fragments.isEmpty() && fragments.get(fragments.size() - 1) == this;
    }

    /** The left (back) button: the vc may handle it; otherwise the module goes one screen back. */
    @Override
    public boolean onLeftButtonClicked() {
        Fragment current = getCurrentFragment();
        if (current instanceof BaseFragment && ((BaseFragment) current).onLeftButtonClicked()) {
            return true;
        }
        goPrev();
        return true;
    }

    /**
     * System back: inside the module it acts as the left button (one vc back); on the module's
     * first vc the vc decides (by default the module is closed).
     */
    @Override
    public boolean onBackPressed() {
        Fragment current = getCurrentFragment();
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            return onLeftButtonClicked();
        }
        if (current instanceof BaseFragment) {
            return ((BaseFragment) current).onBackPressed();
        }
        return super.onBackPressed();
    }

    @Override
    public void editVCListForModule(List<String> newVcList, FragmentCallback callback) {
        if (newVcList == null) {
            if (callback != null) callback.onFailure();
            return;
        }
        vcList.clear();
        vcList.addAll(newVcList);
        String current = currentVcId();
        if (current != null && !vcList.contains(current)) {
            vcList.add(0, current);
        }
        if (callback != null) callback.onSuccess();
    }

    @Override
    public void removeVCFromModule(List<String> vcIds) {
        if (vcIds != null) {
            vcList.removeAll(vcIds);
        }
    }

    @Override
    public void showDialogVC(String vcId, DialogCallback callback) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Fragment current = getCurrentFragment();
        DialogListener listener = current instanceof DialogListener ? (DialogListener) current
                : activity instanceof DialogListener ? (DialogListener) activity : null;
        GenericInfoDialog dialog = new GenericInfoDialog(activity, vcId, listener, callback);
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showBlurredDialog(dialog);
        } else {
            dialog.show();
        }
    }

    @Override
    public FragmentCallback moduleCallBack() {
        return fragmentCallback;
    }

    // ---------------------------------------------------------------- data

    @Override
    public void addData(String key, String value) {
        data.put(key, value);
    }

    @Override
    public void addData(Map<String, String> values) {
        if (values != null) data.putAll(values);
    }

    @Override
    public String getData(String key) {
        return data.get(key);
    }

    @Override
    public Map<String, String> getData() {
        return data;
    }

    @Override
    public void removeData(String key) {
        data.remove(key);
    }

    @Override
    public void clearData() {
        data.clear();
    }

    @Override
    public void addSharedDataObj(String key, Object value) {
        sharedObjData.put(key, value);
    }

    @Override
    public Object getSharedObjData(String key) {
        return sharedObjData.get(key);
    }

    @Override
    public void removeSharedDataObj(String key) {
        sharedObjData.remove(key);
    }

    @Override
    public void addWidgetSharedData(String key, String value) {
        widgetSharedData.put(key, value);
        widgetDataOwners.put(key, this);
        // the widgets show these values through their data source and $key$ placeholders
        CacheManager.getInstance().addWidgetData(key, value);
    }

    @Override
    public String getWidgetSharedData(String key) {
        return widgetSharedData.get(key);
    }

    @Override
    public void removeWidgetSharedData(String key) {
        widgetSharedData.remove(key);
        widgetDataOwners.remove(key, this);
        CacheManager.getInstance().removeWidgetData(key);
    }

    @Override
    public void clearSharedData() {
        for (String key : widgetSharedData.keySet()) {
            if (widgetDataOwners.remove(key, this)) CacheManager.getInstance().removeWidgetData(key);
        }
        widgetSharedData.clear();
    }

    /** The module's widget values leave the widgets' cache with it (a later module of the task starts empty), unless a newer module put them again. */
    @Override
    public void onDestroy() {
        if (getActivity() == null || !getActivity().isChangingConfigurations()) clearSharedData();
        super.onDestroy();
    }

    // ---------------------------------------------------------------- action bar

    @Override
    public Map<String, ViewControllerDao> getUpdatedVCProps(String vcId) {
        Map<String, ViewControllerDao> result = new HashMap<>();
        if (vcId == null) {
            return result;
        }
        Map<String, Map<String, String>> props = AppManager.getConfigManager().getVCProperties(vcId);
        Map<String, String> own = props == null ? null : props.get(vcId);
        if (own != null) {
            for (Map.Entry<String, String> e : own.entrySet()) {
                result.put(e.getKey(), row(vcId, e.getKey(), e.getValue(), null));
            }
        }
        Map<String, ViewControllerDao> changed = changedVCProps.get(vcId);
        if (changed != null) {
            result.putAll(changed);
        }
        return result;
    }

    private ViewControllerDao row(String vcId, String propertyId, String value, String valueType) {
        ViewControllerDao dao = new ViewControllerDao();
        dao.setVcId(vcId);
        dao.setTaskId(taskId);
        dao.setPropertyId(propertyId);
        dao.setPropertyValue(value);
        dao.setValueType(valueType);
        return dao;
    }

    @Override
    public void updateChildVCProperty(String vcId, String propertyId, String value) {
        Map<String, ViewControllerDao> changed = changedVCProps.get(vcId);
        if (changed == null) {
            changed = new HashMap<>();
            changedVCProps.put(vcId, changed);
        }
        changed.put(propertyId, row(vcId, propertyId, value, null));
        if (vcId != null && vcId.equals(currentVcId())) {
            updateParentNavigation(getContext(), vcId);
        }
    }

    @Override
    public void updateParentNavigation(Context context, String vcId) {
        updateParentNavigation(context, getUpdatedVCProps(vcId), vcId, true, true);
    }

    @Override
    public void updateNavigation(Context context, String vcId) {
        updateParentNavigation(context, vcId);
    }

    @Override
    public void updateParentNavigation(Context context, Map<String, ViewControllerDao> properties, String vcId,
                                       boolean updateTitle, boolean updateButtons) {
        if (contentView == null || properties == null) {
            return;
        }
        // kept, so that the vc's title and buttons stay as the vc set them when it shows again
        if (vcId != null) {
            changedVCProps.put(vcId, properties);
        }
        if (updateTitle) {
            tvTitle.setText(textOf(context, properties.get("vc_title_msg_id")));
        }
        if (updateButtons) {
            btnLeft.setVisibility("0".equals(valueOf(properties.get("upr_lft_btn_opts"))) ? View.GONE : View.VISIBLE);
            resetActionButtons();
            String names = valueOf(properties.get("ryt_menu_btns"));
            boolean show = !"0".equals(valueOf(properties.get("ryt_menu_btn_visibility")));
            if (!BaseMethods.isNullOrEmptyString(names)) {
                for (String name : names.split(",")) {
                    if (!name.trim().isEmpty()) {
                        menuButton(name.trim()).setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                }
            }
        }
    }

    private static String valueOf(ViewControllerDao dao) {
        return dao == null ? null : dao.getPropertyValue();
    }

    private static String textOf(Context context, ViewControllerDao dao) {
        String value = valueOf(dao);
        if (BaseMethods.isNullOrEmptyString(value)) {
            return "";
        }
        if (VALUE_TYPE_VALUE.equalsIgnoreCase(dao.getValueType())) {
            return value;
        }
        String message = AppManager.getConfigManager().getMessage(value);
        return message != null ? message : value;
    }

    private Button menuButton(String name) {
        Button button = menuButtons.get(name);
        if (button == null) {
            button = new Button(requireContext());
            button.setText(name);
            button.setTag(name);
            button.setContentDescription(name);
            button.setVisibility(View.GONE);
            llMenuButtons.addView(button);
            button.setOnClickListener(menuListeners.get(name));
            menuButtons.put(name, button);
        }
        return button;
    }

    @Override
    public void resetActionButtons() {
        if (llMenuButtons != null) {
            llMenuButtons.removeAllViews();
        }
        menuButtons.clear();
    }

    @Override
    public void setMenuBtnVisibility(String buttonName, boolean visible) {
        if (contentView != null) menuButton(buttonName).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** The button's on/off state (e.g. a filter is applied), shown as selected. */
    @Override
    public void setMenuBtnState(String buttonName, boolean state) {
        if (contentView != null) menuButton(buttonName).setSelected(state);
    }

    @Override
    public void setMenuBtnListener(String buttonName, View.OnClickListener listener) {
        menuListeners.put(buttonName, listener);
        if (contentView != null) menuButton(buttonName).setOnClickListener(listener);
    }

    /** The button shows the named drawable instead of its name when such a drawable exists. */
    @Override
    public void setMenuBtnImage(String imageName, String buttonName) {
        if (contentView == null || imageName == null) return;
        int id = getResources().getIdentifier(imageName, "drawable", requireContext().getPackageName());
        if (id != 0) {
            Button button = menuButton(buttonName);
            button.setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0);
        }
    }

    @Override
    public View getLeftButton() {
        return btnLeft;
    }

    @Override
    public void handleVCLeftBtn(boolean visible) {
        if (btnLeft != null) btnLeft.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void hideBottomMenuBtn(boolean hide) {
        Activity activity = getActivity();
        if (activity instanceof AppControlsActivity) {
            if (hide) {
                ((AppControlsActivity) activity).hideBottomMenu();
            } else {
                ((AppControlsActivity) activity).showBottomMenu();
            }
        }
    }

    @Override
    public void updateBackGroundImage(boolean show) {
        showHideBGViews(show);
    }

    @Override
    public void showHideBGViews(boolean show) {
        if (background != null) background.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** The module has no tab pager of its own: the action bar is redrawn for the current vc. */
    @Override
    public void updateNavigationTabPager() {
        updateParentNavigation(getContext(), currentVcId());
    }
}
