/*
 * Shows saved payment cards as checkbox rows with a delete control, masking all but the last four
 * digits. Selection state lives on each CardDetail rather than in the views, so the click handler
 * rewrites it for the whole list and then rebinds every row. The fragment passed in is told the
 * result of each click and also receives the reply of any removal request. The gateway name given
 * at construction picks the removal path and body.
 */
package com.welnelor.dbadapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.welnelor.Activity.MakePaymentFragment;
import com.welnelor.Constants;
import com.welnelor.Model.CardDetail;
import com.welnelor.Utils.ServerType;
import com.welnelor.orderpropane.R;
import com.welnelor.server.ServerRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Saved cards of the card_connect and authorize_net gateways. Ticking a card selects it alone and
 * lets the fragment hide the entry form; unticking it shows the form again. Delete, once
 * confirmed, removes the card at the gateway; the fragment then reloads the list.
 */
public class MakePaymentCardAdapter extends RecyclerView.Adapter<MakePaymentCardAdapter.Holder> {
    private final Context context;
    private final ArrayList<CardDetail> cards;
    private final MakePaymentFragment fragment;
    /**
     * Sent as customer_id only when the gateway is not authorize_net.
     */
    private final int custId;
    private final String paymentType;

    public MakePaymentCardAdapter(Context context, ArrayList<CardDetail> cards, MakePaymentFragment fragment, int custId,
                                  boolean isCreditDrawer, String paymentType) {
        this.context = context;
        this.cards = cards;
        this.fragment = fragment;
        this.custId = custId;
        this.paymentType = paymentType;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final CheckBox cbCard;
        final View tvDelete;

        Holder(View view) {
            super(view);
            cbCard = view.findViewById(R.id.cb_card);
            tvDelete = view.findViewById(R.id.tv_delete_card);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.card_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        CardDetail card = cards.get(position);
        holder.cbCard.setText("**** **** **** " + card.getLast4());
        holder.cbCard.setChecked(card.getIsSelect());
        holder.cbCard.setOnClickListener(view -> {
            // Read before clearing: if it were read after the loop, the clicked card would always
            // look unselected and could never be unticked. After the loop at most one card is
            // selected; for example, ticking card 2 while card 0 was ticked leaves only card 2
            // ticked.
            boolean select = !card.getIsSelect();
            for (CardDetail other : cards) {
                other.setIsSelect(false);
            }
            card.setIsSelect(select);
            // Rebinds every row so that the checkboxes of the cards cleared above redraw unticked.
            notifyDataSetChanged();
            if (select) {
                fragment.setAccountid();
            } else {
                fragment.cardDetailView();
            }
        });
        // Nothing is sent unless the user confirms with yes; no just closes the dialog.
        holder.tvDelete.setOnClickListener(view -> new AlertDialog.Builder(context)
                .setMessage(R.string.want_delete)
                .setPositiveButton(R.string.btn_yes, (dialog, which) -> delete(card))
                .setNegativeButton(R.string.btn_no, null)
                .show());
    }

    private void delete(CardDetail card) {
        // The gateway match ignores case, so "Authorize_Net" also goes here; any other value,
        // including card_connect, uses remove_card.
        String path = paymentType.equalsIgnoreCase("authorize_net") ? "/payments/remove_card_detail" : "/payments/remove_card";
        try {
            JSONObject body = new JSONObject();
            if (paymentType.equalsIgnoreCase("authorize_net")) {
                body.put("profile_id", card.getProfieId());
                body.put("payment_profile_id", card.getCustPaymentProfieId());
            } else {
                // The device id comes from the GCM preferences and is empty when none is stored;
                // the card is named by its profile and account ids.
                body.put("device_id", context.getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE).getString(Constants.DEVICE_ID, ""));
                body.put("customer_id", custId);
                body.put("payment_history", new JSONObject().put("profileid", card.getProfieId()).put("acctid", card.getAccountId()));
            }
            // The fragment takes the reply and reloads the cards, as for its own requests.
            new ServerRequest(context, ServerRequest.COMPANY_URL + path, ServerType.ServerRequestType.DELETE, body, fragment, true, true).execute();
        } catch (JSONException e) {
            // A failed put only logs; no request is sent and the fragment is not called.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }
}
