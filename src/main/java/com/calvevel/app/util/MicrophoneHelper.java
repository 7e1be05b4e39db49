/*
 * Runs one voice search at a time. A request sends a click stat and asks for the record-audio
 * permission. It then builds a platform SpeechRecognizer with a free-form, partial-results intent
 * and shows a non-cancelable dialog while listening. RecognitionCallback shows partial transcripts
 * in the dialog, closes it at end of speech, and hands the first final match to the
 * MicrophoneListener before tearing the recognizer down. The recognizer, intent, dialog and result
 * view are shared fields: a null dialog means no dialog is showing, and a null recognizer makes
 * the next start build a new one. The host must relay permission results through
 * onPermissionResult and call onDestroy to release the recognizer.
 */
package com.calvevel.app.util;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.Fragment;

import com.calvevel.app.R;
import com.calvevel.app.stats.StatsBuilder;
import com.calvevel.calvevel_common_ui.mapping.AutoMappedImageView;
import com.calvevel.utils.Logger;
import com.calvevel.utils.CalvevelToast;
import com.calvevel.utils.PermissionHelper;

import java.util.ArrayList;

public class MicrophoneHelper {

    /**
     * Listener when a result is available
     */
    public interface MicrophoneListener {
        /**
         * Receives the recognised text: the first final match, or in tests the text from
         * sMicrophoneTestInterface.
         */
        void microphoneSearch(@NonNull String query);
    }

    /**
     * Replaces real voice recognition in tests
     */
    @VisibleForTesting
    public interface MicrophoneTestInterface {
        /**
         * A null return means no search is sent.
         */
        @Nullable
        String getSearchText();
    }

    /**
     * Passed with the permission request and matched in onPermissionResult; results with any other
     * code are ignored.
     */
    private static final int MICROPHONE_REQUEST_CODE = 555;

    @NonNull
    public MicrophoneListener listener;
    /**
     * Null before the first start and after each cancel or destroy; startListening rebuilds it,
     * with a new intent, when null.
     */
    public SpeechRecognizer recognizer;
    public Intent recognitionIntent;

    /**
     * Non-null while a session dialog exists; startListening neither shows a second dialog nor
     * restarts listening while it is set.
     */
    public AlertDialog dialog;
    public TextView resultView;

    /**
     * Entry point to simulate microphone
     */
    @VisibleForTesting
    public static MicrophoneTestInterface sMicrophoneTestInterface;

    public MicrophoneHelper(@NonNull MicrophoneListener listener) {
        this.listener = listener;
    }

