package com.example.geo_hybrid_picking.Fragment;

import static com.example.geo_hybrid_picking.ReaderTestSupport.feed;
import static com.example.geo_hybrid_picking.ReaderTestSupport.pair;
import static com.example.geo_hybrid_picking.ReaderTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.geo_hybrid_picking.Common.Functions;
import com.example.geo_hybrid_picking.R;
import com.example.geo_hybrid_picking.ReaderTestSupport;
import com.example.geo_hybrid_picking.activities.WebviewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScannerFragmentTest {

    @Rule
    public final ReaderTestSupport support = new ReaderTestSupport();

    @Test
    public void scannerScreenConnectsFillsTheFieldKeepsEnteredBarcodesAndDisconnects() throws Exception {
        BluetoothDevice reader = pair("SP-100");
        Functions.sName = "sp-100";
        WebviewActivity activity = Robolectric.buildActivity(WebviewActivity.class).setup().get();
        ScannerFragment fragment = new ScannerFragment(activity.getSupportActionBar());
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ImageView icon = fragment.getView().findViewById(R.id.img_bluetooth);
        waitFor(() -> Functions.chk_conn
                && shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.bluetooth_on);

        EditText field = activity.findViewById(R.id.barcode); // init() looks it up on the activity
        feed(reader, "/BC/Z9\r");
        waitFor(() -> "Z9".equals(field.getText().toString()));

        field.setText("  K7 ");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
        Field rows = ScannerFragment.class.getDeclaredField("dataLists");
        rows.setAccessible(true);
        List<?> kept = (List<?>) rows.get(fragment);
        assertEquals(1, kept.size());
        assertEquals("K7", ((ScannerListRows) kept.get(0)).barcode);
        assertEquals("", field.getText().toString());

        ReaderTestSupport.tapToDisconnect(icon);
        assertEquals(R.drawable.geo, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
