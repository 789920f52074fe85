/*
 * Shared string keys and small integer values used across the app for broadcast actions, Intent
 * extras and stored settings. Each string key equals its own field name, so it reads the same in
 * code, logs and stored data. The fields are public static and not final, so any code can reassign
 * them at runtime and every reader then sees the new value.
 */
package com.google.android.gms.compat;

public final class MusicActions {
    /**
     * Every string here is also a stored or sent key, so changing a value breaks any Intent or
     * saved setting that already uses the old text.
     */
    public static String ACTION_UPDATE_MUSIC_VIEW = "ACTION_UPDATE_MUSIC_VIEW";
    public static String ACTION_FORCE_PLAY = "ACTION_FORCE_PLAY";
    public static String STRING_SIGNATURE = "STRING_SIGNATURE";
    public static String ACTION_UPDATE_SONG_NAME = "ACTION_UPDATE_SONG_NAME";
    public static String ACTION_UPDATE_TRACK_PROCESS = "ACTION_UPDATE_TRACK_PROCESS";
    public static String TRACK_NAME = "TRACK_NAME";
    public static String TRACK_DURATION = "TRACK_DURATION";
    public static String ARTIST_NAME = "ARTIST_NAME";
    public static String ALBUM_ARTIST_NAME = "ALBUM_ARTIST_NAME";
    public static String MUSIC_LIST_QUEUE = "MUSIC_LIST_QUEUE";
    public static String ALBUM_NAME = "ALBUM_NAME";
    public static String ALBUM_ART_URI = "ALBUM_ART_URI";
    public static String ALBUM_DURATION = "ALBUM_DURATION";
    public static String MUSIC_PLAYBACK_PLAY_QUEUE_ID = "MUSIC_PLAYBACK_PLAY_QUEUE_ID";
    public static String MUSIC_PLAYBACK_SEEK_TO = "MUSIC_PLAYBACK_SEEK_TO";
    public static String ACTION_USE_MUSIC_DEFAULT = "ACTION_USE_MUSIC_DEFAULT";
    public static String FORCE_PLAY_DEFAULT = "FORCE_PLAY_DEFAULT";
    public static String ACTION_UPDATE_FORCE_PLAY = "ACTION_UPDATE_FORCE_PLAY";
    public static String SHOW_IN_LOCK_SCREEN = "SHOW_IN_LOCK_SCREEN";
    public static String ACTION_UPDATE_MUSIC_DEFAULT = "ACTION_UPDATE_MUSIC_DEFAULT";
    /**
     * Unlike the rest, the next four fields are integer values rather than string keys.
     */
    public static int DEFAULT_SIZE = 8;
    public static int COLUMN_COUNT = 2;
    public static int SPAN_COUNT = 3;
    public static int REQUEST_CODE = 0;
    public static String INTENT_EXTRA_SETTINGS_PERMISSION = "INTENT_EXTRA_SETTINGS_PERMISSION";

    public static String INTENT_EXTRA_CALL_PHONE_PERMISSION = "INTENT_EXTRA_CALL_PHONE_PERMISSION";
    public static String INTENT_EXTRA_GRANT_NOTIFICATION_PERMISSION = "INTENT_EXTRA_GRANT_NOTIFICATION_PERMISSION";
    public static String INTENT_EXTRA_GRANT_WRITE_EXTERNAL_PERMISSION = "INTENT_EXTRA_GRANT_WRITE_EXTERNAL_PERMISSION";
    public static String INTENT_EXTRA_GRANT_CAMERA_PERMISSION = "INTENT_EXTRA_GRANT_CAMERA_PERMISSION";
    public static String INTENT_EXTRA_GRANT_VOICE_PERMISSION = "INTENT_EXTRA_GRANT_VOICE_PERMISSION";
    public static String INTENT_ACTION_MAIN = "INTENT_ACTION_MAIN";
    /**
     * Keep this key's text exactly as it is, because readers and writers must use the same string.
     */
    public static String INTENT_EXTRA_ACESSIBILITY_PERMISSION = "INTENT_EXTRA_ACESSIBILITY_PERMISSION";
    public static String ACTION_UNREGISTER_ALL_CUSTOM_VIEW = "ACTION_UNREGISTER_ALL_CUSTOM_VIEW";
    public static String LOAD_DATA_FIRST_TIME = "LOAD_DATA_FIRST_TIME";
    /**
     * Setting key under which LanguageDialogFragment saves the chosen language row's text.
     */
    public static String LOCAL_VALUE_LANGUAGE = "LOCAL_VALUE_LANGUAGE";
    /**
     * Setting key that the language dialog reads, defaulting to 0, to preselect a row; that dialog
     * never writes it.
     */
    public static String LOCAL_POSITION_LANGUAGE = "LOCAL_POSITION_LANGUAGE";
    public static String UPDATE_DATA_WHEN_CHANGE_LOCATION = "UPDATE_DATA_WHEN_CHANGE_LOCATION";
    public static String SAVE_ENABLE_SERVICE = "SAVE_ENABLE_SERVICE";
    public static String SCREEN_HEIGHT = "SCREEN_HEIGHT";
    public static String SCREEN_WIDTH = "SCREEN_WIDTH";
    public static String PACKET_ACTIVE_MEDIA = "PACKET_ACTIVE_MEDIA";
    public static String COMPONENT_ACTIVE_MEDIA = "COMPONENT_ACTIVE_MEDIA";
    public static String PACKET_ACTIVE_MEDIA_DEFAULT = "PACKET_ACTIVE_MEDIA_DEFAULT";
    public static String COMPONENT_ACTIVE_MEDIA_DEFAULT = "COMPONENT_ACTIVE_MEDIA_DEFAULT";
    public static String MEDIA_APP_NAME_DEFAULT = "MEDIA_APP_NAME_DEFAULT";
    public static String MUSIC_PLAYBACK_STATE = "MUSIC_PLAYBACK_STATE";

}
