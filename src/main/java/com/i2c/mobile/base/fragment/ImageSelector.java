/*
 * Runs a bottom-sheet picker that gets an image or document from the camera, gallery or system
 * document picker, shows images in a cropper, and returns either a cropped Bitmap or the picked
 * document Uri through ImageSelectorCallback. Callers must pass an ImageSelectorConfiguration
 * through setCallBack, and may call setBitmap or setUri, before the view is built, because
 * initView reads them once. Picker results arrive in activity-result launchers that check size and
 * format, then send PDFs to a first-page render, JPEG and PNG to a sampled bitmap in the cropper,
 * and other types to a file-name view. The isCameraView flag makes the main button either capture
 * or finish. A non-null selectedUrilFile makes finishing return that Uri instead of a crop.
 * Permission grants re-enter through the two onPermissionsGranted overloads.
 */
package com.i2c.mobile.base.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.fenchtose.nocropper.CropperView;
import com.fenchtose.nocropper.CropMatrix;
import com.fenchtose.nocropper.CropState;
import com.fenchtose.nocropper.CropperCallback;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.i2c.mobile.R;
import com.i2c.mobile.base.application.BaseApplication;
import com.i2c.mobile.base.databases.PropertyId;
import com.i2c.mobile.base.dialog.DialogListener;
import com.i2c.mobile.base.enums.FileTypeExtensions;
import com.i2c.mobile.base.enums.ThemeType;
import com.i2c.mobile.base.model.KeyValuePair;
import com.i2c.mobile.base.selector.callback.DataFetcherCallback;
import com.i2c.mobile.base.util.BaseConstants;
import com.i2c.mobile.base.util.BaseMethods;
import com.i2c.mobile.base.util.BitmapUtil;
import com.i2c.mobile.base.widget.BaseWidgetView;
import com.i2c.mobile.base.widget.ButtonWidget;
import com.i2c.mobile.base.widget.LabelWidget;
import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.PdfDocument;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Only the DialogListener side does work here: onDialogDismissed closes the sheet, while
 * onDataFetched is left empty.
 */
public class ImageSelector extends BaseBottomDialog implements DataFetcherCallback, DialogListener {
    /**
     * Both heights go through BaseMethods.heightAdjustment; this one is used in the normal editing
     * mode, and the OCR value below is used in OCR mode or ViewMode.ViewOnly.
     */
    private static final String CROPPER_HEIGHT = "400";
    private static final String OCR_MODE_HEIGHT = "200";
    private CropperView cropperView;
    private BaseWidgetView openGallery;
    private BaseWidgetView openDocuments;
    private BaseWidgetView openCamera;
    private BaseWidgetView cropImage;
    private BaseWidgetView btnCross;
    private BaseWidgetView btnDelete;
    private RelativeLayout relCropperView;
    private BaseWidgetView imagDragView;
    private BaseWidgetView lblFileDesc;
    private LinearLayout defaultImageSelectorView;
    private Bitmap croppedBitmap;

    /**
     * When true, the cropImage button starts a capture; when false it finishes the selection
     * through cropImageAsync. handleCameraViewVisibility, generateImageFromPdf and
     * generateDocumentSelectedView update it.
     */
    private boolean isCameraView = true;
    private ImageSelectorCallback dialogCallback;

    private static final String TAG = ImageSelector.class.getSimpleName();
    /**
     * Passed to requestAppPermissions and matched in onPermissionsGranted(int); the document
     * permission request reuses this code, so granting it opens the gallery.
     */
    private static final int REQUEST_GALLERY = 21;
    private static final int CAMERA_REQUEST_CODE = 20;
    private ImageSelectorConfiguration configuration;
    private SelectorButtonsCallback buttonsCallback;
    /**
     * Display name of the last picked Uri, sent back with each callback; camera results do not
     * update it.
     */
    private String imageName;
    /**
     * Caps the content height to this fraction of the screen; for example, a 2000 px screen gives
     * int(2000 * 0.82) = 1640 px.
     */
    private static final double SCREEN_PERCENTAGE = 0.82;
    /**
     * Crop matrices saved before a picker opens, keyed by currentFilePath, and restored in
     * loadNewImage when a bitmap with the same key is loaded again.
     */
    private final ConcurrentHashMap<String, CropMatrix> matrixMap = new ConcurrentHashMap<>();

    /**
     * Preloaded image from setBitmap; when present, initView shows it ahead of selectedUri and the
     * configuration defaults.
     */
    private Bitmap serverBitmap;
    /**
     * Set through setUri; initView renders it with generateImageFromPdf when no serverBitmap was
     * given.
     */
    Uri selectedUri = null;
    /**
     * Holds the decoded bitmap's byte count as a string, not a path; it is only used as the
     * matrixMap key.
     */
    private String currentFilePath;

    /**
     * Non-null only after a PDF or other non-image pick; cropImageAsync then returns this Uri
     * instead of cropping.
     */
    Uri selectedUrilFile = null;
    /**
     * FileProvider Uri the camera app writes into; cameraResultLauncher decodes the photo from it
     * because the capture result carries no data.
     */
    private Uri imageUri;
    String currentPhotoPath;

    /**
     * The id is assigned first so it is already set when fetchVcWidgetsPropsAwait runs.
     */
    public ImageSelector() {
        this.vcId = ImageSelector.class.getSimpleName();
        fetchVcWidgetsPropsAwait();
    }

