/*
 * Main screen: a WebView page plus a Bluetooth barcode scanner whose scans are queued and passed
 * to the page one at a time. onCreate installs a crash handler and locks orientation by screen
 * size. It then creates the shared FACNROLL_BT, loads the page from the saved WebUrl, runs init,
 * reconnects to the saved scanner and registers the scanner listeners. Each accepted scan goes
 * into ListViewAdapter, which is both the on-screen list and a FIFO queue; sendScannesData2 calls
 * the page's setAppScannedData with the head item and removes it once the call succeeds. lb_chk
 * marks a delivery in progress, so a new scan does not start a second chain.
 */
package com.example.geo_hybrid_picking.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.example.geo_hybrid_picking.Common.FACNROLL_BT;
import com.example.geo_hybrid_picking.Common.Functions;
import com.example.geo_hybrid_picking.R;

import org.json.JSONObject;

import java.util.ArrayList;

public class WebviewActivity extends AppCompatActivity  {
    //private constant
    TextView tvCnt;
    private Context mContext;
    private Activity activity;
    /**
     * Time of the last back press that showed the exit toast; 0 until the first press.
     */
    private long backBtnTime = 0;
    private WebView mWebView;
    Functions functions = new Functions();
    WebviewActivity act;
    /**
     * True while sendScannesData2 has a call in flight; scans that arrive meanwhile are only
     * queued.
     */
    private boolean lb_chk = false;
    /**
     * Running total of accepted scans, shown in tvCnt; it never decreases.
     */
    Integer scanCnt = 0;
    private SharedPreferences preferences;
    private String deviceType; // 테블릿인지 핸드폰인지.
    //private components
    private ActionBar actionBar;
    private ImageView bluetooth;
    private FACNROLL_BT bt;
    private EditText scan_barcode;
    private Handler handler;
    private String recentDevice;
    private ListView listview = null;
    private ListViewAdapter adapter = null;
    /**
     * Consecutive failed deliveries of the current head item; reset on success or after ten
     * failures.
     */
    int nullCnt = 0;


/**
 * The default handler that was in place before this screen, kept so crashes can be passed on to it
 * and so onDestroy can restore it.
 */
private Thread.UncaughtExceptionHandler mUncaughtExceptionHandler ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Installed before super.onCreate, so a crash during set-up still goes through the
        // socket-closing handler.
        mUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandlerApplication());

        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_webview);


        deviceType = deviceType();
        // Phone-sized screens lock to portrait. Tablets, and the null that deviceType returns for
        // an undefined size, lock to landscape.
        if(deviceType=="PHONE"){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //세로 고정
        }else{
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); //가로 고정
        }

        this.activity = this;
        // Created here and stored in the static Functions.facnrollBt before init, which reads it
        // into bt; ScannerFragment also reads it from there.
        Functions.facnrollBt = new FACNROLL_BT(this);

        this.mWebView = findViewById(R.id.webview);

        webviewInit();

          this.tvCnt= findViewById(R.id.textView2);

      this.preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Uses the URL saved under "WebUrl", falling back to the built-in default when none is
        // saved.
        this.mWebView.loadUrl(this.preferences.getString("WebUrl", "http://10.10.10.10:880/?use_gubun=&method=QR"));

        this.actionBar = getSupportActionBar();
        this.init();
        this.recentDevice = this.preferences.getString("Scanner","");
        // Reconnects to the scanner name saved under "Scanner"; this needs bt, so it must come
        // after init.
        if(recentDevice != "") {
            Toast.makeText(this,recentDevice+" 에 연결 시도중...",Toast.LENGTH_SHORT).show();
            Toast.makeText(this,recentDevice+" 에 연결 시도중.........",Toast.LENGTH_SHORT).show();

            bt.connectSelectedDevice(this.recentDevice, true);
        }
        startBluetooth();
    }
    public void show_keyboard(){
        // Switches the window to pan mode, so the focused input stays visible above the soft
        // keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        Toast.makeText(this,"함수 실행2",Toast.LENGTH_SHORT).show();
    }
    public void hide_keyboard()
    { // 키보드를 숨기는 함수
        InputMethodManager imm =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Uses the web view's window token; HIDE_NOT_ALWAYS leaves a keyboard open if the user
        // opened it explicitly.
        imm.hideSoftInputFromWindow(mWebView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void hideKeyboard() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Toast.makeText(this,"함수 실행",Toast.LENGTH_SHORT).show();

    }

    private void init() {
        // activity was set in onCreate before init runs, so mContext is this screen.
        this.mContext = activity;


        this.act = this;

        this.scan_barcode = findViewById(R.id.barcode);
        this.scan_barcode.setPrivateImeOptions("defaultInputmode=english");

        this.handler = new Handler();
        this.scan_barcode.requestFocus();
        this.bt = Functions.facnrollBt;
        this.bt.setContext(this.mContext);
        this.bluetooth = findViewById(R.id.img_bluetooth);
        // Taps act on the shared Functions.chk_conn flag: select a device when disconnected,
        // disconnect when connected.
        this.bluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        listview = findViewById(R.id.listview);
        // The adapter is attached to the list only when the first scan arrives.
        adapter = new ListViewAdapter();
    }


    private void startBluetooth() {
        // 바코드 스캔 이벤트 받을 경우
        bt.setOnBarcodeListener(new FACNROLL_BT.BarcodeEventListener() {
            @Override
            public void onBarcodeEventListener(final String barcode) {


                // Unlike in ScannerFragment, this counter is raised on every scan and is never
                // used to drop one.
                FACNROLL_BT.check_start++;

                final String temp_barcode=   functions.getBarcodeAttr(barcode);
                // 깨진 문자가 포함된 바코드는 제외
                boolean chk = true;
                int j;
                // chk turns false when the processed text contains U+FFFD, the Unicode replacement
                // character for undecodable bytes. In that case the loop stops at j 0, which is
                // the value logged below.
                for (j = 0; j < temp_barcode.length(); j++) {
                    if (temp_barcode.contains("\uFFFD")) {
                        chk = false;
                        break;
                    }
                }

                //첫 스캔값 쌓기
                if (chk) {
                    // Counted on the listener's thread; the UI work is posted to the main handler.
                    scanCnt++;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            tvCnt.setText(String.valueOf(scanCnt));
                            scan_barcode.setText(temp_barcode);
                            // The barcode is written to the field, read back into the queue, and
                            // the field is cleared afterwards; setting the adapter again refreshes
                            // the list.
                            adapter.addItem(String.valueOf(scan_barcode.getText()));
                            listview.setAdapter(adapter);
                            System.out.println("my_test : chk = " + temp_barcode);
                            // Starts delivery only when no chain is running; a running chain
                            // reaches the new item on its own.
                            if(lb_chk==false) {
                                sendScannesData2();
                            }


                            scan_barcode.setText("");
                        }
                    });
//확인용 코드
                } else {
                    System.out.println("my_test : chk = nocnt " + chk+"contains"+temp_barcode.contains("\uFFFD")+j);
                }
            }
        });


        // 블루투스 상태 변화 이벤트를 받을 경우
        bt.setOnConnectStatusChangeEventListener(new FACNROLL_BT.ConnectStatusChangeEventListener() {
            @Override
            public void onConnectStatusChangeEventListener(String connectionStatus) {
                // Only the exact status "disconnect" means disconnected, which also clears the
                // barcode field; anything else counts as connected.
                if (connectionStatus.equals("disconnect")) {
                    if (bluetooth != null) {
                        Functions.chk_conn = false;
                        bluetooth.setImageResource(R.drawable.bluetooth_off);
                        scan_barcode.setText("");

                    }
                } else {
                    if (bluetooth != null) {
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
    public void onBackPressed() {
        long curTime = System.currentTimeMillis();
        long gapTime = curTime - backBtnTime;


        // A second press within 2000 ms exits. Example: presses at 10,000 and 11,500 ms give a gap
        // of 1500 and exit. A press at 12,500 instead gives 2500, so it only resets the timer and
        // shows the toast again. The first press ever is compared against 0, so it only warns.
        if (0 <= gapTime && 2000 >= gapTime) {
            // Closes the socket and unregisters the scanner receiver before exiting, unless the
            // shared status reads "disconnect".
            if(FACNROLL_BT.connect_status != "disconnect") {
                bt.closeSocket();
                unregisterReceiver(bt.bluetoothReciver);
                Toast.makeText(this, "unregisterReceiver", Toast.LENGTH_SHORT);
            }
            // finishAffinity closes this task's activities, and System.exit then ends the process.
            ActivityCompat.finishAffinity(this);
            System.exit(0);

        } else {
            backBtnTime = curTime;
            Toast.makeText(this, "한번 더 누르면 종료됩니다.", Toast.LENGTH_SHORT).show();


        }

    }






    public void webviewInit() {

        WebSettings set = mWebView.getSettings();
        // JavaScript must be on for evaluateJavascript in sendScannesData2 and for the Android
        // interface.
        set.setJavaScriptEnabled(true); //자바스크립트 사용 가능
        set.setBuiltInZoomControls(true); // 화면 확대 축소 기능 사용 여부 설정 기본값 false
        set.setLoadWithOverviewMode(true); // WebView 전체 크기에 맞추기

        set.setUseWideViewPort(true);                         // wide viewport 설정
        set.setDisplayZoomControls(false);              // 브라우저 줌 컨트롤 표시 안 함
        set.setSupportZoom(false);                                  // 화면 줌 기능 설정
        set.setDefaultTextEncodingName("UTF-8");
        set.setMediaPlaybackRequiresUserGesture(false); // 미디어 재생  제스처 설정
        // 로컬 스토리지 (localStorage) 사용여부
        set.setDatabaseEnabled(true);                             // 로컬 DB        (이것만으로는 부족함. 반드시 로컬 스토리지를 켜줘야 한다.)
        set.setDomStorageEnabled(true);                           // DOM Storage
        // Always loads from the network rather than the cache.
        set.setCacheMode(WebSettings.LOAD_NO_CACHE);    // 캐시 사용 안 함

        //WebViewClient 지정
        mWebView.setWebViewClient(new WebViewClient());
        // 웹 페이지의 Android.alert 호출을 받는 인터페이스 등록
        mWebView.addJavascriptInterface(new WebAppInterface(this), "Android");

        // These later calls override the earlier settings: zoom ends up supported, with built-in
        // pinch zoom but no on-screen zoom buttons.
        set.setBuiltInZoomControls(true);

        set.setSupportZoom(true);
        // 웹스토리지 사용 설정
        set.setDomStorageEnabled(true);
    }

    public void sendScannesData2() {
        // Set first, so a scan arriving during this call does not start a second delivery chain.
        lb_chk = true;
        // An empty queue ends the chain: counters are reset and the flag cleared, so the next scan
        // starts a new one.
        if (adapter.getCount()<1) {
            nullCnt = 0;
            lb_chk = false;
            return;
        }

        // Always sends the head, so items reach the page in scan order.
        String item = (String) adapter.getItem(0);
        // 함수가 던지지 않고 끝나면 true, 페이지가 없거나 함수가 없거나 던지면 "null" 이 돌아온다
        mWebView.evaluateJavascript("javascript:setAppScannedData("+JSONObject.quote(item)+");true;", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                // A failure resends the same item at once. After ten consecutive failures the
                // chain stops, with the item still queued and lb_chk cleared, so the next scan
                // sends it again.
                if (s==null || s.equals("null")){
                    nullCnt = nullCnt + 1;
                    if (nullCnt >= 10) {
                        nullCnt = 0;
                        lb_chk = false;
                        return;
                    }
                    sendScannesData2();
                }else if (adapter.getCount()>0){
                    adapter.removeItem(0);
                    listview.setAdapter(adapter);
                    nullCnt = 0;
                    lb_chk = false;
                    sendScannesData2();
                }
            }
        });
    }


    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /** Show a toast from the web page */
        @JavascriptInterface
        public void alert(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }
    }
    private String deviceType(){
        // Masks screenLayout down to its size bits before matching.
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return "TAB";
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return "PHONE";
        }
        // Reached for SCREENLAYOUT_SIZE_UNDEFINED or any size not listed above.
        return null;
    }



    /**
     * Closes the scanner socket, then passes the crash to the previous default handler so normal
     * crash handling goes on.
     */
    class UncaughtExceptionHandlerApplication implements Thread.UncaughtExceptionHandler{
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            bt.closeSocket();
            System.out.println("my_test : uncaught event  = " );
            mUncaughtExceptionHandler.uncaughtException(t, e);
        }
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Restores the previous default handler, so this instance's handler, which refers to this
        // screen, no longer runs.
        Thread.setDefaultUncaughtExceptionHandler(mUncaughtExceptionHandler); // 이 화면을 잡고 있는 핸들러를 내려놓음
        unregisterReceiver(bt.bluetoothReciver);
        Toast.makeText(this, "unregisterReceiver", Toast.LENGTH_SHORT);
    }

