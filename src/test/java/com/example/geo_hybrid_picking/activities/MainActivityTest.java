package com.example.geo_hybrid_picking.activities;

import static com.example.geo_hybrid_picking.ReaderTestSupport.PAGE;
import static com.example.geo_hybrid_picking.ReaderTestSupport.PERMISSIONS;
import static com.example.geo_hybrid_picking.ReaderTestSupport.pair;
import static com.example.geo_hybrid_picking.ReaderTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.example.geo_hybrid_picking.Common.Functions;
import com.example.geo_hybrid_picking.R;
import com.example.geo_hybrid_picking.ReaderTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public final ReaderTestSupport support = new ReaderTestSupport();

    private static ShadowActivity start() {
        return shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** The web screen's intent among the launcher's started activities (permission requests start some too). */
    private static Intent webScreenIntent(ShadowActivity main) {
        for (Intent intent = main.getNextStartedActivity(); intent != null; intent = main.getNextStartedActivity()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(WebviewActivity.class.getName())) return intent;
        }
        return null;
    }

    @Test
    public void startAsksForMissingPermissionsThenOpensTheWebScreen() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
        ShadowActivity main = start();
        waitFor(() -> main.getLastRequestedPermission() != null);
        assertArrayEquals(PERMISSIONS, main.getLastRequestedPermission().requestedPermissions);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(webScreenIntent(main));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Intent[] opened = new Intent[1];
        waitFor(() -> (opened[0] = webScreenIntent(main)) != null);
        Intent intent = opened[0];
        assertEquals(R.anim.fadein, main.getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.fadeout, main.getPendingTransitionExitAnimationResourceId());

        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        assertEquals(PAGE, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void aReaderPickedOnTheWebScreenIsTheNextStartsSavedName() throws InterruptedException {
        pair("G2-300");
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class).setup().get();
        web.findViewById(R.id.img_bluetooth).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(picker).clickOnItem(0);

        ShadowActivity main = start();
        waitFor(() -> webScreenIntent(main) != null);
        assertEquals("G2-300", Functions.sName);
    }
}
