package com.solrovan.scratchking;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command, not a test (its name is outside surefire's default includes): starts
 * the app as Android does, under Robolectric, and prints what the launcher screen shows.
 */
public class Launch extends AppTest {
    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws InterruptedException {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        final Activity screen = Robolectric.buildActivity((Class<Activity>) classOf(intent), intent).setup().get();
        waitFor(() -> screen.findViewById(R.id.progress).getVisibility() != View.VISIBLE);
        System.out.println("\n" + screen.getTitle() + "\n" + textOf(screen.findViewById(android.R.id.content)));
    }
}