//스캔 데이터 리스트 어댑터
    public class ListViewAdapter extends BaseAdapter {

        // Adapter에 추가된 데이터를 저장하기 위한 ArrayList
        ArrayList<String> items = new ArrayList<String>();


        // Adapter에 사용되는 데이터의 개수를 리턴. : 필수 구현
        @Override
        public int getCount() {
            // Number of queued items; sendScannesData2 uses it to detect an empty queue.
            return items.size();
        }

        // 지정한 위치(position)에 있는 데이터 리턴 : 필수 구현
        @Override
        public Object getItem(int position) {
            return items.get(position);
        }
        // 아이템 데이터 추가를 위한 함수.
        public void addItem(String item) {
            items.add(item);
        }

        // 지정한 위치의 아이템 데이터 삭제
        public void removeItem(int position) {
            // Removes the first element equal to the one at position; at position 0, the only
            // index used here, that is the head itself.
            items.remove(items.get(position));
        }


        // 한 아이템의 view를 만들어 돌려준다.
        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {

            final Context context = parent.getContext();

            // list_item.xml inflate해서 convertView 참조 획득.

            View view = convertView;
            // Text of the item at this position; rows follow queue order, head first.
            String listViewItem = items.get(pos);
            TextView tvNum, tvValue;


            // Inflates a new row only when there is no recycled view to reuse.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.listview_list_item, parent, false);
            }
            // Rows show their 0-based position and the barcode; positions shift down as delivered
            // items leave the head.
            tvNum = view.findViewById(R.id.tv_num);
            tvValue = view.findViewById(R.id.tv_value);

            // 아이템 내 각 위젯에 데이터 반영
            tvNum.setText(String.valueOf(pos));
            tvValue.setText(listViewItem);


            // 클릭이벤트
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads through the activity's adapter field, which is this same adapter
                    // instance.
                    Toast.makeText(context, adapter.getItem(pos) + " 입니다!  position : " + pos,
                            Toast.LENGTH_SHORT).show();
                }
            });


            return view;
        }


        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change as items are removed.
            return position;
        }

    }
}
