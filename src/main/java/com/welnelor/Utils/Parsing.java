package com.welnelor.Utils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welnelor.Constants;
import com.welnelor.Dao.VehicleSizeDao;
import com.welnelor.Model.Address;
import com.welnelor.Model.CardDetail;
import com.welnelor.Model.Company;
import com.welnelor.Model.CountyStateData;
import com.welnelor.Model.FuelTank;
import com.welnelor.Model.OrderDelivery;
import com.welnelor.Model.VehicleSize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** Turns server replies into models. */
public class Parsing {
    private static final Gson GSON = new Gson();

    private static <T> ArrayList<T> list(JSONArray array, Class<T> type) {
        ArrayList<T> list = GSON.fromJson(array == null ? "[]" : array.toString(), TypeToken.getParameterized(ArrayList.class, type).getType());
        return list;
    }

    /** The saved cards of a card-list reply ("cards", or "profile" for a single profile). */
    public static ArrayList<CardDetail> getCardDetails(JSONObject reply, String paymentType) {
        JSONArray cards = reply.optJSONArray("cards");
        if (cards == null) cards = reply.optJSONArray("profile");
        return list(cards, CardDetail.class);
    }

    /** The order of an order reply; its message becomes the success dialog's text. */
    public static OrderDelivery getOrderDeliveryFromServer(String response, Context context) throws JSONException {
        JSONObject reply = new JSONObject(response);
        Constants.MESSAGE = reply.optString("message");
        return getOrderDelivery(reply.getJSONObject("order"));
    }

    /** An order as the server stores it (the order request plus id, total and created_at). */
    public static OrderDelivery getOrderDelivery(JSONObject order) {
        OrderDelivery orderDelivery = GSON.fromJson(order.toString(), OrderDelivery.class);
        orderDelivery.setOtherFee(order.optJSONObject("other_fee"));
        return orderDelivery;
    }

    /** The addresses of an address-list reply; tanks are read in gallons or liters per the settings. */
    public static ArrayList<Address> getAddresses(String response, Context context) {
        ArrayList<Address> addresses = new ArrayList<>();
        try {
            addresses = list(new JSONArray(response), Address.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean liters = PreferenceManager.getDefaultSharedPreferences(context).getString("gallon_liter", "").equalsIgnoreCase("Liters");
        for (Address address : addresses) {
            for (FuelTank tank : address.getFuelTypesArrayList()) {
                tank.setReadingValue(liters ? "liter" : "gallon");
            }
        }
        return addresses;
    }

    public static ArrayList<CountyStateData> getCountyStateData(Context context, JSONArray states, boolean flag) {
        return list(states, CountyStateData.class);
    }

    /** The vehicle tanks of a reply; with store set they also replace the stored ones. */
    public static ArrayList<VehicleSize> getVehicleSizeSignUpData(Context context, JSONArray vehicles, boolean store) {
        if (store && vehicles != null) {
            new VehicleSizeDao(context).replaceVehicles(vehicles);
        }
        return list(vehicles, VehicleSize.class);
    }

    public static Company getCompanyDetail(String response) {
        JSONObject company = null;
        try {
            company = new JSONObject(response).optJSONObject("company");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return company == null ? new Company() : GSON.fromJson(company.toString(), Company.class);
    }
}
