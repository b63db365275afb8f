package com.i2c.mobile.base.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.i2c.mobile.base.dialog.DialogListener;
import com.i2c.mobile.base.manager.AppManager;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the framework's bottom sheets. Like BaseFragment: {@link #vcId} names the VC whose
 * widget properties {@link #fetchVcWidgetsPropsAwait()} loads, the subclass inflates
 * {@link #contentView} in onCreateView, and the BaseWidgetViews under it get the properties in
 * onViewCreated. {@link #selectedTheme} (a style, when not 0) is applied in onCreate;
 * {@link #callBack} is told when the sheet is dismissed.
 */
public abstract class BaseBottomDialog extends BottomSheetDialogFragment {

    protected String vcId;
    protected View contentView;
    protected FragmentActivity activity;
    protected int selectedTheme;
    protected DialogListener callBack;
    protected Map<String, Map<String, String>> appWidgetsProperties = new HashMap<>();

    private int permissionRequestCode;
    private final ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionsResult);

    /** Loads the widget properties of vcId from the configuration. */
    protected void fetchVcWidgetsPropsAwait() {
        appWidgetsProperties = new HashMap<>();
        if (vcId == null) {
            return;
        }
        Map<String, Map<String, String>> props = AppManager.getConfigManager().getVCProperties(vcId);
        if (props != null) {
            for (Map.Entry<String, Map<String, String>> e : props.entrySet()) {
                appWidgetsProperties.put(e.getKey(), e.getValue() == null ? new HashMap<>() : new HashMap<>(e.getValue()));
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = requireActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (selectedTheme != 0) {
            setStyle(STYLE_NORMAL, selectedTheme);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (contentView == null) {
            contentView = view;
        }
        BaseFragment.assignProperties(contentView, appWidgetsProperties);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (callBack != null) {
            callBack.onDialogDismissed();
        }
    }

    /**
     * Asks for the permissions: when all are granted, onPermissionsGranted(requestCode); when only
     * some, onPermissionsGranted(map of the granted ones).
     */
    protected void requestAppPermissions(String[] permissions, int requestCode) {
        permissionRequestCode = requestCode;
        Map<String, Boolean> granted = new LinkedHashMap<>();
        for (String permission : permissions) {
            granted.put(permission, ContextCompat.checkSelfPermission(requireContext(), permission)
                    == PackageManager.PERMISSION_GRANTED);
        }
        if (!granted.containsValue(Boolean.FALSE)) {
            onPermissionsGranted(requestCode);
        } else {
            permissionLauncher.launch(permissions);
        }
    }

    private void onPermissionsResult(Map<String, Boolean> result) {
        if (result.isEmpty()) {
            return;
        }
        if (!result.containsValue(Boolean.FALSE)) {
            onPermissionsGranted(permissionRequestCode);
            return;
        }
        Map<String, Boolean> granted = new LinkedHashMap<>();
        for (Map.Entry<String, Boolean> e : result.entrySet()) {
            if (Boolean.TRUE.equals(e.getValue())) {
                granted.put(e.getKey(), true);
            }
        }
        if (!granted.isEmpty()) {
            onPermissionsGranted(granted);
        }
    }

    public void onPermissionsGranted(int requestCode) {
    }

    public void onPermissionsGranted(Map<String, Boolean> permissions) {
    }
}
