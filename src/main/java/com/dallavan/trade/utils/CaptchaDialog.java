/*
 * Shows a non-cancelable dialog with a captcha image fetched from the server. Tapping the image
 * loads a new captcha. Confirm sends the stored sequence and the typed code to the server for
 * verification. The one-element sequence array is the only state shared between loading and
 * verifying: loadCaptcha writes it, and the confirm click reads it. On success the callback
 * receives a JSON string and the dialog closes. On failure the callback gets the message and the
 * dialog stays open for another try.
 */
package com.dallavan.trade.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dallavan.trade.BaseObserver;
import com.dallavan.trade.R;
import com.dallavan.trade.http.ApiClient;
import com.dallavan.trade.model.HttpResult;
import com.dallavan.trade.model.PicCaptcha;
import com.dallavan.trade.model.httpbody.VerifyPicCaptchaBody;

import org.json.JSONException;
import org.json.JSONObject;

public class CaptchaDialog {
    public static final String TAG = CaptchaDialog.class.getSimpleName();

    public interface VerifyCallback {
        void onSuccess(String captcha);

        void onFailure(String message);
    }

    public static void showCaptchaDialog(Context context, VerifyCallback callback) {
        if (context == null) {
            return;
        }

        View content = LayoutInflater.from(context).inflate(R.layout.layout_verify_code, null, false);
        ImageView ivVerifyCode = content.findViewById(R.id.pic_verify_code);
        EditText etVerifyCode = content.findViewById(R.id.verify_code_et);
        // A one-element array lets the lambdas and observers share and update the latest sequence.
        // It stays null until the first captcha arrives.
        String[] sequence = new String[1];
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setView(content)
                .setNegativeButton(R.string.cancel, (dialog1, which) -> {
                })
                .setPositiveButton(R.string.confirm, (dialog12, which) -> {
                })
                .create();
        ivVerifyCode.setOnClickListener(v -> loadCaptcha(ivVerifyCode, sequence));
        loadCaptcha(ivVerifyCode, sequence);
        dialog.show();
        // getButton returns a button only after show(). sequence[0] is read at click time, so the
        // most recently loaded captcha is the one verified.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> verifyCaptcha(dialog, sequence[0], etVerifyCode.getText().toString(), callback));
    }

    private static void verifyCaptcha(AlertDialog dialog, String sequence, String validateCode,
                                      VerifyCallback callback) {
        ApiClient.getInstance()
                .verifyPicCaptcha(new VerifyPicCaptchaBody(sequence, validateCode))
                .subscribe(new BaseObserver<HttpResult>() {
                    public void handleResult(HttpResult result) {
                        // A code of 0 counts as success. Any other code is passed on to the caller
                        // as a failure message.
                        if (result.getCode() == 0) {
                            try {
                                JSONObject json = new JSONObject();
                                json.put("sequence", sequence);
                                json.put("validate_code", validateCode);
                                // The caller receives both values as a JSON object string with the
                                // keys sequence and validate_code.
                                callback.onSuccess(json.toString());
                            } catch (JSONException e) {
                                LogUtils.logDebug(TAG, e.getMessage());
                            }

                            // The dialog is dismissed on success even if building the JSON failed.
                            dialog.dismiss();
                        } else {
                            // The dialog stays open, so the user can retype the code or tap the
                            // image for a new captcha.
                            callback.onFailure(result.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Network or parsing errors reach the caller through onFailure as well,
                        // with the throwable's message.
                        callback.onFailure(throwable.getMessage());
                        LogUtils.logDebug(TAG, throwable.getMessage());
                    }

                    @Override
                    public void onNext(HttpResult result) {
                        handleResult(result);
                    }
                });
    }

    /**
     * The server sends the image as Base64 text. The sequence is stored before decoding, so an
     * image that fails to decode leaves the old picture on screen with the new sequence.
     */
    private static void loadCaptcha(ImageView ivVerifyCode, String[] sequence) {
        ApiClient.getInstance()
                .queryPicCaptcha()
                .subscribe(new BaseObserver<PicCaptcha>() {
                    public void handleCaptcha(PicCaptcha captcha) {
                        sequence[0] = captcha.getSequence();
                        byte[] bytes = Base64.decode(captcha.getImg(), Base64.DEFAULT);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        if (bitmap != null) {
                            ivVerifyCode.setImageBitmap(bitmap);
                        }
                    }

                    // A failed load changes nothing: the previous image and sequence stay in
                    // place.
                    @Override
                    public void onError(Throwable throwable) {
                    }

                    @Override
                    public void onNext(PicCaptcha captcha) {
                        handleCaptcha(captcha);
                    }
                });
    }
}
