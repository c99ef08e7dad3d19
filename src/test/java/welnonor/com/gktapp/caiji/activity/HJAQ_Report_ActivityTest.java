package welnonor.com.gktapp.caiji.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static start.StartApp.dbValue;
import static start.StartApp.waitUntil;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import start.ShadowSaxXml;
import start.StartApp;

/** The fire-safety report from its menu tile: its asset form, the required-field check and the SOAP submit. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSaxXml.class)
public class HJAQ_Report_ActivityTest {

    @Test
    public void formRendersRefusesEmptyRequiredFieldAndSubmits() throws Exception {
        try (Closeable c = StartApp.startStandIns(); Closeable fire = StartApp.startFireService()) {
            Activity act = StartApp.openModule(StartApp.SEEDED_IMSI, "w006201");
            View root = act.findViewById(android.R.id.content);
            List<String> texts = new ArrayList<>();
            List<EditText> edits = new ArrayList<>();
            collect(root, texts, edits);
            assertTrue(texts.toString(), texts.contains("*事件描述") && texts.contains("现场照片") && texts.contains("提交"));
            assertEquals(2, edits.size());

            Button submit = button(root, "提交");
            submit.performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("请填写事件描述", ShadowToast.getTextOfLatestToast());
            assertEquals("0", dbValue("select count(*) from 事件 where 业务类型='消防安全' and uuid is null"));

            edits.get(0).setText("楼道堆放杂物");
            edits.get(1).setText("东门3号楼");
            submit.performClick();
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertNotNull(ask);
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitUntil(() -> "东门3号楼".equals(dbValue("select 地点 from 事件 where 业务类型='消防安全' and 描述='楼道堆放杂物'")));
        }
    }

    private static void collect(View v, List<String> texts, List<EditText> edits) {
        if (v instanceof EditText) {
            edits.add((EditText) v);
        } else if (v instanceof TextView) {
            texts.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts, edits);
            }
        }
    }

    private static Button button(View v, String text) {
        if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
            return (Button) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = button(((ViewGroup) v).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
