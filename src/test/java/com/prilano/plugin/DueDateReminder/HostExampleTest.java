/*
 * Runs HostExample.main with two request paths and two pasted inputs, and captures standard
 * output. It then checks the printed outcome of each step. The empty code is refused with status
 * 500, and the Base64 text that is not a licence is refused. The expected updateLicenseInfo line
 * depends on the edition read by PluginInfo.
 */
package com.prilano.plugin.DueDateReminder;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prilano.plugin.DueDateReminder.utils.license.PluginInfo;

import example.HostExample;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class HostExampleTest {

    @Test
    void startSendsEachInputThroughThePlugin() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // Output is redirected only for the run. The finally block restores the console even when
        // main throws.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            HostExample.main(new String[]{"/rest/reminder/latest/license", "/rest/reminder/latest/reminders", "code=", "licence=bm90IGEgbGljZW5jZQ=="});
        } finally {
            System.setOut(console);
        }
        String printed = out.toString(StandardCharsets.UTF_8);
        assertTrue(printed.contains("GET /rest/reminder/latest/license -> passed on to the plug-in"));
        assertTrue(printed.contains("GET /rest/reminder/latest/reminders -> client got: The licence of this plug-in is invalid or has expired."));
        assertTrue(printed.contains("createOrUpdateKey -> {result=Please enter an authorization code., status=500}"));
        assertTrue(printed.contains(PluginInfo.isOnline() ? "updateLicenseInfo -> 线上版插件" : "updateLicenseInfo -> refused: not a valid licence"));
        assertTrue(printed.contains("createOrUpdate -> refused: not a valid licence"));
        // These three results must print in this order, one per line, with no other output between
        // them.
        assertTrue(printed.contains("isValidLicense -> false\nisShowLicExpireAlert -> 2\ngetIsLicenseKeyValue -> {}"));
    }
}
