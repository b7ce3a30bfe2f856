package com.prilano.plugin.DueDateReminder.utils.license;

public class SpecialFieldUtil {

    /**
     * 0 (yes): an online licence is also held to the evaluation limit.
     */
    public static final int IS_LIMIT_USE_NUMBER = 0;
}
