/*
 * Lists the customer's past orders and opens a tapped one as a read-only invoice. Two requests
 * start together and share onReceived, which tells the replies apart by their keys. A "price_zone"
 * reply is stored for later, and an "order_deliveries" reply fills the list. Either can arrive
 * first, so openOrder substitutes a zone with empty business hours if the price zone is still
 * missing.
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
import com.welnelor.Utils.Parsing;
import com.welnelor.Utils.ServerType;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IServerRequest;
import com.welnelor.orderpropane.R;
import com.welnelor.server.GetOrderFuel;
import com.welnelor.server.ServerRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The customer's previous orders, newest first. Tapping one opens its invoice read-only,
 * with the price zone of today's prices.
 */
public class PreviousDeliveryFrag extends Fragment implements IServerRequest {
    private ListView lvOrders;
    /**
     * Starts empty and is replaced by each orders reply; a row's position indexes it.
     */
    private JSONArray orders = new JSONArray();
    private JSONObject zonePrice;

    /**
     * The argument is not read.
     */
    public PreviousDeliveryFrag(boolean flag) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_previous_delivery, container, false);
        lvOrders = view.findViewById(R.id.lv_previous_orders);
        lvOrders.setOnItemClickListener((parent, item, position, id) -> openOrder(orders.optJSONObject(position)));
        new GetOrderFuel(getActivity(), this, false, false, null).getOrderFuelApi();
        new ServerRequest(getActivity(), "https://app.fuel-orders.example/api/v2/order_deliveries",
                ServerType.ServerRequestType.GET, null, this, true, true).execute();
        return view;
    }

    @Override
    public void onReceived(String response) {
        if (getActivity() == null || Utils.isSessionEnded(getActivity(), response)) return;
        try {
            JSONObject reply = new JSONObject(response);
            // The price zone is checked first, so a reply carrying both keys only sets the zone.
            if (reply.has("price_zone")) {
                zonePrice = reply.optJSONObject("price_zone");
            } else if (reply.has("order_deliveries")) {
                showOrders(reply.getJSONArray("order_deliveries"));
            } else {
                // A reply with neither key is shown as its server message.
                Utils.showToast(getActivity(), reply.optString("message"));
            }
        } catch (JSONException e) {
            Utils.showToast(getActivity(), getString(R.string.check_connection));
        }
    }

    private void showOrders(JSONArray list) {
        orders = list;
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.optJSONObject(i);
            // For example id 57, total 120.50 and status paid give "Order #57  <day>  $120.50
            // paid".
            adapter.add("Order #" + order.optInt("id") + "  " + order.optString("delivery_day") + "  $" + order.optString("total")
                    + "  " + order.optString("payment_status"));
        }
        lvOrders.setAdapter(adapter);
        // The empty-state text shows only for an empty array.
        getView().findViewById(R.id.tv_no_orders).setVisibility(orders.length() == 0 ? View.VISIBLE : View.GONE);
    }

    private void openOrder(JSONObject order) {
        JSONObject zone = zonePrice;
        if (zone == null) {
            zone = new JSONObject();
            try {
                // The fallback zone holds an empty business_hours object, so the invoice still
                // finds that key.
                zone.put("business_hours", new JSONObject());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        PreviewOrderPaymentInvoiceFrag preview = new PreviewOrderPaymentInvoiceFrag(zone);
        Bundle bundle = new Bundle();
        bundle.putString(Utils.DELIVERY_DATA, new Gson().toJson(Parsing.getOrderDelivery(order)));
        // Marks the invoice as opened from this list rather than as a new order.
        bundle.putBoolean(Utils.IS_ORDER_CLICK_ITEM, true);
        // The order's own reference type is passed, instead of the fixed FuelTank option that a
        // new delivery uses.
        bundle.putString(Utils.FUEL_OPTION, order.optString("reference_type"));
        preview.setArguments(bundle);
        Utils.navigateFrag(getActivity(), preview);
    }
}
