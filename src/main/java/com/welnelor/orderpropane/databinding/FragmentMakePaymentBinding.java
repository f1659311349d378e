/*
 * Holds typed references to the payment fragment's views, all looked up once under a ScrollView
 * root. inflate takes an optional parent and an attach flag, then hands the layout root to the
 * private constructor, which does every lookup. Ids absent from the layout leave their fields
 * null.
 */
package com.welnelor.orderpropane.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import com.welnelor.orderpropane.R;

/** View binding of layout/fragment_make_payment.xml, written by hand. */
public final class FragmentMakePaymentBinding {
    private final ScrollView rootView;
    public final Button btnPayment;
    public final Button btnAddCard;
    public final Button btnDeleteCard;
    public final TextView tvAddCard;
    /**
     * The TextInputLayout fields, such as yyBoxCardConnect, hold hint and error display; text is
     * read from the TextInputEditText fields.
     */
    public final TextInputEditText creditCardBox;
    public final TextInputEditText mmBox;
    public final TextInputEditText cvvBox;
    public final TextInputEditText yyBox;
    public final TextInputEditText yyBoxStrip;
    public final TextInputLayout yyBoxCardConnect;
    public final TextInputLayout yyBoxStripe;
    public final TextInputEditText amountToPay;
    public final TextInputEditText notes;
    /**
     * These are separate views from amountToPay and notes, and each pair holds its own text.
     */
    public final TextInputEditText addedCardAmountToPay;
    public final TextInputEditText addedCardNotes;
    public final TextInputLayout txtLayoutAmount;
    public final TextInputLayout txtLayoutNotes;
    public final LinearLayout llAddCard;
    public final LinearLayout llAddedCardFields;
    public final LinearLayout llPaymentEditCard;
    public final LinearLayout llMakeFooter;
    /**
     * Shows no cards until the fragment sets a layout manager and an adapter on it.
     */
    public final RecyclerView rvCardList;
    public final Spinner spPaymentCards;

    private FragmentMakePaymentBinding(ScrollView rootView) {
        this.rootView = rootView;
        btnPayment = rootView.findViewById(R.id.btn_payment);
        btnAddCard = rootView.findViewById(R.id.btn_add_card);
        btnDeleteCard = rootView.findViewById(R.id.btn_delete_card);
        tvAddCard = rootView.findViewById(R.id.tv_add_card);
        creditCardBox = rootView.findViewById(R.id.credit_card_box);
        mmBox = rootView.findViewById(R.id.mm_box);
        cvvBox = rootView.findViewById(R.id.cvv_box);
        yyBox = rootView.findViewById(R.id.yy_box);
        yyBoxStrip = rootView.findViewById(R.id.yy_box_strip);
        yyBoxCardConnect = rootView.findViewById(R.id.yy_box_card_connect);
        yyBoxStripe = rootView.findViewById(R.id.yy_box_stripe);
        amountToPay = rootView.findViewById(R.id.amount_to_pay);
        notes = rootView.findViewById(R.id.notes);
        addedCardAmountToPay = rootView.findViewById(R.id.added_card_amount_to_pay);
        addedCardNotes = rootView.findViewById(R.id.added_card_notes);
        txtLayoutAmount = rootView.findViewById(R.id.txt_layout_amount);
        txtLayoutNotes = rootView.findViewById(R.id.txt_layout_notes);
        llAddCard = rootView.findViewById(R.id.ll_add_card);
        llAddedCardFields = rootView.findViewById(R.id.ll_added_card_fields);
        llPaymentEditCard = rootView.findViewById(R.id.ll_payment_edit_card);
        llMakeFooter = rootView.findViewById(R.id.ll_make_footer);
        rvCardList = rootView.findViewById(R.id.rv_card_list);
        spPaymentCards = rootView.findViewById(R.id.sp_payment_cards);
    }

    /**
     * Returns the ScrollView found in inflate; when attached, this is the new child, not the
     * parent.
     */
    public ScrollView getRoot() {
        return rootView;
    }

    public static FragmentMakePaymentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attachToParent true, inflate returns parent itself, not the layout root.
        View root = inflater.inflate(R.layout.fragment_make_payment, parent, attachToParent);
        // The new root was appended last, so the last child is taken: for a parent that had two
        // children, the new root is at index 2, which is getChildCount() minus 1. Either branch
        // must yield a ScrollView or the cast throws, and parent must not be null when attaching.
        return new FragmentMakePaymentBinding((ScrollView) (attachToParent ? parent.getChildAt(parent.getChildCount() - 1) : root));
    }
}
