package com.example.geo_hybrid_picking.activities;

import static com.example.geo_hybrid_picking.ReaderTestSupport.PAGE;
import static com.example.geo_hybrid_picking.ReaderTestSupport.feed;
import static com.example.geo_hybrid_picking.ReaderTestSupport.pair;
import static com.example.geo_hybrid_picking.ReaderTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.geo_hybrid_picking.Common.Functions;
import com.example.geo_hybrid_picking.R;
import com.example.geo_hybrid_picking.ReaderTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {

    @Rule
    public final ReaderTestSupport support = new ReaderTestSupport();

    private static WebviewActivity open() {
        return Robolectric.buildActivity(WebviewActivity.class).setup().get();
    }

    private static void saveScanner(String name) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("Scanner", name).commit();
    }

    /** Opens the web screen with the reader saved under "Scanner" and waits until it is connected. */
    private static WebviewActivity openConnected(String name) throws InterruptedException {
        saveScanner(name);
        WebviewActivity activity = open();
        waitFor(() -> Functions.chk_conn);
        return activity;
    }

    private static int icon(WebviewActivity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.img_bluetooth)).getDrawable()).getCreatedFromResId();
    }

    private static ShadowWebView page(WebviewActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webview));
    }

    @Test
    public void webScreenLoadsTheSetPageAndTheBridgeToasts() throws InterruptedException {
        WebviewActivity activity = open();
        WebView webView = activity.findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        assertEquals(PAGE, page(activity).getLastLoadedUrl());
        assertTrue(settings.getJavaScriptEnabled() && settings.getDomStorageEnabled());
        assertEquals(WebSettings.LOAD_NO_CACHE, settings.getCacheMode());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        ((WebviewActivity.WebAppInterface) page(activity).getJavascriptInterface("Android")).alert("from the page");
        assertEquals("from the page", ShadowToast.getTextOfLatestToast());

        ReaderTestSupport.stopReader();
        RuntimeEnvironment.setQualifiers("large");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, open().getRequestedOrientation());
    }

    @Test
    public void openingReconnectsTheSavedReader() throws InterruptedException {
        pair("SP-100");
        WebviewActivity activity = openConnected("SP-100");
        waitFor(() -> icon(activity) == R.drawable.bluetooth_on);
    }

    @Test
    public void aSavedReaderThatIsNotPairedGivesAToast() {
        pair("SP-100");
        saveScanner("G2-9");
        open();
        assertEquals("페어링 되지 않은 장치입니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void iconListsPairedReadersConnectsThePickedOneAndDisconnects() throws InterruptedException {
        WebviewActivity activity = open();
        ImageView icon = activity.findViewById(R.id.img_bluetooth);
        icon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("페어링된 장치가 없습니다.", ShadowToast.getTextOfLatestToast());

        pair("G2-200", "SP-100", "Headset");
        icon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] names = shadowOf(picker).getItems();
        Arrays.sort(names);
        assertArrayEquals(new CharSequence[] {"G2-200", "SP-100"}, names);
        shadowOf(picker).clickOnItem(Arrays.asList(shadowOf(picker).getItems()).indexOf("SP-100"));
        waitFor(() -> Functions.chk_conn && icon(activity) == R.drawable.bluetooth_on);
        assertEquals("SP-100", PreferenceManager.getDefaultSharedPreferences(activity).getString("Scanner", ""));

        ReaderTestSupport.tapToDisconnect(icon);
        assertEquals(R.drawable.bluetooth_off, icon(activity));
    }

    @Test
    public void onAndroid11TheIconConnectsWithoutTheAndroid12Permission() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        pair("SP-100");
        WebviewActivity activity = open();
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);
        try {
            activity.findViewById(R.id.img_bluetooth).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        waitFor(() -> Functions.chk_conn);
    }

    private static long receiverRegistrations() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.broadcastReceiver == Functions.facnrollBt.bluetoothReciver).count();
    }

    @Test
    public void aDeviceDisconnectBeforeAnyReaderKeepsTheIconOffAndTheReceiverIsRegisteredOnce() throws InterruptedException {
        WebviewActivity activity = open();
        waitFor(() -> receiverRegistrations() > 0);
        Thread.sleep(300); // the reader thread's passes, 50 ms apart
        assertEquals(2, receiverRegistrations()); // connected and disconnected filters
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.bluetooth_off, icon(activity));
    }

    @Test
    public void scansAreCountedListedAndHandedToThePageInTurn() throws Exception {
        BluetoothDevice reader = pair("SP-100");
        WebviewActivity activity = openConnected("SP-100");
        TextView count = activity.findViewById(R.id.textView2);
        ListView list = activity.findViewById(R.id.listview);

        feed(reader, "/BC/A1\r/BC/B2+IMG+O+3\r");
        waitFor(() -> "2".equals(count.getText().toString()));
        assertEquals("javascript:setAppScannedData(\"A1\");true;", page(activity).getLastEvaluatedJavascript());
        page(activity).getLastEvaluatedJavascriptCallback().onReceiveValue("null"); // the page had no such function yet
        assertEquals("javascript:setAppScannedData(\"A1\");true;", page(activity).getLastEvaluatedJavascript());
        assertEquals(2, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("A1 입니다!"));

        page(activity).getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        assertEquals("javascript:setAppScannedData(\"B23\");true;", page(activity).getLastEvaluatedJavascript());
        page(activity).getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        assertEquals(0, list.getAdapter().getCount());

        ByteArrayOutputStream broken = new ByteArrayOutputStream();
        broken.write("/BC/C".getBytes());
        broken.write(0xFF);
        broken.write("3\r/BC/D4\r".getBytes());
        feed(reader, broken.toByteArray());
        waitFor(() -> "3".equals(count.getText().toString()));
        assertEquals("javascript:setAppScannedData(\"D4\");true;", page(activity).getLastEvaluatedJavascript());
    }

    @Test
    public void readerInfoAndImagesReachTheirListeners() throws Exception {
        BluetoothDevice reader = pair("SP-100");
        openConnected("SP-100");
        AtomicReference<String[]> info = new AtomicReference<>();
        AtomicReference<Bitmap> image = new AtomicReference<>();
        Functions.facnrollBt.setOnBarcodeInfoListener(info::set);
        Functions.facnrollBt.setOnImageListener(image::set);

        feed(reader, "/TG/V1\r");
        waitFor(() -> info.get() != null);
        assertEquals(reader.getAddress() + "/SP-100", info.get()[0]);
        assertTrue(info.get()[1].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        ByteArrayOutputStream message = new ByteArrayOutputStream();
        message.write("/IG/".getBytes());
        message.write(Files.readAllBytes(Paths.get("src/main/res/drawable/geo.png")));
        feed(reader, message.toByteArray());
        waitFor(() -> image.get() != null);
        assertEquals(24, image.get().getWidth());
    }

    @Test
    public void firstBackPressAsksForASecond() {
        open().onBackPressed();
        assertEquals("한번 더 누르면 종료됩니다.", ShadowToast.getTextOfLatestToast());
    }
}
