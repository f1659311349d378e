package com.welnelor.Activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/** The customer's profile with the delivery addresses. */
public class CustomerProfileFrag extends Fragment {
    private static CustomerProfileFrag instance;

    public CustomerProfileFrag(boolean flag, boolean flag2) {
        instance = this;
    }

    public static CustomerProfileFrag getInstance() {
        return instance;
    }

    public void getAddressId(int addressId, int position, boolean flag) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new TextView(getContext());
    }
}
