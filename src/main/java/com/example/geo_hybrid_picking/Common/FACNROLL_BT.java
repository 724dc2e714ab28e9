package com.example.geo_hybrid_picking.Common;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelUuid;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * This worker thread owns one RFCOMM link to a reader. run() polls the input stream every 50 ms,
 * gathers bytes, splits them into barcode, TG and image messages and passes them to the listeners.
 */
public class FACNROLL_BT extends Thread {

    private Context context; // 생성자를 통해 매개변수로 한 Context 정보
    private BluetoothAdapter bluetoothAdapter; // 블루투스 어댑터를 위한 클래스
    private BluetoothSocket mmSocket = null; // 블루투스 통신을 위한 클래스
    private InputStream mmInStream = null; // 데이터 읽기를 위한 클래스
    private OutputStream mmOutStream = null; // 데이터 쓰기를 위한 클래스
    byte[] read_buffer; // 데이터를 읽기 위한 버퍼 배열
    private int readBufferPosition; // 버퍼 내 데이터의 위치
    private BluetoothSocket mBluetoothSocket = null; // 블루투스 소켓을 위한 클래스
    private Set<BluetoothDevice> mPairedDevices; //블루투스 어댑터의 페어링된 블루투스 디바이스 변수
    private List<String> mListPairedDevices; //디바이스의 이름을 저장하기위한 변수
    private BluetoothDevice mBluetoothDevice; // 블루투스 디바이스를 위한 클래스
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    public String test_val = "12333";
    private Functions functions = new Functions();

    private int chk_barcode = 0;
    byte[] barcode; // 바코드 데이터를 저장하는 바이트 배열
    byte[] image; // 이미지 데이터를 저장하는 바이트 배열
    byte[] tg; // tg 데이터를 저장하는 바이트 배열

    public static String Mac = ""; // 연결된 블루투스 장치의 MAC 주소
    public static String connect_device_name = ""; // 연결된 블루투스 장치의 이름

    public static String connect_status = "disconnect"; // 블루투스 연결 상태를 나타내는 변수
    public static int check_start = 0; // 체크 시작을 나타내는 변수

    final static UUID BT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    // 핸들러 객체를 사용하면 스레드의 작업을 메인 스레드에 전달할 수 있습니다. 이를 통해 UI 업데이트와 같은 작업을 수행할 수 있습니다.
    private Handler handler1 = new Handler();