    /**
     * Serves the openDocuments button. Like the other launchers, it is registered in a field
     * initializer, which meets the AndroidX rule that registration happens before the fragment is
     * created.
     */
    ActivityResultLauncher<Intent> startActivityForResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // Only RESULT_OK is handled; a cancelled pick changes nothing.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    if (result.getData() == null) {
                        return;
                    }
                    Uri imageUri = result.getData().getData();

                    // The provider may report no MIME type. With a null fileType, the format check
                    // is skipped and neither the PDF branch nor the image branch matches, so the
                    // pick falls through to the document view.
                    ContentResolver contentResolver = getContext().getContentResolver();
                    String fileType = contentResolver.getType(imageUri);
                    // Size and format are checked only when a FileSizeExceedCallback is
                    // configured, and size is checked first; without that callback, any size or
                    // type is accepted.
                    if (configuration != null && configuration.getFileSizeCallback() != null) {
                        if (isFileSizeExceeding(imageUri, contentResolver)) {
                            configuration.getFileSizeCallback().onFileSizeExceed();
                            return;
                        } else if (fileType != null && configuration.formats != null) {
                            // The extension that FileTypeExtensions gives for the MIME type must
                            // appear in formats. For example, formatsStr "jpg, pdf" gives
                            // ["jpg","pdf"].
                            if (!Arrays.asList(configuration.formats).contains(checkFileType(fileType))) {
                                configuration.getFileSizeCallback().onInvalidFileFormat();
                                return;
                            }
                        }

                    }
                    imageName = getFileName(imageUri);

                    try {
                        // Types are sorted by MIME suffix: "application/pdf" ends with pdf, and
                        // "image/jpeg" and "image/png" end with jpeg and png.
                        if (fileType != null && fileType.endsWith("pdf")) {
                            // The Uri is kept so that finishing returns the PDF itself; the
                            // rendered first page is only a preview.
                            selectedUrilFile = imageUri;
                            generateImageFromPdf(imageUri);
                        } else if (fileType != null && (fileType.endsWith("jpg") || fileType.endsWith("jpeg") || fileType.endsWith("png"))) {
                            Bitmap bitmap;
                            // Cleared so that finishing crops this image rather than returning an
                            // older document Uri.
                            selectedUrilFile = null;
                            // The configuration is read here without a null check, so this branch
                            // needs setCallBack to have supplied one.
                            boolean shouldCompress = configuration.shouldCompressFile;

                            // The compressing decoder also applies the greyscale flag and the JPEG
                            // quality from the configuration; both decoders sample and rotate the
                            // image.
                            if (shouldCompress) {
                                bitmap =
                                        BitmapUtil.handleCompressionSamplingAndRotationBitmap(activity, result.getData().getData(), configuration.isConvertToGreyScale(), configuration.getImageQuality());
                            } else {
                                bitmap = BitmapUtil.handleSamplingAndRotationBitmap(activity, result.getData().getData());
                            }

                            if (bitmap != null) {
                                loadNewImage(bitmap);
                            }
                        } else {
                            // Any other type, such as DOC or XLS, cannot be previewed, so the
                            // cropper is emptied and only the file name is shown.
                            selectedUrilFile = imageUri;
                            cropperView.release();
                            generateDocumentSelectedView(imageUri);
                        }
                        // Runs after every branch. In the default mode this ends in the edit
                        // state: gestures on, retake button shown, done icon set, and the default
                        // selector view hidden.
                        handleCameraViewVisibility(false);

                    } catch (IOException e) {
                        e.getLocalizedMessage();

                    }

                }
            });

    /**
     * Serves choosePhotoFromGallery and startGalleryIntent. Handling matches the document
     * launcher, except that it does not call handleCameraViewVisibility itself: image loads get
     * that call through loadNewImage, and the PDF path sets the buttons in generateImageFromPdf.
     */
    ActivityResultLauncher<Intent> openGalleryResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        if (result.getData() == null) {
                            return;
                        }
                        Uri imageUri = result.getData().getData();

                        ContentResolver contentResolver = getContext().getContentResolver();
                        String fileType = contentResolver.getType(imageUri);

                        // Same rule as the other launchers: size and format limits apply only when
                        // the configuration has a FileSizeExceedCallback.
                        if (configuration != null && configuration.getFileSizeCallback() != null) {
                            if (isFileSizeExceeding(imageUri, contentResolver)) {
                                configuration.getFileSizeCallback().onFileSizeExceed();
                                return;
                            } else if (fileType != null && configuration.formats != null) {
                                if (!Arrays.asList(configuration.formats).contains(checkFileType(fileType))) {
                                    configuration.getFileSizeCallback().onInvalidFileFormat();
                                    return;
                                }
                            }
                        }

                        imageName = getFileName(imageUri);


                        try {
                            if (fileType != null && fileType.endsWith("pdf")) {
                                selectedUrilFile = imageUri;
                                generateImageFromPdf(imageUri);
                            } else if (fileType != null && (fileType.endsWith("jpg") || fileType.endsWith("jpeg") || fileType.endsWith("png"))) {
                                Bitmap bitmap;
                                selectedUrilFile = null;
                                boolean shouldCompress = configuration.shouldCompressFile;

                                if (shouldCompress) {
                                    bitmap =
                                            BitmapUtil.handleCompressionSamplingAndRotationBitmap(activity, result.getData().getData(), configuration.isConvertToGreyScale(), configuration.getImageQuality());
                                } else {
                                    bitmap = BitmapUtil.handleSamplingAndRotationBitmap(activity, result.getData().getData());
                                }

                                if (bitmap != null) {
                                    loadNewImage(bitmap);
                                }
                            } else {
                                selectedUrilFile = imageUri;
                                cropperView.release();
                                generateDocumentSelectedView(imageUri);
                            }

                        } catch (IOException e) {
                            e.getLocalizedMessage();

                        }

                    }
                }
            }
    );

    /**
     * Serves choosePhotoFromDocuments and handles results the same way as the gallery launcher.
     */
    ActivityResultLauncher<Intent> externalStorage = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        if (result.getData() == null) {
                            return;
                        }
                        Uri imageUri = result.getData().getData();

                        ContentResolver contentResolver = getContext().getContentResolver();
                        String fileType = contentResolver.getType(imageUri);

                        if (configuration != null && configuration.getFileSizeCallback() != null) {
                            if (isFileSizeExceeding(imageUri, contentResolver)) {
                                configuration.getFileSizeCallback().onFileSizeExceed();
                                return;
                            } else if (fileType != null && configuration.formats != null) {
                                if (!Arrays.asList(configuration.formats).contains(checkFileType(fileType))) {
                                    configuration.getFileSizeCallback().onInvalidFileFormat();
                                    return;
                                }
                            }
                        }

                        imageName = getFileName(imageUri);


                        try {
                            if (fileType != null && fileType.endsWith("pdf")) {
                                selectedUrilFile = imageUri;
                                generateImageFromPdf(imageUri);
                            } else if (fileType != null && (fileType.endsWith("jpg") || fileType.endsWith("jpeg") || fileType.endsWith("png"))) {
                                Bitmap bitmap;
                                selectedUrilFile = null;
                                boolean shouldCompress = configuration.shouldCompressFile;

                                if (shouldCompress) {
                                    bitmap =
                                            BitmapUtil.handleCompressionSamplingAndRotationBitmap(activity, result.getData().getData(), configuration.isConvertToGreyScale(), configuration.getImageQuality());
                                } else {
                                    bitmap = BitmapUtil.handleSamplingAndRotationBitmap(activity, result.getData().getData());
                                }

                                if (bitmap != null) {
                                    loadNewImage(bitmap);
                                }
                            } else {
                                selectedUrilFile = imageUri;
                                cropperView.release();
                                generateDocumentSelectedView(imageUri);
                            }

                        } catch (IOException e) {
                            e.getLocalizedMessage();

                        }

                    }
                }
            }
    );

    /**
     * Camera results skip the size and format checks and leave imageName unchanged; the photo is
     * decoded from imageUri, which dispatchTakePictureIntent set before launching.
     */
    ActivityResultLauncher<Intent> cameraResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        try {
                            // imageUri stays null if no temp file could be created, so there is
                            // nothing to decode.
                            if (imageUri == null) {
                                return;
                            }
                            Bitmap bitmap;
                            boolean shouldCompress = configuration.shouldCompressFile;
                            if (shouldCompress) {
                                bitmap =
                                        BitmapUtil.handleCompressionSamplingAndRotationBitmap(activity, imageUri, configuration.isConvertToGreyScale(), configuration.getImageQuality());
                            } else {
                                bitmap = BitmapUtil.handleSamplingAndRotationBitmap(activity, imageUri);
                            }

                            if (bitmap != null) {
                                loadNewImage(bitmap);
                            }

                        } catch (IOException e) {
                            e.getLocalizedMessage();

                        }

                    }
                }
            }
    );

    /**
     * The inflated view is kept in contentView, and every later findViewById runs against it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_image_selector, container, false);
        return contentView;
    }

    /**
     * The theme is assigned before super.onCreate so the value is already in place when the base
     * class's onCreate runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.selectedTheme = ThemeType.SELECTOR_THEME_WITHOUT_CORNERS.getThemeTypes();
        super.onCreate(savedInstanceState);
    }

    /**
     * Order matters: initView fills the widget fields that setListeners and the height helpers
     * use. stopSlideDown needs the view to be attached to its bottom-sheet container.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setOnBackListener();
        initView();
        setListeners();
        stopSlideDown();
        handleViewHeight();
        adjustReltvViewHeight(false);
    }

    /**
     * With true, the container takes the cropper's measured height after a bitmap is set. With
     * false, it picks the fixed OCR/ViewOnly height or the normal cropper height.
     */
    private void adjustReltvViewHeight(boolean isSetHeight) {
        if (isSetHeight) {
            relCropperView.getLayoutParams().height = cropperView.getMeasuredHeight();
        } else {
            if (configuration != null && (configuration.isoCRMode() || configuration.getViewMode() == ViewMode.ViewOnly)) {
                relCropperView.getLayoutParams().height = BaseMethods.heightAdjustment(OCR_MODE_HEIGHT, getContext());
            } else {
                relCropperView.getLayoutParams().height = BaseMethods.heightAdjustment(CROPPER_HEIGHT, getContext());
            }

        }
    }

    /**
     * Makes the sheet non-cancelable and non-hideable, and snaps it back to expanded whenever a
     * drag starts, so it cannot be swiped away. BottomSheetBehavior.from throws
     * IllegalArgumentException if the parent carries no BottomSheetBehavior.
     */
    private void stopSlideDown() {
        LinearLayout rootView = contentView.findViewById(R.id.rootView);
        View bottomSheetContainerView = (View) rootView.getParent();
        setCancelable(false);
        final BottomSheetBehavior<View> bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetContainerView);
        bottomSheetBehavior.setHideable(false);
        bottomSheetBehavior.setFitToContents(true);
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
    }

    /**
     * After the first layout pass, limits lytContent to SCREEN_PERCENTAGE of the screen height.
     * The listener removes itself, so the cap is applied only once.
     */
    private void handleViewHeight() {
        final BaseWidgetView rootView = contentView.findViewById(R.id.lytContent);
        ViewTreeObserver vto = rootView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int screenHeight = BaseMethods.getScreenHeight(activity);
                int maxHeight = (int) (screenHeight * SCREEN_PERCENTAGE);

                if (rootView.getHeight() >= maxHeight) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxHeight);
                    rootView.setLayoutParams(params);
                }
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Chooses the initial content in priority order: serverBitmap, then selectedUri, then
     * configuration defaults, then an avatar placeholder.
     */
    private void initView() {
        cropperView = contentView.findViewById(R.id.ivCookieCutter);
        LinearLayout llGallery = contentView.findViewById(R.id.llOpenGallery);
        RelativeLayout llCameraRetake = contentView.findViewById(R.id.llCameraRetake);
        LinearLayout llDocuments = contentView.findViewById(R.id.llOpenDocuments);
        openGallery = contentView.findViewById(R.id.openGallery);
        openDocuments = contentView.findViewById(R.id.openDocuments);
        openCamera = contentView.findViewById(R.id.camera_retake);
        cropImage = contentView.findViewById(R.id.saveImage);
        btnCross = contentView.findViewById(R.id.btnCross);
        btnDelete = contentView.findViewById(R.id.btnDelete);
        relCropperView = contentView.findViewById(R.id.rel_CropperView);
        imagDragView = contentView.findViewById(R.id.imagDragView);
        lblFileDesc = contentView.findViewById(R.id.lblFileDesc);
        defaultImageSelectorView = contentView.findViewById(R.id.defaultImageSelectorView);
        // In OCR and ViewOnly modes this view shows serverBitmap while the cropper is hidden.
        ImageView hiddenImageView = contentView.findViewById(R.id.previewImage);

        // Starts in capture mode, unless the configuration forces OCR, no-action or delete mode.
        handleCameraViewVisibility(true);

        if (serverBitmap != null) {
            if (configuration != null && configuration.isoCRMode()) {
                relCropperView.getLayoutParams().height = BaseMethods.heightAdjustment(OCR_MODE_HEIGHT, getContext());
                cropperView.initWithFitToCenter(true);
                ((ButtonWidget) cropImage.getWidgetView()).setImage(R.drawable.ic_recapture);
                hiddenImageView.setImageBitmap(serverBitmap);
                cropperView.setVisibility(View.GONE);
            }
            if (configuration != null && configuration.getViewMode() == ViewMode.ViewOnly) {
                relCropperView.getLayoutParams().height = BaseMethods.heightAdjustment(OCR_MODE_HEIGHT, getContext());
                cropperView.initWithFitToCenter(true);
                hiddenImageView.setImageBitmap(serverBitmap);
                cropperView.setVisibility(View.GONE);
                // The margin string is used only when it splits into exactly four comma parts. The
                // parts are rejoined in the same order, written to the WIDGET_MARGIN_ANDROID
                // property and then applied; for example, "10,5,0,0" is written back unchanged.
                if (!BaseMethods.isNullOrEmptyString(btnCross.getWidgetView().getWidgetMargins())) {
                    String[] array = btnCross.getWidgetView().getWidgetMargins().split(",");
                    if (array.length == 4) {
                        String rightMargin = array[0];
                        String topMargin = array[1];
                        String bottomMargin = array[2];
                        String leftMargin = array[3];
                        String widgetMarginObtained = rightMargin + "," + topMargin + "," + bottomMargin + "," + leftMargin;
                        btnCross.getWidgetView().putPropertyValue(PropertyId.WIDGET_MARGIN_ANDROID.getPropertyId(), widgetMarginObtained);
                    }
                }
                ((ButtonWidget) btnCross.getWidgetView()).applyProperties();
            }
            // The cropper gets serverBitmap in every mode, even when it is hidden above.
            cropperView.setImageBitmap(serverBitmap);
        } else if (selectedUri != null) {
            generateImageFromPdf(selectedUri);
        } else if (configuration != null) {


            // CameraOnly removes the gallery entry, leaving capture as the only image source.
            if (configuration.getViewMode() == ViewMode.CameraOnly) {
                openGallery.setVisibility(View.GONE);
            }
            if (!BaseMethods.isNullOrEmptyString(configuration.getTextMsg())) {
                defaultImageSelectorView.setVisibility(View.VISIBLE);
            }
            // An empty cropper gets a fixed background color when a configuration exists.
            cropperView.setBackgroundColor(Color.parseColor("#D8D8D8"));
        } else {
            cropperView.setBackground(getResources().getDrawable(R.drawable.ic_avatar, null));
        }


        // The document picker button appears only for ImgWithFile on API levels above S_V2, that
        // is API 33 and later. The margin changes then make room for the camera button, which is
        // brought to the front.
        if (configuration != null && configuration.getSelectorType() == SelectorType.ImgWithFile) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                openDocuments.setVisibility(View.VISIBLE);

                LinearLayout.LayoutParams layoutParamsGallery = (LinearLayout.LayoutParams) llGallery.getLayoutParams();
                layoutParamsGallery.topMargin = BaseMethods.heightAdjustment("-60", activity);

                LinearLayout.LayoutParams layoutParamsDocument = (LinearLayout.LayoutParams) llDocuments.getLayoutParams();
                layoutParamsDocument.topMargin = BaseMethods.heightAdjustment("-20", activity);

                llCameraRetake.bringToFront();
                RelativeLayout.LayoutParams layoutParamsCamera = (RelativeLayout.LayoutParams) llCameraRetake.getLayoutParams();
                layoutParamsCamera.bottomMargin = BaseMethods.heightAdjustment("22", activity);
            }
        }

    }

    /**
     * Does nothing when no app can handle ACTION_IMAGE_CAPTURE or the temp file cannot be created.
     * Otherwise the camera writes the full-size photo to a FileProvider Uri.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            File photoFile = null;

            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
            }

            if (photoFile != null) {
                // The authority is the configured package id plus ".fileprovider" and must match a
                // FileProvider declared in the app manifest, otherwise getUriForFile throws.
                imageUri = FileProvider.getUriForFile(activity, BaseApplication.getAppConfiguration().getPackageId() + ".fileprovider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                cameraResultLauncher.launch(takePictureIntent);
            }
        }
    }

    /**
     * Builds a name like "JPEG_20240101_120000_" plus a random suffix from createTempFile and
     * ".jpg", in the app-specific Pictures directory. If getExternalFilesDir returns null,
     * createTempFile falls back to the default temp directory.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", BaseConstants.Values.LOCALE).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);

        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Without camera permission, this requests it and returns; a grant comes back through
     * onPermissionsGranted and calls this method again.
     */
    private void captureFromCamera() {
        if (this.activity != null && this.activity.getContentResolver() != null) {
            if (!hasCameAndWritePermission()) {
                askForCameraAndWritePermission();
                return;
            }

            dispatchTakePictureIntent();
        }

    }

    /**
     * Scales the bitmap so its long side becomes 1280 px. For example, 4000x3000 gives subsampleBy
     * 3.125 and 1280x960. Smaller images are scaled up: 640x480 gives 0.5 and also 1280x960.
     */
    private void loadNewImage(Bitmap bitmap) {
        handleCameraViewVisibility(false);

        // The key is the byte count of the full decoded bitmap, for example 4000*3000*4 = 48000000
        // for ARGB_8888. Any bitmap with the same byte count matches the same saved matrix.
        currentFilePath = String.valueOf(bitmap.getByteCount());
        float maximumBitmapSize = 1280.0f;
        float bitmapLongSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        float subsampleBy = (bitmapLongSide / maximumBitmapSize);
        // If the cropper is already measured, max zoom is width*4/1280, so 1080 px gives 3.375.
        // Otherwise it is computed at the first pre-draw as width*2/1280, which gives 1.6875.
        if (cropperView.getWidth() != 0) {
            float maximumZoomScale = (cropperView.getWidth() * 4 / maximumBitmapSize);
            cropperView.setMaxZoom(maximumZoomScale);
        } else {
            cropperView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    cropperView.getViewTreeObserver().removeOnPreDrawListener(this);
                    float maximumZoomScale = (cropperView.getWidth() * 2 / maximumBitmapSize);
                    cropperView.setMaxZoom(maximumZoomScale);
                    return true;
                }
            });
        }

        int width = (int) (bitmap.getWidth() / subsampleBy);
        int height = (int) (bitmap.getHeight() / subsampleBy);
        Bitmap bb = Bitmap.createScaledBitmap(bitmap, width, height, true);
        cropperView.setImageBitmap(bb);
        adjustReltvViewHeight(true);

        // A matrix saved for this key is applied 30 ms after the new bitmap is set, and the
        // container height is re-synced after it.
        CropMatrix matrix = matrixMap.get(currentFilePath);
        if (matrix != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    cropperView.setCropMatrix(matrix, true);
                    adjustReltvViewHeight(true);
                }
            }, 30);
        }

    }

    /**
     * Document picks skip cropping and return the Uri at once. Images are cropped asynchronously,
     * and the result is stored in croppedBitmap before uploadImage passes it on.
     */
    private void cropImageAsync() {
        if (selectedUrilFile != null) {
            dialogCallback.onDocFileAttached(selectedUrilFile, imageName);
            return;
        }
        CropState result = cropperView.getCroppedBitmapAsync(new CropperCallback() {
            @Override
            public void onCropped(Bitmap croppedBitmap) {
                if (croppedBitmap != null) {
                    ImageSelector.this.croppedBitmap = croppedBitmap;
                    uploadImage(croppedBitmap);
                }
            }

            @Override
            public void onOutOfMemoryError() {

            }
        });

        // Cropping is refused while a pinch or drag is still running; the user sees a toast and
        // can tap again.
        if (result == CropState.FAILURE_GESTURE_IN_PROCESS) {
            Toast.makeText(activity, "unable to crop. Gesture in progress", Toast.LENGTH_SHORT).show();
        }

    }

    private void setListeners() {
        openCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In OCR mode, a host that supplied SelectorButtonsCallback handles the camera
                // instead of this dialog.
                if (configuration != null && configuration.oCRMode && buttonsCallback != null) {
                    buttonsCallback.onCameraClicked();
                } else {
                    captureFromCamera();
                }
            }
        });

        openGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choosePhotoFromGallery();
            }
        });

        openDocuments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                // Filter to only show results that can be "opened", such as a
                // file (as opposed to a list of contacts or timezones)
                intent.addCategory(Intent.CATEGORY_OPENABLE);

                String[] mimeTypes = {FileTypeExtensions.PDF.getContentResolverType(),
                        FileTypeExtensions.DOC.getContentResolverType(),
                        FileTypeExtensions.XLS.getContentResolverType(),
                        FileTypeExtensions.DOCX.getContentResolverType(),
                        FileTypeExtensions.XLSX.getContentResolverType()};
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);

                startActivityForResult.launch(intent);

            }
        });

        cropImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button captures while in camera view and finishes the selection in edit
                // view.
                if (isCameraView) {
                    if (configuration != null && configuration.oCRMode && buttonsCallback != null) {
                        buttonsCallback.onCameraClicked();
                    } else {
                        captureFromCamera();
                    }
                } else {
                    cropImageAsync();
                }
            }
        });

        btnCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bare null becomes the varargs array itself, so the callback's object
                // parameter is a null array. croppedBitmap is null if nothing has been cropped
                // yet.
                dialogCallback.onDeleteImage(croppedBitmap, null);
            }
        });

        cropperView.setDebug(true);
        // Turning square crops off lets the user crop any rectangle.
        cropperView.setMakeSquare(false);
        cropperView.setGridCallback(new CropperView.GridCallback() {
            @Override
            public boolean onGestureStarted() {
                return true;
            }

            @Override
            public boolean onGestureCompleted() {
                return false;
            }
        });

    }

    /**
     * The current crop matrix is saved before the permission check, so it is kept even if the
     * picker does not open yet.
     */
    private void choosePhotoFromGallery() {
        if (currentFilePath != null) {
            matrixMap.put(currentFilePath, cropperView.getCropMatrix());
        }

        if (!hasGalleryPermission()) {
            askForGalleryPermission();
            return;
        }

        Intent intent = new Intent();

        String[] mimeTypes = configuration != null && configuration.getFormats() != null
                && configuration.getFormats().length > 0 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2 ?
                getFormattedMimes() : new String[]{"image/*"};

        String mimeTypeStr = mimeTypes.length == 1 ? mimeTypes[0] : "*/*";
        intent.setType(mimeTypeStr);

        // Both branches above produce at least one type, so the extra is always set.
        if (mimeTypes.length > 0) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        }


        intent.setAction(Intent.ACTION_GET_CONTENT);
        openGalleryResultLauncher.launch(intent);
    }

    /**
     * Routes a granted request code back to the action that asked for it; any other code only
     * shows a toast.
     */
    @Override
    public void onPermissionsGranted(int requestCode) {
        super.onPermissionsGranted(requestCode);
        if (requestCode == REQUEST_GALLERY) {

            startGalleryIntent();
        } else if (requestCode == CAMERA_REQUEST_CODE) {
            captureFromCamera();
        } else {
            Toast.makeText(activity, "permission not granted", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The Boolean values are not read, so each listed permission starts its action. Every action
     * checks its permission again before launching.
     */
    @Override
    public void onPermissionsGranted(Map<String, Boolean> permissions) {
        for (String permission : permissions.keySet()) {
            if (Manifest.permission.CAMERA.equalsIgnoreCase(permission)) {
                captureFromCamera();
            } else if (Manifest.permission.READ_MEDIA_IMAGES.equalsIgnoreCase(permission)) {
                startGalleryIntent();

            } else if (Manifest.permission.MANAGE_DOCUMENTS.equalsIgnoreCase(permission)) {
                choosePhotoFromDocuments();

            } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equalsIgnoreCase(permission)) {
                startGalleryIntent();
            }
        }
    }


    /**
     * Same flow as choosePhotoFromGallery, but gated on MANAGE_DOCUMENTS and delivered to the
     * externalStorage launcher.
     */
    private void choosePhotoFromDocuments() {
        if (currentFilePath != null) {
            matrixMap.put(currentFilePath, cropperView.getCropMatrix());
        }

        if (!hasDocumentPermission()) {
            askForDocumentPermission();
            return;
        }

        Intent intent = new Intent();

        String[] mimeTypes = configuration != null && configuration.getFormats() != null
                && configuration.getFormats().length > 0 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2 ?
                getFormattedMimes() : new String[]{"image/*"};

        String mimeTypeStr = mimeTypes.length == 1 ? mimeTypes[0] : "*/*";
        intent.setType(mimeTypeStr);

        if (mimeTypes.length > 0) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        }


        intent.setAction(Intent.ACTION_GET_CONTENT);
        externalStorage.launch(intent);
    }

    private String[] getFormattedMimes() {
        List<String> mimeTypes = new ArrayList<>();
        mimeTypes.add("image/*");
        if (configuration.isPdfEnable()) {
            mimeTypes.add("application/pdf");
        }

        if (configuration.isDoxEnabled()) {
            mimeTypes.add("application/msword");
            mimeTypes.add("application/vnd.ms-powerpoint");
            mimeTypes.add("application/vnd.ms-excel");
            mimeTypes.add("text/plain");
        }

        return mimeTypes.toArray(new String[0]);
    }

    /**
     * Must be called before the sheet is shown: initView, the launchers and the button handlers
     * all read these three fields.
     */
    public void setCallBack(ImageSelectorCallback callback, DialogListener listener, ImageSelector.ImageSelectorConfiguration configuration) {
        this.callBack = listener;
        this.dialogCallback = callback;
        this.configuration = configuration;
    }

    public void setButtonsCallback(SelectorButtonsCallback callback) {
        this.buttonsCallback = callback;
    }

    /**
     * Checks cases in priority order: OCR mode, no-action mode, delete mode, the requested camera
     * view, and otherwise the edit view. Only the last two change the cropImage icon. OCR mode
     * keeps isCameraView true, so the main button always goes to capture.
     */
    private void handleCameraViewVisibility(boolean showCamera) {
        if (configuration != null && configuration.isoCRMode()) {
            cropperView.setGestureEnabled(false);
            openCamera.setVisibility(View.GONE);
            isCameraView = true;

            imagDragView.setVisibility(View.GONE);
            openGallery.setVisibility(View.GONE);
            btnDelete.setVisibility(View.VISIBLE);
        } else if (configuration != null && !configuration.isAllowAction()) {
            btnDelete.setVisibility(View.GONE);
            cropperView.setGestureEnabled(false);
            openCamera.setVisibility(View.GONE);
            isCameraView = false;
            cropImage.setVisibility(View.GONE);
            imagDragView.setVisibility(View.GONE);
            openGallery.setVisibility(View.GONE);
        } else if (configuration != null && configuration.isDeleteMode()) {
            btnDelete.setVisibility(View.VISIBLE);
            cropperView.setGestureEnabled(false);
            openCamera.setVisibility(View.GONE);
            isCameraView = false;
            cropImage.setVisibility(View.GONE);
            imagDragView.setVisibility(View.GONE);
            openGallery.setVisibility(View.GONE);
        } else if (showCamera) {
            cropperView.setGestureEnabled(false);
            openCamera.setVisibility(View.GONE);
            isCameraView = true;
            cropImage.getWidgetView().putPropertyValue(PropertyId.IMG_NAME.getPropertyId(), "ic_camera_profile");
            ((ButtonWidget) cropImage.getWidgetView()).applyProperties();
            imagDragView.setVisibility(View.GONE);
        } else {
            cropperView.setGestureEnabled(true);
            openCamera.setVisibility(View.VISIBLE);
            isCameraView = false;
            cropImage.getWidgetView().putPropertyValue(PropertyId.IMG_NAME.getPropertyId(), "ic_done");
            ((ButtonWidget) cropImage.getWidgetView()).applyProperties();
            imagDragView.setVisibility(View.VISIBLE);
            // The edit view replaces the placeholder background with black and hides the default
            // selector message.
            cropperView.setBackgroundColor(getResources().getColor(R.color.black));
            defaultImageSelectorView.setVisibility(View.GONE);
        }
    }

    private void triggerBackPress() {
        dismiss();
    }

    /**
     * Dismisses the selector when the back key is pressed.
     */
    private void setOnBackListener() {
        // A view receives key events only while it has focus, so the content view is made
        // focusable and focused before the listener is attached.
        contentView.setFocusableInTouchMode(true);
        contentView.requestFocus();
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    triggerBackPress();

                }
                // Returns true for every key, so all key events, including the back key's
                // ACTION_UP, are consumed here; only the back ACTION_DOWN dismisses.
                return true;
            }
        });

    }

    /**
     * Called through DialogListener and closes this sheet.
     */
    @Override
    public void onDialogDismissed() {
        dismiss();
    }


    /**
     * Same flow as choosePhotoFromGallery; this one is reached after a storage or media permission
     * grant.
     */
    private void startGalleryIntent() {
        // Saving the crop matrix into the map
        if (currentFilePath != null) {
            matrixMap.put(currentFilePath, cropperView.getCropMatrix());
        }

        if (!hasGalleryPermission()) {
            askForGalleryPermission();
            return;
        }

        String[] mimeTypes = configuration != null && configuration.getFormats() != null
                && configuration.getFormats().length > 0 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2 ?
                getFormattedMimes() : new String[]{"image/*"};

        Intent intent = new Intent();
        String mimeTypeStr = mimeTypes.length == 1 ? mimeTypes[0] : "*/*";
        intent.setType(mimeTypeStr);

        if (mimeTypes.length > 0) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        }

        intent.setAction(Intent.ACTION_GET_CONTENT);
        openGalleryResultLauncher.launch(intent);
    }

    /**
     * API 33 and later need READ_MEDIA_IMAGES, earlier releases READ_EXTERNAL_STORAGE; both use
     * REQUEST_GALLERY.
     */
    private void askForGalleryPermission() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            requestAppPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, REQUEST_GALLERY);
        } else {
            requestAppPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_GALLERY);
        }
    }

    private void askForCameraAndWritePermission() {
        requestAppPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
    }

    /**
     * This request shares REQUEST_GALLERY, so onPermissionsGranted(int) answers it with
     * startGalleryIntent.
     */
    private void askForDocumentPermission() {
        requestAppPermissions(new String[]{Manifest.permission.MANAGE_DOCUMENTS}, REQUEST_GALLERY);
    }

    private boolean hasGalleryPermission() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            return ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
        } else {
            return ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }

    }

    /**
     * Checks only the CAMERA permission.
     */
    private boolean hasCameAndWritePermission() {
        return ContextCompat.checkSelfPermission(activity,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasDocumentPermission() {
        return ContextCompat.checkSelfPermission(activity,
                Manifest.permission.MANAGE_DOCUMENTS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * On the crop path, image and the croppedBitmap field are the same bitmap, so the callback
     * receives it twice.
     */
    private void uploadImage(Bitmap image) {
        dialogCallback.onImageAttached(image, croppedBitmap, imageName);
    }

    @Override
    public void onDataFetched(List<KeyValuePair> dataFetched) {

    }

    /**
     * Takes effect only if called before onActivityCreated, since initView reads it once.
     */
    public void setBitmap(Bitmap serverBitmap) {
        this.serverBitmap = serverBitmap;
    }

    /**
     * Takes effect only if called before onActivityCreated; the Uri is rendered as a PDF.
     */
    public void setUri(Uri uri) {
        this.selectedUri = uri;
    }


    /**
     * Renders page 0 at one pixel per PDF point; for example, a 612x792-point page gives a 612x792
     * ARGB_8888 bitmap. Errors while opening or rendering are logged, and the view is left
     * unchanged.
     */
    void generateImageFromPdf(Uri pdfUri) {
        int pageNumber = 0;
        PdfiumCore pdfiumCore = new PdfiumCore(activity);
        ParcelFileDescriptor fd = null;
        try {
            fd = activity.getContentResolver().openFileDescriptor(pdfUri, "r");
            PdfDocument pdfDocument = pdfiumCore.newDocument(fd);

            pdfiumCore.openPage(pdfDocument, pageNumber);
            int width = pdfiumCore.getPageWidthPoint(pdfDocument, pageNumber);
            int height = pdfiumCore.getPageHeightPoint(pdfDocument, pageNumber);
            // ARGB_8888 - best quality, high memory usage, higher possibility of OutOfMemoryError
            // RGB_565 - little worse quality, twice less memory usage
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            pdfiumCore.renderPageBitmap(pdfDocument, bitmap, pageNumber, 0, 0,
                    width, height);
            if (bitmap != null) {
                defaultImageSelectorView.setVisibility(View.GONE);
                cropperView.setImageBitmap(bitmap);

                // The configuration is read without a null check here. When actions are allowed,
                // the button turns into the done action; otherwise it is hidden, leaving the
                // preview read-only.
                if (configuration.isAllowAction()) {
                    cropImage.getWidgetView().putPropertyValue(PropertyId.IMG_NAME.getPropertyId(), "ic_done");
                    ((ButtonWidget) cropImage.getWidgetView()).applyProperties();
                    isCameraView = false;
                } else {
                    cropImage.setVisibility(View.GONE);
                }
                openCamera.setVisibility(View.GONE);
                imagDragView.setVisibility(View.GONE);
                cropperView.setGestureEnabled(false);
            }

            pdfiumCore.closeDocument(pdfDocument);
        } catch (IOException | java.lang.IllegalStateException ex) {
            BaseMethods.debugLogE(ImageSelector.class.getSimpleName(), ex.getLocalizedMessage());
            if (fd != null) {
                try {
                    fd.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Returns "" for a string without a slash, for example "pdf"; otherwise it returns the
     * extension that FileTypeExtensions maps the MIME type to.
     */
    public String checkFileType(String fileType) {
        String format = "";
        if (fileType.contains("/")) {
            format = FileTypeExtensions.getFileExtension(fileType);
        }
        return format;
    }

    /**
     * Returns true when the size in MiB is above configuration.fileSize. Schemes other than
     * content and file, and any read failure, leave the size at 0, so the check passes.
     */
    public Boolean isFileSizeExceeding(Uri imageUri, ContentResolver contentResolver) {
        double fileSize = 0.0d;
        String scheme = imageUri.getScheme();
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {

            try {
                // For content URIs the size is the byte count read from a freshly opened
                // stream, stopping once it passes the limit.
                try (InputStream inputStream = contentResolver.openInputStream(imageUri)) {
                    byte[] buffer = new byte[8192];
                    long byteCount = 0;
                    int read;
                    // Reading stops as soon as the count passes the limit. With fileSize 5, the
                    // limit is 5242880 bytes, so a large file costs about one 8 KB buffer over
                    // that. A file of exactly 5242880 bytes reads to the end, measures 5.0 MiB and
                    // is not over the limit.
                    while (byteCount <= configuration.fileSize * 1024d * 1024d && (read = inputStream.read(buffer)) != -1) {
                        byteCount += read;
                    }
                    fileSize = byteCount / 1024d / 1024d;
                }
            } catch (Exception e) {
                e.getLocalizedMessage();
            }


        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            String path = imageUri.getPath();
            File file = null;
            try {
                file = new File(path);
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
            if (file != null) {
                // File.length() is 0 for a missing file, so a missing file also passes the check.
                fileSize = (double) (file.length()) / 1024d / 1024d;
            }
        }

        return fileSize > configuration.fileSize;
    }


    /**
     * Shows the file name instead of a preview and sets the done icon. isCameraView becomes false,
     * so the main button returns selectedUrilFile through cropImageAsync.
     */
    void generateDocumentSelectedView(Uri imageUri) {
        imageName = getFileName(imageUri);
        ((LabelWidget) lblFileDesc.getWidgetView()).setText(imageName);
        if (configuration != null && !BaseMethods.isNullOrEmptyString(configuration.getTextMsg())) {
            defaultImageSelectorView.setVisibility(View.VISIBLE);
        }
        cropImage.getWidgetView().putPropertyValue(PropertyId.IMG_NAME.getPropertyId(), "ic_done");
        ((ButtonWidget) cropImage.getWidgetView()).applyProperties();
        isCameraView = false;
        cropperView.setBackgroundColor(Color.parseColor("#D8D8D8"));
    }

    /**
     * Prefers the provider's DISPLAY_NAME; otherwise falls back to the last path segment, so
     * "/storage/docs/report.pdf" gives "report.pdf". Try-with-resources closes the cursor,
     * including after a failed column lookup.
     */
    public String getFileName(Uri imageUri) {
        String fileName = null;
        if (ContentResolver.SCHEME_CONTENT.equals(imageUri.getScheme())) {
            try (Cursor cursor = activity.getContentResolver().query(imageUri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    try {
                        if (cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME) >= 0)
                            fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    } catch (Exception e) {
                        BaseMethods.debugLogE(ImageSelector.class.getSimpleName(), e.getMessage());
                    }
                }
            }
        }
        if (fileName == null) {
            fileName = imageUri.getPath();
            int cut = fileName.lastIndexOf('/');
            if (cut != -1) {
                fileName = fileName.substring(cut + 1);
            }
        }
        return fileName;
    }

    /**
     * Defaults: the normal view mode, images only, actions allowed, no delete mode, a 5 MiB limit,
     * quality 100, and no format list. The size and format limits apply only once a
     * FileSizeExceedCallback is set.
     */
    public static final class ImageSelectorConfiguration {
        boolean oCRMode = false;
        ViewMode viewMode = ViewMode.Default;
        SelectorType selectorType = SelectorType.ImageOnly;
        boolean allowAction = true;
        boolean deleteMode = false;
        FileSizeExceedCallback fileSizeCallback = null;
        /**
         * Limit in MiB, compared in isFileSizeExceeding against bytes / 1024 / 1024.
         */
        int fileSize = 5;
        boolean convertToGreyScale;
        boolean shouldCompressFile;
        int imageQuality = 100;
        /**
         * Filled only through setFormatsStr, and compared against checkFileType results when a
         * pick arrives.
         */
        String[] formats = null;
        String formatsStr = null;
        // When set, the default selector view is shown while nothing is picked.
        private String textMsg = null;

        public boolean isoCRMode() {
            return oCRMode;
        }

        public void setoCRMode(boolean oCRMode) {
            this.oCRMode = oCRMode;
        }

        public ViewMode getViewMode() {
            return viewMode;
        }

        public void setViewMode(ViewMode viewMode) {
            this.viewMode = viewMode;
        }

        public boolean isDeleteMode() {
            return deleteMode;
        }

        public void setDeleteMode(boolean deleteMode) {
            this.deleteMode = deleteMode;
        }

        public boolean isAllowAction() {
            return allowAction;
        }

        public void setAllowAction(boolean allowAction) {
            this.allowAction = allowAction;
        }

        public FileSizeExceedCallback getFileSizeCallback() {
            return fileSizeCallback;
        }

        public void setFileSizeCallback(FileSizeExceedCallback fileSizeCallback) {
            this.fileSizeCallback = fileSizeCallback;
        }

        public boolean isShouldCompressFile() {
            return shouldCompressFile;
        }

        public void setShouldCompressFile(boolean shouldCompressFile) {
            this.shouldCompressFile = shouldCompressFile;
        }

        public void setImageQuality(int imageQuality) {
            this.imageQuality = imageQuality;
        }


        public String[] getFormats() {
            // Returns a copy, so changing the returned array does not change the configuration.
            return formats == null ? null : Arrays.copyOf(formats, formats.length);
        }

        public String getTextMsg() {
            return textMsg;
        }

        public void setTextMsg(String textMsg) {
            this.textMsg = textMsg;
        }

        public SelectorType getSelectorType() {
            return selectorType;
        }

        public void setSelectorType(SelectorType selectorType) {
            this.selectorType = selectorType;
        }

        public int getImageQuality() {
            return imageQuality;
        }

        public String getFormatsStr() {
            return formatsStr;
        }

        /**
         * Removes spaces and splits on commas: "jpg, png" gives ["jpg","png"]. A null or empty
         * string leaves formats at its previous value.
         */
        public void setFormatsStr(String formatsStr) {
            this.formatsStr = formatsStr;
            if (!BaseMethods.isNullOrEmptyString(formatsStr)) {
                this.formats = formatsStr.replaceAll(" ", "").split(",");
            }
        }

        /**
         * These three checks are plain substring tests on formatsStr and need it to be non-null.
         * isImageOnly is true whenever any image extension appears, even alongside pdf, and "docx"
         * counts as doc.
         */
        public boolean isImageOnly() {
            return this.formatsStr.contains("jpg") || this.formatsStr.contains("png") || this.formatsStr.contains("jpeg");
        }

        public boolean isPdfEnable() {
            return this.formatsStr.contains("pdf");
        }

        public boolean isDoxEnabled() {
            return (this.formatsStr.contains("doc") || this.formatsStr.contains("dox"));
        }

        public boolean isConvertToGreyScale() {
            return convertToGreyScale;
        }

        public void setConvertToGreyScale(boolean convertToGreyScale) {
            this.convertToGreyScale = convertToGreyScale;
        }
    }



    /**
     * onImageAttached receives the crop in both Bitmap arguments, onDocFileAttached receives PDF
     * and other non-image picks, and onDeleteImage comes from the delete button.
     */
    public interface ImageSelectorCallback {

        void onImageAttached(Bitmap image, Bitmap croppedBitmap, String filename);

        void onDocFileAttached(Uri selectedPdf, String fileName);

        void onDeleteImage(Bitmap croppedBitmap, Object... object);

    }

    /**
     * Setting this callback in the configuration is what turns on the size and format checks in
     * the result launchers.
     */
    public interface FileSizeExceedCallback {

        void onFileSizeExceed();

        void onInvalidFileFormat();

    }

    /**
     * Used only in OCR mode, where the host handles camera taps itself.
     */
    public interface SelectorButtonsCallback {

        void onCameraClicked();

    }

    /**
     * ImgWithFile shows the document picker button on API 33 and later.
     */
    public enum SelectorType {
        ImageOnly, ImgWithFile
    }

    /**
     * ViewOnly shows serverBitmap at the reduced height with the cropper hidden, and CameraOnly
     * hides the gallery button.
     */
    public enum ViewMode {
        Default, ViewOnly, CameraOnly
    }
}
