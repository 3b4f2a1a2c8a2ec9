/*
 * Starts the about screen with an empty intent and checks the app name and version text it shows.
 */
package com.alrato.im.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.alrato.im.R;
import com.alrato.im.StandInTest;

import org.junit.Test;

public class AboutActivityTest extends StandInTest {

    @Test
    public void showsAppNameAndVersion() {
        // start() builds the activity and runs the main looper for 600 ms before the checks.
        AboutActivity about = start(AboutActivity.class, new Intent());
        assertEquals("BiBi", ((TextView) about.findViewById(R.id.tv_app_name)).getText().toString());
        assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
    }
}