    // BroadcastReceiver 변수를 선언하고 브로드캐스트 메시지를 처리하기 위해 사용
    public BroadcastReceiver bluetoothReciver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // ACL broadcasts cover every Bluetooth device. A disconnect of any device, not only
            // the reader, runs this cleanup.
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) { // 연결 시에는 별도 처리 없음
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) { // 블루투스 연결이 끊겼다면
                try {
                    // 소켓 리소스를 해제하여 연결을 정상적으로 종료 (연결된 적이 없으면 소켓이 없음)
                    if (mBluetoothSocket != null) mBluetoothSocket.close();

                } catch (IOException e) {
                    // 오류 처리: 소켓 닫기 중 예외 발생 시 로깅
                    e.printStackTrace();
                }
                // A null mmSocket makes run() treat the link as gone and stop reading on its next
                // pass.
                mmSocket = null; // 소켓을 null로 설정하여 연결이 없음을 표시
                mConnectStatusChangeEventListener.onConnectStatusChangeEventListener("disconnect");
                Functions.chk_conn = false; // 블루투스 연결 상태를 false로 설정
            }
        }
    };

    //region 바코드 리스너 인터페이스
    public interface BarcodeEventListener {
        void onBarcodeEventListener(String barcode);
    }
    //endregion



    //region 촬영 이미지 리스너 인터페이스
    public interface ImageEventListener {
        void onImageEventListener(Bitmap bitmap);
    }
    //endregion




    //region  블루투스 연결 상태 변경 이벤트 리스너 인터페이스
    public interface ConnectStatusChangeEventListener {
        void onConnectStatusChangeEventListener(String device_name);
    }
    //endregion




    //region TG 데이터 리스너 인터페이스
    public interface BarcodeInfoEventListener {
        void onBarcodeInfoEventListener(String[] version_info);
    }
    //endregion

    //region 리스너 변수
    public BarcodeEventListener mBarcodeListener;
    public ImageEventListener mImageListener;
    public ConnectStatusChangeEventListener mConnectStatusChangeEventListener;
    //endregion

    public BarcodeInfoEventListener mBarcodeInfoListener; // BarcodeInfoEventListener 객체



    public FACNROLL_BT(Context context) {

        this.context = context; // 생성자를 통해 받은 컨텍스트 정보를 변수에 대입
        // BLUETOOTH_SERVICE = 텍스트 값을 이용하여 디바이스를 안드로이드 OS Service 에게 알려주며
        // 해당 값에 따라 블루투스 장치를 다루게 되는 BluetoothManager 객체를 가져옵니다.
        // BluetoothManager 클래스는 안드로이드 기기 내 블루투스 어댑터에 대한 객체를 관리하며
        // getAdapter() 함수를 이용해 블루투스 어댑터에 대한 객체를 반환하도록 구성되어 있습니다.
        bluetoothAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();


        // The thread starts before preferences and editor are assigned. run() reads neither field,
        // so this order does not race with those assignments.
        start(); // 스레드 시작
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();


    }

    public void setContext(Context context) {

        this.context = context;
    }

    //블루투스 스캔기기 선택
    public void selectBluetoothDevice() { // 페어링된 블루투스 장치 목록을 가져와서 선택할 수 있도록 하는 함수

        // Bluetooth permission 확인 (BLUETOOTH_CONNECT 는 sdk 31 부터 있음)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) return;

        // 블루투스 어댑터를 이용해 페어링된 블루투스 장치의 목록을 얻습니다.
        mPairedDevices = bluetoothAdapter.getBondedDevices();
        // 만약 페어링된 장치가 존재한다면 확인을 시작합니다.
        if (mPairedDevices.size() > 0) {
            // 선택 다이얼로그 생성
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("장치 선택"); // 제목
            // 페어링된 장치 목록에서 이름을 가져와서 특정 이름이 포함된 경우에만 목록에 추가합니다.
            mListPairedDevices = new ArrayList<>();
            for (BluetoothDevice device : mPairedDevices) {
                // Only names containing "G2" or "SP" are listed. If no bonded device matches, the
                // dialog opens with an empty list.
                if (device.getName().contains("G2") || device.getName().contains("SP")) { // 블루투스 이름에 G2 또는 SP 가 포함된 것만 저장
                    mListPairedDevices.add(device.getName());
                }
            }
            /*
            장치 선택을 할 수 있는 다이얼로그 리스트를 만드는 부분
            이 다이얼로그에 리스너 이벤트가 등록되어 어떤 장치를 선택 했는지에 대한 값을 가져올 수 있다.
            */
            final CharSequence[] items = mListPairedDevices.toArray(new CharSequence[mListPairedDevices.size()]);
                /*
                AlertDialog.Builder 클래스의 setItems 메서드는 다이얼로그에 선택 가능한 항목을 설정합니다.
                이 메서드는 두 개의 매개변수를 받습니다.
                첫 번째 매개변수는 선택 가능한 항목들의 텍스트 배열입니다.
                두 번째 매개변수는 사용자가 항목을 선택했을 때 실행되는 OnClickListener 인터페이스의 구현체입니다.
                */
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @SuppressLint("MissingPermission")
                public void onClick(DialogInterface dialog, int item) {
                    // connectSelectedDevice ( 선택된 디바이스 블루투스 연결 함수 )
                    connectSelectedDevice(items[item].toString(), false);
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else { // 페어링된 장치가 없는 경우
            Toast.makeText(context, "페어링된 장치가 없습니다.", Toast.LENGTH_SHORT).show();
        }
    }



    // 선택된 디바이스 블루투스 연결 함수
    @SuppressLint("MissingPermission")
    public void connectSelectedDevice(String selectedDeviceName, boolean isKeyword) {

        // Bluetooth permission 확인 (BLUETOOTH_CONNECT 는 sdk 31 부터 있음)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) return;
        // When isKeyword is false, mPairedDevices must already hold the bonded set, as
        // selectBluetoothDevice leaves it, because the lookup below reuses that set.
        if (isKeyword) { // 선택한 이름이 페어링된 장치인지 확인하는 경우
            // 페어링 되있는 장치 목록 모두 조회

            mPairedDevices = bluetoothAdapter.getBondedDevices();
            boolean chk = false;
            for (BluetoothDevice device : mPairedDevices) { // 선택한 디바이스 이름이 페어링되어있으면
                if (device.getName().equals(selectedDeviceName)) {
                    chk = true;
                    break;
                }
            }
            if (!chk) { // 선택한 디바이스 이름이 페어링 되어있지 않은 경우
                Toast.makeText(context, "페어링 되지 않은 장치입니다.", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The match is by name, and the first bonded device with that name wins. If no device
        // matches, mBluetoothDevice keeps whatever value it had before.
        for (BluetoothDevice device : mPairedDevices) {
            if (selectedDeviceName.equals(device.getName())) {
                mBluetoothDevice = device;
                break;
            }
        }

        // An ongoing discovery scan slows down RFCOMM connection setup, so it is stopped first.
        bluetoothAdapter.cancelDiscovery();
        // The socket uses the first service UUID the device reports, or BT_UUID when it reports none.
        ParcelUuid[] parcelUuids = mBluetoothDevice.getUuids(); // 페어링 장치 UUID
        UUID uuid = parcelUuids == null || parcelUuids.length == 0 ? BT_UUID : parcelUuids[0].getUuid(); //UUID
        Mac = mBluetoothDevice.getAddress(); // MAC 주소

        BluetoothSocket socket = null;
        try {
            socket = mBluetoothDevice.createRfcommSocketToServiceRecord(uuid);
        } catch (IOException exception) {
            exception.printStackTrace();
        }


        try {
            mBluetoothSocket = socket;
            mBluetoothSocket.connect();

            //소켓 연결 성공 시 블루투스 연결 시작
            startBluetooth(mBluetoothSocket); // 블루투스 연결 시작
            // The scanner name is saved only when the first connect attempt succeeds. The channel
            // 1 fallback below does not save it.
            editor.putString("Scanner", selectedDeviceName);
            editor.apply();
            functions.writeFile("serialName", selectedDeviceName, context); // 다음 시작 시 Functions.sName 으로 읽힘
        } catch (IOException e) {
            try {
                // 연결 실패 시 리플렉션으로 채널 1번 소켓을 생성해 재시도
                Method m = mBluetoothDevice.getClass().getMethod("createRfcommSocket", int.class);
                mBluetoothSocket = (BluetoothSocket) m.invoke(mBluetoothDevice, 1);

                //소켓 연결 성공 시 블루투스 연결 시작
                mBluetoothSocket.connect();
                startBluetooth(mBluetoothSocket); // 블루투스 연결 시작

            } catch (Exception e1) {
                // Any fallback failure, including a reflection error, shows this message and
                // reopens the device picker after 200 ms.
                functions.showToast(context,"연결에 실패하였습니다. 리더기 상태를 확인 하신 후 재시도 하십시오.");
                // 일정 시간 후 장치 선택 재시도
                handler1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectBluetoothDevice();
                    }
                }, 200);
            }
        }


    }

    public void startBluetooth(BluetoothSocket bluetoothSocket) {
        mmSocket = bluetoothSocket;

        InputStream tmpIn = null;
        OutputStream tmpOut = null;

        try {
            tmpIn = mmSocket.getInputStream();
            tmpOut = mmSocket.getOutputStream();
        } catch (IOException e) {
            Toast.makeText(context, "소켓 연결 중 오류가 발생했습니다.", Toast.LENGTH_LONG).show();
        }

        mmInStream = tmpIn;
        mmOutStream = tmpOut;

        try {
            // sleep is static, so it pauses the caller's thread, not this worker.
            sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    public void disconnectDevice() {
        try {
            mmSocket.close(); // mmSocket 을 close 시켜줌
            mBluetoothSocket.close(); // mBluetoothSocket 을 close 시켜줌
            mmSocket = null; // 블루투스 변수를 null 로 초기화 시켜줌.
            mConnectStatusChangeEventListener.onConnectStatusChangeEventListener("disconnect"); // 블루투스 상태 변경 이벤트 리스너 메서드 발동
            // This also blocks the calling thread for 200 ms.
            Thread.sleep(200); // 200 ( 0.2 초 ) 대기
        } catch (IOException e) { // 오류처리 ( catch 문 )
            Toast.makeText(context, "소켓 해제 중 오류가 발생했습니다.", Toast.LENGTH_LONG).show(); // 토스트 메세지 알림
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    //region TG 처리 함수
    private void getTG() {

        // result[0] is "<MAC>/<device name>" and result[1] is the local time formatted as
        // yyyy-MM-dd HH:mm:ss. The content of the TG message itself is not used.
        String[] result = new String[2];
        long millis;
        Date date; // 현재시간
        SimpleDateFormat dateFormat = null;
        millis = System.currentTimeMillis(); // 현재 시각 (밀리초)
        date = new Date(millis);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = dateFormat.format(date); // 시간 형식 변경

        String mac = mBluetoothDevice.getAddress(); // mac 주소 가져옴
        String deviceName = mBluetoothDevice.getName(); // 장비 이름 가져옴
        result[0] = mac + "/" + deviceName; // MAC 주소 , 디바이스 네임 값을 result 의 0번. 즉 변수에 대입
        result[1] = time; // (현재 시간) 시간 값을 result 의 1번. 즉 변수에 대입

        mBarcodeInfoListener.onBarcodeInfoEventListener(result); // 리스너로 전달
    }

    //endregion




    //region 바코드 처리 함수
    private void getBarcode(final String barcode) {
        // This runs on the reader thread, not through handler1. Listeners that touch views must
        // move that work to the main thread themselves. The same applies to getTG and getImage.
        mBarcodeListener.onBarcodeEventListener(barcode);
    }
    //endregion

    //region 이미지 처리 함수
    private void getImage(final Bitmap bitmap) {
        mImageListener.onImageEventListener(bitmap);
    }
    //endregion

    @Override
    public void run() { // 블루투스 연결 상태를 감시하고 수신 데이터를 처리
        // read_buffer=  새로운 바이트 배열을 생성하고, 크기가 1000000인 배열을 생성 -> 데이터 읽기 위한 버퍼를 생성한다.
        read_buffer = new byte[1000000];
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED); // 블루투스 연결 확인을 위한 intent filter 생성.
        context.registerReceiver(bluetoothReciver, filter); // 생성된 intent filter를 broadcast receiver에 등록. 즉, broadcast receiver는 filter에 등록된 블루투스 연결 상태 변화 이벤트를 감지.
        IntentFilter filter2 = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED); // 블루투스 연결이 끊겼을때도 상태 변경 확인을 위한 필터
        context.registerReceiver(bluetoothReciver, filter2); // 연결이 끊기면 bluetoothReciver 가 소켓을 정리하고 상태를 변경
        while (true) {

            // connect_status holds either "disconnect" or the connected device name. A null socket
            // reports the change only once, when the status moves to "disconnect".
            BluetoothSocket socket = mmSocket; // 메인 스레드가 mmSocket 을 null 로 바꿔도 이번 회차는 이 값을 씀
            if (socket == null) {
                if (!connect_status.equals("disconnect")) {
                    try {
                        mConnectStatusChangeEventListener.onConnectStatusChangeEventListener("disconnect");
                    } catch (Exception e) {
                        System.out.println("my_test : disconnect error!");
                    }
                }
                connect_status = "disconnect";

            }else {
                // 블루투스의 소켓 연결이 되어있고 연결 상태가 disconnect 이면
                if (socket.isConnected()) {
                    if (connect_status.equals("disconnect")) {

                        // handler1 was created with no Looper argument, so it posts to the thread
                        // that constructed this object. Only these status callbacks go through it.
                        handler1.post(new Runnable() { // post 메서드는 내부적으로 new Runnable 객체를 생성.
                            @Override
                            public void run() {
                                // 연결 상태가 바뀐 것을 이벤트 리스너를 통해 전달 (리더기 이름만 보낸다)
                                if (mConnectStatusChangeEventListener != null)
                                    mConnectStatusChangeEventListener.onConnectStatusChangeEventListener(mBluetoothDevice.getName());
                            }
                        });
                        // Recording the name here ensures the first-connect branch runs only once
                        // per connection.
                        connect_status = mBluetoothDevice.getName();
                    } else {
                        // 이미 연결 상태인 경우
                        handler1.post(new Runnable() {
                            @Override
                            public void run() {
                                // 연결 상태를 이벤트 리스너를 통해 전달 (리더기 이름만 보낸다)
                                if (mConnectStatusChangeEventListener != null)
                                    mConnectStatusChangeEventListener.onConnectStatusChangeEventListener(mBluetoothDevice.getName());
                            }
                        });
                    } // else 조건문...
                } // 소켓 연결 : true
                else {
                    // When the socket reports not connected, the listener is told once and run()
                    // returns, which ends this thread for good. Reading again needs a new
                    // FACNROLL_BT, because the constructor is what calls start().
                    if (!connect_status.equals("disconnect")) {
                        if (mConnectStatusChangeEventListener != null) {
                            mConnectStatusChangeEventListener.onConnectStatusChangeEventListener("disconnect");
                            connect_status = "disconnect";
                            return;
                        }
                    }
                } // else 조건문...
            } // else 조건문




            try {
                if (!(connect_status.equals("disconnect"))) { // 연결된 상태의 경우

                    //Receive steam
                    // input 바이트에서 데이터를 읽어 올 수 있는 데이터의 크기 몇바이트 지금 스캐너에서 온는지 반환
                    int readBufferSize = mmInStream.available();

                    // Bytes are only collected while they keep arriving. Parsing starts on the
                    // first pass with nothing available, that is, after a quiet gap of at least
                    // the 50 ms sleep, so one burst is treated as one batch of messages.
                    if (readBufferSize > 0) { // 연결된 상태이고, readBufferSize 가 0보다 크면 (즉 데이터가 온다면)

                        check_start = 0; // check_start 값 0으로

                        OnReceiveData(readBufferSize); // 받아온 데이터를 read_buffer 에 쌓는다
                    } else { // readBufferSize 가 0 이하이면 쌓인 데이터를 처리

                        if (read_buffer[0] != 0) {

                            int start = 0; // 처리할 데이터의 배열의 시작 인덱스
                            // Each 0x0D byte ends one text message, made of the bytes from start
                            // up to but not including it. For example, "/BC/1234" followed by 0x0D
                            // gives the barcode "1234".
                            for (int i = 0; i < read_buffer.length; i++) {
                                if (read_buffer[i] == 0x0D) { // read_buffer 의 배열중에 0x0D 값을 가진 위치가 있으면
                                    byte[] item; // 배열
                                    item = Arrays.copyOfRange(read_buffer, start, i); //  데이터, 읽기 시작할 위치, 데이터를 읽는 것을 멈출 위치
                                    String temp_str = "";

                                    try {
                                        temp_str = new String(item, "UTF-8"); // UTF-8 디코딩 형식 즉 변수에 문자열 형식으로 변환 된 값을 대입
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    System.out.println("my_testtemp_str = " + temp_str);
                                    // Any message containing "/TG/" only triggers getTG, and its
                                    // payload is ignored.
                                    if (temp_str.contains("/TG/")) { // 리더기와 연결을 하면 받아오는 데이터
                                        getTG();
                                    } else if (temp_str.contains("/BC/")) {// 리더기가 바코드를 인식하면 받아오는 데이터 ( /BC 데이터 )

                                        temp_str = temp_str.replace("/BC/", ""); // /BC 문자열 제거
                                        temp_str = temp_str.trim(); // 변환된 문자열에 양쪽에 있는 공백 문자들(스페이스, 탭, 개행문자 등)을 제거합니다. 문자열의 길이는 변경될 수 있습니다
                                        getBarcode(temp_str); // BC 처리 담당 메서드 발동

                                    } else {

                                        temp_str = temp_str.replace("/BC/", ""); // /BC 문자열 제거
                                        temp_str = temp_str.trim(); // 변환된 문자열에 양쪽에 있는 공백 문자들(스페이스, 탭, 개행문자 등)을 제거합니다. 문자열의 길이는 변경될 수 있습니다
                                        getBarcode(temp_str); // BC 처리 담당 메서드 발동

                                    }
                                    start = i + 1;

                                } else if (i > 3) {
                                    if ((read_buffer[i - 1] == '/' && read_buffer[i - 2] == 'G' && read_buffer[i - 3] == 'I' && read_buffer[i - 4] == '/')) { // IMG 확인

                                        // Everything after the marker up to the last received byte
                                        // is taken as image data, so an image has to be the last
                                        // item in its burst.
                                        byte[] item = Arrays.copyOfRange(read_buffer, i, readBufferPosition);

                                        byte byte1 = item[item.length - 1];
                                        byte byte2 = item[item.length - 2];
                                        byte byte3 = item[item.length - 3];
                                        byte byte4 = item[item.length - 4];
                                        byte byte5 = item[item.length - 5];

                                        // BitmapFactory.decodeByteArray returns null when the
                                        // bytes are not a decodable image, so the image listener
                                        // can receive null.
                                        Bitmap bitmap = functions.byteArrayToBitmap(item);
                                        getImage(bitmap);
                                        // 이미지 처리 후 버퍼 초기화
                                        read_buffer = new byte[1000000];
                                        readBufferPosition = 0;
                                        System.out.println("my_testtemp_str = ????");
                                    }
                                }// else 조건문...
                            } // for 조건문
                            // Anything after the last 0x0D in this batch is discarded here, along
                            // with the rest of the buffer.
                            read_buffer = new byte[1000000];
                            readBufferPosition = 0;
                        }// if 조건문
                    }// else 조건문
                }// if 조건문
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 오류체크 부분 ( catch 부분 )
            try {
                sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // The interrupt flag is restored, but the loop keeps running, so interrupting does
                // not stop this thread.
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }


        } // while ( true )
    } // run 함수

    public void OnReceiveData(int readBufferSize) throws IOException {
        //유효한 데이터가 있으면~~

        byte[] packetBytes = new byte[readBufferSize]; // byte 형식으로 바이트 배열의 새로운 인스턴스를 할당 . 그 길이는 사용 가능한 바이트 readBufferSize(몇바이트인지)  수입니다
        mmInStream.read(packetBytes, 0, readBufferSize); // mmInStream로 부터 데이터 수신 마무리 데이터를 읽고 버퍼에 저장

        // packetBytes 객체 수행 반복문
        for (int i = 0; i < packetBytes.length; i++) {

            // When the buffer is full, the rest of this read is dropped without notice.
            if (readBufferPosition >= read_buffer.length) break; // 버퍼가 가득 차면 나머지 데이터는 담지 않음
            byte b = packetBytes[i]; // 그 데이터를 바이트 형식으로
            read_buffer[readBufferPosition++] = b; // 데이터를 read_buffer 의 현재 위치에 넣음
        }

        String read_str = "";
        // 데이터의 길이만큼 반복문을 실행하여 데이터의 각 바이트를 문자열에 추가합니다.
        for (int i = 0; i < readBufferSize && i < read_buffer.length; i++) {

            read_str += read_buffer[i];
        }

    }



    //region 리스너 설정 메소드
    public void setOnImageListener(final ImageEventListener eventListener) {
        mImageListener = eventListener;
    }

    public void setOnBarcodeListener(final BarcodeEventListener eventListener) {
        mBarcodeListener = eventListener;
    }

    public void setOnBarcodeInfoListener(final BarcodeInfoEventListener eventListener) {
        mBarcodeInfoListener = eventListener;
    }


    public void setOnConnectStatusChangeEventListener(final ConnectStatusChangeEventListener mEventListener) {
        mConnectStatusChangeEventListener = mEventListener;
    }

    //endregion

    public void closeSocket() {

        try {
            if (mBluetoothSocket != null) mBluetoothSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mmSocket = null;
        mConnectStatusChangeEventListener.onConnectStatusChangeEventListener("disconnect");
        Functions.chk_conn = false;

    }


}
