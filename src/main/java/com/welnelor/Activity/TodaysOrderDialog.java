/*
 * Lists each fuel type of the stored customer's division with its price and reports the picked
 * type's id to ITodayOrderDialog. The constructor shows the dialog, which runs onCreate. Because
 * the adapter is filled in list order, a row's position is also its index in fuelTypes.
 */
package com.welnelor.Activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welnelor.Dao.CustomerDao;
import com.welnelor.Dao.FuelTypeDao;
import com.welnelor.Model.Customer;
import com.welnelor.Model.FuelTypes;
import com.welnelor.orderpropane.R;

import java.util.ArrayList;

/** Today's price of each fuel of the customer's division; picking one starts an order for it. */
public class TodaysOrderDialog extends Dialog {
    private final ITodayOrderDialog callback;

    public interface ITodayOrderDialog {
        void onTodayFuel(int fuel);
    }

    public TodaysOrderDialog(Context context, ITodayOrderDialog callback) {
        super(context);
        this.callback = callback;
        // Callers only construct it; showing here triggers onCreate, which builds the list.
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_todays_order);
        Customer customer = new CustomerDao(getContext()).getCustomer();
        // With no stored customer the list is empty and there is nothing to pick.
        ArrayList<FuelTypes> fuelTypes = customer != null
                ? new FuelTypeDao(getContext()).getFuelTypesByDivisionId(customer.getDivisionId()) : new ArrayList<>();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        for (FuelTypes fuelType : fuelTypes) {
            // Each row reads the name, two spaces, a dollar sign, then the price.
            adapter.add(fuelType.getName() + "  $" + fuelType.getPrice());
        }
        ListView lvFuelTypes = findViewById(R.id.lv_fuel_types);
        lvFuelTypes.setAdapter(adapter);
        lvFuelTypes.setOnItemClickListener((parent, view, position, id) -> {
            dismiss();
            // The clicked position indexes fuelTypes directly because both hold the same items in
            // the same order.
            callback.onTodayFuel(fuelTypes.get(position).getId());
        });
    }
}
