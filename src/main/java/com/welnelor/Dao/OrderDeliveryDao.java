package com.welnelor.Dao;

import android.content.ContentValues;
import android.content.Context;

import com.welnelor.Model.OrderDelivery;

/** Orders placed from this device, kept before and after the server takes them. */
public class OrderDeliveryDao {
    private final DbHelper db;

    public OrderDeliveryDao(Context context) {
        db = DbHelper.getInstance(context);
    }

    /** Stores the order and returns its local row id. */
    public long insertOrderDelivery(OrderDelivery orderDelivery) {
        ContentValues values = new ContentValues();
        values.put("json", DbHelper.toJson(orderDelivery));
        return db.getWritableDatabase().insert("order_deliveries", null, values);
    }

    /** Links the local order to the order the server stored. */
    public void updateServerId(int localId, OrderDelivery serverCopy) {
        ContentValues values = new ContentValues();
        values.put("server_id", serverCopy.getId());
        db.getWritableDatabase().update("order_deliveries", values, "id = ?", new String[]{String.valueOf(localId)});
    }

    public OrderDelivery getRecentOrderDelivery() {
        return db.first(OrderDelivery.class, "SELECT json FROM order_deliveries ORDER BY id DESC LIMIT 1");
    }
}
