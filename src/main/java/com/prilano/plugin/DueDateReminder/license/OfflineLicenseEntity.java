/*
 * An ActiveObjects entity whose one CLOB column holds the stored offline licence text, so long
 * text fits.
 */
package com.prilano.plugin.DueDateReminder.license;

import java.sql.Types;

import net.java.ao.Entity;
import net.java.ao.schema.SQLType;

/**
 * The stored offline licence text.
 */
public interface OfflineLicenseEntity extends Entity {

    @SQLType(Types.CLOB)
    String getContent();

    void setContent(String content);
}
