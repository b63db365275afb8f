package com.i2c.mobile.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

import com.i2c.mobile.base.cache.CacheManager;
import com.i2c.mobile.base.fragment.BaseFragment;
import com.i2c.mobile.base.log.Logger;
import com.i2c.mobile.base.manager.AppManager;
import com.i2c.mobile.base.menu.DashboardMenuItem;
import com.i2c.mobile.base.model.CurrencyDetail;
import com.i2c.mobile.base.widget.BaseWidgetView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Static helpers of the framework. */
public final class BaseMethods {
    private static final String TAG = "BaseMethods";
    /** vc id whose class is the module container (contracts). */
    public static final String MODULE_CONTAINER_VC = "ModuleContainer";
    /** Width and height (dp) the screens' dimensions are designed for. */
    private static final float DESIGN_WIDTH_DP = 375f;
    private static final float DESIGN_HEIGHT_DP = 667f;

    private BaseMethods() {
    }

    public static boolean isNullOrEmptyString(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** The configuration's message of an id; "" when the id is missing. */
    public static String getMessages(Context context, String messageId) {
        return AppManager.getConfigManager().getMessages(context, messageId);
    }

    /** An app property by name; null when not set. */
    public static String getAppProperty(String name) {
        Map<String, String> props = CacheManager.getInstance().getAppProperties();
        return name == null || props == null ? null : props.get(name);
    }

    // ---- screens ----

    /**
     * The module screen of a task: an instance of the class the configuration names for vc
     * "ModuleContainer", with arguments {@link BaseConstants#TASK_ID} = taskId. Null when the class
     * cannot be made.
     */
    public static BaseFragment getFragmentForTaskId(Context context, String taskId, boolean flag) {
        AppManager.setContextIfMissing(context);
        String className = AppManager.getConfigManager().getVCClassName(MODULE_CONTAINER_VC);
        if (className == null) {
            Logger.e(TAG, "no class for vc " + MODULE_CONTAINER_VC);
            return null;
        }
        try {
            BaseFragment fragment = (BaseFragment) Class.forName(className).getDeclaredConstructor().newInstance();
            Bundle args = new Bundle();
            args.putString(BaseConstants.TASK_ID, taskId);
            fragment.setArguments(args);
            return fragment;
        } catch (ReflectiveOperationException | ClassCastException e) {
            Logger.e(TAG, "module container not made: " + e);
            return null;
        }
    }

    /** The module screen of a menu item's task, given the item. */
    public static BaseFragment getFragmentForTaskId(Context context, DashboardMenuItem item) {
        BaseFragment fragment = getFragmentForTaskId(context, item != null ? item.getTaskId() : null, false);
        if (fragment != null && item != null) {
            fragment.setDashboardMenuItem(item);
        }
        return fragment;
    }

    /**
     * The module screen of a web task: the item's webViewTaskId (e.g. "m_WebUrl", "m_FileViewer"),
     * or its taskId when none, showing the item's menuUrl.
     */
    public static BaseFragment getWebViewActivity(Context context, DashboardMenuItem item) {
        if (item == null) {
            return null;
        }
        String taskId = isNullOrEmptyString(item.getWebViewTaskId()) ? item.getTaskId() : item.getWebViewTaskId();
        BaseFragment fragment = getFragmentForTaskId(context, taskId, false);
        if (fragment != null) {
            fragment.setDashboardMenuItem(item);
        }
        return fragment;
    }

    /** Gives every BaseWidgetView under root the property map of the given VC. */
    public static void assignWidgetProperties(ViewGroup root, Map<String, ? extends Map<String, String>> props) {
        if (root == null || props == null) {
            return;
        }
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof BaseWidgetView) {
                ((BaseWidgetView) child).setAppWidgetsProperties((Map) props);
            } else if (child instanceof ViewGroup) {
                assignWidgetProperties((ViewGroup) child, props);
            }
        }
    }

    // ---- sizes ----

    /** A design height in dp (a number string) scaled to px for this screen; 0 for a bad value. */
    public static int heightAdjustment(String dp, Context context) {
        return scale(dp, context, false);
    }

    /** A design width in dp (a number string) scaled to px for this screen; 0 for a bad value. */
    public static int widthAdjustment(String dp, Context context) {
        return scale(dp, context, true);
    }

    private static int scale(String dp, Context context, boolean width) {
        if (!isFloatNumber(dp)) {
            return 0;
        }
        DisplayMetrics dm = (context != null ? context.getResources() : Resources.getSystem()).getDisplayMetrics();
        float screenDp = (width ? dm.widthPixels : dm.heightPixels) / dm.density;
        float design = width ? DESIGN_WIDTH_DP : DESIGN_HEIGHT_DP;
        float factor = Math.min(screenDp / design, 1.5f);
        return Math.round(Float.parseFloat(dp.trim()) * dm.density * Math.max(factor, 0.75f));
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** Screen width (x) and height (y) in px. */
    public static Point getScreenSize(Activity activity) {
        DisplayMetrics dm = (activity != null ? activity.getResources() : Resources.getSystem()).getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    public static int getScreenHeight(Activity activity) {
        return getScreenSize(activity).y;
    }

    // ---- numbers and text ----

    public static boolean isFloatNumber(String s) {
        return s != null && s.trim().matches("[-+]?\\d*\\.?\\d+");
    }

    public static boolean isDouble(String s) {
        if (isNullOrEmptyString(s)) {
            return false;
        }
        try {
            Double.parseDouble(s.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Only digits (at least one). */
    public static boolean isDigit(String s) {
        return s != null && s.matches("\\d+");
    }

    /** An integer number, optionally signed. */
    public static boolean isNumber(String s) {
        return s != null && s.trim().matches("[-+]?\\d+");
    }

    /** The value rounded half-up to the precision; the value itself when it is no number. */
    public static String formatDecimals(String value, int precision) {
        if (!isDouble(value)) {
            return value;
        }
        try {
            return new BigDecimal(value.trim()).setScale(Math.max(precision, 0), RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return value;
        }
    }

    /** Decimal places of a currency (CacheManager's currency details), "2" when unknown. */
    public static String getCurrencyPrecision(String currencyCode) {
        Map<String, CurrencyDetail> details = CacheManager.getInstance().getCurrencyDetails();
        CurrencyDetail detail = details == null || currencyCode == null ? null : details.get(currencyCode);
        if (detail == null) {
            for (CurrencyDetail d : details == null ? java.util.Collections.<CurrencyDetail>emptyList() : details.values()) {
                if (d != null && currencyCode != null && currencyCode.equalsIgnoreCase(d.getCurrencyCode())) {
                    detail = d;
                    break;
                }
            }
        }
        return detail != null && isNumber(detail.getPrecision()) ? detail.getPrecision().trim() : "2";
    }

    /** Characters separated by spaces, so that TalkBack reads digits one by one; "" for null. */
    public static String getSeparatedDigits(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c != ' ') {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** The last four digits of a masked card number; "" when it has none. */
    public static String getCardLast4Digits(String maskedCardNo) {
        if (maskedCardNo == null) {
            return "";
        }
        String digits = maskedCardNo.replaceAll("[^0-9]", "");
        return digits.length() <= 4 ? digits : digits.substring(digits.length() - 4);
    }

    /** The last count characters of the text (all of it when shorter); "" for null. */
    public static String lastFourDigit(String maskedNo, int count) {
        if (maskedNo == null) {
            return "";
        }
        return maskedNo.length() <= count ? maskedNo : maskedNo.substring(maskedNo.length() - count);
    }

    public static boolean isValidPhoneNumber(String s) {
        return s != null && s.replaceAll("[\\s()\\-]", "").matches("\\+?\\d{7,15}");
    }

    public static boolean isValidEmail(String s) {
        return s != null && Patterns.EMAIL_ADDRESS.matcher(s.trim()).matches();
    }

    /** The file name of a Content-Disposition header (filename="x.pdf"); defaultName when none. */
    public static String getFileName(String contentDisposition, String defaultName) {
        if (contentDisposition != null) {
            Matcher m = Pattern.compile("filename\\*?=\\s*\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE).matcher(contentDisposition);
            if (m.find() && !isNullOrEmptyString(m.group(1))) {
                return m.group(1).trim();
            }
        }
        return defaultName;
    }

    // ---- logs ----

    public static void debugLogE(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void debugLogI(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    // ---- views ----

    /** Moves accessibility focus to the view. */
    public static void setViewFocus(View view) {
        if (view == null) {
            return;
        }
        view.setFocusable(true);
        view.requestFocus();
        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }

    /** Accessibility hint read after the view: "double tap to ..." text. */
    public static void setDoubleTapMessage(View view, String message) {
        if (view == null) {
            return;
        }
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, android.view.accessibility.AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.addAction(new android.view.accessibility.AccessibilityNodeInfo.AccessibilityAction(
                        android.view.accessibility.AccessibilityNodeInfo.ACTION_CLICK, message));
            }
        });
    }

    /** Slides a sheet down out of sight, then hides it. */
    public static void slideDown(View view) {
        if (view == null) {
            return;
        }
        view.animate().translationY(view.getHeight()).setDuration(300)
                .withEndAction(() -> view.setVisibility(View.GONE)).start();
    }

    /** Shows a sheet sliding up from below. */
    public static void slideUp(View view) {
        if (view == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        view.setTranslationY(view.getHeight());
        view.animate().translationY(0).setDuration(300).start();
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus != null ? focus.getWindowToken()
                    : activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    // ---- bitmaps ----

    public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId) {
        if (context == null) {
            return null;
        }
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        if (drawable == null) {
            return null;
        }
        int w = Math.max(drawable.getIntrinsicWidth(), 1);
        int h = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /** A picture of the activity's current screen (for a blurred background); null when none. */
    public static Bitmap getBackGroundView(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        View root = activity.getWindow().getDecorView().getRootView();
        if (root.getWidth() <= 0 || root.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A blurred copy of the bitmap (box blur by down- and up-scaling); null for null. */
    public static Bitmap getBlurredBackground(Bitmap bitmap, int radius) {
        if (bitmap == null) {
            return null;
        }
        int factor = Math.max(2, radius);
        int w = Math.max(1, bitmap.getWidth() / factor);
        int h = Math.max(1, bitmap.getHeight() / factor);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true);
        return Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
    }

    /** A bitmap from image bytes or from a Base64 string of them; null when not an image. */
    public static Bitmap byteArrayToBitmap(Object data, Context context) {
        byte[] bytes = null;
        if (data instanceof byte[]) {
            bytes = (byte[]) data;
        } else if (data instanceof String && !isNullOrEmptyString((String) data)) {
            try {
                bytes = android.util.Base64.decode((String) data, android.util.Base64.DEFAULT);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
