package com.welnelor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

/**
 * Starts the app as a user would: the backend stand-in, then HomeActivity under Robolectric pointed
 * at it, and prints what the screen shows once the company settings have loaded. Not part of the
 * test run (its name does not end in Test); run it with -Dtest=AppStart.
 */
public class AppStart extends AppTestBase {

    @Test
    public void showHome() {
        start();
        StringBuilder screen = new StringBuilder("===== " + activity.getTitle() + " =====\n");
        print(activity.getWindow().getDecorView(), screen, 0);
        System.out.println(screen);
    }

    /** One line per visible text; ticked boxes show [x], empty fields their hint. */
    static void print(View view, StringBuilder out, int depth) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String value = text.getText().toString();
            if (value.isEmpty() && view instanceof EditText && text.getHint() != null) value = "(" + text.getHint() + ")";
            if (!value.isEmpty()) {
                String box = view instanceof Checkable ? (((Checkable) view).isChecked() ? "[x] " : "[ ] ") : "";
                out.append("  ").append(box).append(value).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), out, depth + 1);
            }
        }
    }
}
