/*
 * Takes a card payment, or saves a card, through the gateway named by the stored payment type:
 * "card_connect", "authorize_net" or "stripe". On creation it reads the amount, the calling screen
 * and a saving-mode flag from the fragment arguments. initView then loads the saved cards, by
 * ServerRequest for the first two types and by Retrofit for "stripe", and shows either a
 * saved-card form or a manual card form. Button taps run validation and then build a JSON body or
 * a Stripe token; replies to the ServerRequest calls, which get this fragment as callback, arrive
 * in onReceived, which refreshes the list, reports an error or leaves the screen. The fields
 * paymentType, activity, isCreditDrawer, cardDetails and datum, and the delete button's label,
 * carry the mode shared by all these steps.
 */
package com.welnelor.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelor.Constants;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.Model.CardDetail;
import com.welnelor.Model.Customer;
import com.welnelor.Model.DeleteStripeCard;
import com.welnelor.Model.GetStripeCards.Datum;
import com.welnelor.Model.GetStripeCards.GetStripeCardsList;
import com.welnelor.Model.OrderDelivery;
import com.welnelor.Utils.InternetConnection;
import com.welnelor.Utils.Parsing;
import com.welnelor.Utils.ServerType;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IServerRequest;
import com.welnelor.dbadapter.MakePaymentCardAdapter;
import com.welnelor.dbadapter.MakePaymentSpinCardAdapter;
import com.welnelor.dbadapter.MakeStripePaymentSpinCardAdapter;
import com.welnelor.orderpropane.R;
import com.welnelor.orderpropane.databinding.FragmentMakePaymentBinding;
import com.welnelor.retrofit.models.DeleteStripeModel;
import com.welnelor.retrofit.models.StripeTokenModel;
import com.welnelor.retrofit.network.RetrofitNetwork;
import com.welnelor.server.GetCardDetails;
import com.welnelor.server.ServerRequest;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This class is used to make payment
 */

public class MakePaymentFragment extends Fragment implements View.OnClickListener, IServerRequest {
    /**
     * True when the screen is saving a card rather than paying. It starts from the
     * IS_CREDIT_DRAWER argument and is reset by the pay and add-card buttons and by addPayment. It
     * decides the button label, whether getJsonRequestNotes sends an amount, and whether
     * onReceived leaves the screen after success.
     */
    private boolean isCreditDrawer;
    FragmentMakePaymentBinding makePaymentBinding;

    private Button btnPayment, btnAddCard, btnDeleteCard;
    private LinearLayout llCardAddedField, llAddCard, llMakeFooter, llPaymentEditCard;
    private TextInputEditText creditCardBox, mmBox, yyFinal, cvvBox, amountToPay, notes;
    private TextInputEditText addCardAmountToPay, addCardNotes;
    private TextInputEditText yyBoxStripe;
    private TextInputLayout txtLayoutAmount, txtLayoutNotes;
    /**
     * Local id of the stored customer, or 0 when CustomerDao has none; sent as customer_id in the
     * JSON bodies built here.
     */
    private int custId;
    private Customer customer;
    private ProgressDialog dialog;
    private ArrayList<CardDetail> cardDetails;

    private RecyclerView rvCardDetails;
    private TextView tvAddCard;
    private MakePaymentCardAdapter cardAdapter;
    /**
     * Last acctid returned in onReceived; checkViewSelcctOrNot copies it into a selected card
     * whose account id is 0.
     */
    private String accountId;
    /**
     * Points at this fragment; passed to ServerRequest and GetCardDetails as their callback.
     */
    private IServerRequest IserverRequest;
    /**
     * Card picked in the spinner for "card_connect". It starts as an empty CardDetail, so the
     * delete body can be built before any pick, and addPayment reads its account id.
     */
    private CardDetail cardDetailModel;
    /**
     * Gateway name from default shared preferences, compared case-insensitively with
     * "card_connect", "authorize_net" and "stripe" throughout.
     */
    private String paymentType = "";
    private String stripeKey = "";
    /**
     * Amount from the arguments, possibly with thousands commas; used instead of the typed amount
     * when activity is "preview". Defaults to "0".
     */
    private String amount = "";
    /**
     * Name of the calling screen; the only value tested is "preview", which hides the typed amount
     * and notes and uses the amount field instead.
     */
    private String activity = "";
    private OrderDelivery orderDelivery;
    private InternetConnection iConnect;
    /**
     * Stripe card picked in the spinner; the charge and delete paths read its id, expiry month and
     * year. It is reset to an empty Datum when no Stripe cards come back, so its id is null and
     * card_id goes out as an empty string.
     */
    private Datum datum;
    /**
     * Stripe cards from the last card-list reply; spinner positions index straight into this list.
     */
    private List<Datum> datumArrayList;
    /**
     * Id of the last Stripe token from generateToken; getJsonRequestStripPayment reads it, so it
     * must be set before that body is built.
     */
    private String tokenValue = "";
    private Spinner spnrPaymentCards;
    /**
     * List handed to the card adapters; setAdapterView and setSpinnerAdapterView may point it at
     * the cardDetails list itself.
     */
    private ArrayList<CardDetail> tempCardDetails = new ArrayList<>();
    View view;

    @Override
    public void onResume() {
        super.onResume();
        // Hands this fragment to the running HomeActivity each time the screen returns to the
        // front.
        HomeActivity.getInstance().setOnItemSelected(this);
        Constants.CURRENT_FRAGMENT = 9;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Binding inflated without attaching; every widget below is reached through it, so it must
        // exist before initView runs.
        makePaymentBinding = FragmentMakePaymentBinding.inflate(inflater, container, false);
        view = makePaymentBinding.getRoot();

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // Throws NullPointerException when the host activity has no support action bar, before any
        // argument is read.
        Objects.requireNonNull(actionBar);
        actionBar.setTitle("");
        Bundle bundle = getArguments();
        if (bundle != null) {
            Gson gson = new Gson();
            // DELIVERY_DATA holds a JSON string that Gson turns into an OrderDelivery.
            orderDelivery = gson.fromJson(getArguments().getString(Utils.DELIVERY_DATA), OrderDelivery.class);
            // TextUtils.isEmpty covers both a missing and an empty argument, so either case falls
            // back to the amount "0".
            if (!TextUtils.isEmpty(getArguments().getString("amount")) && getArguments().getString("amount").length() > 0) {
                amount = getArguments().getString("amount");
            } else {
                amount = "0";
            }
            if (!TextUtils.isEmpty(getArguments().getString("activity")) && getArguments().getString("activity").length() > 0) {
                activity = getArguments().getString("activity");
            } else {
                activity = "";
            }
            Log.e("cost", "amount is : " + amount);
            // getBoolean returns false for an absent key, so the screen defaults to paying rather
            // than saving a card.
            isCreditDrawer = getArguments().getBoolean(Utils.IS_CREDIT_DRAWER);
        }
        IserverRequest = this;
        // One non-cancelable progress dialog shared by card loads, deletes and the Stripe card
        // save; generateToken makes its own.
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Please wait...");
        dialog.setCancelable(false);
        cardDetailModel = new CardDetail();
        // initView reads activity and, through preferences, paymentType, so the argument parsing
        // above must run first.
        initView(view);

        // One button serves both modes; only its label is set here, while onClick resets the mode
        // flag on each tap.
        if (isCreditDrawer) {
            makePaymentBinding.btnPayment.setText(getResources().getString(R.string.add_card));
        } else {
            makePaymentBinding.btnPayment.setText(getResources().getString(R.string.make_payment));
        }


        return view;
    }

