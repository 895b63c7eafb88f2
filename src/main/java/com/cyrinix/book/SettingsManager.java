package com.cyrinix.book;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyrinix.book.ad.AdMode;
import com.cyrinix.book.resource.BookResource;

/**
 * The reader's settings, kept in SharedPreferences of the running application. The preferences
 * are looked up on every call, so the single instance can be made before the application exists.
 */
public class SettingsManager {
    private static final String PREFERENCES = "settings";

    private static final String CHAPTER_INDEX = "chapter_index";
    private static final String PAGE_INDEX = "page_index";
    private static final String LAST_PAGE_LINE_INDEX = "last_page_line_index";
    private static final String NIGHT = "night";
    private static final String STAY_SCREEN = "stay_screen";
    public static final String BOOK_EDGE_RIGHT = "book_edge_right";
    private static final String FONT_COLOR_DAY = "font_color_day";
    private static final String FONT_COLOR_NIGHT = "font_color_night";
    private static final String BOOK_ENCRYPTED = "book_encrypted";
    private static final String SHOW_ADVERTISING = "show_advertising";
    private static final String ADVERTISING_DISABLE_TIME = "advertising_disable_time";
    private static final String NON_PERSONALIZED_ADS = "non_personalized_ads";
    private static final String LAST_SHOW_AD = "last_show_ad";
    public static final String AD_MODE = "ad_mode";
    private static final String START_APP_COUNT = "start_app_count";
    private static final String EVALUATION_DONE = "evaluation_done";

    /** How long a watched rewarded ad keeps the ads away. */
    public static final long ADVERTISING_DISABLE_PERIOD = 24 * 60 * 60 * 1000L;
    /** The rating request is due once the app has been started this many times. */
    public static final int EVALUATION_START_COUNT = 3;

    private static SettingsManager m_instance;

    private SettingsManager() {
    }

    public static synchronized SettingsManager getInstance() {
        if (m_instance == null)
            m_instance = new SettingsManager();
        return m_instance;
    }

