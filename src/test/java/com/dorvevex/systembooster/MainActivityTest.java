/*
 * Robolectric tests that launch MainActivity with a sticky battery broadcast and an optional CPU
 * temperature file, then drive its button and the main looper to check the readings, a scan that
 * counts up to a target, a boost that counts down and saves the time, and how a saved boost time
 * limits the count. Tests share only that file and the "data" preferences.
 */
package com.dorvevex.systembooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Relative path, so it resolves against the working directory.
     */
    private final File cpuReading = new File("sys/class/thermal/thermal_zone0/temp");

    @After
    public void removeCpuReading() {
        // Walks up from the file to "sys" and stops at its null parent; a delete fails on a
        // directory that still holds entries, so those stay.
        for (File f = cpuReading; f != null; f = f.getParentFile()) f.delete();
    }

    private MainActivity launch() {
        // Sent before setup so the activity gets it at once; 305 shows as "30.5 °C".
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("temperature", 305));
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private int scan(MainActivity a) {
        a.boostButton.performClick();
        // Idling runs the click's posted work; the one-minute idle below lets the count reach its
        // target.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.progressBar.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(String.valueOf(a.targetCount), a.problemCounter.getText());
        return a.targetCount;
    }

    private void saveBoost(long minutesAgo) {
        RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).edit()
                .putLong("data", Calendar.getInstance().getTimeInMillis() - minutesAgo * 60_000).commit();
    }

    @Test
    public void launchShowsCpuAndBatteryTemperatures() throws Exception {
        cpuReading.getParentFile().mkdirs();
        Files.write(cpuReading.toPath(), "47500\n".getBytes());
        MainActivity a = launch();
        assertEquals("47.5 °C", a.cputext.getText().toString());
        assertEquals("30.5 °C", a.batterytext.getText().toString());
        cpuReading.delete();
        // With the file gone the CPU text loses its number.
        assertEquals(".0 °C", launch().cputext.getText().toString());
    }

    @Test
    public void scanCountsUpToTargetThenShowsBoost() {
        MainActivity a = launch();
        int found = scan(a);
        assertTrue(found >= 3 && found <= 52);
        assertEquals(View.INVISIBLE, a.progressBar.getVisibility());
        assertEquals(View.VISIBLE, a.statusImage.getVisibility());
        assertEquals(View.VISIBLE, a.statusText.getVisibility());
        assertEquals("BOOST", a.statusText.getText().toString());
    }

    @Test
    public void boostCountsDownToZeroAndSavesTime() {
        MainActivity a = launch();
        scan(a);
        a.boostButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals("0", a.problemCounter.getText());
        assertEquals("SUCCESS", a.boostButton.getText().toString());
        // The saved value must be exactly the activity's boost time in millis.
        assertEquals(a.currentTime.getTime(), a.prefs.getLong("data", 0));
    }

    @Test
    public void recentBoostFindsOneOrTwoProblemsAndOldOneMore() {
        saveBoost(60);
        int found = scan(launch());
        // A boost an hour ago allows only one or two problems; one 150 minutes ago allows at least
        // three.
        assertTrue(found == 1 || found == 2);
        saveBoost(150);
        assertTrue(scan(launch()) >= 3);
    }
}