    private void initView(View view) {
        // With no stored customer custId becomes 0, but customer stays null and is later read for
        // name, street, city and email when bodies are built.
        customer = (new CustomerDao(getActivity()).getCustomer());
        this.custId = customer != null ? customer.getId() : 0;
        iConnect = new InternetConnection(getActivity());
        datum = new Datum();

        // Payment type and Stripe key come from the default preference file, while device_id is
        // read from the GCM_PREF file in the body builders.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        paymentType = preferences.getString("payment_", "");
        stripeKey = preferences.getString("stripKey_", "");


        // In preview the amount comes from the arguments, so the manual form's amount and notes
        // inputs are hidden.
        if (activity.equalsIgnoreCase("preview")) {
            makePaymentBinding.txtLayoutAmount.setVisibility(View.GONE);
            makePaymentBinding.txtLayoutNotes.setVisibility(View.GONE);
        }

        Log.i("payment_type==>", paymentType);
        // Each gateway picks its own expiry-year box into yyFinal: "card_connect" uses yyBox, the
        // other two use yyBoxStrip. For those two non-Stripe types the saved cards are requested
        // right away through getAuthAndConnectCards.
        if (paymentType.equalsIgnoreCase("card_connect")) {
            makePaymentBinding.yyBoxCardConnect.setVisibility(View.VISIBLE);
            yyFinal = makePaymentBinding.yyBox;
            makePaymentBinding.btnPayment.setVisibility(View.VISIBLE);
            makePaymentBinding.llAddCard.setVisibility(View.GONE);
            getAuthAndConnectCards();

            makePaymentBinding.yyBoxCardConnect.setVisibility(View.VISIBLE);
            yyFinal = makePaymentBinding.yyBox;
        } else if (paymentType.equalsIgnoreCase("authorize_net")) {
            makePaymentBinding.yyBoxStripe.setVisibility(View.VISIBLE);
            yyFinal = makePaymentBinding.yyBoxStrip;
            makePaymentBinding.btnPayment.setVisibility(View.VISIBLE);
            makePaymentBinding.llAddCard.setVisibility(View.GONE);
            getAuthAndConnectCards();
        } else if (paymentType.equalsIgnoreCase("stripe")) {
            makePaymentBinding.yyBoxStripe.setVisibility(View.VISIBLE);
            yyFinal = makePaymentBinding.yyBoxStrip;
            // Stripe cards load only when a connection exists; otherwise the internet alert is
            // shown and the layout keeps its defaults.
            if (iConnect.isConnectingToInternet()) {
                getStripeCardDetails();
            } else {
                Utils.showAlertDialogForInternet(getContext());
            }
        }

        makePaymentBinding.btnPayment.setOnClickListener(this);
        makePaymentBinding.btnAddCard.setOnClickListener(this);
        makePaymentBinding.btnDeleteCard.setOnClickListener(this);
        makePaymentBinding.tvAddCard.setOnClickListener(this);
        // Numeric keyboards for month, year and CVV; the card box uses the phone keyboard, which
        // is enough for digits while the watcher adds the spaces.
        makePaymentBinding.mmBox.setInputType(InputType.TYPE_CLASS_NUMBER);
        yyFinal.setInputType(InputType.TYPE_CLASS_NUMBER);
        makePaymentBinding.cvvBox.setInputType(InputType.TYPE_CLASS_NUMBER);
        makePaymentBinding.creditCardBox.setInputType(InputType.TYPE_CLASS_PHONE);
        // Two-digit year for "card_connect", four for the others; checkStripeDetails and
        // checkDetails reject a year that is not four characters long.
        int length = paymentType.equalsIgnoreCase("card_connect") ? 2 : 4;
        // Nineteen characters hold sixteen digits plus three group spaces, e.g. "1234 5678 9012
        // 3456".
        makePaymentBinding.creditCardBox.setFilters(new InputFilter[]{new InputFilter.LengthFilter(19)});
        makePaymentBinding.mmBox.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
        makePaymentBinding.cvvBox.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        yyFinal.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        // Groups the card number in fours while typing by looking only at the last character
        // whenever the length is a multiple of five. Typing "12345" becomes "1234 5", and a
        // backspace that leaves "1234 " drops the space, giving "1234".
        makePaymentBinding.creditCardBox.addTextChangedListener(new TextWatcher() {
            private static final char space = ' ';

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Remove spacing char
                if (s.length() > 0 && (s.length() % 5) == 0) {
                    // Positions 5, 10 and 15 are where separators sit, so a space left there as
                    // the last character after a deletion is dropped.
                    final char c = s.charAt(s.length() - 1);
                    if (space == c) {
                        s.delete(s.length() - 1, s.length());
                    }
                }
                // Insert char where needed.
                if (s.length() > 0 && (s.length() % 5) == 0) {
                    // Length is tested again because the removal above may have shortened the
                    // text.
                    char c = s.charAt(s.length() - 1);
                    // Only if its a digit where there should be a space we insert a space
                    if (Character.isDigit(c) && TextUtils.split(s.toString(), String.valueOf(space)).length <= 3) {
                        // The space goes before the new digit, so "123456789" typed key by key
                        // ends as "1234 5678 9"; the split count stops insertion once the text has
                        // more than three groups.
                        s.insert(s.length() - 1, String.valueOf(space));
                    }
                }
            }
        });

        // The position indexes datumArrayList for "stripe" and cardDetails for "card_connect",
        // setting datum or cardDetailModel, which the charge and delete paths read later.
        makePaymentBinding.spPaymentCards.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (paymentType.equalsIgnoreCase("stripe")) {
                    datum = datumArrayList.get(i);
                } else if (paymentType.equalsIgnoreCase("card_connect")) {
                    cardDetailModel = cardDetails.get(i);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }


    /**
     * Loads saved cards for the non-Stripe types; GetCardDetails gets this fragment and the shared
     * dialog, and the card list is handled in onReceived's "cards"/"profile" branch.
     */
    private void getAuthAndConnectCards() {
        if (iConnect.isConnectingToInternet()) {
            GetCardDetails mGetCards = new GetCardDetails(getActivity(), IserverRequest, dialog, paymentType);
            mGetCards.GetCardDetailsApi();
        } else {
            Utils.showAlertDialogForInternet(getContext());
        }
    }

    /**
     * Fetches the Stripe cards for this company with a bearer access token; the shared dialog is
     * shown here and dismissed in both callbacks.
     */
    private void getStripeCardDetails() {
        dialog.show();
        String auth = "Bearer " + Utils.getAccessToken(getContext());
        Log.i("Token", "" + tokenValue);
        Call<GetStripeCardsList> call = RetrofitNetwork.getRetrofitInstance().getCardDetails(auth, Constants.COMPANY_ID);

        call.enqueue(new Callback<GetStripeCardsList>() {
            @Override
            public void onResponse(Call<GetStripeCardsList> call, Response<GetStripeCardsList> response) {
                dialog.dismiss();
                if (response.isSuccessful()) {
                    Log.e("GSuccess", new Gson().toJson(response.body()));
                    GetStripeCardsList getStripeCardsList = response.body();
                    // A successful body replaces datumArrayList and rebuilds the spinner; a failed
                    // status only logs, leaving the previous list and layout.
                    datumArrayList = getStripeCardsList.getData();
                    setStripeSpinnerAdapterView(datumArrayList);
                } else {
                    Log.i("Failure", response.toString());
                }

            }

            @Override
            public void onFailure(Call<GetStripeCardsList> call, Throwable t) {
                dialog.dismiss();
                Log.i("Fail", t.getMessage());
            }
        });


    }

    /**
     * With Stripe cards present, shows the saved-card area and spinner and hides manual entry;
     * otherwise datum is cleared and the manual form shown. Preview hides the saved-card amount
     * and notes.
     */
    private void setStripeSpinnerAdapterView(List<Datum> datumArrayList) {
        if (datumArrayList != null && datumArrayList.size() > 0) {
            makePaymentBinding.rvCardList.setVisibility(View.VISIBLE);
            if (activity.equalsIgnoreCase("preview")) {
                makePaymentBinding.llAddedCardFields.setVisibility(View.GONE);
            } else {
                makePaymentBinding.llAddedCardFields.setVisibility(View.VISIBLE);
            }
            makePaymentBinding.llPaymentEditCard.setVisibility(View.GONE);
            makePaymentBinding.llAddCard.setVisibility(View.VISIBLE);
            makePaymentBinding.tvAddCard.setVisibility(View.GONE);

            // A fresh spinner adapter is built on each load from the same list the selection
            // listener indexes.
            MakeStripePaymentSpinCardAdapter cardAdapter = new MakeStripePaymentSpinCardAdapter(getActivity(), datumArrayList);
            makePaymentBinding.spPaymentCards.setAdapter(cardAdapter);

        } else {
            datum = new Datum();
            makePaymentBinding.rvCardList.setVisibility(View.GONE);
            makePaymentBinding.llAddedCardFields.setVisibility(View.GONE);
            makePaymentBinding.llPaymentEditCard.setVisibility(View.VISIBLE);
            if (activity.equalsIgnoreCase("preview")) {
                makePaymentBinding.txtLayoutAmount.setVisibility(View.GONE);
                makePaymentBinding.txtLayoutNotes.setVisibility(View.GONE);
            }
            makePaymentBinding.tvAddCard.setVisibility(View.GONE);
            makePaymentBinding.llAddCard.setVisibility(View.GONE);
        }
    }

    /**
     * Same layout switch as the Stripe version but driven by cardDetails and a RecyclerView
     * adapter, which receives this fragment, custId, the mode flag and the payment type.
     */
    private void setAdapterView() {
        if (cardDetails != null && cardDetails.size() > 0) {
            if (activity.equalsIgnoreCase("preview")) {
                makePaymentBinding.llAddedCardFields.setVisibility(View.GONE);
            } else {
                makePaymentBinding.llAddedCardFields.setVisibility(View.VISIBLE);
                makePaymentBinding.llAddCard.setVisibility(View.VISIBLE);
            }

            makePaymentBinding.llPaymentEditCard.setVisibility(View.GONE);
            makePaymentBinding.tvAddCard.setVisibility(View.GONE);
            makePaymentBinding.rvCardList.setVisibility(View.VISIBLE);
            makePaymentBinding.llAddCard.setVisibility(View.GONE);
            Log.i("Size:", "" + cardDetails.size());
            if (cardDetails.size() > 1) {
                for (int i = 0; i < 3; i++) {
                    tempCardDetails.clear();
                    tempCardDetails.add(cardDetails.get(0));
                }
            } else {
                tempCardDetails = cardDetails;
            }

            Log.i("Size", "" + tempCardDetails.size());
            // A new adapter and layout manager replace the previous ones on every reload of the
            // card list.
            cardAdapter = new MakePaymentCardAdapter(getActivity(), tempCardDetails, this, custId, isCreditDrawer, paymentType);
            makePaymentBinding.rvCardList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            makePaymentBinding.rvCardList.setAdapter(cardAdapter);
        } else {
            // With no saved cards the manual form is the only way to pay or save a card.
            makePaymentBinding.rvCardList.setVisibility(View.GONE);
            makePaymentBinding.llAddedCardFields.setVisibility(View.GONE);
            if (activity.equalsIgnoreCase("preview")) {
                makePaymentBinding.txtLayoutAmount.setVisibility(View.GONE);
                makePaymentBinding.txtLayoutNotes.setVisibility(View.GONE);
            }
            makePaymentBinding.llAddCard.setVisibility(View.GONE);
            makePaymentBinding.llPaymentEditCard.setVisibility(View.VISIBLE);
            makePaymentBinding.tvAddCard.setVisibility(View.GONE);
        }
    }

