package com.prilano.plugin.DueDateReminder.utils;

import java.util.ResourceBundle;

public class DsdHelper {

    /**
     * The text of the key in the plug-in's i18n resource (DueDateReminder.properties).
     */
    public static String getI18nText(String key) {
        return ResourceBundle.getBundle("DueDateReminder").getString(key);
    }
}
