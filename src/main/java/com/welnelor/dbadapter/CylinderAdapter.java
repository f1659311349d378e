/*
 * Lists propane cylinders in a RecyclerView, each row showing tank size and price beside an
 * editable quantity. Binding fills a row from the shared list and attaches a text watcher. Every
 * edit writes the text back into that cylinder object, then makes two calls to the host's
 * GetQuantity callback: the new quantity first and the removal flag second. The list is held by
 * reference, so the host sees the quantities typed here.
 */
package com.welnelor.dbadapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnelor.Model.Address;
import com.welnelor.Model.PropaneCylinder;
import com.welnelor.orderpropane.R;

import java.util.ArrayList;

/** Propane cylinders with a quantity each; quantities are reported to the host as they are typed. */
public class CylinderAdapter extends RecyclerView.Adapter<CylinderAdapter.Holder> {

    /**
     * Implemented by the host; both methods receive the row's current adapter position and the
     * cylinder's id.
     */
    public interface GetQuantity {
        void getQuanityValue(String quantity, int position, int id);

        void getRemove(boolean remove, int position, int id);
    }

    private final Context context;
    private final ArrayList<PropaneCylinder> cylinders;
    private final GetQuantity callback;

    public CylinderAdapter(Context context, Address address, int position, ArrayList<PropaneCylinder> cylinders,
                           boolean flag, boolean flag2, GetQuantity callback) {
        this.context = context;
        this.cylinders = cylinders;
        this.callback = callback;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView tvCylinder;
        final EditText etQuantity;

        Holder(View view) {
            super(view);
            tvCylinder = view.findViewById(R.id.tv_cylinder);
            etQuantity = view.findViewById(R.id.et_cylinder_quantity);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.cylinder_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        PropaneCylinder cylinder = cylinders.get(position);
        // The label is size, then " lb  $", then price, so a size of 20 priced at 3.5 shows "20 lb
        // $3.5".
        holder.tvCylinder.setText(cylinder.getTankSize() + " lb  $" + cylinder.getFuelTypePrice());
        holder.etQuantity.setText(cylinder.getQuantity());
        holder.etQuantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stored before the callbacks run, so a host that reads the list inside them
                // already sees the new text.
                cylinder.setQuantity(s.toString());
                callback.getQuanityValue(s.toString(), holder.getAdapterPosition(), cylinder.getId());
                // Only an empty field or exactly "0" counts as removal; "00" or "1" report false.
                callback.getRemove(s.length() == 0 || s.toString().equals("0"), holder.getAdapterPosition(), cylinder.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return cylinders.size();
    }
}
