/*
 * Collects photos of the front and back of an identity document and uploads them. After both are
 * uploaded, it opens the next step with the keys the server returned. Tapping a photo sets
 * selectingFront and opens a chooser sheet. The choice goes through a permission check to the
 * camera (request code 1) or the gallery (request code 2). onActivityResult puts the picture into
 * the slot that selectingFront names and stores its file path in imagePaths. Once both URIs are
 * set, the next button is enabled. uploadImages then shrinks each file on an IO thread and uploads
 * them in order. It collects the keys and, on completion, starts CommonActivity with fragment_type
 * 520 and finishes this screen.
 */
package com.dallavan.trade.security;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.trade.BaseObserver;
import com.dallavan.trade.R;
import com.dallavan.trade.AppSession;
import com.dallavan.trade.http.ApiClient;
import com.dallavan.trade.model.PrimaryCertificationInfo;
import com.dallavan.trade.model.UploadImageResponse;
import com.dallavan.trade.utils.BitmapUtils;
import com.dallavan.trade.utils.LogUtils;
import com.dallavan.trade.utils.ToastUtils;
import com.dallavan.trade.utils.UriPathUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class IdCardUploadFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = IdCardUploadFragment.class.getSimpleName();

    private Button nextButton;
    private ImageView idCardFrontImage;
    private ImageView idCardBackImage;

    /**
     * A new sheet is built on each showPhotoChooser call. It is dismissed once the camera or
     * gallery has been launched.
     */
    private BottomSheetDialog photoChooserDialog;

    /**
     * Tells the result and permission handlers which slot the pending picture fills. It is set in
     * onClick before the chooser opens and read later in onActivityResult.
     */
    private boolean selectingFront = false;

    /**
     * A non-null URI marks a slot as filled. updateNextButtonState looks only at these two fields.
     */
    private Uri frontImageUri;
    private Uri backImageUri;

    /**
     * Set by takePhoto before the camera starts. Because the camera writes into this file instead
     * of returning data, the camera result copies these values into the selected slot.
     */
    private Uri cameraOutputUri;
    private String cameraImagePath;

    private TextView tipsView;
    private TextView frontLabelView;
    private TextView backLabelView;

    /**
     * Rebuilt on each upload from imagePaths, front first, so the pipeline processes the front
     * before the back.
     */
    private List<String> uploadPaths = new ArrayList<>();

    private ProgressDialog progressDialog;

    /**
     * Cleared at the start of each upload, so a retry after a failure does not carry over keys
     * from the earlier attempt.
     */
    private ArrayList<String> uploadedKeys = new ArrayList<>();

    /**
     * Maps "front" and "back" to local file paths. These are the files that are compressed and
     * uploaded, while the URIs are used only for display and enabling the button.
     */
    private Map<String, String> imagePaths = new ArrayMap<>();

    // Answers still on their way when the screen goes are dropped with it.
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Loads the document type so the tip and the two photo captions can name it. "passport" and
     * "id_card" are localized, and any other type is inserted as the raw string.
     */
    private void loadIdTypeLabels() {
        ApiClient.getInstance().getPrimaryCertificationInfo().subscribe(new BaseObserver<PrimaryCertificationInfo>(disposables) {
            @Override
            public void onNext(PrimaryCertificationInfo primaryCertificationInfo) {
                String id_type = primaryCertificationInfo.getId_type();
                switch (primaryCertificationInfo.getId_type()) {
                    case "passport":
                        id_type = getString(R.string.passport);
                        break;
                    case "id_card":
                        id_type = getString(R.string.id_card);
                        break;
                }
                // Each of the three string resources takes the type name as its format argument.
                tipsView.setText(String.format(getString(R.string.upload_image_tips_part2), id_type));
                frontLabelView.setText(String.format(getString(R.string.upload_front), id_type));
                backLabelView.setText(String.format(getString(R.string.upload_back), id_type));
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * If permission is missing, the request goes out with code 3 and the sheet stays open.
     * onRequestPermissionsResult then runs the same capture-and-dismiss steps once permission is
     * granted.
     */
    private void checkCameraPermissionAndCapture() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 3);
        } else {
            takePhoto();
            photoChooserDialog.dismiss();
        }
    }

    /**
     * Same pattern for the gallery: a missing permission is requested with code 4, and the pick is
     * repeated in onRequestPermissionsResult.
     */
    private void pickFromGallery() {
        // permission check
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
        } else {
            // Picks from the shared image store. The chosen image comes back as a URI under
            // request code 2.
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(photoPickerIntent, 2);
            photoChooserDialog.dismiss();
        }
    }

    /**
     * Does nothing unless some app can handle image capture. If the file cannot be created, the
     * error is logged and no camera starts, although the caller still dismisses the sheet.
     */
    private void takePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = BitmapUtils.createImageFile(getActivity());
                cameraImagePath = photoFile.getAbsolutePath();
            } catch (IOException ex) {
                LogUtils.logError(TAG, ex.getMessage());
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The file is shared as a content URI through FileProvider. The authority string
                // must match a provider set up for the app, or getUriForFile throws.
                cameraOutputUri = FileProvider.getUriForFile(getActivity(),
                        "com.dallavan.trade.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraOutputUri);
                startActivityForResult(takePictureIntent, 1);
            }
        }
    }

    /**
     * Both options send their clicks to this fragment's onClick, which handles the sheet items
     * together with the layout's views.
     */
    private void showPhotoChooser() {
        photoChooserDialog = new BottomSheetDialog(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View chooser = inflater.inflate(R.layout.layout_choose_photo, null);
        chooser.findViewById(R.id.take_photo_tv).setOnClickListener(this);
        chooser.findViewById(R.id.choose_from_galley).setOnClickListener(this);
        photoChooserDialog.setContentView(chooser);
        photoChooserDialog.show();
    }

    /**
     * Called after every accepted picture. The button is turned on only when both slots hold a
     * URI, and it is turned off whenever either is missing.
     */
    private void updateNextButtonState() {
        if (frontImageUri == null || backImageUri == null) {
            nextButton.setClickable(false);
            nextButton.setEnabled(false);
            nextButton.setBackgroundResource(R.drawable.bg_bottom_bt_disable);
        } else {
            nextButton.setClickable(true);
            nextButton.setEnabled(true);
            nextButton.setBackgroundResource(R.drawable.bg_bottom_bt);
        }
    }

    /**
     * The dialog is created once and reused for later upload attempts.
     */
    private void showUploadProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.upload_photo));
        }

        progressDialog.show();
    }

    /**
     * Starts on the main thread from onClick and reads the paths stored for both slots.
     * Compression and uploads then run off the main thread until the results are sent back.
     */
    private void uploadImages() {
        uploadPaths.clear();
        uploadedKeys.clear();
        uploadPaths.add(imagePaths.get("front"));
        uploadPaths.add(imagePaths.get("back"));
        // The compressed copies go to the app's cache, which stays when the screen is left during a compression.
        final Context context = getActivity().getApplicationContext();
        // compress image and upload
        Observable.fromIterable(uploadPaths)
                .subscribeOn(Schedulers.io())
                .flatMap(path -> {
                    // Each file is decoded at a reduced size bounded by 600 by 600 and saved again
                    // under its own name. Each inner Observable emits its single file at once on
                    // the same thread, so flatMap keeps the front-then-back order.
                    List<File> files = new ArrayList<>();
                    final File file = new File(path);
                    files.add(
                            BitmapUtils.saveBitmap(BitmapUtils.decodeSampledBitmap(file, 600, 600), file.getName(), context));
                    return Observable.fromIterable(files);
                })
                .concatMap(file -> {
                    // Each image is sent as its own multipart form request under the field
                    // "my_file", typed image/jpg. concatMap sends them one after the other, so the
                    // answers keep the front-then-back order.
                    MultipartBody multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("my_file", file.getName(), RequestBody.create(MediaType.parse("image/jpg"), file))
                            .build();
                    return ApiClient.getInstance().uploadFile(multipartBody);
                })
                // An upload the server refuses ends the chain with its reason, before any key is taken.
                .map(ApiClient.getInstance().new ResultUnwrapper<>())
                // A picture that can't be read fails on the worker thread; the screen hears of it
                // on the main thread like the answers.
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UploadImageResponse>() {
                    // Called on the subscribing (main) thread, so the progress dialog can be shown
                    // here. The Disposable is added to the fragment's set so onDestroy can cancel
                    // the chain.
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                        showUploadProgress();
                    }

                    @Override
                    public void onNext(UploadImageResponse uploadImageResponse) {
                        // Keys are collected in upload order (front, then back) and passed on under
                        // the "url" extra.
                        uploadedKeys.add(uploadImageResponse.getKey());
                    }

                    // Any failure in decoding, uploading or unwrapping ends the chain here. The
                    // screen stays open so the user can tap next again.
                    @Override
                    public void onError(Throwable e) {
                        LogUtils.logError(TAG, e.getMessage());
                        progressDialog.dismiss();
                        ToastUtils.showToast(getActivity(), e.getMessage());
                    }

                    // Runs only when no step has failed. uploadedKeys then holds one key per
                    // response, in order.
                    @Override
                    public void onComplete() {
                        progressDialog.dismiss();
                        Intent intent = new Intent(getActivity(), CommonActivity.class);
                        intent.putExtra("fragment_type", 520);
                        intent.putStringArrayListExtra("url", uploadedKeys);
                        startActivity(intent);
                        // Finishing this screen removes it from the back stack behind the next
                        // step.
                        getActivity().finish();
                    }
                });
    }

    /**
     * Results other than RESULT_OK are ignored, so cancelling the camera or the picker leaves the
     * slot unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    if (selectingFront) {
                        // For the camera, the display URI and the upload path both come from the
                        // file prepared in takePhoto.
                        frontImageUri = cameraOutputUri;
                        idCardFrontImage.setImageURI(cameraOutputUri);
                        imagePaths.put("front", cameraImagePath);
                        updateNextButtonState();
                    } else {
                        idCardBackImage.setImageURI(cameraOutputUri);
                        backImageUri = cameraOutputUri;
                        imagePaths.put("back", cameraImagePath);
                        updateNextButtonState();
                    }
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    if (selectingFront) {
                        // The gallery returns a content URI. UriPathUtils.getPath turns it into a
                        // file path so the compression step can open it as a File.
                        frontImageUri = data.getData();
                        idCardFrontImage.setImageURI(frontImageUri);
                        imagePaths.put("front", UriPathUtils.getPath(getActivity(), frontImageUri));
                        updateNextButtonState();
                    } else {
                        backImageUri = data.getData();
                        idCardBackImage.setImageURI(backImageUri);
                        imagePaths.put("back", UriPathUtils.getPath(getActivity(), backImageUri));
                        updateNextButtonState();
                    }
                }

                break;

        }
    }

    /**
     * One listener serves the layout's views and the chooser sheet's items.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_step_bt:
                uploadImages();
                break;
            // The slot is recorded before the chooser opens, because the result handler needs it
            // later.
            case R.id.id_card_photo_1:
                selectingFront = true;
                showPhotoChooser();
                break;
            case R.id.id_card_photo_2:
                selectingFront = false;
                showPhotoChooser();
                break;
            case R.id.take_photo_tv:
                checkCameraPermissionAndCapture();
                break;
            case R.id.choose_from_galley:
                pickFromGallery();
                break;

        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.senior_certification_step1_frag, container, false);

        nextButton = root.findViewById(R.id.next_step_bt);
        nextButton.setOnClickListener(this);

        idCardFrontImage = root.findViewById(R.id.id_card_photo_1);
        idCardBackImage = root.findViewById(R.id.id_card_photo_2);
        idCardFrontImage.setOnClickListener(this);
        idCardBackImage.setOnClickListener(this);

        ((TextView) root.findViewById(R.id.id_name_tv)).setText(AppSession.userInfo.getId_name());
        tipsView = root.findViewById(R.id.tv_tips);
        frontLabelView = root.findViewById(R.id.tv_text_1);
        backLabelView = root.findViewById(R.id.tv_text_2);

        loadIdTypeLabels();

        return root;
    }

    /**
     * Repeats the steps of the granted branches above. A denial leaves the chooser sheet open with
     * nothing launched.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                    photoChooserDialog.dismiss();
                }
                break;
            case 4:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(photoPickerIntent, 2);
                    photoChooserDialog.dismiss();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the type lookup and any upload still running, so their callbacks never reach a
        // destroyed fragment.
        disposables.clear();
        super.onDestroy();
    }
}
