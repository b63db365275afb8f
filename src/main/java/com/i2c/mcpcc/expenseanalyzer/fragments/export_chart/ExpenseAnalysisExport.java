/*
 * A bottom sheet that lets the user pick an export format and passes that pick back to a
 * CardSelectionListener. Its two format choices are cached as a selector data set just before the
 * base view setup runs. Export reads the selector's key; with nothing picked it does nothing,
 * otherwise it closes the sheet and then reports the choice.
 */
package com.i2c.mcpcc.expenseanalyzer.fragments.export_chart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.i2c.mcpcc.filters.callbacks.CardSelectionListener;
import com.i2c.mcpcc.myClinCard.R;
import com.i2c.mobile.base.cache.CacheManager;
import com.i2c.mobile.base.dialog.DialogListener;
import com.i2c.mobile.base.fragment.BaseBottomDialog;
import com.i2c.mobile.base.model.KeyValuePair;
import com.i2c.mobile.base.util.BaseMethods;
import com.i2c.mobile.base.widget.BaseWidgetView;
import com.i2c.mobile.base.widget.ButtonWidget;
import com.i2c.mobile.base.widget.SelectorInputWidget;

import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The chart export sheet: the file format (selector data set "ExportFormats": CSV, PNG). Export
 * tells the filter callback {"exportFormat": the format's key} and closes the sheet.
 */
public class ExpenseAnalysisExport extends BaseBottomDialog {
    /**
     * Must be set before Export is tapped, because export() calls it without a null check.
     */
    private CardSelectionListener filterCallback;

    public ExpenseAnalysisExport() {
        vcId = ExpenseAnalysisExport.class.getSimpleName();
        // The widget properties for this vc are fetched as soon as the sheet is constructed.
        fetchVcWidgetsPropsAwait();
    }

    public void setFilterCallback(CardSelectionListener filterCallback) {
        this.filterCallback = filterCallback;
    }

    public void setBlurredListener(DialogListener listener) {
        callBack = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_expense_analysis_export, container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Cached on every showing, ahead of super.onViewCreated, with the keys "CSV" and "PNG" and
        // message texts as labels.
        CacheManager.getInstance().addSelectorDataSets("ExportFormats", Arrays.asList(
                new KeyValuePair("CSV", BaseMethods.getMessages(activity, "95040")),
                new KeyValuePair("PNG", BaseMethods.getMessages(activity, "95041"))));
        super.onViewCreated(view, savedInstanceState);
        ((ButtonWidget) ((BaseWidgetView) contentView.findViewById(R.id.btnExport)).getWidgetView()).setTouchListener(v -> export());
    }

    private void export() {
        String format = ((SelectorInputWidget) ((BaseWidgetView) contentView.findViewById(R.id.exportFormatSelector)).getWidgetView()).getSelectedKey();
        // With no format picked, the sheet stays open and nothing is reported.
        if (format == null) {
            return;
        }
        ConcurrentHashMap<String, Object> choice = new ConcurrentHashMap<>();
        choice.put("exportFormat", format);
        // The sheet is dismissed first, so the listener's upload runs after it closes. The
        // state-loss variant also works once state is saved.
        dismissAllowingStateLoss();
        filterCallback.onDataSelected(choice);
    }
}