    private SharedPreferences preferences() {
        // Every read and write needs LibraryApplication.onCreate to have run first, since that
        // sets the instance used here.
        return LibraryApplication.getInstance().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor edit() {
        return preferences().edit();
    }

    /**
     * A stored value by key, or its default when nothing is stored yet.
     */
    public Object get(String key) {
        // getAll returns whatever type was stored, so callers must cast. BOOK_EDGE_RIGHT is the
        // only key given a default here, and it defaults to true.
        Object value = preferences().getAll().get(key);
        if (value == null && BOOK_EDGE_RIGHT.equals(key))
            return true;
        return value;
    }

    public void set(String key, boolean value) {
        // apply writes to disk in the background. The new value can be read at once from the same
        // preferences.
        edit().putBoolean(key, value).apply();
    }

    public int getChapterIndex() {
        // With no saved position, the book opens at the cover chapter.
        return preferences().getInt(CHAPTER_INDEX, BookResource.COVER_CHAPTER_ID);
    }

    public void setChapterIndex(int chapterIndex) {
        edit().putInt(CHAPTER_INDEX, chapterIndex).apply();
    }

    public int getPageIndex() {
        return preferences().getInt(PAGE_INDEX, 0);
    }

    public void setPageIndex(int pageIndex) {
        edit().putInt(PAGE_INDEX, pageIndex).apply();
    }

    public int getLastPageLineIndex() {
        return preferences().getInt(LAST_PAGE_LINE_INDEX, 0);
    }

    public void setLastPageLineIndex(int lineIndex) {
        edit().putInt(LAST_PAGE_LINE_INDEX, lineIndex).apply();
    }

    public boolean isNight() {
        return preferences().getBoolean(NIGHT, false);
    }

    public void setNight(boolean night) {
        edit().putBoolean(NIGHT, night).apply();
    }

    public boolean isStayScreen() {
        return preferences().getBoolean(STAY_SCREEN, false);
    }

    public void setStayScreen(boolean stayScreen) {
        edit().putBoolean(STAY_SCREEN, stayScreen).apply();
    }

    public int getFontColorDay() {
        return preferences().getInt(FONT_COLOR_DAY,
                LibraryApplication.getInstance().getResources().getColor(R.color.fore_day));
    }

    public void setFontColorDay(int color) {
        edit().putInt(FONT_COLOR_DAY, color).apply();
    }

    public int getFontColorNight() {
        return preferences().getInt(FONT_COLOR_NIGHT,
                LibraryApplication.getInstance().getResources().getColor(R.color.fore_night));
    }

    public void setFontColorNight(int color) {
        edit().putInt(FONT_COLOR_NIGHT, color).apply();
    }

    public boolean isBookEncrypted() {
        return preferences().getBoolean(BOOK_ENCRYPTED, false);
    }

    /**
     * False once the no-ads product is owned.
     */
    public boolean isShowAdvertising() {
        // Default true: ads show until the flag is stored false.
        return preferences().getBoolean(SHOW_ADVERTISING, true);
    }

    public void setShowAdvertising(boolean showAdvertising) {
        edit().putBoolean(SHOW_ADVERTISING, showAdvertising).apply();
    }

    /**
     * Starts the period without ads that a watched rewarded ad earns.
     */
    public void setAdvertisingDisableTime() {
        // Marks the start of the period that isNoAdvertising measures from.
        edit().putLong(ADVERTISING_DISABLE_TIME, System.currentTimeMillis()).apply();
    }

    /**
     * No ads now: the product is owned, or the period after a rewarded ad has not run out.
     */
    public boolean isNoAdvertising() {
        long disableTime = preferences().getLong(ADVERTISING_DISABLE_TIME, 0);
        long now = System.currentTimeMillis();
        // Example: a rewarded ad watched at time t keeps ads away until t + 86,400,000 ms, which
        // is 24 h. Requiring disableTime <= now rejects a start that lies in the future, such as
        // after the clock was set back.
        return !isShowAdvertising() || (disableTime <= now && now < disableTime + ADVERTISING_DISABLE_PERIOD);
    }

    public boolean isShowAdvertisingMenu() {
        // The advertising menu shows exactly while ads do.
        return !isNoAdvertising();
    }

    public AdMode getAdMode() {
        // Stored as an int. An unset mode reads as 0.
        return AdMode.getMode(preferences().getInt(AD_MODE, 0));
    }

    public int getNonPersonalizedAds() {
        return preferences().getInt(NON_PERSONALIZED_ADS, 0);
    }

    public void setNonPersonalizedAds(int nonPersonalizedAds) {
        edit().putInt(NON_PERSONALIZED_ADS, nonPersonalizedAds).apply();
    }

    /**
     * The "npa" value of every ad request: "1" asks for non-personalised ads.
     */
    public String getNonPersonalizedAdsStr() {
        // The default of 0 gives "0", so requests stay personalised until 1 is stored.
        return String.valueOf(getNonPersonalizedAds());
    }

    public boolean isLastShowAd() {
        return preferences().getBoolean(LAST_SHOW_AD, false);
    }

    public void setLastShowAd(boolean lastShowAd) {
        edit().putBoolean(LAST_SHOW_AD, lastShowAd).apply();
    }

    public void incStartAppCount() {
        // Counts toward EVALUATION_START_COUNT and is reset by setEvaluationAnswer.
        edit().putInt(START_APP_COUNT, preferences().getInt(START_APP_COUNT, 0) + 1).apply();
    }

    /**
     * Due after some starts, unless the reader has rated the app or asked never to be asked.
     */
    public boolean isShowEvaluationDialog() {
        // Due from the 3rd start on, and stays due at every check until the reader answers.
        return !preferences().getBoolean(EVALUATION_DONE, false)
                && preferences().getInt(START_APP_COUNT, 0) >= EVALUATION_START_COUNT;
    }

    /**
     * "Later" counts the starts again from zero; rating or "never" stop the request for good.
     */
    public void setEvaluationAnswer(boolean done) {
        // Both changes go through one editor, so they are applied together.
        SharedPreferences.Editor editor = edit().putInt(START_APP_COUNT, 0);
        if (done)
            editor.putBoolean(EVALUATION_DONE, true);
        editor.apply();
    }
}
