package com.example.geo_hybrid_picking.Common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FACNROLL_DialogTest {

    @Test
    public void okAndCancelCallBackWithTheirData() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();
        FACNROLL_Dialog.IDialogAction action = new FACNROLL_Dialog.IDialogAction() {
            @Override
            public void okAction(Object data) {
                calls.add("ok " + data);
            }

            @Override
            public void cancelAction(Object data) {
                calls.add("cancel " + data);
            }
        };
        for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            new FACNROLL_Dialog().show(activity, "저장할까요?", "yes", "no", action);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            dialog.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("ok yes", "cancel no"), calls);
    }
}
