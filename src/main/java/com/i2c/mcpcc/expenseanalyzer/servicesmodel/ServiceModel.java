/*
 * Runs the receipt, split and chart-export flows of the expense screens. Most public entry points
 * show a confirmation dialog or an image picker, make a Retrofit call through ExpenseService, and
 * on success show a result dialog whose button reports back through the configuration's split
 * listener with the matching SplitAction. Images are compressed into the app cache directory and
 * sent as multipart parts, while other fields go as plain-text parts or form maps keyed
 * "requestBean.*". Progress is shown before each enqueue and hidden in both the success and error
 * callbacks. Fetched receipts are cached in AppSession by receipt id, and several flows put values
 * into CacheManager widget data under $-wrapped keys before a dialog appears.
 */
package com.i2c.mcpcc.expenseanalyzer.servicesmodel;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;

import com.i2c.mcpcc.filters.callbacks.CardSelectionListener;
import com.i2c.mcpcc.expense.network.ExpenseService;
import com.i2c.mcpcc.expenseanalyzer.dialog.SplitTransactionDialog;
import com.i2c.mcpcc.expenseanalyzer.fragments.export_chart.ExpenseAnalysisExport;
import com.i2c.mcpcc.expenseanalyzer.models.CategoryTransaction;
import com.i2c.mcpcc.expenseanalyzer.models.CategoryTransactionResponse;
import com.i2c.mcpcc.expenseanalyzer.models.ExpenseSplit;
import com.i2c.mcpcc.expenseanalyzer.models.ExportChartDataResponse;
import com.i2c.mcpcc.expenseanalyzer.models.ReceiptResponse;
import com.i2c.mcpcc.expenseanalyzer.models.SplitAction;
import com.i2c.mcpcc.expenseanalyzer.models.TransReceipt;
import com.i2c.mcpcc.expenseanalyzer.models.TransactionConfiguration;
import com.i2c.mcpcc.fragment.MCPBaseFragment;
import com.i2c.mcpcc.locator.ServiceLocator;
import com.i2c.mcpcc.session.AppSession;
import com.i2c.mobile.base.activities.BaseActivity;
import com.i2c.mobile.base.cache.CacheManager;
import com.i2c.mobile.base.dialog.DialogCallback;
import com.i2c.mobile.base.dialog.DialogListener;
import com.i2c.mobile.base.dialog.GenericErrorDialog;
import com.i2c.mobile.base.dialog.GenericInfoDialog;
import com.i2c.mobile.base.fragment.BaseFragment;
import com.i2c.mobile.base.fragment.ImageSelector;
import com.i2c.mobile.base.manager.AppManager;
import com.i2c.mobile.base.networking.callback.RetrofitCallback;
import com.i2c.mobile.base.networking.response.ResponseCodes;
import com.i2c.mobile.base.networking.response.ServerResponse;
import com.i2c.mobile.base.repository.database.utils.RoomDataBaseUtil;
import com.i2c.mobile.base.util.BaseMethods;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

/**
 * Holds no per-call state apart from the export dialog, so one instance can serve several flows.
 * Each callback captures the fragment and configuration passed to the call that started it.
 */
public class ServiceModel {

    /**
     * Created once with this object and reused by every showFilterDialog call, which replaces its
     * filter callback and blurred listener each time, so the most recent caller's callback is the
     * one in effect.
     */
    private final ExpenseAnalysisExport analysisExportDialog = new ExpenseAnalysisExport();

    /**
     * This method is for uploading image in JPEG format.
     *
     * @param fragment      Fragment object.
     * @param sourceBitmap  Source bitmap to convert to file.
     * @param fileFieldName name of file that should be uploaded.
     * @return file to be uploaded.
     */
    private MultipartBody.Part createJpegPart(MCPBaseFragment fragment, Bitmap sourceBitmap, String fileFieldName) {
        // Returns null for a missing bitmap or a failed write. Example: fileFieldName
        // "transReceiptFile" writes cacheDir/transReceiptFile.jpeg and yields form field
        // "requestBean.transReceiptFile" with file name "transReceiptFile.jpeg". A later call with
        // the same field name overwrites that file.
        if (sourceBitmap == null) {
            return null;
        }

        File file = new File(fragment.activity.getCacheDir(), fileFieldName + ".jpeg");
        // A failure here is swallowed. The FileOutputStream below creates the file anyway, and
        // only a failure there aborts with null.
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.getLocalizedMessage();
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The JPEG is encoded fully in memory at quality 80 before the file is opened, so the
        // whole image is held as one byte array.
        sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        byte[] bitmapData = stream.toByteArray();

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(bitmapData);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.getLocalizedMessage();
            return null;
        }

