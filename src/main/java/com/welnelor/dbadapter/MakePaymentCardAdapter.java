package com.welnelor.dbadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.welnelor.Activity.MakePaymentFragment;
import com.welnelor.Model.CardDetail;
import com.welnelor.orderpropane.R;

import java.util.ArrayList;

/**
 * Saved cards of the card_connect and authorize_net gateways. Ticking a card selects it alone and
 * lets the fragment hide the entry form; unticking it shows the form again.
 */
public class MakePaymentCardAdapter extends RecyclerView.Adapter<MakePaymentCardAdapter.Holder> {
    private final Context context;
    private final ArrayList<CardDetail> cards;
    private final MakePaymentFragment fragment;

    public MakePaymentCardAdapter(Context context, ArrayList<CardDetail> cards, MakePaymentFragment fragment, int custId,
                                  boolean isCreditDrawer, String paymentType) {
        this.context = context;
        this.cards = cards;
        this.fragment = fragment;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final CheckBox cbCard;

        Holder(View view) {
            super(view);
            cbCard = view.findViewById(R.id.cb_card);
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
            boolean select = !card.getIsSelect();
            for (CardDetail other : cards) {
                other.setIsSelect(false);
            }
            card.setIsSelect(select);
            notifyDataSetChanged();
            if (select) {
                fragment.setAccountid();
            } else {
                fragment.cardDetailView();
            }
        });
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }
}
