/*
 * Lets the user supply one ID-card photo, by camera or from the gallery, and submits it together
 * with two image keys passed in at creation. onClick handles taps from both the screen and the
 * bottom-sheet chooser. A missing permission is requested first, and onRequestPermissionsResult
 * resumes the same action. onActivityResult stores the returned picture's file path in imagePath
 * and enables the finish button; uploadIdCard then compresses that file, uploads it, and sends the
 * returned key with the two passed-in keys in one verification request. Request codes 1 and 2 mark
 * camera and gallery results, and 3 and 4 the camera and storage permission requests.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.dallavan.trade.BaseObserver;
import com.dallavan.trade.R;
import com.dallavan.trade.http.ApiClient;
import com.dallavan.trade.model.HttpResult;
import com.dallavan.trade.model.httpbody.SeniorVerifyBody;
import com.dallavan.trade.utils.BitmapUtils;
import com.dallavan.trade.utils.LogUtils;
import com.dallavan.trade.utils.ToastUtils;
import com.dallavan.trade.utils.UriPathUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class SeniorVerifyStep2Fragment extends Fragment implements View.OnClickListener {
    private static final String TAG = SeniorVerifyStep2Fragment.class.getSimpleName();
    /**
     * Content URI handed to the camera as its output target; it is shown in the image view when
     * the camera returns RESULT_OK.
     */
    private Uri imageUri;
    private BottomSheetDialog photoDialog;
    private ImageView idCardImage;
    private ProgressDialog progressDialog;
    private Button finishButton;
    /**
     * Filesystem path of the picture to upload, read by uploadIdCard. It is set only in
     * onActivityResult, the same place that enables the finish button.
     */
    private String imagePath;
    // The camera's file, taken as imagePath only once the camera returns a picture.
    private String cameraImagePath;
    /**
     * Replaced in onCreate by the list from the arguments. uploadIdCard reads indexes 0 and 1, so
     * that list needs at least two entries or get(1) throws IndexOutOfBoundsException.
     */
    private ArrayList<String> imageKeys = new ArrayList<>();
    // Answers still on their way when the screen goes are dropped with it.
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Keeps the keys in the fragment arguments under "url", which survive the fragment being
     * recreated; onCreate reads them back from there.
     */
    public static SeniorVerifyStep2Fragment newInstance(ArrayList<String> imageKeys) {
        SeniorVerifyStep2Fragment fragment = new SeniorVerifyStep2Fragment();
        Bundle args = new Bundle();
        args.putStringArrayList("url", imageKeys);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the bottom sheet once and reuses it on later taps; both of its options send their
     * clicks to this fragment's onClick.
     */
    private void showChooseDialog() {
        if (photoDialog == null) {
            photoDialog = new BottomSheetDialog(getActivity());
            View view = getActivity().getLayoutInflater().inflate(R.layout.layout_choose_photo, null);
            view.findViewById(R.id.take_photo_tv).setOnClickListener(this);
            view.findViewById(R.id.choose_from_galley).setOnClickListener(this);
            photoDialog.setContentView(view);
        }
        photoDialog.show();
    }

    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.upload_photo));
        }
        progressDialog.show();
    }

    /**
     * When the permission is missing, the chooser stays open and the answer arrives in
     * onRequestPermissionsResult with code 3, which starts the camera then. If the permission is
     * refused, nothing further happens.
     */
    private void checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 3);
        } else {
            capturePhoto();
            photoDialog.dismiss();
        }
    }

    /**
     * Same pattern as the camera: without storage permission the prompt's answer comes back as
     * code 4, and onRequestPermissionsResult opens the gallery there.
     */
    private void chooseFromGallery() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
        } else {
            hideChooseDialog();
            // 打开公共相册
            Intent pic = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(pic, 2);
        }
    }

    private void hideChooseDialog() {
        if (photoDialog != null) {
            photoDialog.dismiss();
        }
    }

    /**
     * Runs on an io thread from decode to the last request. The one path becomes one file, one
     * upload and one verification call, so the observer sees a single result. ResultUnwrapper
     * turns the upload's HttpResult into its payload, and that payload's getKey() becomes the
     * third field of SeniorVerifyBody after the two passed-in keys.
     */
    private void uploadIdCard() {
        List<String> images = new ArrayList<>();
        images.add(imagePath);
        // The compressed copy goes to the app's cache, which stays when the screen is left during the compression.
        final Context context = getActivity().getApplicationContext();
        // A picture that can't be read fails on the worker thread: observeOn hands that to the screen
        // on the main thread, like the answers.
        Observable.fromIterable(images)
                .subscribeOn(Schedulers.io())
                .flatMap(s -> {
                    List<File> files = new ArrayList<>();
                    File file = new File(s);
                    // The file is decoded with 600 by 600 as the requested size and then saved
                    // under its original file name, so what gets uploaded is the reduced copy.
                    files.add(BitmapUtils.saveBitmap(BitmapUtils.decodeSampledBitmap(file, 600, 600), file.getName(),
                            context));
                    return Observable.fromIterable(files);
                }).flatMap(file -> {
            // A single form part named my_file, holding the compressed file with type image/jpg.
            MultipartBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("my_file", file.getName(),
                            RequestBody.create(MediaType.parse("image/jpg"), file))
                    .build();
            return ApiClient.getInstance().uploadFile(requestBody);
        }).map(ApiClient.getInstance().new ResultUnwrapper<>()).flatMap(result -> {
            SeniorVerifyBody seniorVerifyBody = new SeniorVerifyBody(imageKeys.get(0), imageKeys.get(1),
                    result.getKey());
            return ApiClient.getInstance().addSeniorVerify(seniorVerifyBody);
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<HttpResult>(disposables) {
            public void onSuccess(HttpResult httpResult) {
                progressDialog.dismiss();
                // Code 0 counts as accepted and moves on to the result screen. Any other code
                // keeps the user here with the server's message, and imagePath is kept, so the
                // finish button can send the same picture again.
                if (httpResult.getCode() == 0) {
                    navigateToResult();
                } else {
                    ToastUtils.showToast(getActivity(), httpResult.getMessage());
                }
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.logDebug(TAG, e.getMessage());
                progressDialog.dismiss();
                ToastUtils.showToast(getActivity(), e.getMessage());
            }

            @Override
            public void onNext(HttpResult httpResult) {
                onSuccess(httpResult);
            }

            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                showProgressDialog();
            }
        });
    }

    /**
     * Opens CommonActivity with fragment type 559 and finishes the host activity, so going back
     * does not return to this step.
     */
    private void navigateToResult() {
        Intent intent = new Intent(getActivity(), CommonActivity.class);
        intent.putExtra("fragment_type", 559);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * If no app handles ACTION_IMAGE_CAPTURE, or the image file can't be created, no camera starts
     * and no message is shown; checkCameraPermission still dismisses the chooser afterwards.
     */
    private void capturePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            File imageFile = null;
            try {
                imageFile = BitmapUtils.createImageFile(getActivity());
                // Kept aside rather than written straight into imagePath, so a cancelled capture
                // does not replace a picture chosen earlier.
                cameraImagePath = imageFile.getAbsolutePath();
            } catch (IOException e) {
                LogUtils.logDebug(TAG, e.getMessage());
            }
            if (imageFile != null) {
                // The authority must match a FileProvider declared for the app, or getUriForFile
                // throws IllegalArgumentException. With EXTRA_OUTPUT, the camera writes the full
                // picture into this file instead of returning it in the result intent.
                imageUri = FileProvider.getUriForFile(getActivity(), "com.dallavan.trade.fileprovider", imageFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, 1);
            }
        }
    }

    private void enableFinishButton() {
        finishButton.setClickable(true);
        finishButton.setEnabled(true);
        finishButton.setBackgroundResource(R.drawable.bg_bottom_bt);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1: // 调用相机返回
                if (resultCode == Activity.RESULT_OK) {
                    imagePath = cameraImagePath;
                    idCardImage.setImageURI(imageUri);
                    enableFinishButton();
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    // The gallery returns a content URI. It is shown as is, and UriPathUtils turns
                    // it into a file path because the upload builds a File from imagePath.
                    idCardImage.setImageURI(data.getData());
                    imagePath = UriPathUtils.getPath(getContext(), data.getData());
                    enableFinishButton();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_card_hand_iv: // 点击手持身分证照片
                showChooseDialog();
                break;
            case R.id.finish_bt: // 完成按钮
                uploadIdCard();
                break;
            case R.id.take_photo_tv: // 调用相机拍照
                checkCameraPermission();
                break;
            case R.id.choose_from_galley: // 从图库选择
                chooseFromGallery();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageKeys = getArguments().getStringArrayList("url");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.senior_certification_step2_frag, container, false);
        idCardImage = view.findViewById(R.id.id_card_hand_iv);
        idCardImage.setOnClickListener(this);
        finishButton = view.findViewById(R.id.finish_bt);
        finishButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        switch (requestCode) {
            case 3:
                if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
                    capturePhoto();
                    photoDialog.dismiss();
                }
                break;
            case 4:
                if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
                    hideChooseDialog();

                    // 打开公共相册
                    Intent pic = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(pic, 2);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }
}
