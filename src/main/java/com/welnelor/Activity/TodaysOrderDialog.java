package com.welnelor.Activity;

import android.app.Dialog;
import android.content.Context;

/** Today's fuel prices; picking one starts an order for it. */
public class TodaysOrderDialog extends Dialog {
    public interface ITodayOrderDialog {
        void onTodayFuel(int fuel);
    }

    public TodaysOrderDialog(Context context, ITodayOrderDialog callback) {
        super(context);
        show();
    }
}
