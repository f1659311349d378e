/*
 * Lists the company's coupons and, when the list was opened from an invoice, hands the tapped
 * coupon back to it. onCreateView sends a GET for the coupons, and onReceived parses them with
 * Gson into the coupons field. It then builds one text row per coupon in the same order, so a
 * row's position indexes that list in the click listener. choose also needs the invoice screen's
 * static instance to be set.
 */
package com.welnelor.Activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.welnelor.Model.Coupon;
import com.welnelor.Utils.ServerType;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IServerRequest;
import com.welnelor.orderpropane.R;
import com.welnelor.server.ServerRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The coupons the customer can use. Opened from an invoice (with its DELIVERY_DATA), a tap
 * returns to that invoice and applies the coupon there.
 */
public class CouponFrag extends Fragment implements IServerRequest {
    public static final String DISCOUNT_VALUE = "discount_value";
    private ListView lvCoupons;
    private ArrayList<Coupon> coupons = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coupon, container, false);
        lvCoupons = view.findViewById(R.id.lv_coupons);
        // Before the reply arrives the list has no rows, so no tap can index the empty coupons
        // list.
        lvCoupons.setOnItemClickListener((parent, item, position, id) -> choose(coupons.get(position)));
        new ServerRequest(getActivity(), ServerRequest.COMPANY_URL + "/coupons", ServerType.ServerRequestType.GET, null, this, true, true).execute();
        return view;
    }

    @Override
    public void onReceived(String response) {
        if (getActivity() == null || Utils.isSessionEnded(getActivity(), response)) return;
        try {
            // Each reply replaces the whole list rather than adding to it.
            coupons = new ArrayList<>(Arrays.asList(new Gson().fromJson(
                    new JSONObject(response).getJSONArray("coupons").toString(), Coupon[].class)));
        } catch (JSONException e) {
            Utils.showToast(getActivity(), getString(R.string.check_connection));
            return;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        for (Coupon coupon : coupons) {
            // The type picks the wording, case-insensitively: a "percentage" coupon with discount
            // 10 reads "10% off", "amount_per_gallon" with 0.5 reads "$0.5 off per gallon", and
            // any other type is a flat "$10 off".
            String value = coupon.getType().equalsIgnoreCase("percentage") ? coupon.getDiscount() + "% off"
                    : coupon.getType().equalsIgnoreCase("amount_per_gallon") ? "$" + coupon.getDiscount() + " off per gallon"
                    : "$" + coupon.getDiscount() + " off";
            // For example code SAVE10, type percentage, discount 10 and reference FuelTank give
            // "SAVE10  10% off  (FuelTank)".
            adapter.add(coupon.getCouponCode() + "  " + value + "  (" + coupon.getReferenceType() + ")");
        }
        lvCoupons.setAdapter(adapter);
        // The empty-state text shows only when the reply held an empty array.
        getView().findViewById(R.id.tv_no_coupons).setVisibility(coupons.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** From an invoice: back to it, where the coupon is applied in place of any earlier one. */
    private void choose(Coupon coupon) {
        if (getArguments() == null || getArguments().getString(Utils.DELIVERY_DATA) == null || PreviewOrderPaymentInvoiceFrag.getInstance() == null) {
            return;
        }
        // The back step runs first, so the invoice is on screen again when the coupon is applied
        // to it.
        Utils.onBackPressed(getActivity());
        PreviewOrderPaymentInvoiceFrag.getInstance().getDiscountedValueAfterChooseen(coupon, "coupon_applied");
    }
}
