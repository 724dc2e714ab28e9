/*
 * Start-up screen that waits for the runtime permissions its API level needs, then opens
 * WebviewActivity. Each onStart launches one background thread that calls checkPermission once a
 * second until it reports everything granted. The thread then posts a step, delayed 500 ms, to the
 * main handler; that step loads the saved scanner name into Functions.sName and starts the web
 * view screen with a fade.
 */
package com.example.geo_hybrid_picking.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.example.geo_hybrid_picking.Common.Functions;
import com.example.geo_hybrid_picking.R;

public class MainActivity extends AppCompatActivity {

    /**
     * Created on the main thread, so the delayed launch posted from the permission thread runs
     * back on the main thread.
     */
    private final Handler handler = new Handler();
    private final  Functions functions =  new Functions();
    private Thread permissionThread; // 권한 검사 스레드 (한 번에 하나만)

    // sdk 31 이상에서 요청하는 권한
    String[] permisson = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH
    };
    // sdk 30 이하에서 요청하는 권한
    String[] permisson_lower = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.BLUETOOTH
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void onStart() {
        super.onStart();

        /**
         * 권한 검사 스레드
         */
           if (permissionThread != null && permissionThread.isAlive()) return; // 이전 시작의 스레드가 아직 검사 중

           permissionThread = new Thread(new Runnable() {
               @Override
               public void run() {
                // Loops until checkPermission returns true; an interrupt only prints the trace,
                // and polling goes on.
                for(;;){
                    if (checkPermission()) {
                        break;
                    } else {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the file "serialName" into the shared name that ScannerFragment
                        // later uses to connect.
                        Functions.sName = functions.readFile("serialName", MainActivity.this);
                        Intent intent = new Intent(getApplicationContext(), WebviewActivity.class);
                        startActivity(intent);
                        MainActivity.this.overridePendingTransition(R.anim.fadein, R.anim.fadeout);

                    }
                }, 500);
            }
        });
           permissionThread.start();
    }

    /**
     * Returns true only when every permission for this API level is granted. Example: on API 33
     * with BLUETOOTH_SCAN denied, the loop reaches it, requests all five permissions at once and
     * returns false, so the caller sleeps a second and checks again.
     */
    public boolean checkPermission() {
        boolean result = true;

        //permission Check (권한 체크).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below API 23 this always returns false.
            return false;
        } else if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.R) { // sdk 30버전 이하 권한체크,
            for (String permission : permisson_lower) {
                if (checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                    requestPermissions(permisson_lower, 0);
                    result = false;
                    break; // 한 번 요청에 모든 권한이 들어 있음
                }
            }
        }else{ // sdk 31버전 이상 권한 체크
            for (String permission : permisson) {
                if (checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                    // 권한이 없는 경우 dialog를 통해 권한 설정창 이동.
                    requestPermissions(permisson, 0);
                    result = false;
                    break; // 한 번 요청에 모든 권한이 들어 있음
                }
            }
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {

        super.onResume();
        super.onPause();
    }
}