    /**
     * Scans the system feature list for the microphone feature; a null list or one without that
     * feature gives false.
     */
    public static boolean isAvailable(Context context) {
        PackageManager packageManager = context.getPackageManager();
        FeatureInfo[] featuresList = packageManager.getSystemAvailableFeatures();
        if (featuresList != null) {
            for (FeatureInfo feature : featuresList) {
                if (PackageManager.FEATURE_MICROPHONE.equals(feature.name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Releases the speech recognizer
     */
    public void onDestroy() {
        if (recognizer != null) {
            // Unlike cancelRecognizer, no cancel() is issued here; the field is cleared so a later
            // start builds a new recognizer.
            recognizer.setRecognitionListener(null);
            recognizer.destroy();
            recognizer = null;
        }
    }

    /**
     * Relay the onRequestPermissionResult from UI to helper
     */
    public void onPermissionResult(Fragment fragment, int requestCode, int[] grantResults) {
        if (requestCode == MICROPHONE_REQUEST_CODE) {
            // A grant re-enters with alreadyPermission true, so the click stat is not sent again
            // and the permission is not asked again.
            if (PermissionHelper.isPermissionGranted(requestCode, MICROPHONE_REQUEST_CODE, grantResults)) {
                startListening(fragment, true);
            } else {
                // On refusal only a long toast is shown and no recognition starts.
                CalvevelToast.makeText(fragment.getContext(), R.string.micro_permission, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Start microphone recognition
     */
    public void requestMicrophone(Fragment fragment) {
        // Passing false takes the full path: click stat, then the permission check.
        startListening(fragment, false);
    }

    /**
     * This cancels and destroys the recognizer. Because the field is cleared, the next
     * startListening builds a fresh recognizer.
     */
    private void cancelRecognizer() {
        if (recognizer != null) {
            recognizer.cancel();
            recognizer.setRecognitionListener(null);
            recognizer.destroy();
            recognizer = null;
        }
    }

    private void startListening(Fragment fragment, boolean alreadyPermission) {
        if (!alreadyPermission) {
            // The stat is sent only for a user-triggered start, not for the replay after a
            // permission grant.
            new StatsBuilder().setMicroActivation(true).sendClickStat(R.id.search_micro);
        }
        // This branch runs before the permission check, so tests need no permission. The test text
        // is read after 100 ms on a Handler bound to the calling thread's looper.
        if (CalvevelAppBuildUtil.isForTest() && sMicrophoneTestInterface != null) {
            new Handler().postDelayed(() -> {
                String query = sMicrophoneTestInterface.getSearchText();
                if (query != null) {
                    listener.microphoneSearch(query);
                }
            }, 100);
            return;
        }

        // When askPermission returns false, nothing more happens here; a grant relayed to
        // onPermissionResult calls back in with alreadyPermission true.
        if (!alreadyPermission && !PermissionHelper.askPermission(fragment, new String[]{Manifest.permission.RECORD_AUDIO}, MICROPHONE_REQUEST_CODE)) {
            return;
        }
        Context context = fragment.getContext();

        // The recognizer and its intent are built together and reused while the recognizer lives.
        // Partial results are requested so onPartialResults can fill the dialog.
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(context);
            recognizer.setRecognitionListener(new RecognitionCallback());
            recognitionIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            recognitionIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                    context.getPackageName());
            recognitionIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "fr");
            recognitionIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);

            recognitionIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        }
        if (dialog == null) {
            showDialog(context);
            // showDialog leaves dialog null when the fragment has no context, so listening starts
            // only once a dialog exists.
            if (dialog != null) {
                recognizer.startListening(recognitionIntent);
                dialog.show();
            }
        }
    }

    private void showDialog(Context context) {
        if (context == null) {
            return;
        }
        View maskView = LayoutInflater.from(context).inflate(R.layout.dialog_micro, null);
        // The builder's show() already displays the dialog. With cancel disabled, only the cancel
        // button or a recognizer callback closes it.
        dialog = new AlertDialog.Builder(context, R.style.cui_CalvevelTheme_Dialog)
                .setView(maskView)
                .setCancelable(false).show();
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        }
        resultView = dialog.findViewById(R.id.dialog_micro_result);
        TextView cancelButtonView = dialog.findViewById(R.id.dialog_micro_cancel);

        if (CalvevelAppBuildUtil.isForTest()) {
            // The progress view is hidden in test builds.
            dialog.findViewById(R.id.dialog_micro_progress).setVisibility(View.GONE);
        }

        // Cancelling sends a stat with activation false and drops the recognizer at once, not
        // waiting for results.
        cancelButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new StatsBuilder().setMicroActivation(false).sendClickStat(R.id.search_micro);
                resetSession(true);
            }
        });

        final AutoMappedImageView icon = dialog.findViewById(R.id.dialo_micro_micro_icon);
        final Handler handler = new Handler();

        // Blink loop: every 500 ms the icon's tint flips between green and grey. It stops
        // rescheduling once the dialog field is null or not showing, or if the icon is missing.
        handler.postDelayed(new Runnable() {
            private boolean tintGreen = false;

            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    if (icon != null) {
                        tintGreen = !tintGreen;
                        icon.setTintRes(tintGreen ? R.color.cui_green_shamrock : R.color.cui_grey_3);
                        handler.postDelayed(this, 500);
                    }
                }
            }
        }, 500);
    }

    /**
     * The dialog and result view are dropped first, so later partial results are no longer shown.
     * The recognizer is cancelled immediately or left to its final callback.
     */
    private void resetSession(boolean cancelEnabled) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        resultView = null;

        if (cancelEnabled) {
            cancelRecognizer();
        } else {
            // The recognizer is left running so that onResults, which may follow onEndOfSpeech,
            // can still be fired; onResults or onError then cancels it.
        }
    }

    /**
     * Recognizer callback
     */
    public class RecognitionCallback implements RecognitionListener {

        @Override
        public void onReadyForSpeech(Bundle params) {
        }

        @Override
        public void onBeginningOfSpeech() {
        }

        @Override
        public void onRmsChanged(float rmsdB) {
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
            // Closes the dialog but keeps the recognizer alive so onResults can still arrive.
            resetSession(false);
        }

        @Override
        public void onError(int error) {
            Logger.d("!!! onError " + error);
            // Any error ends the session and drops the recognizer.
            resetSession(true);
        }

        @Override
        public void onResults(Bundle results) {
            // Only the first entry is used as the query. With a null list no search is sent, but
            // the session still ends.
            ArrayList<String> matches = results.getStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION);
            if (matches != null) {
                listener.microphoneSearch(matches.get(0));
            }
            resetSession(true);
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
            // After resetSession has dropped the dialog, resultView is null and late partials are
            // ignored.
            if (resultView != null) {
                ArrayList<String> matches = partialResults.getStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION);
                StringBuilder text = new StringBuilder();
                if (matches != null) {
                    // Each alternative goes on its own line, e.g. ["park", "parking"] gives
                    // "park\nparking\n".
                    for (String result : matches) {
                        text.append(result).append("\n");
                    }
                }

                // A lone "\n" comes from a single empty alternative. It and empty text are
                // skipped, so the last shown text stays.
                if (!TextUtils.isEmpty(text.toString()) && !text.toString().equals("\n")) {
                    resultView.setText(text.toString());
                }
            }
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    }

}