    /**
     * Runs one branch per tapped view: pay button, add-card text, add-card button or delete
     * button.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == makePaymentBinding.btnPayment.getId()) {
            // Any pay-button tap switches to paying mode, which getJsonRequestNotes and onReceived
            // then read.
            isCreditDrawer = false;
            if (paymentType.equalsIgnoreCase("authorize_net")) {
                // The first saved card, or null when there is none, chooses between the saved-card
                // path and the manual path in both calls.
                if (checkEmptyValidationAuth(paymentType, cardDetails != null && cardDetails.size() > 0 ? cardDetails.get(0) : null)) {
                    checkDetails(paymentType, cardDetails != null && cardDetails.size() > 0 ? cardDetails.get(0) : null, false);
                }
            } else if (paymentType.equalsIgnoreCase("stripe")) {
                // For Stripe only whether a saved card exists matters here; the saved-card body
                // reads the spinner's datum, not this first entry.
                if (checkEmptyValidationStripe(paymentType, datumArrayList != null && datumArrayList.size() > 0 ? datumArrayList.get(0) : null, false)) {
                    checkStripeDetails(paymentType, datumArrayList != null && datumArrayList.size() > 0 ? datumArrayList.get(0) : null, false);
                }
            } else if (paymentType.equalsIgnoreCase("card_connect")) {
                // With the saved-card fields showing, only amount and notes are checked. Otherwise
                // a selected card skips checkValidation by short-circuit, and only with nothing
                // selected must the manual card be fully valid.
                if (makePaymentBinding.llAddedCardFields.getVisibility() == View.VISIBLE) {
                    if (checkValidation(false))
                        addPayment();
                } else if (checkViewSelcctOrNot() != null || checkValidation(false)) {
                    addPayment();
                }
            }
        } else if (v.getId() == makePaymentBinding.tvAddCard.getId()) {
            // The add-card text opens the manual form only while the list is empty; with a card
            // stored, the form is hidden and a card-limit toast shown.
            if (cardDetails.size() < 1) {
                makePaymentBinding.btnPayment.setVisibility(View.VISIBLE);
                makePaymentBinding.llPaymentEditCard.setVisibility(View.VISIBLE);
                makePaymentBinding.tvAddCard.setText(getResources().getString(R.string.add_card));
                for (CardDetail cardDetail : cardDetails) {
                    cardDetail.setIsSelect(false);
                    cardAdapter.notifyDataSetChanged();
                }
            } else {
                makePaymentBinding.llPaymentEditCard.setVisibility(View.GONE);
                Toast.makeText(getActivity(), getResources().getString(R.string.card_limit), Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == makePaymentBinding.btnAddCard.getId()) {
            // Tapping add-card enters saving mode; the first tap opens the manual form and a tap
            // while it is open submits it.
            isCreditDrawer = true;
            // The manual form's visibility tells the two taps apart: hidden means open it, visible
            // means submit.
            if (makePaymentBinding.llPaymentEditCard.getVisibility() == View.VISIBLE) {
                // Stripe saves by token: isAddCard true skips the amount and notes checks, and
                // checkStripeDetails then ends in AddCardToAccount.
                if (paymentType.equalsIgnoreCase("stripe")) {
                    if (checkEmptyValidationStripe(paymentType, null, true)) {
                        checkStripeDetails(paymentType, null, true);
                    }
                } else if (paymentType.equalsIgnoreCase("card_connect")) {
                    int pos = 0;
                    if (cardDetails != null && cardDetails.size() > 0) {
                        pos = cardDetails.size() - 1;
                    }
                    String ac = cardDetails.get(pos).getAccountId();
                    Log.i("SizeOfList", "" + cardDetails.size());
                    Log.i("Acct", "" + ac);
                    // checkValidation(true) lets empty amount and notes through; the body is built
                    // with isProfile false, so no amount or notes are sent, and the acctid reply
                    // is handled in onReceived.
                    if (checkValidation(true)) {
                        String uri = "https://portal.fuelorders.example/api/v2/companies/" + Constants.COMPANY_ID + "/payments/create_profile";
                        new ServerRequest(getActivity(), uri, ServerType.ServerRequestType.POST, getJsonRequestNotes(false, ""), IserverRequest, true, true).execute();
                    }
                }
            } else {
                // Enters add-card mode: amount, notes and footer are hidden and the delete button
                // becomes "Cancel", a label AddCardToAccount, onReceived and the next delete tap
                // read back as the mode flag.
                makePaymentBinding.llPaymentEditCard.setVisibility(View.VISIBLE);
                makePaymentBinding.txtLayoutAmount.setVisibility(View.GONE);
                makePaymentBinding.txtLayoutNotes.setVisibility(View.GONE);
                makePaymentBinding.llMakeFooter.setVisibility(View.GONE);
                makePaymentBinding.btnDeleteCard.setText("Cancel");
                makePaymentBinding.llAddedCardFields.setVisibility(View.GONE);
            }
        } else if (v.getId() == makePaymentBinding.btnDeleteCard.getId()) {
            // The button's own text is the mode flag: "Cancel" leaves add-card mode, any other
            // label asks to delete the selected card.
            if (makePaymentBinding.btnDeleteCard.getText().toString().equalsIgnoreCase("cancel")) {
                makePaymentBinding.llPaymentEditCard.setVisibility(View.GONE);
                changeUi();
            } else {
                new AlertDialog.Builder(getContext())
                        .setMessage(getActivity().getResources().getString(R.string.want_delete))
                        .setCancelable(false)
                        .setPositiveButton(R.string.btn_yes, (dialog, which) -> {
                            // In these lambdas the parameter named dialog hides the field, so
                            // this.dialog is the shared progress dialog and plain dialog is the
                            // alert.
                            this.dialog.show();
                            makePaymentBinding.addedCardAmountToPay.setText("");
                            makePaymentBinding.addedCardNotes.setText("");

                            // Stripe deletes the spinner's datum by id, and no request is made
                            // when that id is null.
                            if (paymentType.equalsIgnoreCase("stripe")) {
                                String id = datum.getId();
                                if (id != null) {
                                    deleteStripeCard(id);
                                }
                            } else if (paymentType.equalsIgnoreCase("card_connect") || paymentType.equalsIgnoreCase("authorize_net")) {
                                // "card_connect" and "authorize_net" use different delete paths
                                // but the same DELETE request; getJsonRequestCardDelete shapes the
                                // body per type from cardDetailModel.
                                String uri = "https://portal.fuelorders.example/api/v2/companies/" + Constants.COMPANY_ID + "/payments/remove_card";
                                if (paymentType.equalsIgnoreCase("authorize_net")) {
                                    uri = "https://portal.fuelorders.example/api/v2/companies/" + Constants.COMPANY_ID + "/payments/remove_card_detail";
                                }
                                new ServerRequest(getContext(), uri, ServerType.ServerRequestType.DELETE, getJsonRequestCardDelete(cardDetailModel), IserverRequest, true, true).execute();
                            }
                        }).setNegativeButton(R.string.btn_no, (dialog, which) -> {
                    // Declining dismisses both the progress dialog and the alert.
                    this.dialog.dismiss();
                    dialog.dismiss();
                }).show();
            }
        }
    }

    /**
     * Leaves add-card mode: restores footer, amount, notes and pay button, resets the delete
     * label, clears every input and reloads the cards for the current gateway.
     */
    private void changeUi() {
        makePaymentBinding.llMakeFooter.setVisibility(View.VISIBLE);
        makePaymentBinding.txtLayoutAmount.setVisibility(View.VISIBLE);
        makePaymentBinding.txtLayoutNotes.setVisibility(View.VISIBLE);
        makePaymentBinding.btnPayment.setVisibility(View.VISIBLE);
        makePaymentBinding.btnDeleteCard.setText("DELETE CARD");
        clearView();

        if (paymentType.equalsIgnoreCase("stripe")) {
            getStripeCardDetails();
        } else getAuthAndConnectCards();
    }

