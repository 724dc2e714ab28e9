package com.example.geo_hybrid_picking.Common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Functions {

    // 정적 변수
    public static boolean chk_conn = false; // 블루투스 장치와의 연결 상태를 나타내는 플래그
    public static String sName = ""; // 저장된 이름
    /**
     * This is a static holder shared by every Functions instance and every caller.
     */
    public static FACNROLL_BT facnrollBt; // 블루투스 관련 기능을 처리하는 FACNROLL_BT 객체


    // Toast 메시지를 보여주는 함수입니다.
    // 매개변수로는 Context 객체(context)와 출력할 메시지(message)를 받습니다.
    public void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    // 테스트용 값입니다.
    public String test_value = "777777";

    // 현재 날짜와 시간을 반환하는 함수입니다.
    public String getCurrentDateTime() {
        // SimpleDateFormat 객체를 사용하여 "yyyyMMddHHmmss" 형식으로 현재 날짜와 시간을 표시합니다.
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    // 체크 시작을 나타내는 변수입니다.
    public int check_start = 0;

    // 바코드를 분석하여 바코드 속성을 반환하는 함수입니다.
    public String getBarcodeAttr(String barcode) {
        // 주어진 바코드가 "+IMG+" 문자열을 포함하고 있는지 확인합니다.
        if (!barcode.contains("+IMG+")) return barcode; // "+IMG+" 문자열을 포함하지 않으면 원래의 바코드를 반환합니다.

        // 주어진 바코드가 "+IMG+O+" 문자열을 포함하고 있는지 확인합니다.
        if (barcode.contains("+IMG+O+")) return barcode.replace("+IMG+O+", ""); // "+IMG+O+" 문자열이 있으면 해당 문자열을 제거한 후 반환합니다.

        // The "+IMG+O+" check must come first. For example, "AB+IMG+O+12" becomes "AB12", but
        // removing "+IMG+" alone would give "ABO+12".
        return barcode.replace("+IMG+", ""); // "+IMG+" 문자열을 제거한 후 반환합니다.
    }


    public boolean writeFile(String fileName, String data, Context context){
        boolean success = false;
        // MODE_PRIVATE replaces any existing file of the same name. getBytes() uses the
        // platform default charset.
        try (FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            fos.write(data.getBytes());
            fos.close();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    public String readFile(String fileName, Context context) {

        String data = "";

        try (FileInputStream fis = context.openFileInput(fileName)) {
            // available() sizes the whole file for a single read. A missing or unreadable file
            // gives "".
            byte[] buf = new byte[fis.available()];
            fis.read(buf);
            data = new String(buf);
        } catch (IOException e) {
            return "";
        }

        return data;
    }


    //region byteArray 값을 Bitmap으로 바꿔준다
    public Bitmap byteArrayToBitmap(byte[] imageData) {

        // The result is null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
    }

}
