package com.welnelor.Activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/** The delivery screen: the customer's addresses and tanks, the quantities and the delivery details. */
public class DeliveryFrag extends Fragment {
    private static DeliveryFrag instance;

    public DeliveryFrag() {
        instance = this;
    }

    public static DeliveryFrag getInstance() {
        return instance;
    }

    public void setInDeliveryDetails(boolean inDeliveryDetails, boolean flag) {
    }

    public void setTotalGallons(float total) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new TextView(getContext());
    }
}