    /**
     * Pay-button validation for "authorize_net", returning false after the first failed check with
     * a toast. A null card means the manual form: card number, month, year and CVV must be filled,
     * plus amount and notes outside preview. After commas are removed, amounts under 0.50 fail for
     * "stripe" and under 0.01 for "authorize_net"; "1,250.00" parses as 1250.0.
     */
    private boolean checkEmptyValidationAuth(String paymentType, CardDetail cardDetail) {
        if (cardDetail == null) {
            if (TextUtils.isEmpty(makePaymentBinding.creditCardBox.getText().toString())) {
                Toast.makeText(getActivity(), "Please enter card number", Toast.LENGTH_SHORT).show();
                return false;
            }

            if (TextUtils.isEmpty(makePaymentBinding.mmBox.getText().toString())) {
                Utils.showToast(getActivity(), "Please enter month");
                return false;
            }

            if (TextUtils.isEmpty(yyFinal.getText().toString())) {
                Utils.showToast(getActivity(), "Please enter year");
                return false;
            }
            if (TextUtils.isEmpty(makePaymentBinding.cvvBox.getText().toString())) {
                Utils.showToast(getActivity(), "Please enter CVV number");
                return false;
            }

            if (!activity.equalsIgnoreCase("preview")) {
                if (TextUtils.isEmpty(makePaymentBinding.amountToPay.getText().toString())) {
                    Utils.showToast(getActivity(), "Please enter amount to pay");
                    return false;
                }
            }
            if (!activity.equalsIgnoreCase("preview")) {
                if (TextUtils.isEmpty(makePaymentBinding.notes.getText().toString())) {
                    Utils.showToast(getActivity(), getString(R.string.note_validation));
                    return false;
                }
            }
            if (!activity.equalsIgnoreCase("preview") && paymentType.equalsIgnoreCase("stripe")) {
                if (!TextUtils.isEmpty(makePaymentBinding.amountToPay.getText().toString()) && Double.parseDouble(makePaymentBinding.amountToPay.getText().toString().replaceAll(",", "")) < 0.50) {
                    Utils.showToast(getActivity(), getString(R.string.amount_validation));
                    return false;
                }
            }
            if (!activity.equalsIgnoreCase("preview") && paymentType.equalsIgnoreCase("authorize_net")) {
                if (!TextUtils.isEmpty(makePaymentBinding.amountToPay.getText().toString()) && Double.parseDouble(makePaymentBinding.amountToPay.getText().toString().replaceAll(",", "")) < 0.01) {
                    Utils.showToast(getActivity(), getString(R.string.amount_validation_authorize_net));
                    return false;
                }
            }
        } else {
            // With a saved card, preview checks only the amount argument, while other screens
            // require the saved-card amount, its minimum and the notes.
            if (activity.equalsIgnoreCase("preview")) {
                if (paymentType.equalsIgnoreCase("stripe") && !TextUtils.isEmpty(amount) && Double.parseDouble(amount.replaceAll(",", "")) < 0.50) {
                    Utils.showToast(getActivity(), getString(R.string.amount_validation));
                    return false;
                }
                if (paymentType.equalsIgnoreCase("authorize_net") && !TextUtils.isEmpty(amount) && Double.parseDouble(amount.replaceAll(",", "")) < 0.01) {
                    Utils.showToast(getActivity(), getString(R.string.amount_validation_authorize_net));
                    return false;
                }
            } else {
                if (TextUtils.isEmpty(makePaymentBinding.addedCardAmountToPay.getText().toString())) {
                    Utils.showToast(getActivity(), "Please enter amount to pay");
                    return false;
                }
                if (paymentType.equalsIgnoreCase("authorize_net") && !TextUtils.isEmpty(makePaymentBinding.addedCardAmountToPay.getText().toString()) && Double.parseDouble(makePaymentBinding.addedCardAmountToPay.getText().toString().replaceAll(",", "")) < 0.01) {
                    Utils.showToast(getActivity(), getString(R.string.amount_validation_authorize_net));
                    return false;
                }
                if (paymentType.equalsIgnoreCase("stripe") && !TextUtils.isEmpty(makePaymentBinding.addedCardAmountToPay.getText().toString()) && Double.parseDouble(makePaymentBinding.addedCardAmountToPay.getText().toString().replaceAll(",", "")) < 0.50) {
                    Utils.showToast(getActivity(), getString(R.string.amount_validation));
                    return false;
                }

                if (TextUtils.isEmpty(makePaymentBinding.addedCardNotes.getText().toString())) {
                    Utils.showToast(getActivity(), getString(R.string.note_validation));
                    return false;
                }
            }
        }


        return true;
    }

    /**
     * Stripe payment or save after checkEmptyValidationStripe passed. A null card means the manual
     * form: fields become a Stripe Card, are checked, and are tokenized by generateToken, which
     * then charges or saves. A non-null card charges the spinner's datum through
     * deduct_stripe_payment without a token.
     */
    private void checkStripeDetails(String paymentType, Datum cardDetail, boolean isAddCard) {
        if (cardDetail == null) {
            String cardNum = makePaymentBinding.creditCardBox.getText().toString();
            // parseInt relies on the earlier empty check and the numeric keyboard for month and
            // year.
            Integer expiryMonth = Integer.parseInt(makePaymentBinding.mmBox.getText().toString());
            Integer expiryYear = Integer.parseInt(yyFinal.getText().toString());
            String cvc = makePaymentBinding.cvvBox.getText().toString();
            Card c = new Card(cardNum, expiryMonth, expiryYear, cvc);
            boolean isValidNumber = false;
            boolean isValidCVV = false;
            boolean isValidMonth = false;
            boolean isValidyear = false;
            // Utils.setErrorFields runs only when the Card check fails, because of the
            // short-circuit, and its return value becomes the flag.
            if (Utils.checkText(makePaymentBinding.creditCardBox)) {
                isValidNumber = c.validateNumber() || Utils.setErrorFields(makePaymentBinding.creditCardBox, "Please enter valid card number");
            } else {
                isValidNumber = Utils.setErrorFields(makePaymentBinding.creditCardBox, "Please enter card number");
            }
            if (Utils.checkText(makePaymentBinding.cvvBox)) {
                isValidCVV = c.validateCVC() || Utils.setErrorFields(makePaymentBinding.cvvBox, "Please enter valid cvv number");
            } else {
                isValidCVV = Utils.setErrorFields(makePaymentBinding.cvvBox, "Please enter CVV number");
            }
            if (Utils.checkText(makePaymentBinding.mmBox)) {
                isValidMonth = c.validateExpiryDate() || Utils.setErrorFields(makePaymentBinding.mmBox, "Please enter valid month");
            } else {
                isValidMonth = Utils.setErrorFields(makePaymentBinding.mmBox, "Please enter month");
            }
            if (Utils.checkText(yyFinal)) {
                isValidyear = c.validateExpYear() || Utils.setErrorFields(yyFinal, "Please enter valid year");
            } else {
                isValidyear = Utils.setErrorFields(yyFinal, "Please enter year");
            }
            // A year that passed the Card check must also be four characters; two typed digits
            // fail here.
            if (isValidyear) {
                if (yyFinal.getText().toString().length() != 4) {
                    if (Utils.setErrorFields(yyFinal, "Please enter valid year")) {
                        isValidyear = true;
                    } else {
                        isValidyear = false;
                    }
                }
            }
            // Only when all four flags hold does validateCard run; a failure there shows the
            // payment-declined text instead of making a token.
            if (isValidNumber && isValidCVV && isValidMonth && isValidyear) {
                Log.d("Mask", Utils.maskCardNumber(c.getNumber()));
                if (paymentType.equalsIgnoreCase("stripe") && c.validateCard()) {
                    generateToken(c, isAddCard);
                } else
                    Utils.showToast(getContext(), getContext().getString(R.string.payment_decline));

            }
        } else if (paymentType.equalsIgnoreCase("stripe")) {
            // Saved-card charge: no token is made, and the body comes from
            // getJsonRequestSelectedStripPayment.
            String uri = "https://portal.fuelorders.example/api/v2/companies/" + Constants.COMPANY_ID + "/payments/deduct_stripe_payment";
            new ServerRequest(getActivity(), uri, ServerType.ServerRequestType.POST, getJsonRequestSelectedStripPayment(), IserverRequest, true, true).execute();
        }

    }

    /**
     * Removes a Stripe card by id through Retrofit. The delete confirmation showed the progress
     * dialog, and both callbacks dismiss it; success reloads the Stripe cards.
     */
    private void deleteStripeCard(String id) {
        String auth = "Bearer " + Utils.getAccessToken(getContext());
        DeleteStripeModel deleteStripeModel = new DeleteStripeModel(id);
        Call<DeleteStripeCard> call = RetrofitNetwork.getRetrofitInstance().deleteCardDetails(auth, Constants.COMPANY_ID, deleteStripeModel);

        call.enqueue(new Callback<DeleteStripeCard>() {
            @Override
            public void onResponse(Call<DeleteStripeCard> call, Response<DeleteStripeCard> response) {
                dialog.dismiss();
                if (response.isSuccessful()) {
                    Toast.makeText(getActivity(), "Card deleted successfully", Toast.LENGTH_SHORT).show();
                    getStripeCardDetails();
                } else {
                    Log.i("Failure", response.toString());
                }
            }

            @Override
            public void onFailure(Call<DeleteStripeCard> call, Throwable t) {
                dialog.dismiss();
                Log.i("Fail", t.getMessage());
            }
        });
    }