        // The body reads from the cache file rather than from the byte array, so the file has to
        // stay in place until the request body is written.
        RequestBody requestFile = RequestBody.create(file, MediaType.get("image/jpeg"));

        String fileName = "requestBean." + fileFieldName;

        /*
         * MultipartBody.Part is used to send also the actual file name.
         */
        return MultipartBody.Part.createFormData(fileName, file.getName(), requestFile);
    }

    /**
     * This method is for uploading image in PNG format.
     *
     * @param fragment      Fragment object.
     * @param sourceBitmap  Source bitmap to convert to file.
     * @param fileFieldName name of file that should be uploaded.
     * @return file to be uploaded.
     */
    private MultipartBody.Part createPngPart(MCPBaseFragment fragment, Bitmap sourceBitmap, String fileFieldName) {
        // Same steps as createJpegPart but encodes PNG into "<fileFieldName>.png". For
        // "graphInfoImage" the part is form field "requestBean.graphInfoImage" with file name
        // "graphInfoImage.png".
        if (sourceBitmap == null) {
            return null;
        }

        File file = new File(fragment.activity.getCacheDir(), fileFieldName + ".png");
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.getLocalizedMessage();
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value 80 here.
        sourceBitmap.compress(Bitmap.CompressFormat.PNG, 80, stream);
        byte[] bitmapData = stream.toByteArray();

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(bitmapData);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.getLocalizedMessage();
            return null;
        }

        // As with the JPEG part, the cache file must survive until the request body is written.
        RequestBody requestFile = RequestBody.create(file, MediaType.get("image/png"));

        String fileName = "requestBean." + fileFieldName;

        /*
         * MultipartBody.Part is used to send also the actual file name.
         */
        return MultipartBody.Part.createFormData(fileName, file.getName(), requestFile);
    }

    /**
     * Asks for confirmation before a receipt delete, and returns without a dialog when the
     * activity is gone or finishing so no dialog is attached to a dead window. Only button id "5"
     * proceeds: it closes the image viewer and, when a transaction exists, calls deleteReceipt.
     * Any other id leaves the viewer open.
     */
    private void confirmDeleteImage(MCPBaseFragment fragment, CategoryTransaction transaction,
                                    ImageSelector imageSelector, TransactionConfiguration configuration) {
        Activity activity = fragment.getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed())
            return;

        GenericInfoDialog deleteReceiptDialog = new GenericInfoDialog(activity,
                "DeleteImgConfirmationDialog",
                fragment);
        ((BaseActivity) activity).showBlurredDialog(deleteReceiptDialog);
        deleteReceiptDialog.setClickCallBack(new DialogCallback() {
            @Override
            public void onButtonClick(String buttonId, String popUpTag) {
                if ("5".equals(buttonId)) {
                    imageSelector.dismiss();
                    if (transaction != null) {
                        deleteReceipt(fragment, transaction, configuration);
                    }
                }
            }

            @Override
            public void onTextChange(String newText) {
            }
        });
    }

    /**
     * Deletes the first receipt in the transaction's list, so the list must hold at least one
     * entry or get(0) throws. The receipt id and the transaction id go as form fields. On success
     * the payload is passed to the success dialog; on error super.onError runs first and only the
     * progress dialog is closed here.
     */
    private void deleteReceipt(MCPBaseFragment fragment, CategoryTransaction transaction,
                               TransactionConfiguration configuration) {
        Map<String, String> map = new ConcurrentHashMap<>();
        map.put("requestBean.transReceiptId",
                String.valueOf(transaction.getListTransReceipt().get(0).getTransReceiptId()));
        map.put("requestBean.traceAuditNo", transaction.getTransId());
        Call<ServerResponse<CategoryTransactionResponse>> call = ServiceLocator
                .getServiceManager()
                .getService(ExpenseService.class)
                .deleteTransReceipt(map);
        fragment.showProgressDialog();
        call.enqueue(new RetrofitCallback<ServerResponse<CategoryTransactionResponse>>(fragment.activity) {
            @Override
            protected void onError(ResponseCodes errorReason) {
                super.onError(errorReason);
                fragment.hideProgressDialog();
            }

            @Override
            protected void onSuccess(ServerResponse<CategoryTransactionResponse> response) {
                fragment.hideProgressDialog();
                showDeleteImageSuccessDialog(fragment, response.getResponsePayload(), configuration);
            }
        });
    }

    /**
     * Same activity guard as the confirmation dialog. Any button press reports RmoveImage with the
     * configured position and the server payload, so the configuration must carry a split listener
     * or the click throws.
     */
    private void showDeleteImageSuccessDialog(MCPBaseFragment fragment,
                                              CategoryTransactionResponse response,
                                              TransactionConfiguration configuration) {
        Activity activity = fragment.getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed())
            return;

        GenericInfoDialog deleteReceiptDialog = new GenericInfoDialog(activity,
                "DeleteImgSuccessDialog",
                fragment);
        ((BaseActivity) activity).showBlurredDialog(deleteReceiptDialog);
        deleteReceiptDialog.setClickCallBack(new DialogCallback() {
            @Override
            public void onButtonClick(String buttonId, String popUpTag) {
                configuration.getSplitListener().splitSuccessCallback(response, configuration.getPosition(),
                        SplitAction.RmoveImage);
            }

            @Override
            public void onTextChange(String newText) {
            }
        });
    }

    /**
     * Stores the receipt value under "$image_name$" in widget data, then shows the stored bytes as
     * a bitmap in a bottom sheet in delete mode. A receipt with no bytes shows nothing, though the
     * widget data is still written. Only the delete callback acts: it routes to confirmDeleteImage
     * with this selector so the selector can be closed on confirm, and dismissal is forwarded to
     * the activity.
     */
    private void showReceiptImage(TransReceipt receipt, MCPBaseFragment fragment, CategoryTransaction transaction,
                                  TransactionConfiguration configuration) {
        CacheManager.getInstance().addWidgetData("$image_name$", receipt.getValue());

        ImageSelector imageSelector = new ImageSelector();
        byte[] fileData = receipt.getFileDta();
        if (fileData != null) {
            // decodeByteArray returns null for bytes that do not decode as an image, in which case
            // the selector is given a null bitmap.
            imageSelector.setBitmap(BitmapFactory.decodeByteArray(fileData, 0, fileData.length));
            ImageSelector.ImageSelectorConfiguration selectorConfiguration = new ImageSelector.ImageSelectorConfiguration();
            selectorConfiguration.setDeleteMode(true);
            imageSelector.setCallBack(new ImageSelector.ImageSelectorCallback() {
                @Override
                public void onImageAttached(Bitmap bitmap, Bitmap croppedBitmap, String filePath) {
                }

                @Override
                public void onDocFileAttached(Uri selectedFileUri, String fileName) {
                }

                @Override
                public void onDeleteImage(Bitmap bitmap, Object... params) {
                    confirmDeleteImage(fragment, transaction, imageSelector, configuration);
                }

            }, new DialogListener() {
                @Override
                public void onDialogDismissed() {
                    ((BaseActivity) fragment.activity).onDialogDismissed();
                }
            }, selectorConfiguration);

            ((BaseActivity) fragment.activity).showBottomBlurredDialog(fragment.getChildFragmentManager(), imageSelector);
        }
    }

    /**
     * Same guard and flow as the delete success dialog, but any button press reports UplaodImage.
     */
    private void showUploadImageSuccessDialog(MCPBaseFragment fragment,
                                              CategoryTransactionResponse response,
                                              TransactionConfiguration configuration) {
        Activity activity = fragment.getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        GenericInfoDialog uploadReceiptDialog = new GenericInfoDialog(activity,
                "UploadImgSuccessDialog",
                fragment);
        ((BaseActivity) activity).showBlurredDialog(uploadReceiptDialog);
        uploadReceiptDialog.setClickCallBack(new DialogCallback() {
            @Override
            public void onButtonClick(String buttonId, String popUpTag) {
                configuration.getSplitListener().splitSuccessCallback(response,
                        configuration.getPosition(), SplitAction.UplaodImage);
            }

            @Override
            public void onTextChange(String newText) {
            }
        });
    }

    /**
     * Built with its callback passed in the constructor, unlike the image dialogs. A null button
     * id is ignored, and any other id reports UnsplitAll for the whole transaction. The activity
     * must be a BaseActivity for the cast below.
     */
    private void showUnsplitTransSuccessDialog(MCPBaseFragment fragment,
                                               CategoryTransactionResponse response, TransactionConfiguration configuration) {
        Activity activity = fragment.activity;
        GenericInfoDialog unsplitSuccessDialog = new GenericInfoDialog(activity,
                "UnsplitTransSuccessDialog",
                fragment,
                new DialogCallback() {
                    @Override
                    public void onButtonClick(String buttonId, String popUpTag) {
                        if (buttonId == null) {
                            return;
                        }
                        configuration.getSplitListener().splitSuccessCallback(response, configuration.getPosition(),
                                SplitAction.UnsplitAll);
                    }

                    @Override
                    public void onTextChange(String newText) {
                    }
                });
        ((BaseActivity) activity).showBlurredDialog(unsplitSuccessDialog);
    }

    /**
     * Mirrors the transaction-level dialog for a single split: any non-null button id reports
     * Unsplit with the configured position.
     */
    private void showUnsplitSuccessDialog(MCPBaseFragment fragment,
                                          CategoryTransactionResponse response, TransactionConfiguration configuration) {
        Activity activity = fragment.activity;
        GenericInfoDialog districtListDialog = new GenericInfoDialog(activity,
                "UnsplitSuccessDialog",
                fragment,
                new DialogCallback() {
                    @Override
                    public void onButtonClick(String buttonId, String popUpTag) {
                        if (buttonId == null) {
                            return;
                        }
                        configuration.getSplitListener().splitSuccessCallback(response, configuration.getPosition(),
                                SplitAction.Unsplit);
                    }

                    @Override
                    public void onTextChange(String newText) {
                    }
                });
        ((BaseActivity) activity).showBlurredDialog(districtListDialog);
    }

    /**
     * Shows the transaction's first receipt, taken from the AppSession cache when present and
     * otherwise fetched by receipt id and transaction id. The receipt list must be non-empty
     * because get(0) throws otherwise, and a null first entry does nothing. A response missing the
     * payload, the file or its bytes ends quietly, closing only the progress dialog. The file is
     * cached before it is shown, so reopening the same receipt skips the request.
     */
    public void loadReceipt(MCPBaseFragment fragment, CategoryTransaction categoryTransaction,
                            TransactionConfiguration viewModelConfiguration) {
        if (categoryTransaction.getListTransReceipt().get(0) != null) {
            TransReceipt transReceipt = AppSession
                    .getInstance()
                    .getCachedReceipt(categoryTransaction.getListTransReceipt().get(0).getTransReceiptId());
            if (transReceipt != null) {
                showReceiptImage(transReceipt, fragment, categoryTransaction, viewModelConfiguration);
            } else {
                Map<String, String> map = new ConcurrentHashMap<>();
                // Captured for the callback so the cache entry is keyed by the same id that was
                // requested.
                int transReceiptId = categoryTransaction.getListTransReceipt().get(0).getTransReceiptId();
                map.put("requestBean.transReceiptId", String.valueOf(transReceiptId));
                map.put("requestBean.traceAuditNo", categoryTransaction.getTransId());
                Call<ServerResponse<ReceiptResponse>> call = ServiceLocator
                        .getServiceManager()
                        .getService(ExpenseService.class)
                        .getTransReceipt(map);
                fragment.showProgressDialog();
                call.enqueue(new RetrofitCallback<ServerResponse<ReceiptResponse>>(fragment.activity) {
                    @Override
                    protected void onSuccess(ServerResponse<ReceiptResponse> response) {
                        if (response.getResponsePayload() == null || response.getResponsePayload().getTransReceiptFile() == null ||
                                response.getResponsePayload().getTransReceiptFile().getFileDta() == null) {
                            fragment.hideProgressDialog();
                            return;
                        }

                        /* caching receipt after successful response */

                        AppSession.getInstance().cacheReceipt(transReceiptId, response.getResponsePayload().getTransReceiptFile());

                        showReceiptImage(response.getResponsePayload().getTransReceiptFile(), fragment, categoryTransaction,
                                viewModelConfiguration);
                        fragment.hideProgressDialog();
                    }

                    @Override
                    protected void onError(ResponseCodes errorReason) {
                        super.onError(errorReason);
                        fragment.hideProgressDialog();
                    }
                });
            }
        }
    }

    /**
     * Does nothing when the callback or fragment is null or totalBars is null or empty. Otherwise
     * totalBars is stored under "totalBars" in widget data before the shared export dialog is
     * configured and shown. The fragment must be an MCPBaseFragment for the cast below.
     */
    public void showFilterDialog(CardSelectionListener filterCallback, BaseFragment fragment,
                                 String totalBars) {
        if (filterCallback == null || fragment == null) {
            return;
        }
        if (BaseMethods.isNullOrEmptyString(totalBars)) {
            return;
        }
        CacheManager.getInstance().addWidgetData("totalBars", totalBars);

        analysisExportDialog.setFilterCallback(filterCallback);
        analysisExportDialog.setBlurredListener(fragment);
        ((MCPBaseFragment) fragment).showBottomDialogWithBlurredBackground(fragment.getChildFragmentManager(), analysisExportDialog);
    }

    /**
     * Opens the split sheet in create mode only when the action is Split; any other action, or
     * null, passes false. The fragment fills both fragment-typed arguments of setCallback.
     */
    public void showSplitDialog(MCPBaseFragment fragment, TransactionConfiguration configuration) {
        SplitTransactionDialog dialog = new SplitTransactionDialog();
        dialog.setCallback(configuration, fragment, fragment);
        dialog.setCreateSplit(configuration.getAction() == SplitAction.Split);
        fragment.showBottomDialogWithBlurredBackground(fragment.getChildFragmentManager(), dialog);
    }

    /**
     * Puts the currency symbol joined to the transaction amount under "$TotalSplittedAmount$"
     * (symbol "$" and amount 40.5 give "$40.5"), then asks for confirmation. A null button id is
     * ignored, and only id "6", compared ignoring case, sends unsplitTransaction with the card
     * number and transaction id. The configuration must hold card data or the first statement
     * throws.
     */
    public void confirmUnsplitTransaction(MCPBaseFragment fragment, CategoryTransaction transaction,
                                          TransactionConfiguration configuration) {

        Activity activity = fragment.activity;
        CacheManager.getInstance().addWidgetData(
                "$TotalSplittedAmount$", configuration.getCardDao().getCurrencySymbol() +
                        transaction.getAmount());

        GenericInfoDialog deleteConfirmationDialog = new GenericInfoDialog(activity,
                "UnsplitTransConfirmationDialog",
                fragment,
                new DialogCallback() {
                    @Override
                    public void onButtonClick(String buttonId, String popUpTag) {
                        if (buttonId == null) {
                            return;
                        }
                        if ("6".equalsIgnoreCase(buttonId)) {
                            // This flow gets ExpenseService through AppManager's service manager,
                            // while the receipt calls use ServiceLocator.
                            Call<ServerResponse<CategoryTransactionResponse>> call = AppManager.getServiceManager()
                                    .getService(ExpenseService.class)
                                    .unsplitTransaction(configuration.getCardNumber(), transaction.getTransId());
                            fragment.showProgressDialog();
                            call.enqueue(new RetrofitCallback<ServerResponse<CategoryTransactionResponse>>(activity) {

                                @Override
                                protected void onError(ResponseCodes errorReason) {
                                    super.onError(errorReason);
                                    fragment.hideProgressDialog();
                                }

                                @Override
                                protected void onSuccess(ServerResponse<CategoryTransactionResponse> response) {
                                    // The payload goes to the success dialog as received, and
                                    // progress is hidden after the dialog is created.
                                    showUnsplitTransSuccessDialog(fragment, response.getResponsePayload(), configuration);
                                    fragment.hideProgressDialog();
                                }

                            });
                        }
                    }

                    @Override
                    public void onTextChange(String newText) {
                    }
                });
        ((BaseActivity) activity).showBlurredDialog(deleteConfirmationDialog);
    }

    /**
     * Same confirmation pattern as confirmUnsplitTransaction but for one split. The split amount
     * with the currency symbol goes under "$SplitAmount$", and button id "6" sends unsplitExpense
     * with the card number, the transaction id and the split id.
     */
    public void confirmSplitRemoval(MCPBaseFragment fragment, CategoryTransaction transaction,
                                    ExpenseSplit split,
                                    TransactionConfiguration configuration) {
        Activity activity = fragment.activity;
        CacheManager.getInstance().addWidgetData("$SplitAmount$",
                configuration.getCardDao().getCurrencySymbol() + split.getSplitAmount());
        GenericInfoDialog deleteConfirmationDialog = new GenericInfoDialog(activity,
                "UnsplitConfirmationDialog",
                fragment,
                new DialogCallback() {
                    @Override
                    public void onButtonClick(String buttonId, String popUpTag) {
                        if (buttonId == null) {
                            return;
                        }
                        if ("6".equalsIgnoreCase(buttonId)) {
                            // A null or empty split id is sent as is.
                            String splitId = split.getSplitTransId();

                            // only the part before the first dot identifies the split
                            if (!BaseMethods.isNullOrEmptyString(split.getSplitTransId())) {
                                // split takes a regular expression, so the dot is escaped. An id
                                // without a dot yields one element and stays unchanged, "98765.2"
                                // yields "98765", and an id starting with a dot yields an empty
                                // id.
                                String[] splittedTransferConfirmNumberList = split.getSplitTransId().split("\\.");
                                splitId = splittedTransferConfirmNumberList[0];
                            }
                            Call<ServerResponse<CategoryTransactionResponse>> call = AppManager.getServiceManager()
                                    .getService(ExpenseService.class)
                                    .unsplitExpense(configuration.getCardNumber(), transaction.getTransId(), splitId);
                            fragment.showProgressDialog();
                            call.enqueue(new RetrofitCallback<ServerResponse<CategoryTransactionResponse>>(activity) {

                                @Override
                                protected void onError(ResponseCodes errorReason) {
                                    super.onError(errorReason);
                                    fragment.hideProgressDialog();
                                }

                                @Override
                                protected void onSuccess(ServerResponse<CategoryTransactionResponse> response) {
                                    // Unlike the whole-transaction unsplit, a missing payload or
                                    // transaction closes progress and shows no dialog.
                                    if (response.getResponsePayload() == null || response.getResponsePayload().getTransaction() == null) {
                                        fragment.hideProgressDialog();
                                        return;
                                    }
                                    showUnsplitSuccessDialog(fragment, response.getResponsePayload(), configuration);
                                    fragment.hideProgressDialog();
                                }

                            });
                        }
                    }

                    @Override
                    public void onTextChange(String newText) {
                    }
                });
        ((BaseActivity) activity).showBlurredDialog(deleteConfirmationDialog);
    }

    /**
     * Opens a bottom-sheet picker with the text of message id "11993", compression at quality 40,
     * and the accepted formats read from widget data "$file_formats$", which must hold a String or
     * the cast throws. An oversized or wrongly formatted pick shows a non-cancelable error dialog.
     * An attached image closes the picker and is uploaded; document picks and delete requests are
     * ignored.
     */
    public void pickReceiptImage(MCPBaseFragment fragment, CategoryTransaction transaction, TransactionConfiguration configuration) {
        ImageSelector imageSelector = new ImageSelector();
        ImageSelector.ImageSelectorConfiguration imageSelectorConfiguration = new ImageSelector.ImageSelectorConfiguration();
        String selectImgMsg = BaseMethods.getMessages(fragment.activity, "11993");
        imageSelectorConfiguration.setTextMsg(selectImgMsg);
        imageSelectorConfiguration.setShouldCompressFile(true);
        imageSelectorConfiguration.setImageQuality(40);
        imageSelectorConfiguration.setFormatsStr((String) CacheManager.getInstance().getWidgetData()
                .get("$file_formats$"));
        ImageSelector.FileSizeExceedCallback fileSizeExceedCallback = new ImageSelector.FileSizeExceedCallback() {
            @Override
            public void onFileSizeExceed() {
                // The size-exceeded text has its placeholders filled, while the
                // invalid-format text below is used raw.
                GenericErrorDialog dialog = new GenericErrorDialog(fragment.activity,
                        CacheManager.getInstance().replacePlaceholders(RoomDataBaseUtil.Companion.getMessageText("10951")));
                dialog.setCancelable(false);
                if (dialog.getWindow() != null)
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // The dialog is built in every case but shown only while the activity exists and
                // is not finishing.
                if (fragment.activity != null && !fragment.activity.isFinishing())
                    dialog.show();
            }

            @Override
            public void onInvalidFileFormat() {
                GenericErrorDialog dialog = new GenericErrorDialog(fragment.activity,
                        RoomDataBaseUtil.Companion.getMessageText("10953"));
                dialog.setCancelable(false);
                if (dialog.getWindow() != null)
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                if (fragment.activity != null && !fragment.activity.isFinishing())
                    dialog.show();
            }
        };
        imageSelectorConfiguration.setFileSizeCallback(fileSizeExceedCallback);
        imageSelector.setCallBack(new ImageSelector.ImageSelectorCallback() {
                                      @Override
                                      public void onImageAttached(Bitmap bitmap, Bitmap croppedBitmap, String imagePath) {
                                          // Closes the picker first, then uploads the full bitmap;
                                          // croppedBitmap and imagePath are not used.
                                          imageSelector.dismiss();
                                          uploadReceiptImage(fragment, bitmap, transaction, configuration);
                                      }

                                      @Override
                                      public void onDocFileAttached(Uri selectedFileUri, String fileName) {
                                      }

                                      @Override
                                      public void onDeleteImage(Bitmap bitmap, Object... params) {
                                      }
                                  }, new DialogListener() {
                    @Override
                    public void onDialogDismissed() {
                        ((BaseActivity) fragment.activity).onDialogDismissed();
                    }
                },
                imageSelectorConfiguration
        );
        ((BaseActivity) fragment.activity).showBottomBlurredDialog(fragment.getChildFragmentManager(), imageSelector);
    }

    /**
     * Builds a multipart export request from an optional PNG of the chart, the chartData entries,
     * the exportChartData entries and, when non-empty, the view type as
     * "requestBean.expenseLevelType". If a bitmap is given but its file cannot be written, nothing
     * is sent. A null bitmap sends the request without an image part.
     */
    public void uploadChartExport(MCPBaseFragment fragment,
                                  Bitmap currentChartBitmap,
                                  Map<String, String> chartData,
                                  String exportViewType,
                                  Map<String, Object> exportChartData) {
        Activity activity = fragment.activity;
        MultipartBody.Part chartBitmapParts = null;
        if (currentChartBitmap != null) {
            chartBitmapParts = createPngPart(fragment, currentChartBitmap, "graphInfoImage");
            if (chartBitmapParts == null) {
                return;
            }
        }
        // Later puts win on equal keys: exportChartData overrides chartData, and exportViewType
        // overrides any "requestBean.expenseLevelType" from either map. ConcurrentHashMap rejects
        // null keys, so a null key in either input map throws.
        Map<String, RequestBody> map = new ConcurrentHashMap<>();

        for (Map.Entry<String, String> currentMapEntry : chartData.entrySet()) {
            RequestBody key = RequestBody.create(currentMapEntry.getValue(), MediaType.get("text/plain"));
            map.put(currentMapEntry.getKey(), key);
        }

        for (Map.Entry<String, Object> currentMapEntry : exportChartData.entrySet()) {
            // Each value must be a String; any other type throws ClassCastException here.
            RequestBody key = RequestBody.create((String) currentMapEntry.getValue(), MediaType.get("text/plain"));
            map.put(currentMapEntry.getKey(), key);
        }

        if (!BaseMethods.isNullOrEmptyString(exportViewType)) {
            RequestBody key = RequestBody.create(exportViewType, MediaType.get("text/plain"));
            map.put("requestBean.expenseLevelType", key);
        }

        Call<ServerResponse<ExportChartDataResponse>> call =
                ServiceLocator.getServiceManager().getService(ExpenseService.class)
                        .exportChartData(chartBitmapParts, map);
        fragment.showProgressDialog();
        call.enqueue(new RetrofitCallback<ServerResponse<ExportChartDataResponse>>(activity) {

            @Override
            protected void onError(ResponseCodes errorReason) {
                super.onError(errorReason);
                fragment.hideProgressDialog();
            }

            @Override
            protected void onSuccess(ServerResponse<ExportChartDataResponse> response) {
                // Progress is hidden before the payload check, so an empty payload just ends the
                // flow with no message.
                fragment.hideProgressDialog();
                if (response.getResponsePayload() == null) {
                    return;
                }
                fragment.moduleContainerCallback.addSharedDataObj("serverFileName", response.getResponsePayload().getFileName());
                ByteArrayInputStream inputStream = new ByteArrayInputStream(response.getResponsePayload().getFileData());
                fragment.moduleContainerCallback.addSharedDataObj("inputStream", inputStream);
                fragment.createNewFile(response.getResponsePayload().getFileName(), "file/*");
            }
        });
    }

    /**
     * Sends the receipt as part "requestBean.transReceiptFile" along with the transaction id and
     * the fixed text name "transReceiptFile.jpg". A null bitmap gives a null part, and the request
     * still goes out without a file. A bitmap whose file fails to write stops here with nothing
     * sent.
     */
    public void uploadReceiptImage(MCPBaseFragment fragment,
                                   Bitmap currentBitmap,
                                   CategoryTransaction transaction,
                                   TransactionConfiguration configuration) {
        Activity activity = fragment.activity;
        MultipartBody.Part bitmapParts = createJpegPart(fragment, currentBitmap, "transReceiptFile");
        if (currentBitmap != null && bitmapParts == null) {
            return;
        }

        Map<String, RequestBody> map = new ConcurrentHashMap<>();
        RequestBody transactionId =
                RequestBody.create(transaction.getTransId(), MediaType.get("text/plain"));
        RequestBody transactionFileName = RequestBody.create("transReceiptFile.jpg", MediaType.get("text/plain"));
        map.put("requestBean.traceAuditNo", transactionId);
        map.put("requestBean.transReceiptFileName", transactionFileName);

        Call<ServerResponse<CategoryTransactionResponse>> call = ServiceLocator
                .getServiceManager()
                .getService(ExpenseService.class)
                .uploadTransReceipt(bitmapParts, map);
        fragment.showProgressDialog();
        call.enqueue(new RetrofitCallback<ServerResponse<CategoryTransactionResponse>>(activity) {

            @Override
            protected void onError(ResponseCodes errorReason) {
                super.onError(errorReason);
                fragment.hideProgressDialog();
            }

            @Override
            protected void onSuccess(ServerResponse<CategoryTransactionResponse> response) {
                // The success dialog follows only a non-null payload, while progress is hidden in
                // either case.
                if (response.getResponsePayload() != null) {
                    showUploadImageSuccessDialog(fragment, response.getResponsePayload(), configuration);
                }
                fragment.hideProgressDialog();
            }
        });
    }
}
