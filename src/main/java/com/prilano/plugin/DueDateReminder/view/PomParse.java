package com.prilano.plugin.DueDateReminder.view;

/**
 * Anchors the lookup of the packaged pom.
 */
public class PomParse {
}
