/*
 * Fragment that shows a barcode field and a Bluetooth icon, wired to the shared FACNROLL_BT
 * instance kept in Functions.facnrollBt. onActivityCreated runs init, onView and startBluetooth in
 * that order. The first onStart also schedules a connect to the saved scanner name. Scanner
 * barcodes are filtered and written into the field, and pressing Enter moves the field's trimmed
 * text into dataLists and clears it. The icon toggles between picking a device and disconnecting,
 * based on the shared Functions.chk_conn flag, which the status listener keeps in sync.
 */
package com.example.geo_hybrid_picking.Fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.example.geo_hybrid_picking.Common.FACNROLL_BT;
import com.example.geo_hybrid_picking.Common.Functions;
import com.example.geo_hybrid_picking.R;

import java.util.ArrayList;

public class ScannerFragment extends Fragment  implements View.OnClickListener , View.OnKeyListener {
    //private constant
    private Activity activity;
    private Functions func = new Functions();
    /**
     * Rows collected by onKey, one for each Enter press on a non-empty field; nothing in this
     * class reads them back.
     */
    private ArrayList<ScannerListRows> dataLists = new ArrayList<>();

    //private components
    private ActionBar actionBar;
    private TextView title;
    private ImageView bluetooth;
    private FACNROLL_BT bt;
    private EditText scan_barcode;
    private Handler handler;


    /**
     * Takes only the action bar; the fields that need a view or an activity are filled later in
     * onActivityCreated.
     */
    public ScannerFragment(final ActionBar actionBar ){
        this.actionBar = actionBar;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflates the same layout WebviewActivity uses, so the barcode field and Bluetooth icon
        // ids resolve here too.
        return inflater.inflate(R.layout.activity_webview,container,false);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity must be set before init, which looks up the barcode field through it. init
        // must run before onView and startBluetooth, because it assigns the handler and bt that
        // they use.
        this.activity = super.getActivity();
        init();
        onView(getView());
        startBluetooth();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only the first start, while check_start is 0, schedules a connect; later starts just
        // keep the flag at 1.
        if (func.check_start == 0) {
            func.check_start =1;
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // An empty saved name skips the attempt; otherwise the name is upper-cased
                    // before connecting, 100 ms after start.
                    if (Functions.sName.isEmpty() || Functions.sName.equals(""))
                        return ;
                    bt.connectSelectedDevice(Functions.sName.toUpperCase(),true);
                }
            }, 100);
        } else {
            func.check_start = 1;
        }
        this.activity = super.getActivity();


    }

     public void onView(final View view) {
         this.bluetooth = view.findViewById(R.id.img_bluetooth);

         this.bluetooth.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 // Functions.chk_conn is set by the status listener below, so a tap disconnects
                 // when connected and opens device selection otherwise.
                 if (!Functions.chk_conn) {
                     handler.post(new Runnable() {
                         @Override
                         public void run() {
                             bt.selectBluetoothDevice();
                         }
                     });
                 } else {
                     handler.post(new Runnable() {
                         @Override
                         public void run() {
                             bt.disconnectDevice();
                         }
                     });
                 }
             }
         });
     }



    @Override
    public void onClick(final View view) {

    }

    private void init() {

        // Looked up on the activity, not the fragment view, so the field must belong to the host
        // activity's content.
        this.scan_barcode = this.activity.findViewById(R.id.barcode);
        this.scan_barcode.setPrivateImeOptions("defaultInputmode=english");

        this.handler = new Handler();
        this.scan_barcode.requestFocus();
        this.scan_barcode.setOnKeyListener(this);
        // bt is the shared instance that WebviewActivity creates; it must already exist when this
        // runs.
        this.bt = Functions.facnrollBt;
    }

    public String[] getColumns() {

        // Returns an empty array.
        return new String[] {

        };
    }


    private void startBluetooth(){
        // 바코드 스캔 이벤트 받을 경우
        bt.setOnBarcodeListener(new FACNROLL_BT.BarcodeEventListener() {
            @Override
            public void onBarcodeEventListener(final String barcode) {
                // Accepts a barcode only while the shared counter is 0, then raises it, so later
                // scans are dropped until that counter is back at 0.
                if(FACNROLL_BT.check_start == 0) {
                    ++FACNROLL_BT.check_start;
                    final String temp_barcode =func.getBarcodeAttr(barcode);

                    boolean chk = true;

                    // chk turns false when the processed text contains U+FFFD, the Unicode
                    // replacement character for undecodable bytes; an empty string skips the loop
                    // and is still accepted.
                    for(int j =0;j<temp_barcode.length();j++){
                        if(temp_barcode.contains("\uFFFD")) {
                            chk =false;
                            break;
                        }
                    }
                    if(chk) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                scan_barcode.setText(temp_barcode);
                            }
                        });
                    }
                }

            }
        });

        // 블루투스 상태 변화 이벤트를 받을 경우
        bt.setOnConnectStatusChangeEventListener(new FACNROLL_BT.ConnectStatusChangeEventListener() {
            @Override
            public void onConnectStatusChangeEventListener(String connectionStatus) {
                System.out.println("my_test~~~ " + connectionStatus);
                // Only the exact string "disconnect" counts as disconnected; any other status is
                // treated as connected. Both branches do nothing while the icon is not yet bound.
                if(connectionStatus.equals("disconnect")) {
                    if(bluetooth != null) {
                        Functions.chk_conn = false;
                        bluetooth.setImageResource(R.drawable.geo);

                    }
                } else {
                    if(bluetooth != null) {
                        Functions.chk_conn = true;
                        bluetooth.setImageResource(R.drawable.bluetooth_on);
                    }
                }
            }
        });

        // 이미지 스캔 받을 경우
        bt.setOnImageListener(new FACNROLL_BT.ImageEventListener() {
            @Override
            public void onImageEventListener(Bitmap bitmap) {

            }
        });

        //바코드 속성 정보 변화를 받을 경우
        bt.setOnBarcodeInfoListener(new FACNROLL_BT.BarcodeInfoEventListener() {
            @Override
            public void onBarcodeInfoEventListener(String[] barcodeInfo) {

            }
        });
    }

    @Override
    public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
        // Only Enter key-down is handled and consumed; every other key and the Enter key-up return
        // false, so normal typing still reaches the field.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Whitespace-only input adds no row, but the field is cleared either way.
                    if (!scan_barcode.getText().toString().trim().equals("")) {
                        ScannerListRows ml = new ScannerListRows();
                        ml.barcode = scan_barcode.getText().toString().trim();

                        dataLists.add(ml);
                    }
                    scan_barcode.setText("");

                }
            });
            return true;
        }
        return false;
    }
}
