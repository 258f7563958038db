/*
 * Wraps one Android TextToSpeech engine and speaks text in UK or US English, chosen from a
 * preference on every call. Callers get the shared instance from getInstance, which also sets the
 * static preferences object that initTts and speak read. After that they either call initTts up
 * front or just call speak, which creates the engine on demand and speaks once the engine is
 * ready. If engine setup fails, the user is offered a dialog that opens the store page for
 * Google's speech engine. shutdown frees the engine, and the next speak builds a new one.
 */
package ielts.vocabulary;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.speech.tts.TextToSpeech;

import ielts.vocabulary.advanced.R;
import ielts.vocabulary.support.AppPreferences;

import java.util.Locale;

public class TextToSpeechManager {
    /**
     * Created once by getInstance and returned to every later caller.
     */
    private static TextToSpeechManager instance = null;
    private Context context;
    /**
     * Static, so every holder shares one engine. Null means no engine yet, or shut down.
     */
    private static TextToSpeech tts;
    /**
     * Assigned only inside getInstance. initTts and speak dereference it, so the instance must
     * come from getInstance before either is called.
     */
    private static AppPreferences accentPrefs;

    public TextToSpeechManager(Context context) {
        // Keeps the application context rather than the caller's, so the long-lived singleton does
        // not hold on to a shorter-lived context.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that two first calls cannot create two instances. Once an instance exists,
     * the context argument is ignored.
     */
    public static synchronized TextToSpeechManager getInstance(Context context) {
        if (null == instance) {
            accentPrefs = new AppPreferences(context);
            instance = new TextToSpeechManager(context);
        }
        return instance;
    }

    /**
     * Any failure while building or showing the dialog is swallowed, and nothing is shown.
     */
    private void showInstallDialog() {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.msg_notify_title))
                    .setMessage("Please install TextToSpeech !!");
            builder.setNegativeButton("Install", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Uri uri = Uri.parse("market://details?id=com.google.android.tts");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        // Swallowing ActivityNotFoundException covers devices with no app that
                        // handles market URIs, where the tap then does nothing.
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                    }
                }
            });
            builder.setPositiveButton("Back", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } catch (Exception ex) {
        }
    }

    /**
     * Engine setup is asynchronous: rate and locale are applied only in onInit, so a speak call
     * made before that uses an engine that may not be ready yet.
     */
    public void initTts() {
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    // 0.8 is slower than the normal rate of 1.0.
                    tts.setSpeechRate(0.8f);
                    // isUkAccent picks the accent: true means UK English, false means US
                    // English.
                    if (accentPrefs.isUkAccent()) {
                        tts.setLanguage(Locale.UK);
                    } else {
                        tts.setLanguage(Locale.US);
                    }
                }
            }
        });
    }

    /**
     * There are two paths: with an engine, it speaks at once; with none, it creates one and speaks
     * from the init callback.
     */
    public void speak(final String text) {
        if (tts != null) {
            // Change accent
            if (accentPrefs.isUkAccent()) {
                tts.setLanguage(Locale.UK);
            } else {
                tts.setLanguage(Locale.US);
            }
            // Start speaking
            if (Build.VERSION.SDK_INT >= 21) {
                // QUEUE_FLUSH drops anything still queued or being spoken, so a new word cuts off
                // the previous one.
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
            } else {
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
            }
        } else {
            // The text is spoken from onInit, so the first call still plays once the new engine
            // reports SUCCESS.
            tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        tts.setSpeechRate(0.8f);
                        if (accentPrefs.isUkAccent()) {
                            tts.setLanguage(Locale.UK);
                        } else {
                            tts.setLanguage(Locale.US);
                        }
                        if (Build.VERSION.SDK_INT >= 21) {
                            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
                        } else {
                            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
                        }
                    } else {
                        // Any status other than SUCCESS, such as no usable engine being available,
                        // leads to the install prompt instead of speech.
                        try {
                            showInstallDialog();
                        } catch (Exception ex) {
                        }
                    }
                }
            });
        }
    }

    /**
     * tts is cleared here, so a later speak call creates a new engine.
     */
    public void shutdown() {
        if (tts != null) {
            // Releases the engine's resources. Because the field is static, this affects every
            // user of the singleton.
            tts.shutdown();
            tts = null;
        }
    }
}
