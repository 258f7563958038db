/*
 * Reads and writes each setting under its own key, with a default when the key is missing. Flags
 * and counters are plain booleans and ints; the two language choices are Gson JSON of Language and
 * LanguageTool. Every write uses apply, so later reads see the new value at once while the disk
 * write happens in the background.
 */
package ielts.vocabulary.support;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import ielts.vocabulary.model.Language;
import ielts.vocabulary.model.LanguageTool;

/**
 * The app's settings, all in one SharedPreferences file. Languages are stored as JSON.
 */
public class AppPreferences {
    private static final String KEY_PREMIUM = "premium";
    private static final String KEY_FIRST_SETUP_DONE = "first_setup_done";
    private static final String KEY_SPEAK_UK = "speak_uk";
    private static final String KEY_DARK_MODE = "dark_mode";
    private static final String KEY_PUSH_TIME = "push_time";
    private static final String KEY_TARGET_LANGUAGE = "target_language";
    private static final String KEY_TARGET_LANGUAGE_TOOL = "target_language_tool";
    private static final String KEY_NUMBER_CLICK = "number_click";

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    public AppPreferences(Context context) {
        prefs = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    public boolean isPremium() {
        return prefs.getBoolean(KEY_PREMIUM, false);
    }

    public void setPremium() {
        // Premium can only be switched on; nothing in this class clears it.
        prefs.edit().putBoolean(KEY_PREMIUM, true).apply();
    }

    public boolean isFirstSetupDone() {
        return prefs.getBoolean(KEY_FIRST_SETUP_DONE, false);
    }

    public void setFirstSetupDone() {
        prefs.edit().putBoolean(KEY_FIRST_SETUP_DONE, true).apply();
    }

    // true: UK accent, false: US accent
    public boolean isUkAccent() {
        return prefs.getBoolean(KEY_SPEAK_UK, false);
    }

    public void setUkAccent(boolean ukAccent) {
        prefs.edit().putBoolean(KEY_SPEAK_UK, ukAccent).apply();
    }

    // Dark mode
    public boolean isDarkModeEnabled() {
        return prefs.getBoolean(KEY_DARK_MODE, false);
    }

    public void setDarkModeEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_DARK_MODE, enabled).apply();
    }

    // Hours between word reminders; 0 means off.
    public int getPushTime() {
        // The default of 2 gives a fresh install a reminder every two hours; MyBroadcastReceiver
        // multiplies this value by one hour.
        return prefs.getInt(KEY_PUSH_TIME, 2);
    }

    public void setPushTime(int hours) {
        prefs.edit().putInt(KEY_PUSH_TIME, hours).apply();
    }

    public Language getTargetLanguage() {
        String json = prefs.getString(KEY_TARGET_LANGUAGE, null);
        if (json == null) {
            // With no saved choice, the target is Vietnamese, the first entry in LanguageDialog's
            // list.
            return new Language("vi", "Vietnamese", "vi");
        }
        // Gson fills fields by their names in the stored JSON, so the field names of Language must
        // match what was saved.
        return gson.fromJson(json, Language.class);
    }

    public void setTargetLanguage(Language language) {
        prefs.edit().putString(KEY_TARGET_LANGUAGE, gson.toJson(language)).apply();
    }

    public LanguageTool getDefaultLanguageTool() {
        // The source side of the translate tool is fixed to English.
        return new LanguageTool("en", "English");
    }

    // The target the translate tool last used, else the target language from settings.
    public LanguageTool getTargetLanguageTool() {
        String json = prefs.getString(KEY_TARGET_LANGUAGE_TOOL, null);
        if (json == null) {
            Language language = getTargetLanguage();
            // Copies the settings choice across: Language.language becomes the tool's code and the
            // name is kept.
            return new LanguageTool(language.getLanguage(), language.getName());
        }
        return gson.fromJson(json, LanguageTool.class);
    }

    public void setTargetLanguageTool(LanguageTool languageTool) {
        prefs.edit().putString(KEY_TARGET_LANGUAGE_TOOL, gson.toJson(languageTool)).apply();
    }

    // Counts screen openings for the interstitial ad.
    public int getNumberClick() {
        return prefs.getInt(KEY_NUMBER_CLICK, 0);
    }

    public void incrementNumberClick() {
        // Reads and then writes. Two quick calls each add one, because apply updates the in-memory
        // value before it returns.
        prefs.edit().putInt(KEY_NUMBER_CLICK, getNumberClick() + 1).apply();
    }

    public void resetNumberClick() {
        // Back to 0, which restarts the count toward the next interstitial.
        prefs.edit().putInt(KEY_NUMBER_CLICK, 0).apply();
    }
}