    /**
     * Saves a Stripe card on the server from a token made by generateToken. The reply is a Datum,
     * and a non-empty last4 counts as success.
     */
    private void AddCardToAccount(String token) {
        dialog.show();
        String auth = "Bearer " + Utils.getAccessToken(getContext());
        Log.i("Token", "" + token);

        StripeTokenModel stripeTokenModel = new StripeTokenModel(token);
        Call<Datum> call = RetrofitNetwork.getRetrofitInstance().addCardDetails(auth, Constants.COMPANY_ID, stripeTokenModel);

        call.enqueue(new Callback<Datum>() {
            @Override
            public void onResponse(Call<Datum> call, Response<Datum> response) {
                dialog.dismiss();
                if (response.isSuccessful()) {
                    String last4 = response.body().getLast4();
                    Log.e("MSuccess", new Gson().toJson(response.body()));
                    Log.i("Message", String.valueOf(response.message().length()));

                    if (last4 != null && !last4.isEmpty()) {
                        // In add-card mode, shown by the "Cancel" label, the form is restored and
                        // every entry field cleared before the reload.
                        if (makePaymentBinding.btnDeleteCard.getText().toString().equalsIgnoreCase("cancel")) {
                            makePaymentBinding.llMakeFooter.setVisibility(View.VISIBLE);
                            makePaymentBinding.txtLayoutAmount.setVisibility(View.VISIBLE);
                            makePaymentBinding.txtLayoutNotes.setVisibility(View.VISIBLE);
                            makePaymentBinding.btnDeleteCard.setText("DELETE CARD");
                            makePaymentBinding.creditCardBox.setText("");
                            makePaymentBinding.mmBox.setText("");
                            makePaymentBinding.yyBoxStrip.setText("");
                            makePaymentBinding.cvvBox.setText("");
                            makePaymentBinding.addedCardAmountToPay.setText("");
                            makePaymentBinding.addedCardNotes.setText("");
                        }
                        // A save that returned last4 reloads the card list in either mode.
                        getStripeCardDetails();
                    } else {
                        Toast.makeText(getActivity(), "Invalid Card Details", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.i("Failure", response.toString());
                }

            }

            @Override
            public void onFailure(Call<Datum> call, Throwable t) {
                dialog.dismiss();
                Log.i("Fail", t.getMessage());
            }
        });

    }

    /**
     * Validation for "card_connect". With saved-card fields showing it checks only amount and
     * notes; otherwise it checks the manual card and expiry and returns false after the first
     * toast. isAddDebit true, used when saving a card, lets an empty amount and notes pass.
     */
    private boolean checkValidation(boolean isAddDebit) {
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so one is added to compare with a month typed as 1 to
        // 12.
        int currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;

        int month = 0;
        if (!TextUtils.isEmpty(makePaymentBinding.mmBox.getText().toString().trim())) {
            month = Integer.parseInt(makePaymentBinding.mmBox.getText().toString().trim());
        }

        String curYear = yyFinal.getText().toString();
        String fullYear = "" + currentYear;
        // Keeps the last two characters of the current year to compare with the two-digit year
        // typed for "card_connect".
        String subYear = fullYear.substring(Math.max(fullYear.length() - 2, 0));
        int monthLen = makePaymentBinding.mmBox.getText().toString().trim().length();
        // Saved-card mode: the manual card fields are not examined.
        if (makePaymentBinding.llAddedCardFields.getVisibility() == View.VISIBLE) {
            if ((!activity.equalsIgnoreCase("preview") && TextUtils.isEmpty(makePaymentBinding.addedCardAmountToPay.getText().toString()))
                    || (Float.parseFloat(makePaymentBinding.addedCardAmountToPay.getText().toString()) < 0 && !isAddDebit)) {
                Toast.makeText(getActivity(), "Please enter amount to pay", Toast.LENGTH_SHORT).show();
                return false;
            }

            if (!activity.equalsIgnoreCase("preview")) {
                if (makePaymentBinding.addedCardNotes.getText().toString().length() == 0 && !isAddDebit) {
                    Utils.showToast(getActivity(), getString(R.string.note_validation));
                    return false;
                }
            }
            return true;
        } else {
            // Manual mode: checks run in order and the first failure decides the message.
            if (TextUtils.isEmpty(makePaymentBinding.creditCardBox.getText().toString())) {
                Toast.makeText(getActivity(), "Please enter card number", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (makePaymentBinding.mmBox.getText().toString().length() == 0) {
                Utils.showToast(getActivity(), "Please enter month");

            } else if (yyFinal.getText().toString().length() == 0) {
                Utils.showToast(getActivity(), "Please enter year");
            } else if (makePaymentBinding.cvvBox.getText().toString().length() == 0) {
                Utils.showToast(getActivity(), "Please enter CVV number");
            } else if (makePaymentBinding.cvvBox.getText().toString().length() < 3) {
                Utils.showToast(getActivity(), "Please check CVV digits");
            } else if (monthLen == 1 && month >= 1) {
                Toast.makeText(getActivity(), getResources().getString(R.string.invalid_month_format), Toast.LENGTH_SHORT).show();
                return false;
            } else if (monthLen == 2 && month > 12) {
                Toast.makeText(getActivity(), getResources().getString(R.string.invalid_month), Toast.LENGTH_SHORT).show();
                return false;
            } else if (month < currentMonth && Integer.parseInt(curYear) <= Integer.parseInt(subYear)) {
                Toast.makeText(getActivity(), "Invalid expire date", Toast.LENGTH_SHORT).show();
                return false;
            } else if (Integer.parseInt(curYear) < Integer.parseInt(subYear)) {
                Toast.makeText(getActivity(), "Invalid expire date", Toast.LENGTH_SHORT).show();
                return false;
            } else if ((!activity.equalsIgnoreCase("preview") && TextUtils.isEmpty(makePaymentBinding.amountToPay.getText().toString())) || (Float.parseFloat(!makePaymentBinding.amountToPay.getText().toString().equals("") ? makePaymentBinding.amountToPay.getText().toString() : "0.0") < 0)) {
                if (isAddDebit) {
                    return true;
                }
                Toast.makeText(getActivity(), "Please enter amount to pay", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                if (!activity.equalsIgnoreCase("preview")) {
                    if (makePaymentBinding.notes.getText().toString().length() == 0 && !isAddDebit) {
                        Utils.showToast(getActivity(), getString(R.string.note_validation));
                        return false;
                    }
                }
                return true;
            }
        }
        // Reached after the message-only branches above (missing month, year or CVV, or a CVV
        // under three characters), so each of those rejects the input too.
        return false;
    }


    /**
     * Validation for the Stripe pay and add-card buttons, with the same checks as
     * checkEmptyValidationAuth. isAddCard true lets the manual form pass without amount and notes,
     * as saving a card charges nothing.
     */
    private boolean checkEmptyValidationStripe(String paymentType, Datum cardDetail, Boolean isAddCard) {
        if (cardDetail == null) {
            if (TextUtils.isEmpty(makePaymentBinding.creditCardBox.getText().toString())) {
                Toast.makeText(getActivity(), "Please enter card number", Toast.LENGTH_SHORT).show();
                return false;
            }

            if (TextUtils.isEmpty(makePaymentBinding.mmBox.getText().toString())) {
                Utils.showToast(getActivity(), "Please enter month");
                return false;
            }

            if (TextUtils.isEmpty(yyFinal.getText().toString())) {
                Utils.showToast(getActivity(), "Please enter year");
                return false;
            }
            if (TextUtils.isEmpty(makePaymentBinding.cvvBox.getText().toString())) {
                Utils.showToast(getActivity(), "Please enter CVV number");
                return false;
            }

            if (!activity.equalsIgnoreCase("preview")) {
                if (TextUtils.isEmpty(makePaymentBinding.amountToPay.getText().toString()) && !isAddCard) {
                    Utils.showToast(getActivity(), "Please enter amount to pay");
                    return false;
                }
            }
            if (!activity.equalsIgnoreCase("preview")) {
                if (TextUtils.isEmpty(makePaymentBinding.notes.getText().toString()) && !isAddCard) {
                    Utils.showToast(getActivity(), getString(R.string.note_validation));
                    return false;
                }
            }
            if (!activity.equalsIgnoreCase("preview") && paymentType.equalsIgnoreCase("stripe")) {
                if (!TextUtils.isEmpty(makePaymentBinding.amountToPay.getText().toString()) && Double.parseDouble(makePaymentBinding.amountToPay.getText().toString().replaceAll(",", "")) < 0.50) {
                    Utils.showToast(getActivity(), getString(R.string.amount_validation));
                    return false;
                }
            }
            if (!activity.equalsIgnoreCase("preview") && paymentType.equalsIgnoreCase("authorize_net")) {
                if (!TextUtils.isEmpty(makePaymentBinding.amountToPay.getText().toString()) && Double.parseDouble(makePaymentBinding.amountToPay.getText().toString().replaceAll(",", "")) < 0.01) {
                    Utils.showToast(getActivity(), getString(R.string.amount_validation_authorize_net));
                    return false;
                }
            }
        } else {
            // With a saved card, preview checks only the amount argument; otherwise the saved-card
            // amount, its 0.50 Stripe minimum and the notes are required.
            if (activity.equalsIgnoreCase("preview")) {
                if (paymentType.equalsIgnoreCase("stripe") && !TextUtils.isEmpty(amount) && Double.parseDouble(amount.replaceAll(",", "")) < 0.50) {
                    Utils.showToast(getActivity(), getString(R.string.amount_validation));
                    return false;
                }
                if (paymentType.equalsIgnoreCase("authorize_net") && !TextUtils.isEmpty(amount) && Double.parseDouble(amount.replaceAll(",", "")) < 0.01) {
                    Utils.showToast(getActivity(), getString(R.string.amount_validation_authorize_net));
                    return false;
                }
            } else {
                if (TextUtils.isEmpty(makePaymentBinding.addedCardAmountToPay.getText().toString())) {
                    Utils.showToast(getActivity(), "Please enter amount to pay");
                    return false;
                }
                if (paymentType.equalsIgnoreCase("stripe") && !TextUtils.isEmpty(makePaymentBinding.addedCardAmountToPay.getText().toString()) && Double.parseDouble(makePaymentBinding.addedCardAmountToPay.getText().toString().replaceAll(",", "")) < 0.50) {
                    Utils.showToast(getActivity(), getString(R.string.amount_validation));
                    return false;
                }

                if (TextUtils.isEmpty(makePaymentBinding.addedCardNotes.getText().toString())) {
                    Utils.showToast(getActivity(), getString(R.string.note_validation));
                    return false;
                }
            }
        }


        return true;
    }


    /**
     * This Function check the Credit card details
     * if the gateway is authorize.net/stripe
     */
    public void checkDetails(String paymentType, CardDetail cardDetail, Boolean isAddCard) {
        // Manual path for non-Stripe types: fields are parsed and checked as in checkStripeDetails
        // before any request. With a card given, the "authorize_net" branch below charges using
        // the saved card instead.
        if (cardDetail == null && !paymentType.equalsIgnoreCase("stripe")) {
            String cardNum = makePaymentBinding.creditCardBox.getText().toString();
            Integer expiryMonth = Integer.parseInt(makePaymentBinding.mmBox.getText().toString());
            Integer expiryYear = Integer.parseInt(yyFinal.getText().toString());
            String cvc = makePaymentBinding.cvvBox.getText().toString();
            Card c = new Card(cardNum, expiryMonth, expiryYear, cvc);
            boolean isValidNumber = false;
            boolean isValidCVV = false;
            boolean isValidMonth = false;
            boolean isValidyear = false;
            if (Utils.checkText(makePaymentBinding.creditCardBox)) {
                isValidNumber = c.validateNumber() || Utils.setErrorFields(makePaymentBinding.creditCardBox, "Please enter valid card number");
            } else {
                isValidNumber = Utils.setErrorFields(makePaymentBinding.creditCardBox, "Please enter card number");
            }
            if (Utils.checkText(makePaymentBinding.cvvBox)) {
                isValidCVV = c.validateCVC() || Utils.setErrorFields(makePaymentBinding.cvvBox, "Please enter valid cvv number");
            } else {
                isValidCVV = Utils.setErrorFields(makePaymentBinding.cvvBox, "Please enter CVV number");
            }
            if (Utils.checkText(makePaymentBinding.mmBox)) {
                isValidMonth = c.validateExpiryDate() || Utils.setErrorFields(makePaymentBinding.mmBox, "Please enter valid month");
            } else {
                isValidMonth = Utils.setErrorFields(makePaymentBinding.mmBox, "Please enter month");
            }
            if (Utils.checkText(yyFinal)) {
                isValidyear = c.validateExpYear() || Utils.setErrorFields(yyFinal, "Please enter valid year");
            } else {
                isValidyear = Utils.setErrorFields(yyFinal, "Please enter year");
            }
            if (isValidyear) {
                if (yyFinal.getText().toString().length() != 4) {
                    if (Utils.setErrorFields(yyFinal, "Please enter valid year")) {
                        isValidyear = true;
                    } else {
                        isValidyear = false;
                    }
                }
            }
            if (isValidNumber && isValidCVV && isValidMonth && isValidyear) {
                Log.d("Mask", Utils.maskCardNumber(c.getNumber()));
                if (paymentType.equalsIgnoreCase("stripe") && c.validateCard()) {
                    generateToken(c, isAddCard);
                } else if (paymentType.equalsIgnoreCase("authorize_net") && c.validateCard()) {
                    String authURl = "https://portal.fuelorders.example/api/v2/companies/" + Constants.COMPANY_ID + "/payments/deduct_authorize_payment";
                    String paymentNotes = "";
                    // Notes come from whichever form is showing: the saved-card notes when those
                    // fields are visible, else the trimmed manual notes.
                    if (makePaymentBinding.llAddedCardFields.getVisibility() == View.VISIBLE) {
                        paymentNotes = makePaymentBinding.addedCardNotes.getText().toString();
                    } else {
                        paymentNotes = makePaymentBinding.notes.getText().toString().trim();
                    }
                    // Preview sends the amount argument without commas and through parseDouble, so
                    // "1,250.00" goes as "1250.0", with empty notes; otherwise the typed amount
                    // goes as text with the notes.
                    if (activity.equalsIgnoreCase("preview")) {
                        new ServerRequest(getActivity(), authURl, ServerType.ServerRequestType.POST, Utils.getJsonRequestAuthorizeNetPayment(getActivity(), "" + Double.parseDouble(amount.replaceAll(",", "")),
                                makePaymentBinding.creditCardBox.getText().toString().trim().replace(" ", ""),
                                (makePaymentBinding.yyBoxStrip.getText().toString().trim() + "-" + makePaymentBinding.mmBox.getText().toString().trim()),
                                makePaymentBinding.cvvBox.getText().toString().trim(), custId, customer.getEmail(), "", false, cardDetail),
                                IserverRequest, true, true).execute();
                    } else
                        new ServerRequest(getActivity(), authURl, ServerType.ServerRequestType.POST, Utils.getJsonRequestAuthorizeNetPayment(getActivity(), "" + makePaymentBinding.amountToPay.getText().toString().trim(),
                                makePaymentBinding.creditCardBox.getText().toString().trim().replace(" ", ""),
                                makePaymentBinding.yyBoxStrip.getText().toString().trim() + "-" + makePaymentBinding.mmBox.getText().toString().trim(),
                                makePaymentBinding.cvvBox.getText().toString().trim(), custId, customer.getEmail(), paymentNotes, true, cardDetails != null && cardDetails.size() > 0 ? cardDetails.get(0) : null),
                                IserverRequest, true, true).execute();
                } else
                    Utils.showToast(getContext(), getContext().getString(R.string.payment_decline));

            }
        } else if (paymentType.equalsIgnoreCase("authorize_net")) {
            // Saved-card "authorize_net" charge; outside preview the amount comes from the
            // saved-card amount box and the first saved card is passed along.
            String authURl = "https://portal.fuelorders.example/api/v2/companies/" + Constants.COMPANY_ID + "/payments/deduct_authorize_payment";
            String paymentNotes = "";
            if (makePaymentBinding.llAddedCardFields.getVisibility() == View.VISIBLE) {
                paymentNotes = makePaymentBinding.addedCardNotes.getText().toString();
            } else {
                paymentNotes = makePaymentBinding.notes.getText().toString().trim();
            }
            if (activity.equalsIgnoreCase("preview")) {
                new ServerRequest(getActivity(), authURl, ServerType.ServerRequestType.POST, Utils.getJsonRequestAuthorizeNetPayment(getActivity(), "" + Double.parseDouble(amount.replaceAll(",", "")),
                        makePaymentBinding.creditCardBox.getText().toString().trim().replace(" ", ""),
                        (makePaymentBinding.yyBoxStrip.getText().toString().trim() + "-" + makePaymentBinding.mmBox.getText().toString().trim()),
                        makePaymentBinding.cvvBox.getText().toString().trim(), custId, customer.getEmail(), "", false, cardDetail),
                        IserverRequest, true, true).execute();
            } else
                new ServerRequest(getActivity(), authURl, ServerType.ServerRequestType.POST, Utils.getJsonRequestAuthorizeNetPayment(getActivity(), "" + makePaymentBinding.addedCardAmountToPay.getText().toString().trim(),
                        makePaymentBinding.creditCardBox.getText().toString().trim().replace(" ", ""),
                        makePaymentBinding.yyBoxStrip.getText().toString().trim() + "-" + makePaymentBinding.mmBox.getText().toString().trim(),
                        makePaymentBinding.cvvBox.getText().toString().trim(), custId, customer.getEmail(), paymentNotes, true, cardDetails != null && cardDetails.size() > 0 ? cardDetails.get(0) : null),
                        IserverRequest, true, true).execute();
        }
        // if payment type is Stripe
        else if (paymentType.equalsIgnoreCase("stripe")) {
            // Stripe saved-card charge, the same request checkStripeDetails sends.
            String uri = "https://portal.fuelorders.example/api/v2/companies/" + Constants.COMPANY_ID + "/payments/deduct_stripe_payment";
            new ServerRequest(getActivity(), uri, ServerType.ServerRequestType.POST, getJsonRequestSelectedStripPayment(), IserverRequest, true, true).execute();
        }

    }

    // create a card profile or deduct a payment
    private void addPayment() {
        // Reading the selection may also fill the card's account id from the last acctid reply.
        CardDetail cardDetail = checkViewSelcctOrNot();
        String uri;
        // With cards on file the flag is cleared, so create_profile is chosen only when none is
        // selected; with no cards it is chosen only in saving mode, else deduct_payment is used.
        if (cardDetails != null && cardDetails.size() > 0) {
            isCreditDrawer = false;
        }
        if (cardDetails != null && cardDetail == null && cardDetails.size() > 0 || isCreditDrawer) {
            uri = "https://portal.fuelorders.example/api/v2/companies/" + Constants.COMPANY_ID + "/payments/create_profile";
        } else {
            uri = "https://portal.fuelorders.example/api/v2/companies/" + Constants.COMPANY_ID + "/payments/deduct_payment";
        }

        String ac = cardDetailModel.getAccountId();
        new ServerRequest(getActivity(), uri, ServerType.ServerRequestType.POST, getJsonRequestNotes(true, ac), IserverRequest, true, true).execute();
    }

    /**
     * Builds the "card_connect" body for create_profile and deduct_payment: card, expiry, customer
     * name and address and CVV go under payment_history, beside device_id, customer_id, notes and
     * payment type. Any exception is printed and null returned.
     */
    private JSONObject getJsonRequestNotes(Boolean isProfile, String acct) {

        try {

            SharedPreferences preferences = getActivity().getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);


            JSONObject jsonObject = new JSONObject();
            JSONObject jsonObjectChild = new JSONObject();

            jsonObjectChild.put("account", makePaymentBinding.creditCardBox.getText().toString().trim().replace(" ", ""));
            // Expiry is month then year with no separator, so month "07" and year "29" give
            // "0729".
            jsonObjectChild.put("expiry", (makePaymentBinding.mmBox.getText().toString().trim() + yyFinal.getText().toString().trim()));
            String notes = "";
            // An amount is sent only when paying: in preview the comma-stripped argument,
            // otherwise, when isProfile is true, the typed amount of the visible form, 0 for an
            // empty box.
            if (activity.equalsIgnoreCase("preview")) {
                if (!isCreditDrawer) {
                    jsonObjectChild.put("amount", "" + (Double.parseDouble(amount.replaceAll(",", ""))));
                }
            } else if (!isCreditDrawer && isProfile) {
                if (makePaymentBinding.llAddedCardFields.getVisibility() == View.VISIBLE) {
                    float num = TextUtils.isEmpty(makePaymentBinding.addedCardAmountToPay.getText().toString().trim()) ? 0 : Float.parseFloat(makePaymentBinding.addedCardAmountToPay.getText().toString().trim());
                    jsonObjectChild.put("amount", "" + num);
                    notes = makePaymentBinding.addedCardNotes.getText().toString();
                } else {
                    float num = TextUtils.isEmpty(makePaymentBinding.amountToPay.getText().toString().trim()) ? 0 : Float.parseFloat(makePaymentBinding.amountToPay.getText().toString().trim());
                    jsonObjectChild.put("amount", "" + num);
                    notes = makePaymentBinding.notes.getText().toString().trim();
                }
            }


            jsonObjectChild.put("name", customer.getName());
            jsonObjectChild.put("address", customer.getStreet());
            jsonObjectChild.put("city", customer.getCity());
            jsonObjectChild.put("cvv2", makePaymentBinding.cvvBox.getText().toString().trim());

            // profile defaults to "Y". With a stored profile id it becomes profileId/accountId of
            // the selected card when paying, else profileId/one past the last card's account id:
            // profile "P" with last account "3" gives "P/4".
            CardDetail cardDetail = checkViewSelcctOrNot();
            String profie = "Y";
            if (cardDetails != null && cardDetails.size() > 0 && !TextUtils.isEmpty(cardDetails.get(0).getProfieId())) {
                if (cardDetail != null && !isCreditDrawer) {
                    profie = cardDetails.get(0).getProfieId() + "/" + cardDetail.getAccountId();
                } else {
                    profie = cardDetails.get(0).getProfieId() + "/" + (Integer.parseInt(cardDetails.get(cardDetails.size() - 1).getAccountId()) + 1);
                }
            }

            // In saving mode profile, profileupdate and defaultaccount are added only when cards
            // exist; a payment always carries profile.
            if (isCreditDrawer) {
                if (cardDetails.size() > 0) {
                    jsonObjectChild.put("profile", profie);
                    jsonObjectChild.put("profileupdate", "Y");
                    jsonObjectChild.put("defaultaccount", "Y");
                }
            } else {
                jsonObjectChild.put("profile", profie);
            }


            // device_id is read from the GCM_PREF file, empty when absent.
            jsonObject.put("device_id", preferences.getString(Constants.DEVICE_ID, ""));
            jsonObject.put("customer_id", custId);
            jsonObject.put("payment_history", jsonObjectChild);
            jsonObject.put("payment_notes", notes);
            // payment_type is "App" unless opened from preview, which sends an empty value.
            if (activity.equalsIgnoreCase("preview")) {
                jsonObject.put("payment_type", "");
            } else {
                jsonObject.put("payment_type", "App");
            }
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Body for charging a newly typed Stripe card: raw number, month, year and CVC go beside the
     * token from generateToken. card_id is the spinner's datum id or an empty string.
     */
    private JSONObject getJsonRequestStripPayment() {

        try {
            SharedPreferences preferences = getActivity().getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);


            JSONObject jsonObject = new JSONObject();
            JSONObject jsonObjectChild = new JSONObject();

            jsonObjectChild.put("number", makePaymentBinding.creditCardBox.getText().toString().trim().replace(" ", ""));
            jsonObjectChild.put("month", (makePaymentBinding.mmBox.getText().toString().trim()));
            if (activity.equalsIgnoreCase("preview")) {
                jsonObjectChild.put("amount", "" + (Double.parseDouble(amount.replaceAll(",", ""))));
            } else {
                jsonObjectChild.put("amount", "" + (makePaymentBinding.amountToPay.getText().toString().trim()));
            }
            jsonObjectChild.put("year", (yyFinal.getText().toString().trim()));
            jsonObjectChild.put("cvc", makePaymentBinding.cvvBox.getText().toString().trim());
            jsonObjectChild.put("token", tokenValue);

            jsonObject.put("device_id", preferences.getString(Constants.DEVICE_ID, ""));
            jsonObject.put("customer_id", custId);
            jsonObject.put("payment_history", jsonObjectChild);
            if (activity.equalsIgnoreCase("preview")) {
                jsonObject.put("payment_notes", "");
                jsonObject.put("payment_type", "");
            } else {
                jsonObject.put("payment_notes", makePaymentBinding.notes.getText().toString().trim());
                jsonObject.put("payment_type", "App");

            }
            Log.i("Datum", "" + datum.getId());
            jsonObject.put("card_id", datum.getId() != null ? datum.getId() : "");
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Body for charging a saved Stripe card: number, CVC and token are blank, while month, year
     * and card_id come from the spinner's datum. Notes are the saved-card notes even in preview.
     */
    private JSONObject getJsonRequestSelectedStripPayment() {

        try {
            SharedPreferences preferences = getActivity().getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);


            JSONObject jsonObject = new JSONObject();
            JSONObject jsonObjectChild = new JSONObject();


            jsonObjectChild.put("number", "");
            jsonObjectChild.put("month", datum.getExpMonth());
            if (activity.equalsIgnoreCase("preview")) {
                jsonObjectChild.put("amount", "" + (Double.parseDouble(amount.replaceAll(",", ""))));
            } else {
                jsonObjectChild.put("amount", "" + (makePaymentBinding.addedCardAmountToPay.getText().toString().trim()));
            }
            jsonObjectChild.put("year", datum.getExpYear());
            jsonObjectChild.put("cvc", "");
            jsonObjectChild.put("token", "");

            jsonObject.put("device_id", preferences.getString(Constants.DEVICE_ID, ""));
            jsonObject.put("customer_id", custId);
            jsonObject.put("payment_history", jsonObjectChild);
            jsonObject.put("payment_notes", makePaymentBinding.addedCardNotes.getText().toString().trim());
            if (activity.equalsIgnoreCase("preview")) {
                jsonObject.put("payment_type", "");
            } else {
                jsonObject.put("payment_type", "App");

            }
            jsonObject.put("card_id", datum.getId() != null ? datum.getId() : "");
            Log.i("TAG3==>", jsonObject.toString());
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Handles the raw string replies to ServerRequest and GetCardDetails. The reply is read as
     * JSON and routed by its keys: acctid after a card save, cards or profile for a card list,
     * known delete and error messages, and any other ok status as a finished payment or profile
     * update.
     */
    @Override
    public void onReceived(String message) {
        try {
            // A reply equal to the unprocess_entity string resource is not parsed; it opens the
            // logout dialog.
            if (message.equalsIgnoreCase(getActivity().getString(R.string.unprocess_entity))) {
                Utils.showLogoutSameLoginDialog(getActivity());
            } else {
                JSONObject jsonObject = new JSONObject(message);
                Log.i("Message:", "" + message);
                if (jsonObject.has("status")) {

                    if (jsonObject.optString("status").equalsIgnoreCase("ok")) {
                        // acctid marks a saved card: Stripe reloads its cards, "card_connect"
                        // restores the form and reloads only in add-card mode, and other types
                        // reload.
                        if (jsonObject.has("acctid")) {
                            accountId = jsonObject.optString("acctid");
                            if (paymentType.equalsIgnoreCase("stripe")) {
                                getStripeCardDetails();
                            } else if (paymentType.equalsIgnoreCase("card_connect")) {
                                if (makePaymentBinding.btnDeleteCard.getText().toString().equalsIgnoreCase("cancel")) {
                                    changeUi();
                                    getAuthAndConnectCards();
                                }
                            } else {
                                getAuthAndConnectCards();
                            }
                        } else if (jsonObject.has("cards") || jsonObject.has("profile")) {
                            // Parsing.getCardDetails replaces cardDetails, and the list or spinner
                            // is then rebuilt from it.
                            cardDetails = Parsing.getCardDetails(jsonObject, paymentType);

                            if (!paymentType.equalsIgnoreCase("stripe")) {
                                setAdapterView();
                            } else {
                                setSpinnerAdapterView();
                            }
                            // Every branch leaves the pay button visible once a card list arrives.
                            if (isCreditDrawer) {
                                if (cardDetails.size() > 0) {
                                    makePaymentBinding.btnPayment.setVisibility(View.VISIBLE);
                                } else {
                                    makePaymentBinding.btnPayment.setVisibility(View.VISIBLE);
                                }
                            } else {
                                makePaymentBinding.btnPayment.setVisibility(View.VISIBLE);
                            }
                        } else if (jsonObject.optString("message").equalsIgnoreCase("Profile Deleted") || jsonObject.optString("message").equalsIgnoreCase("Successfully deleted card")) {
                            getAuthAndConnectCards();
                        } else if (jsonObject.optString("message").equalsIgnoreCase("Invalid field") || jsonObject.optString("message").equalsIgnoreCase("Profile not Found")) {
                            // These two messages, and the "Invalid field" key below, are the cases
                            // here that dismiss the shared dialog.
                            dialog.dismiss();
                            Toast.makeText(getActivity(), jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                        } else {
                            // Any other ok reply is a finished request; orderid and retref are
                            // read for the preview hand-off.
                            String orderId = jsonObject.optString("orderid");
                            String retRef = jsonObject.optString("retref");
                            clearView();
                            // When paying, preview goes back and hands orderid and retref to the
                            // preview fragment, while other screens show the message, clear the
                            // back stack and open the home screen. When saving, the list reloads.
                            if (!isCreditDrawer) {
                                if (activity.equalsIgnoreCase("preview")) {
                                    Utils.onBackPressed(getActivity());
                                    PreviewOrderPaymentInvoiceFrag.getInstance().getSucessPayment(orderId, retRef);
                                } else {
                                    Toast.makeText(getActivity(), jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                                    Utils.clearBackStackFragment(getActivity().getSupportFragmentManager());
                                    Utils.navigateFrag(getActivity(), new HomeFrag());
                                }
                            } else {
                                getAuthAndConnectCards();
                            }
                        }

                    } else {
                        // A status other than ok shows the server message, else errors, else the
                        // Invalid field value, else the payment-declined text.
                        if (jsonObject.has("message")) {
                            Toast.makeText(getActivity(), jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                        } else if (jsonObject.has("errors")) {
                            Toast.makeText(getActivity(), jsonObject.optString("errors"), Toast.LENGTH_SHORT).show();
                        } else if (jsonObject.has("Invalid field")) {
                            dialog.dismiss();
                            Toast.makeText(getActivity(), jsonObject.optString("Invalid field"), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.payment_decline), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {

                    // Replies with no status get the same message choice as failed ones.
                    if (jsonObject.has("message")) {
                        Toast.makeText(getActivity(), jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    } else if (jsonObject.has("errors")) {
                        Toast.makeText(getActivity(), jsonObject.optString("errors"), Toast.LENGTH_SHORT).show();
                    } else if (jsonObject.has("Invalid field")) {
                        dialog.dismiss();
                        Toast.makeText(getActivity(), jsonObject.optString("Invalid field"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.payment_decline), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (Exception e) {
            // A reply that is not JSON, or a failure in any step above, dismisses the dialog and
            // shows a generic toast if the fragment is still attached.
            e.printStackTrace();
            dialog.dismiss();
            if (getActivity() != null) {
                Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Spinner version of setAdapterView for cardDetails: more than three cards appends the first
     * three to tempCardDetails, otherwise cardDetails itself is used.
     */
    private void setSpinnerAdapterView() {
        if (cardDetails != null && cardDetails.size() > 0) {
            makePaymentBinding.rvCardList.setVisibility(View.VISIBLE);
            if (activity.equalsIgnoreCase("preview")) {
                makePaymentBinding.llAddedCardFields.setVisibility(View.GONE);
            } else {
                makePaymentBinding.llAddedCardFields.setVisibility(View.VISIBLE);
            }

            makePaymentBinding.llPaymentEditCard.setVisibility(View.GONE);
            makePaymentBinding.tvAddCard.setVisibility(View.GONE);
            if (cardDetails.size() > 3) {
                for (int i = 0; i < 3; i++) {
                    tempCardDetails.add(cardDetails.get(i));
                }
            } else {
                tempCardDetails = cardDetails;
            }

            MakePaymentSpinCardAdapter cardAdapter = new MakePaymentSpinCardAdapter(getActivity(), tempCardDetails);
            makePaymentBinding.spPaymentCards.setAdapter(cardAdapter);
            cardAdapter.notifyDataSetChanged();
        } else {
            makePaymentBinding.rvCardList.setVisibility(View.GONE);
            makePaymentBinding.llAddedCardFields.setVisibility(View.GONE);
            makePaymentBinding.llPaymentEditCard.setVisibility(View.VISIBLE);
            makePaymentBinding.tvAddCard.setVisibility(View.GONE);
        }
    }

    /**
     * Empties every card, amount and notes input of both forms; yyFinal is whichever year box the
     * gateway uses.
     */
    private void clearView() {
        makePaymentBinding.creditCardBox.getText().clear();
        makePaymentBinding.mmBox.getText().clear();
        yyFinal.getText().clear();
        makePaymentBinding.cvvBox.getText().clear();
        makePaymentBinding.amountToPay.getText().clear();
        makePaymentBinding.notes.getText().clear();

        makePaymentBinding.addedCardAmountToPay.getText().clear();
        makePaymentBinding.addedCardNotes.getText().clear();

    }

    /**
     * With a card selected, hides the manual form and, in saving mode, the pay button; the inputs
     * are cleared either way.
     */
    public void setAccountid() {
        if (checkViewSelcctOrNot() != null) {
            makePaymentBinding.llPaymentEditCard.setVisibility(View.GONE);
            if (isCreditDrawer) {
                makePaymentBinding.btnPayment.setVisibility(View.GONE);
            }
        }
        clearView();
    }

    /**
     * Returns the first card whose select flag is set, or null. A selected card whose account id
     * parses to 0 takes the last acctid from the server, so "0" becomes "2" after a reply with
     * acctid "2".
     */
    private CardDetail checkViewSelcctOrNot() {
        if (cardDetails != null) {
            for (CardDetail detail : cardDetails) {
                if (detail.getIsSelect()) {
                    if (!TextUtils.isEmpty(detail.getAccountId()) && Integer.parseInt(detail.getAccountId()) == 0) {
                        detail.setAccountId(accountId);
                    }
                    return detail;
                }
            }
        }

        return null;
    }

    /**
     * Shows the manual card form in place of the saved-card fields, hiding amount and notes in
     * preview.
     */
    public void cardDetailView() {
        makePaymentBinding.tvAddCard.setVisibility(View.GONE);
        makePaymentBinding.llPaymentEditCard.setVisibility(View.VISIBLE);
        if (activity.equalsIgnoreCase("preview")) {
            makePaymentBinding.txtLayoutAmount.setVisibility(View.GONE);
            makePaymentBinding.txtLayoutNotes.setVisibility(View.GONE);
        }
        makePaymentBinding.btnPayment.setVisibility(View.VISIBLE);
        makePaymentBinding.llAddedCardFields.setVisibility(View.GONE);

    }

    /**
     * Hides the manual form; in saving mode it then shows the add-card text if cards remain or the
     * manual form if none do, and when paying the manual form reopens only for an empty list.
     */
    public void showViewAfterDltProfile() {
        makePaymentBinding.llPaymentEditCard.setVisibility(View.GONE);
        if (isCreditDrawer) {
            if (cardDetails.size() > 0) {
                makePaymentBinding.tvAddCard.setVisibility(View.VISIBLE);
                makePaymentBinding.btnPayment.setVisibility(View.GONE);
            } else {
                cardDetailView();
            }
        } else if (cardDetails.size() <= 0) {
            cardDetailView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // hide soft key board
        Utils.hideKeyBoard(getActivity());
    }

    /**
     * Makes a Stripe token from the validated card with the stored key, behind its own progress
     * dialog. On success the id is stored in tokenValue first, then addCard true saves it through
     * AddCardToAccount and false charges it through deduct_stripe_payment.
     */
    public void generateToken(final Card card, final Boolean addCard) {
        final ProgressDialog myPDialog = new ProgressDialog(getActivity());
        myPDialog.setMessage("Please wait...");
        myPDialog.setCanceledOnTouchOutside(false);
        myPDialog.show();
        Stripe stripe = new Stripe();
        stripe.createToken(
                card,
                stripeKey,
                new TokenCallback() {
                    public void onSuccess(Token token) {
                        myPDialog.dismiss();
                        Log.d("Token", "::" + token.getId());
                        tokenValue = token.getId();
                        if (addCard) {
                            AddCardToAccount(tokenValue);
                        } else {
                            String uri = "https://portal.fuelorders.example/api/v2/companies/" + Constants.COMPANY_ID + "/payments/deduct_stripe_payment";
                            new ServerRequest(getActivity(), uri, ServerType.ServerRequestType.POST, getJsonRequestStripPayment(), IserverRequest, true, true).execute();
                        }
                    }

                    // A token failure shows the payment-declined text and sends no request.
                    public void onError(Exception error) {
                        myPDialog.dismiss();
                        Toast.makeText(getActivity(),
                                getActivity().getString(R.string.payment_decline), Toast.LENGTH_SHORT).show();
                        Log.d("Error", "::" + error.toString());
                    }
                });
    }

    /**
     * Body for deleting a card. "authorize_net" puts profile_id and payment_profile_id at the top
     * level; other types nest profileid and acctid under payment_history with device_id and
     * customer_id. Any exception is printed and null returned.
     */
    private JSONObject getJsonRequestCardDelete(CardDetail cardDetailModel) {
        Log.i("CardDetailprofileid", "" + cardDetailModel.getProfieId());
        Log.i("CardDetail", "" + cardDetailModel.getAccountId());
        Log.i("customer_id", "" + custId);
        try {
            SharedPreferences preferences = getActivity().getSharedPreferences(Constants.GCM_PREF, Context.MODE_PRIVATE);
            Log.i("device_id", "" + preferences.getString(Constants.DEVICE_ID, ""));

            JSONObject jsonObject = new JSONObject();
            JSONObject jsonObjectChild = new JSONObject();
            if (paymentType.equalsIgnoreCase("authorize_net")) {
                jsonObject.put("profile_id", cardDetailModel.getProfieId());
                jsonObject.put("payment_profile_id", cardDetailModel.getCustPaymentProfieId());

            } else {
                jsonObjectChild.put("profileid", cardDetailModel.getProfieId());
                jsonObjectChild.put("acctid", cardDetailModel.getAccountId());
                jsonObject.put("device_id", preferences.getString(Constants.DEVICE_ID, ""));
                jsonObject.put("customer_id", custId);
                jsonObject.put("payment_history", jsonObjectChild);
            }

            Log.i("TAG2==>", jsonObject.toString());
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
