package com.example.geo_hybrid_picking.Common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class FACNROLL_Dialog{ // 다이얼로그 창

    public interface IDialogAction{
        void okAction(Object data);
        void cancelAction(Object data);
    } // 사건 처리 ok , cancel

    /**
     * Both buttons report to the same callback, ok with ok_data and cancel with cancel_data.
     * Closing the dialog with back or an outside touch calls neither.
     */
    public void show(Activity activity, String message, Object ok_data, Object cancel_data, final IDialogAction iDialogAction) {

        // 주어진 Activity 객체를 사용하여 AlertDialog.Builder 객체를 생성.
        // 주어진 메시지를 설정.
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton("ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        iDialogAction.okAction(ok_data); // ok 선택 시 ok_data 전달
                    }
                }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                iDialogAction.cancelAction(cancel_data); // cancel 선택 시 cancel_data 전달
            }
        }).show(); // 다이얼로그를 생성하고 표시

    }
}
