package com.ralbelio.gshare;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralbelio.gshare.listener.GShareListener;
import com.ralbelio.gshare.system_primal.GShareSystemPrimalEngine;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Puts the share SDK's process-wide state back to a fresh start. Robolectric keeps the static
 * fields of the app's classes from one test to the next, so the first getInstance of an earlier
 * test (and its context) would otherwise stay. Also reads and taps the share dialog, and records
 * listener calls.
 */
final class GShareTestState {
    static void reset() throws Exception {
        for (String name : new String[]{"sm_shareInterface", "m_context", "m_wxCallback", "m_strAppVersion",
                "m_defaultChannelInfos", "m_curChannelShareInfos"}) {
            field(GShareInterface.class, name).set(null, null);
        }
        field(GShareInterface.class, "m_bIsSubmitDataConfigInitSucceed").set(null, false);
        field(GShareInterface.class, "m_bIsChannelShareEnvInitSucceed").set(null, false);
        field(GShareInterface.class, "m_platformOptions").set(null, 0x1F);
        for (String name : new String[]{"m_mapShareEngine", "m_mapPackageNameShareInfos"}) {
            ((Map<?, ?>) field(GShareInterface.class, name).get(null)).clear();
        }
        for (String name : new String[]{"m_GShareDialog_Texts", "m_GShareDialog_Imgs", "m_GShareDialog_platformTypes"}) {
            ((Collection<?>) field(GShareInterface.class, name).get(null)).clear();
        }
        field(GShareSystemPrimalEngine.class, "sm_systemPrimalEngine").set(null, null);
        field(GShareDataSubmitMgr.class, "sm_dataSubmitMgr").set(null, null);
        GSharePlatformConfig.setWeixin(null);
        GSharePlatformConfig.setQQ(null);
        GSharePlatformConfig.setSinaWB(null);
    }

    private static Field field(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** The platform texts of the dialog's items, in order. */
    static List<String> items(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        for (TextView view : textViews(dialog.getWindow().getDecorView(), new ArrayList<>())) {
            if (!(view instanceof Button) && ((View) view.getParent()).hasOnClickListeners()) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    /** Taps the item or button showing the text. */
    static void tap(Dialog dialog, String text) {
        for (TextView view : textViews(dialog.getWindow().getDecorView(), new ArrayList<>())) {
            if (text.contentEquals(view.getText())) {
                (view instanceof Button ? view : (View) view.getParent()).performClick();
                return;
            }
        }
        throw new AssertionError("no " + text + " in the dialog");
    }

    private static List<TextView> textViews(View view, List<TextView> found) {
        if (view instanceof TextView) {
            found.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                textViews(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /** Keeps each call as "complete TYPE", "cancel TYPE" or "error TYPE message". */
    static class Calls implements GShareListener {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onComplete(GSharePlatformType type) {
            calls.add("complete " + type);
        }

        @Override
        public void onCancel(GSharePlatformType type) {
            calls.add("cancel " + type);
        }

        @Override
        public void onError(GSharePlatformType type, String msg) {
            calls.add("error " + type + " " + msg);
        }
    }
}
