/*
 * Shows a customer's addresses in a RecyclerView, either as a list where one address can be
 * highlighted (profile mode) or as checkable delivery addresses whose expanded card lets the user
 * order fuel for each tank. The constructor reads preferences and division settings once.
 * onBindViewHolder and the checkbox listener call showFuelViewByExpand, which inflates one row per
 * FuelTank and wires its radio groups, gauge spinner and quantity field. Each edit prices the tank
 * by the chosen pricing mode, writes the quantity and cost back into the FuelTank, reads the row's
 * cost back through calculateTotal and sums every tank through setGrandTotal into DeliveryFrag.
 * The fields isHide, selectedPosition, fuelTank, tankGaugeReadings and gauageList are shared by
 * every row and binding, so the order of binds and listener calls decides what each row sees.
 */
package com.welnelor.dbadapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelor.Activity.CustomerProfileFrag;
import com.welnelor.Activity.DeliveryFrag;
import com.welnelor.Activity.HomeActivity;
import com.welnelor.Constants;
import com.welnelor.Dao.CustomerDao;
import com.welnelor.Dao.DivisionDao;
import com.welnelor.Dao.DivisionSettingDao;
import com.welnelor.Dao.FuelTypeDao;
import com.welnelor.Dao.OrderDeliveryDao;
import com.welnelor.Dao.PropotionalPriceDao;
import com.welnelor.Dao.RangeFuelPriceDao;
import com.welnelor.Dao.VehicleSizeDao;
import com.welnelor.Model.Address;
import com.welnelor.Model.Customer;
import com.welnelor.Model.Division;
import com.welnelor.Model.FuelTank;
import com.welnelor.Model.FuelTypes;
import com.welnelor.Model.OrderDelivery;
import com.welnelor.Model.PropotionalPrice;
import com.welnelor.Model.RangeFuelPrice;
import com.welnelor.Model.TankCylinder;
import com.welnelor.Model.VehicleSize;
import com.welnelor.Utils.Utils;
import com.welnelor.orderpropane.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Besides adapting addresses, the class satisfies HomeActivity.GallonSeleted, but its
 * onSelectedGallons does nothing. One instance serves one mode for its whole life, because
 * isCustProfile is fixed in the constructor and decides both the layout and the view lookups in
 * the holder.
 */
public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressViewHolder> implements HomeActivity.GallonSeleted {
    private final Context context;
    private final ArrayList<Address> addressList;
    private final boolean isCustProfile;
    private float total;
    /**
     * In profile mode this is the highlighted row. In delivery mode showFuelViewByExpand
     * overwrites it with the row it last expanded or collapsed, and the collapse branch passes it
     * to calculateTotal as a child index.
     */
    private int selectedPosition = 0;
    /**
     * Shared expand/collapse switch. When it is true, the next showFuelViewByExpand call builds
     * the tank rows and then sets it false. When it is false, that call collapses the rows and
     * sets it true. Callers that need a given branch set it just before the call, as
     * onBindViewHolder and clickAddress do.
     */
    private boolean isHide = true;
    /**
     * gauageList backs the gallons autocomplete suggestions and is replaced by setAdapter and
     * cleared in place by setAdapterWithEmptyList. tankGaugeReadings is the single list behind
     * every row's gauge spinner.
     */
    private ArrayList<String> gauageList,tankGaugeReadings=new ArrayList<>();
    private final ArrayList<String> fuelTypes=new ArrayList<>();
    private final ArrayList<FuelTypes> fuelTypeList;
    private ArrayAdapter<String> adapter,tankGaugeAdapter;
    /**
     * Becomes true once any row's gauge area is tapped and is never reset here. After that, the
     * spinner listener may append its tank to the list built by showFuelViewByExpand.
     */
    private boolean isSelected=false;
    private String selectedValue = "";
    private final VehicleSizeDao vehicleSizeDao;
    /**
     * Raw MINIMUM_GALLONS setting. It stays null when there is no division or no such setting.
     * Every place that parses it catches NumberFormatException, which Integer.parseInt also throws
     * for null, and falls back to 0.
     */
    private String min_gallons;
    /**
     * "propotional_price" or "range_price" picks the pricing branch. Any other value, including
     * the empty default, skips both branches, so the totals and quantities computed there stay at
     * their starting 0.
     */
    private final String fuelPriceSelection;
    private SharedPreferences sPerfs;
    private SharedPreferences.Editor sEdit;
    private final DivisionSettingDao divisionSettingDao;
    /**
     * The value "Liters" (any case) switches labels and reading values to liters. Any other value,
     * including an empty one, uses gallons. It is also appended directly to the under-minimum
     * alert text.
     */
    public String gallonLiter;
    /**
     * When it equals "EstimateGallon" (any case), the estimated-cost block is hidden in gallons
     * and reading modes.
     */
    private String invoice_title;
    private boolean sameDay;
    private double sameDatFeeAmount=0;
    /**
     * Division of the first address. Its settings drive every row, even for addresses in other
     * divisions. It stays null for an empty list, and then no division setting is read.
     */
    private Division division;
    /**
     * Option names from the RADIO_BUTTON_OPTIONS setting, in setting order. Its size (0 to 3)
     * decides which reading radio buttons show and which one starts checked.
     */
    private ArrayList<String> radioBtnOptionsList=new ArrayList<>();
    public static boolean isFuelUpdateDialogShow=false;
    /**
     * The tank most recently handled in showFuelViewByExpand's loop. It is shared across rows, so
     * listeners read their own tank from view tags rather than from this field.
     */
    FuelTank fuelTank=null;
    /**
     * Objects from priceZoneObj that map fuel type id keys to fee amounts. Each row build
     * reassigns them, so listeners of earlier rows see the latest objects.
     */
    private JSONObject fuelAdditiveFee,outOfFuelFee;
    /**
     * Fees for the fuel type of the row being built. With a null priceZoneObj they keep whatever
     * the previous row, or the starting 0, left.
     */
    float feeAddictive=0.0f,outOfFuel=0.0f;
    /**
     * Tank container of the holder bound most recently. MyReceiver indexes into it, so a broadcast
     * always acts on that row, not on a chosen one.
     */
    LinearLayout llTankFuels;
    private String otherSize;
    /**
     * May be null. Its "price_differential", "fuel_additive_fee" and "out_of_fuel_fee" objects are
     * read with optJSONObject, so a missing key yields null and then a fee or zone price of 0.
     */
    private final JSONObject priceZoneObj;
    private final MyReceiver receiver = new MyReceiver();

    /**
     * Loads the fuel types, the unit and invoice preferences and the division settings. Settings
     * are read only when the list has at least one address, using that first address's division.
     * The constructor also registers MyReceiver, so every instance needs a matching detach from
     * its RecyclerView.
     */
    public AddressAdapter(Context context, ArrayList<Address> addressList, boolean isCustProfile, JSONObject priceZoneObj) {
        this.context = context;
        this.addressList = addressList;
        this.isCustProfile = isCustProfile;
        this.priceZoneObj=priceZoneObj;
        FuelTypeDao fuelTypeDao = new FuelTypeDao(context);
        fuelTypeList = fuelTypeDao.getFuelTypes();
        vehicleSizeDao = new VehicleSizeDao(context);
        divisionSettingDao = new DivisionSettingDao(context);
        DivisionDao divisionDao = new DivisionDao(context);
        addValueInFuelType();

        // sPerfs and sEdit point at the default preferences. getOtherValueInTankGauge reassigns
        // them to the same store before it writes gauge entries.
        sPerfs = PreferenceManager.getDefaultSharedPreferences(context);
        sEdit = sPerfs.edit();

        fuelPriceSelection= sPerfs.getString("fuel_price_enabled_","");
        gallonLiter = sPerfs.getString("gallon_liter", "");
        invoice_title = sPerfs.getString("invoice_title_", "");
        fuelAdditiveFee=new JSONObject();
        outOfFuelFee=new JSONObject();

        if (addressList.size() > 0) {
            division = divisionDao.getDivisionDetailsByDivisionId(addressList.get(0).getDivisionId());
            if (division != null) {
                if (divisionSettingDao.getDivisionCompanySettings(division.getId(), Constants.MINIMUM_GALLONS) != null) {
                    min_gallons = divisionSettingDao.getDivisionCompanySettings(division.getId(), Constants.MINIMUM_GALLONS).getGetDropDownValue();
                }
                if(divisionSettingDao.getDivisionCompanySettings(division.getId(),"same_day_fee_amount")!=null) {
                    // An empty setting value counts as "0". Any other non-numeric value makes
                    // Double.parseDouble throw NumberFormatException out of the constructor.
                    sameDatFeeAmount = Double.parseDouble(!divisionSettingDao.getDivisionCompanySettings(division.getId(), "same_day_fee_amount").getGetDropDownValue().isEmpty() ? divisionSettingDao.getDivisionCompanySettings(division.getId(), "same_day_fee_amount").getGetDropDownValue() : "0");
                }

                if(divisionSettingDao.getDivisionCompanySettings(division.getId(),"same_day_delivery")!=null) {
                    // Boolean.parseBoolean yields true only for "true" in any case. Any other text
                    // gives false.
                    sameDay = Boolean.parseBoolean(divisionSettingDao.getDivisionCompanySettings(division.getId(), "same_day_delivery").getGetDropDownValue());
                }
                Log.i("sameDatFeeAmount==>",sameDatFeeAmount+"->"+invoice_title);
                String[] items;
                radioBtnOptionsList=new ArrayList<>();
                if (divisionSettingDao.getDivisionCompanySettings(division.getId(), Constants.RADIO_BUTTON_OPTIONS) != null) {
                    // Splits on bare commas without trimming, so "Tank Reading, Amount" yields "
                    // Amount" with a leading space. That entry would not equal the option names
                    // compared in showFuelViewByExpand.
                    items = divisionSettingDao.getDivisionCompanySettings(division.getId(), Constants.RADIO_BUTTON_OPTIONS).getGetDropDownValue().split(",");
                    for (int i = 0; i < items.length; i++) {
                        if (items[i].contains(","))
                            items[i].replace(",", "");
                        radioBtnOptionsList.add(items[i]);

                    }
                }

            }

        }

        // Each adapter instance registers its own receiver for the "action" broadcast. It is
        // unregistered when the adapter leaves its RecyclerView.
        context.registerReceiver(receiver, new IntentFilter("action"));
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Pairs with the single registration in the constructor. A second detach without a new
        // adapter would make unregisterReceiver throw IllegalArgumentException, because the
        // receiver is no longer registered.
        context.unregisterReceiver(receiver);
    }

    /**
     * Profile mode uses address_view and delivery mode uses choose_multiple_address. The holder
     * then looks up only the views of the matching layout, leaving the other mode's fields null.
     */
    @NonNull
    @Override
    public AddressViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (isCustProfile)
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.address_view, parent, false);
        else
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_multiple_address, parent, false);

        return new AddressViewHolder(view);

    }

    /**
     * In profile mode it shows the address and highlights selectedPosition. In delivery mode it
     * syncs the checkbox with the address's selection and may expand the tank rows. Row 0 also
     * pushes the billing-address choice to DeliveryFrag, and the other rows reset their tank
     * values unless a previous order is being refilled.
     */
    @Override
    public void onBindViewHolder(@NonNull final AddressViewHolder cardViewHolder, final int position) {
        // Stored on every bind, so after a scroll or rebind it points at whichever holder was
        // bound last.
        llTankFuels = cardViewHolder.llTankFuel;
        final Address address = addressList.get(position);
        if (isCustProfile) {
            cardViewHolder.tvAddress.setText(Utils.getAddress(address, context));
            // An address type that is empty or the literal text "null" hides the type row. The
            // text is still set below, so a hidden row holds " null".
            if (TextUtils.isEmpty(address.getAddressType())
                    || address.getAddressType().equalsIgnoreCase("null"))
                cardViewHolder.llAddressType.setVisibility(View.GONE);
            else {
                cardViewHolder.llAddressType.setVisibility(View.VISIBLE);
            }
            cardViewHolder.tvAddressType.setText(" " + address.getAddressType());
            if (selectedPosition == position) {
                cardViewHolder.llAddress.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
            } else {
                cardViewHolder.llAddress.setBackgroundColor(context.getResources().getColor(R.color.white));
            }
            cardViewHolder.llAddress.setTag(addressList.get(position));
            // A tap records the row, sends its address id and position to CustomerProfileFrag, and
            // rebinds every row so the highlight moves from the old row to the new one.
            cardViewHolder.llAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Address temp = (Address) v.getTag();
                    selectedPosition = position;
                   CustomerProfileFrag.getInstance().getAddressId(temp.getId(), position,true);
                    notifyDataSetChanged();
                }
            });
        } else {
            cardViewHolder.cbDeliveryAddress.setText(Utils.getAddress(address, context));
            final SharedPrefDelivery sharedPrefDelivery = new SharedPrefDelivery(context);

            // An already selected address expands during the bind. isHide is true here, so
            // showFuelViewByExpand takes its build branch and leaves isHide false afterwards.
            if (address.isSelected()) {
                isHide = address.isSelected();
                cardViewHolder.vvView.setBackgroundColor(context.getResources().getColor(R.color.white));
                showFuelViewByExpand(cardViewHolder, position, address);
            }else {
                cardViewHolder.vvView.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
            }

            // The listener is removed before the checkbox is changed from code so that
            // clickAddress does not run, and it is added back once the state is set.
            cardViewHolder.cbDeliveryAddress.setOnCheckedChangeListener(null);

            if (position == 0) {
                // A "yes" from SharedPrefDelivery keeps row 0's stored selection, and DeliveryFrag
                // gets the saved same-as-billing choice. Otherwise row 0 is forced checked and
                // expanded with every tank reset to empty values, and DeliveryFrag is told true.
                if(sharedPrefDelivery.getDiaogValue().equalsIgnoreCase("yes")){
                    isHide = address.isSelected();
                    cardViewHolder.cbDeliveryAddress.setChecked(address.isSelected());
                    showFuelViewByExpand(cardViewHolder, position, address);
                    address.setSelected(address.isSelected());
                    DeliveryFrag.getInstance().setInDeliveryDetails(sharedPrefDelivery.getIS_SAME_AS_BILLING_ADDRESS_CHECK(), false);
                }else {
                    isHide = true;
                    cardViewHolder.cbDeliveryAddress.setChecked(isHide);
                    for (int i = 0; i < address.getFuelTypesArrayList().size(); i++) {
                        setByDaefultForUncheckFill(i, address);
                    }
                    showFuelViewByExpand(cardViewHolder, position, address);
                    address.setSelected(address.isSelected());
                    DeliveryFrag.getInstance().setInDeliveryDetails(true,false);
                }
            } else {
                // When the form is not a reorder, each tank on rows after the first is blanked.
                // Each call also zeroes the address total and DeliveryFrag's total.
                if (!sharedPrefDelivery.getIsPreviousFormForAddress()) {
                    for (int i = 0; i < address.getFuelTypesArrayList().size(); i++) {
                       setByDaefultForUncheckFill(i, address);
                    }
                }
                cardViewHolder.cbDeliveryAddress.setChecked(address.isSelected());
            }

            cardViewHolder.cbDeliveryAddress.setOnCheckedChangeListener(new clickAddress(cardViewHolder, position, address));

            cardViewHolder.ivExpand.setTag(position);
            // Toggles the card only when the address has tanks. Whether it opens or closes depends
            // on the shared isHide, which the last build or collapse on any row left behind.
            cardViewHolder.ivExpand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (address.getFuelTypesArrayList() != null && address.getFuelTypesArrayList().size() > 0) {
                        showFuelViewByExpand(cardViewHolder, position, address);
                    }
                }
            });
        }
    }

    /**
     * Clears tank i's gauge, cost and quantity and sets its reading back to liter or gallon by the
     * unit preference. Because it is called once per tank, the address total and DeliveryFrag's
     * total are zeroed on every call.
     */
    private void setByDaefultForUncheckFill(int i, Address address) {
        address.getFuelTypesArrayList().get(i).setTankGauge("");
        address.getFuelTypesArrayList().get(i).setEstimateCost("");
        address.getFuelTypesArrayList().get(i).setQuantity("");
        if (gallonLiter.equalsIgnoreCase("Liters")) {
            address.getFuelTypesArrayList().get(i).setReadingValue("liter");
        } else {
            address.getFuelTypesArrayList().get(i).setReadingValue("gallon");
        }
        address.setTotal(0.0F);
        DeliveryFrag.getInstance().setTotalGallons(0.0F);
    }

    /**
     * Returns the base price plus the customer's price differential plus the zone price for the
     * fuel type, as a float string. Example: base "3.00", differential "0.50", zone 0.25 gives
     * "3.75". An empty differential, or a sum of 0 or less, returns the base unchanged, and the
     * zone price is then dropped too.
     */
    private String calculateDifferentialPrice(String fuelPrice,int fuelTypeId){
        Float zonePrice = 0.0F;
        Float priceAfterCalculating;
        if(priceZoneObj != null){
            zonePrice = getZonePrice(priceZoneObj.optJSONObject("price_differential"),fuelTypeId);
        }
        Log.i("fuel_id===>",""+fuelTypeId);
        Log.i("zone_price===>",""+zonePrice);
        String priceDiff = "0.0";
        final CustomerDao customerDao=new CustomerDao(context);
        final Customer customer = customerDao.getCustomer();
        // The customer is read from CustomerDao on every call, and its differential is also copied
        // onto the first address each time a price is computed.
        addressList.get(0).setPriceDifferential(customer.getPriceDifferential());
        priceDiff = customer.getPriceDifferential();

        if(!TextUtils.isEmpty(priceDiff)){
            // Both strings must parse as floats. A non-numeric base price or differential throws
            // NumberFormatException to the pricing code that called this.
            priceAfterCalculating = Float.parseFloat(fuelPrice) + Float.parseFloat(priceDiff) + zonePrice;
            if(priceAfterCalculating > 0){
                fuelPrice = String.valueOf(priceAfterCalculating);
                Log.e("valueTobe","==priceAfterCalculating==>"+fuelPrice);
                return fuelPrice;
            }else{
                Log.e("valueTobe","==price1==>"+fuelPrice);
                return fuelPrice;
            }

        }else {
            Log.e("valueTobe","==price2==>"+fuelPrice);
            return fuelPrice;
        }
    }

    /**
     * Scans the JSON keys and returns the value of the first key whose integer equals fuelTypeId.
     * Example: {"3":"0.25","5":"0.40"} with id 5 gives 0.40. A key or value that fails to parse is
     * logged and skipped. A null or empty object, or no matching key, gives 0.
     */
    private Float getZonePrice(JSONObject jsonObject,int fuelTypeId) {
        float zone_price = 0.0f;
        if(jsonObject!=null) {
            if(jsonObject.length() > 0) {
                Iterator keys = jsonObject.keys();
                for (int i = 0; i < jsonObject.length(); i++) {
                    try {
                        String key = keys.next().toString();
                        String value = jsonObject.getString(key);
                        int id = Integer.parseInt(key);
                        if (id == fuelTypeId) {
                            zone_price = Float.parseFloat(value);
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            else
                zone_price = 0.0f;
        }
        Log.i("fuelZoneprice",""+zone_price);
        return zone_price;
    }

    /**
     * Returns the additive fee for the tank's fuel type and sets the tank's feeAdditive flag. The
     * flag is cleared on each key tried and ends true only when a key matches and isPress is true.
     * With a null or empty object the flag is left as it was. Example: {"2":"5"}, type 2, isPress
     * true gives 5 and a flag of true.
     */
    private Float getAdditiveFee(JSONObject jsonObject,FuelTank fuelTank,Boolean isPress) {
        float addictive = 0.0f;
        if(jsonObject!=null) {
            if(jsonObject.length()>0) {
                Iterator keys = jsonObject.keys();
                for (int i = 0; i < jsonObject.length(); i++) {
                    try {
                        String key = keys.next().toString();
                        String value = jsonObject.getString(key);
                        fuelTank.setFeeAdditive(false);
                        int k = Integer.parseInt(key);
                        if (k == fuelTank.getFuelTypeId()) {
                            if(isPress){
                                fuelTank.setFeeAdditive(true);
                            }else {
                                fuelTank.setFeeAdditive(false);
                            }
                            addictive = Float.parseFloat(value);
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }else {
                addictive = 0.0f;
            }
        }
        Log.i("feeAdditive",""+addictive);
        return addictive;
    }

    /**
     * Either builds the card's tank rows or collapses them, depending on isHide. The build branch
     * inflates one add_fuel_tank_gauge row per tank, in the address's tank order, and wires that
     * row's listeners. Because calculateTotal finds a tank's row by its index in the address list,
     * child order in llTankFuel must keep matching that list.
     */
    private void showFuelViewByExpand(AddressViewHolder cardViewHolder, int position, Address address) {
        selectedPosition = position;
        if (isHide) {
            cardViewHolder.ivExpand.setImageDrawable(context.getResources().getDrawable(R.drawable.drwable_up));
            address.setSelected(isHide);
            // The checkbox is updated with its listener removed so that clickAddress does not run
            // showFuelViewByExpand again from inside this call.
            cardViewHolder.cbDeliveryAddress.setOnCheckedChangeListener(null);
            cardViewHolder.cbDeliveryAddress.setChecked(isHide);
            cardViewHolder.cbDeliveryAddress.setOnCheckedChangeListener(new clickAddress(cardViewHolder, position, address));
            // Old rows are removed first, so expanding twice does not add a second set of rows.
            if (cardViewHolder.llTankFuel.getChildCount() > 0) {
                cardViewHolder.llTankFuel.removeAllViews();
            }
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            address.setFuelTypesArrayList(address.getFuelTypesArrayList());

            // Collects the tanks that actually get a row. After the loop it replaces the address's
            // tank list, so a null tank drops out of the address.
            ArrayList<FuelTank> fuelTankArrayList = new ArrayList<FuelTank>();
            for (int l = 0; l < address.getFuelTypesArrayList().size(); l++) {
                cardViewHolder.tvSelectFuel.setVisibility(View.GONE);
                final SharedPrefDelivery sharedPrefDelivery = new SharedPrefDelivery(context);
                // The preferences and the most recent order are re-read for every tank, not once
                // per call.
                final OrderDelivery recentOrderDelivery = new OrderDeliveryDao(context).getRecentOrderDelivery();
                FuelTank fuelTankOld = null;
                // In a reorder, the recent order's addresses are first merged by id, then tank l
                // of its first address is taken. That address must have at least l+1 tanks, or get
                // throws IndexOutOfBoundsException.
                if (sharedPrefDelivery.getIsPreviousFormForAddress() && address.getIsPrevious()) {
                    setAddressUniqueList(recentOrderDelivery);
                    fuelTankOld = recentOrderDelivery.getAddressArrayList().get(0).getFuelTypesArrayList().get(l);
                    fuelTank = fuelTankOld;
                } else {
                    fuelTank = address.getFuelTypesArrayList().get(l);
                }

                // The ids are compared as parsed integers, so a non-numeric id throws
                // NumberFormatException. On a match the row uses this address's own tank, and in
                // amount mode it copies the previous order's estimated cost onto it.
                if (fuelTank != null && Integer.parseInt(fuelTank.getId()) == Integer.parseInt(address.getFuelTypesArrayList().get(l).getId())) {
                    fuelTank = address.getFuelTypesArrayList().get(l);
                    if (fuelTank.getReadingValue().equalsIgnoreCase("amount") && fuelTankOld != null) {
                        fuelTank.setEstimateCost(fuelTankOld.getEstimateCost());
                    }
                }

                if (fuelTank != null) {

                    fuelTankArrayList.add(fuelTank);
                    // Each row is inflated without a parent and then added in loop order, so the
                    // child index equals the number of tanks added before it.
                    final View view = vi.inflate(R.layout.add_fuel_tank_gauge, null, false);
                    cardViewHolder.llTankFuel.addView(view);

                    final TextView tvTankFuel = view.findViewById(R.id.tv_tank_fuel);
                    final TextView tvTankSize = view.findViewById(R.id.tv_tank_size);
                    final TextView tvQuestion = view.findViewById(R.id.tv_Question);
                    final TextView tvValue = view.findViewById(R.id.tv_Value);
                    final TextView tvMinValue = view.findViewById(R.id.tv_min_value);
                    final TextView tvGalloms = view.findViewById(R.id.tv_estimate_gallons_title);
                    final TextView tvTotalDueTitle = view.findViewById(R.id.tv_estimate_cost_title);
                    final Spinner spTankGauge = view.findViewById(R.id.sp_tank_gauge);
                    final ImageView ivRemoveTankFuel = view.findViewById(R.id.iv_remove_tank_fuel);
                    final RelativeLayout rlTankGauge = view.findViewById(R.id.rl_tank_gauge);
                    final RadioGroup rgReadings = view.findViewById(R.id.rg_readings);
                    final RadioButton rbReading = view.findViewById(R.id.rb_tank_reading);
                    final RadioButton rbgallons = view.findViewById(R.id.rb_no_gauge);
                    final RadioButton rbAmount = view.findViewById(R.id.rb_amount);
                    final LinearLayout llReading = view.findViewById(R.id.ll_tank_readings);
                    final LinearLayout llNoGallons = view.findViewById(R.id.ll_no_gallons);
                    final AppCompatAutoCompleteTextView etGallons = view.findViewById(R.id.et_gallons);
                    final TextView tvCost = view.findViewById(R.id.tv_estimated_cost);
                    final TextView tvQuantity = view.findViewById(R.id.tv_quantity);
                    final TextView tvText = view.findViewById(R.id.tv_text_gallons);
                    final LinearLayout llGallos = view.findViewById(R.id.ll_gallons);
                    final LinearLayout llTotalDue = view.findViewById(R.id.ll_estimate_cost);
                    final ConstraintLayout rlFuel_Addicitive = view.findViewById(R.id.rl_fuel_additive);
                    final RadioGroup rgfuelAdditive=view.findViewById(R.id.rg_fuel_additive);
                    final RadioButton rbfuelAdditiveNo = view.findViewById(R.id.rb_fuel_additive_no);
                    final RadioButton rbfuelAdditiveYes = view.findViewById(R.id.rb_fuel_additive_yes);
                    final TextView tvFuelAddictivePrice=view.findViewById(R.id.tv_fuel_additive_price);
                    final LinearLayoutCompat llOutOfFuel = view.findViewById(R.id.ll_out_of_fuel);
                    final RadioGroup rgOutOfFuel=view.findViewById(R.id.rg_out_of_fuel);
                    final RadioButton rbOutOfFuel = view.findViewById(R.id.rb_out_of_fuel_yes);
                    final TextView tvOutOfFuelMessage = view.findViewById(R.id.tv_out_of_fuel_message);
                    // A fresh six-value suggestion list for this row. setAdapter replaces it again
                    // when gallons mode is set up.
                    gauageList = new ArrayList<>();
                    gauageList.add("100");
                    gauageList.add("150");
                    gauageList.add("200");
                    gauageList.add("250");
                    gauageList.add("300");
                    gauageList.add("350");
                    if(priceZoneObj != null){
                        fuelAdditiveFee=priceZoneObj.optJSONObject("fuel_additive_fee");
                        outOfFuelFee=priceZoneObj.optJSONObject("out_of_fuel_fee");
                        // With isPress false, both lookups also clear the tank's additive and
                        // out-of-fuel flags whenever the object has keys. Every rebuild therefore
                        // starts the tank with both choices off.
                        feeAddictive=getAdditiveFee(fuelAdditiveFee,fuelTank,false);
                        outOfFuel=getoutOfFuelFee(outOfFuelFee,fuelTank,false);
                    }
                    if(feeAddictive>0) {
                        rlFuel_Addicitive.setVisibility(View.VISIBLE);
                        tvFuelAddictivePrice.setText("Fee : " + "$" + feeAddictive);
                    }else {
                        rlFuel_Addicitive.setVisibility(View.GONE);
                    }

                    tvOutOfFuelMessage.setVisibility(rbfuelAdditiveYes.isChecked() ? View.VISIBLE : View.GONE);
                    if(outOfFuel>0) {
                       llOutOfFuel.setVisibility(View.VISIBLE);
                    }else
                        llOutOfFuel.setVisibility(View.GONE);

                    // Checked before the additive group gets its listener, so setting the default
                    // No does not run getAdditiveFee.
                    rbfuelAdditiveNo.setChecked(true);
                    rgOutOfFuel.setTag(address.getFuelTypesArrayList().get(l));
                    // The tank comes from the group's tag, not the shared fuelTank field. Yes sets
                    // the tank's out-of-fuel flag and shows the message. Any other button clears
                    // the flag and hides it.
                    rgOutOfFuel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup radioGroup, int i) {
                            FuelTank fuelTank=(FuelTank) rgOutOfFuel.getTag();
                            RadioButton radioButton=radioGroup.findViewById(i);
                            if(radioButton==rbOutOfFuel){
                                getoutOfFuelFee(outOfFuelFee,fuelTank,true);
                                tvOutOfFuelMessage.setVisibility(View.VISIBLE);
                            }else {
                                getoutOfFuelFee(outOfFuelFee,fuelTank,false);
                                tvOutOfFuelMessage.setVisibility(View.GONE);
                            }
                        }
                    });
                    if(feeAddictive>0){
                        rlFuel_Addicitive.setVisibility(View.VISIBLE);
                        tvFuelAddictivePrice.setText("Fee : "+"$"+feeAddictive);
                    }else
                        rlFuel_Addicitive.setVisibility(View.GONE);

                    tvFuelAddictivePrice.setVisibility(rbfuelAdditiveYes.isChecked() ? View.VISIBLE : View.GONE);
                    rgfuelAdditive.setTag(address.getFuelTypesArrayList().get(l));
                    // Yes sets the tank's feeAdditive flag through getAdditiveFee and shows the
                    // fee text. No clears it. The gallons TextWatcher later reads this flag to add
                    // the fee to the shown cost.
                    rgfuelAdditive.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup radioGroup, int i) {
                            FuelTank fuelTank=(FuelTank) rgfuelAdditive.getTag();
                            RadioButton radioButton=radioGroup.findViewById(i);
                            if(radioButton==rbfuelAdditiveYes){
                                getAdditiveFee(fuelAdditiveFee,fuelTank,true);
                                tvFuelAddictivePrice.setVisibility(View.VISIBLE);
                           }else {
                                getAdditiveFee(fuelAdditiveFee,fuelTank,false);
                                tvFuelAddictivePrice.setVisibility(View.GONE);
                            }
                        }
                    });

                    // When the compass_package string resource equals one particular package name,
                    // the reading option is labelled as filling the tank. Later branches for the
                    // same check hide the gauge spinner and order the whole tank size.
                    if ("com.welnelor.pacificenergygroup".equalsIgnoreCase(context.getString(R.string.compass_package))) {
                        rbReading.setText(context.getString(R.string.fill_tank));
                    }
                    if (gallonLiter.equalsIgnoreCase("Liters")) {
                        rbgallons.setText(R.string.no_of_liters);
                        tvGalloms.setText(R.string.estimate_liter);
                    } else {
                        rbgallons.setText(R.string.no_gallons);
                        tvGalloms.setText(R.string.estimate_gallon);
                    }
                    rbgallons.setChecked(true);

                    // This only makes the listed options visible. Buttons not listed keep the
                    // visibility the layout gives them. Names are matched ignoring case, and
                    // unknown names are skipped.
                    if(radioBtnOptionsList.size()>0){
                        for (int i=0;i<radioBtnOptionsList.size();i++){
                            if(radioBtnOptionsList.get(i).equalsIgnoreCase("No. of Gallons") || radioBtnOptionsList.get(i).equalsIgnoreCase("No. of Liters")){
                                rbgallons.setVisibility(View.VISIBLE);
                                continue;
                            }else if(radioBtnOptionsList.get(i).equalsIgnoreCase("Tank Reading")){
                                rbReading.setVisibility(View.VISIBLE);
                                continue;
                            }else if(radioBtnOptionsList.get(i).equalsIgnoreCase("Amount")){
                                rbAmount.setVisibility(View.VISIBLE);
                                continue;
                            }

                        }
                        // With one option, that option is checked, so the row starts in the only
                        // allowed mode.
                        if(radioBtnOptionsList.size()==1){
                            tvQuestion.setText(context.getString(R.string.one_option_text));
                            if(radioBtnOptionsList.get(0).equalsIgnoreCase("No. of Gallons") || radioBtnOptionsList.get(0).equalsIgnoreCase("No. of Liters")){
                                rbgallons.setChecked(true);
                            }else if(radioBtnOptionsList.get(0).equalsIgnoreCase("Tank Reading")){
                              rbReading.setChecked(true);

                            }else if(radioBtnOptionsList.get(0).equalsIgnoreCase("Amount")){
                               rbAmount.setChecked(true);
                            }
                        }else if(radioBtnOptionsList.size()==2){
                            // With two options, the first matching rule wins. If gallons or liters
                            // is absent, reading is checked. If reading is absent, gallons is
                            // checked. If amount is absent, gallons is checked. Example: ["Tank
                            // Reading","Amount"] checks reading.
                            if(!(radioBtnOptionsList.get(0).equalsIgnoreCase("No. of Gallons") || radioBtnOptionsList.get(1).equalsIgnoreCase("No. of Gallons") || radioBtnOptionsList.get(0).equalsIgnoreCase("No. of Liters") || radioBtnOptionsList.get(1).equalsIgnoreCase("No. of Liters"))){
                                rbReading.setChecked(true);
                                tvQuestion.setText(context.getString(R.string.one_option_text));
                            }else if(!(radioBtnOptionsList.get(0).equalsIgnoreCase("Tank Reading") || radioBtnOptionsList.get(1).equalsIgnoreCase("Tank Reading"))){
                                rbgallons.setChecked(true);
                                tvQuestion.setText(context.getString(R.string.one_option_text));
                            }else if(!(radioBtnOptionsList.get(0).equalsIgnoreCase("Amount") || radioBtnOptionsList.get(1).equalsIgnoreCase("Amount"))){
                                rbgallons.setChecked(true);
                                tvQuestion.setText(context.getString(R.string.one_option_text));
                            }
                        }else if(radioBtnOptionsList.size()==3){
                            // With three options, gallons stays checked from the earlier default
                            // and only the question text changes.
                            tvQuestion.setText(context.getString(R.string.one_option_text));
                        }
                    }else {
                        // With no option setting, gallons and reading are offered, amount is
                        // hidden, and gallons stays checked.
                        rbgallons.setVisibility(View.VISIBLE);
                        rbReading.setVisibility(View.VISIBLE);
                        rbAmount.setVisibility(View.GONE);
                        tvQuestion.setText(context.getString(R.string.one_option_text));
                    }


                    // min_gallons may be null or non-numeric. Both cases are caught and the hint
                    // shows 0.
                    int value = 0;
                    try {
                        value = Integer.parseInt(min_gallons);
                    } catch (NumberFormatException e) {
                        Log.e("minValue", "==>" + e.getMessage());
                    }

                    tvMinValue.setText("(Min value is " + value + ")");

                    if (invoice_title.equalsIgnoreCase("EstimateGallon")) {
                        llTotalDue.setVisibility(View.GONE);
                    } else {
                        llTotalDue.setVisibility(View.VISIBLE);
                    }

                    // The display name is looked up by the tank's fuel type id. A missing type
                    // leaves the name blank, and a blank name disables the spinner once it reports
                    // a selection.
                    FuelTypes fuelTypes = new FuelTypeDao(context).getFuelTypes(address.getFuelTypesArrayList().get(l).getFuelTypeId());

                    if (fuelTypes != null && fuelTypes.getName() != null) {
                        tvTankFuel.setText(fuelTypes.getName());
                    }
                    tvTankSize.setText(fuelTank != null ? fuelTank.getTankSize() : "");

                    // Spinner entries come from the division's TANK_GAUGE setting, split on
                    // commas. tankGaugeReadings is one field shared by every row: each row refills
                    // the same list, so all spinners show the same entries. With no division or no
                    // such setting the list keeps whatever it held.
                    if (division != null && divisionSettingDao.getDivisionCompanySettings(division.getId(), Constants.TANK_GAUGE) != null) {
                        String[] tankGaugeItems = divisionSettingDao.getDivisionCompanySettings(division.getId(), Constants.TANK_GAUGE).getGetDropDownValue().split(",");
                        if (tankGaugeItems.length > 0 && tankGaugeReadings.size() > 0) {
                            tankGaugeReadings.clear();
                        }
                        for (int i = 0; i < tankGaugeItems.length; i++) {
                            tankGaugeReadings.add(tankGaugeItems[i]);
                        }
                    }
                    tankGaugeAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, tankGaugeReadings);
                    tankGaugeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spTankGauge.setAdapter(tankGaugeAdapter);

                    // If the tank size text names a vehicle size, the reading choices are hidden
                    // and gallons is forced. The minimum hint is then hidden, and the focus-loss
                    // minimum check returns early, for this row.
                    VehicleSize vehicleSize = vehicleSizeDao.getVehicleByName(tvTankSize.getText().toString().trim());
                    if (vehicleSize != null) {
                        tvQuestion.setVisibility(View.GONE);
                        rgReadings.setVisibility(View.GONE);
                        rbgallons.setChecked(true);
                    }

                    if (rbgallons.isChecked() && vehicleSize == null) {
                        tvMinValue.setVisibility(View.VISIBLE);
                    } else {
                        tvMinValue.setVisibility(View.GONE);
                    }

                    // A tap anywhere on the gauge area opens the spinner and sets the shared
                    // isSelected flag.
                    rlTankGauge.setOnClickListener(clickView -> {
                        isSelected = true;
                        spTankGauge.performClick();
                    });

                    // Reorder path: the row's mode and values are restored from the tank's saved
                    // reading value, which is one of tank_reading, gallon, liter or amount. Any
                    // other value leaves the mode at its defaults.
                    if (sharedPrefDelivery.getIsPreviousFormForAddress() && address.getIsPrevious()) {
                        if (fuelTank != null) {
                            if (fuelTank.getReadingValue().equalsIgnoreCase("tank_reading")) {
                                rbReading.setChecked(true);
                                tvText.setText(context.getResources().getString(R.string.reading));
                                if ("com.welnelor.pacificenergygroup".equalsIgnoreCase(context.getString(R.string.compass_package))) {
                                    llReading.setVisibility(View.GONE);
                                } else {
                                    llReading.setVisibility(View.VISIBLE);
                                }
                                llNoGallons.setVisibility(View.GONE);
                                llGallos.setVisibility(View.VISIBLE);
                                if (fuelTank != null) {
                                    spTankGauge.setSelection(tankGaugeReadings.indexOf(fuelTank.getTankGauge()));//set last value has been selected
                                }
                                if (fuelTank != null) {
                                    // In this path etGallons has not been filled, so the quantity
                                    // parses as 0 and each pricing route works on 0. The
                                    // proportional calculateTotal returns 0 for a quantity of 0.
                                    String price = "0.0";
                                    if (fuelTypes != null && fuelTypes.getPrice() != null) {
                                        price = fuelTypes.getPrice();
                                    }
                                    float total = 0;
                                    if (fuelPriceSelection.equalsIgnoreCase("propotional_price")) {
                                        PropotionalPriceDao propotionalPriceDao = new PropotionalPriceDao(context);
                                        PropotionalPrice propotionalPrice = propotionalPriceDao.getPriceByFuelId(fuelTypes != null ? fuelTypes.getId() : 0);
                                        if (propotionalPrice != null) {
                                            String quantity = !TextUtils.isEmpty(etGallons.getText().toString()) ? etGallons.getText().toString() : "0";
                                            if (quantity.contains("$")) {
                                                quantity = quantity.replace("$", "");
                                            }
                                            total = calculateTotal(Float.parseFloat(!TextUtils.isEmpty(quantity) ? quantity : "0"), propotionalPrice,fuelTypes.getId());
                                        } else {
                                            String priceAfterCalculating=calculateDifferentialPrice(price,fuelTypes.getId());
                                            String quantity = !TextUtils.isEmpty(etGallons.getText().toString()) ? etGallons.getText().toString() : "0";
                                            if (quantity.contains("$")) {
                                                quantity = quantity.replace("$", "");
                                            }
                                            total = Float.parseFloat(!TextUtils.isEmpty(quantity) ? quantity : "0") * Float.parseFloat(priceAfterCalculating);
                                        }
                                    } else if (fuelPriceSelection.equalsIgnoreCase("range_price")) {
                                        String quantity = !TextUtils.isEmpty(etGallons.getText().toString()) ? etGallons.getText().toString() : "0";
                                        if (quantity.contains("$")) {
                                            quantity = quantity.replace("$", "");
                                        }
                                        if (quantity.contains("%")) {
                                            quantity = quantity.replace("%", "");
                                        }
                                        RangeFuelPriceDao rangeFuelPriceDao = new RangeFuelPriceDao(context);
                                        RangeFuelPrice rangeFuelPrice = rangeFuelPriceDao.getRangePriceByQuantity(fuelTypes != null ? fuelTypes.getId() : 0, Float.parseFloat(quantity));
                                        if (rangeFuelPrice != null) {
                                            String ppg=calculateDifferentialPrice(rangeFuelPrice.getPpg(),fuelTypes.getId());
                                            total = Float.parseFloat(ppg) * Float.parseFloat(quantity);
                                        } else {
                                            String priceAfterCalculating=calculateDifferentialPrice(price,fuelTypes.getId());
                                            total = Float.parseFloat(!TextUtils.isEmpty(quantity) ? quantity : "0") * Float.parseFloat(priceAfterCalculating);
                                        }
                                    }

                                    // The shown cost is stored on the tank. The tank total is then
                                    // read back from this row's views, by the tank's index in the
                                    // address list, before the address total is summed.
                                    tvCost.setText("$" + (Utils.convert2DecimalPlace(total)));
                                    fuelTank.setEstimateCost(tvCost.getText().toString());
                                    final int pos = getIndexPos(fuelTank, address);
                                    float tankTotal = calculateTotal(address, fuelTank.getReadingValue(), cardViewHolder.llTankFuel, pos);
                                    fuelTank.setTotal(tankTotal);
                                    Log.i("Total-->>", tankTotal + "");
                                    setGrandTotal(address);

                                }

                            } else if (fuelTank.getReadingValue().equalsIgnoreCase("gallon") || fuelTank.getReadingValue().equalsIgnoreCase("liter")) {
                                // The saved gauge value fills etGallons before its TextWatcher and
                                // focus listener are attached, so setting it here does not run
                                // their recalculation.
                                rbgallons.setChecked(true);

                                llGallos.setVisibility(View.GONE);
                                tvText.setText(context.getResources().getString(R.string.gallons));
                                llReading.setVisibility(View.GONE);
                                llNoGallons.setVisibility(View.VISIBLE);
                                etGallons.setText(fuelTank.getTankGauge());

                                selectedValue = etGallons.getText().toString();
                                setAdapter(etGallons);

                                if (fuelTank != null) {
                                    String price = "0.0";
                                    if (fuelTypes != null && fuelTypes.getPrice() != null) {
                                        price = fuelTypes.getPrice();
                                    }
                                    String quantity = !TextUtils.isEmpty(etGallons.getText().toString()) ? etGallons.getText().toString() : "0";
                                    if (quantity.contains("$")) {
                                        quantity = quantity.replace("$", "");
                                    }

                                    float total = 0;
                                    if (fuelPriceSelection.equalsIgnoreCase("propotional_price")) {
                                        PropotionalPriceDao propotionalPriceDao = new PropotionalPriceDao(context);
                                        PropotionalPrice propotionalPrice = propotionalPriceDao.getPriceByFuelId(fuelTypes != null ? fuelTypes.getId() : 0);
                                        if (propotionalPrice != null) {
                                            total = calculateTotal(Float.parseFloat(!TextUtils.isEmpty(quantity) ? quantity : "0"), propotionalPrice,fuelTypes.getId());
                                        } else {
                                            String priceAfterCalculating=calculateDifferentialPrice(price,fuelTypes.getId());
                                            total = Float.parseFloat(!TextUtils.isEmpty(quantity) ? quantity : "0") * Float.parseFloat(priceAfterCalculating);
                                        }
                                    } else if (fuelPriceSelection.equalsIgnoreCase("range_price")) {
                                        if (quantity.contains("%")) {
                                            quantity = quantity.replace("%", "");
                                        }
                                        RangeFuelPriceDao rangeFuelPriceDao = new RangeFuelPriceDao(context);
                                        RangeFuelPrice rangeFuelPrice = rangeFuelPriceDao.getRangePriceByQuantity(fuelTypes != null ? fuelTypes.getId() : 0, Float.parseFloat(quantity));
                                        if (rangeFuelPrice != null) {
                                            String ppg=calculateDifferentialPrice(rangeFuelPrice.getPpg(),fuelTypes.getId());
                                            total = Float.parseFloat(ppg) * Float.parseFloat(quantity);
                                        } else {
                                            String priceAfterCalculating=calculateDifferentialPrice(price,fuelTypes.getId());
                                            total = Float.parseFloat(!TextUtils.isEmpty(quantity) ? quantity : "0") * Float.parseFloat(priceAfterCalculating);
                                        }
                                    }

                                    tvCost.setText("$" + Utils.convert2DecimalPlace(total));

                                    final int pos = getIndexPos(fuelTank, address);
                                    fuelTank.setEstimateCost(tvCost.getText().toString());
                                    float tankTotal = calculateTotal(address, fuelTank.getReadingValue(), cardViewHolder.llTankFuel, pos);
                                    fuelTank.setTotal(tankTotal);
                                    Log.i("Total-->>", tankTotal + "");
                                    setGrandTotal(address);
                                }

                            } else if (fuelTank.getReadingValue().equalsIgnoreCase("amount")) {
                                // In amount mode etGallons holds the saved dollar amount. The
                                // quantity is that amount divided by the adjusted price per unit,
                                // not a product.
                                rbAmount.setChecked(true);
                                tvValue.setText(context.getResources().getString(R.string.dollar_amount));
                                tvMinValue.setVisibility(View.GONE);
                                tvText.setText(context.getResources().getString(R.string.amount));
                                llGallos.setVisibility(View.VISIBLE);
                                llReading.setVisibility(View.GONE);
                                llNoGallons.setVisibility(View.VISIBLE);
                                llTotalDue.setVisibility(View.GONE);
                                etGallons.setText(fuelTank.getEstimateCost());
                                selectedValue = etGallons.getText().toString();
                                setAdapterWithEmptyList(etGallons);

                                if (fuelTank != null) {
                                    String price = "0.0";
                                    if (fuelTypes != null && fuelTypes.getPrice() != null) {
                                        price = fuelTypes.getPrice();
                                    }
                                    float total = 0;
                                    // The amount comes from the tank's saved estimated cost with
                                    // "$" removed. Example: "$100.00" becomes "100.00".
                                    String quantity = !TextUtils.isEmpty(fuelTank.getEstimateCost()) ? fuelTank.getEstimateCost() : "0";
                                    if (quantity.contains("$")) {
                                        quantity = quantity.replace("$", "");
                                    }

                                    if (fuelPriceSelection.equalsIgnoreCase("propotional_price")) {
                                        PropotionalPriceDao propotionalPriceDao = new PropotionalPriceDao(context);
                                        PropotionalPrice propotionalPrice = propotionalPriceDao.getPriceByFuelId(fuelTypes != null ? fuelTypes.getId() : 0);
                                        if (propotionalPrice != null && !TextUtils.isEmpty(propotionalPrice.getMaxPrice())) {
                                            String priceAfterCalculating=calculateDifferentialPrice(propotionalPrice.getMaxPrice(),fuelTypes.getId());
                                            total = Float.parseFloat(quantity) / Float.parseFloat(priceAfterCalculating);
                                        } else {
                                            String priceAfterCalculating=calculateDifferentialPrice(price,fuelTypes.getId());
                                            total = Float.parseFloat(quantity) / Float.parseFloat(priceAfterCalculating);
                                        }
                                    } else if (fuelPriceSelection.equalsIgnoreCase("range_price")) {
                                        // Each range's adjusted price per unit gives a candidate
                                        // quantity, and the first candidate that falls inside its
                                        // own range wins. Example: ranges 0–100 at 4.00 and
                                        // 101–500 at 3.50 with $700 give 175 (outside) and then
                                        // 200 (inside), so 200. With no hit, the fuel type's base
                                        // price is used.
                                        String rangeQuantity = quantity.contains("%") ? quantity.replace("%", "") : quantity;
                                        RangeFuelPriceDao rangeFuelPriceDao = new RangeFuelPriceDao(context);
                                        boolean isExists = false;
                                        for (RangeFuelPrice rangeFuelPrice : rangeFuelPriceDao.getRangePriceByFuelId(fuelTypes.getId())) {
                                            float a = Float.parseFloat(rangeQuantity) / Float.parseFloat(calculateDifferentialPrice(rangeFuelPrice.getPpg(),fuelTypes.getId()));
                                            if (a >= Float.parseFloat(rangeFuelPrice.getGallonStartRange()) && a <= Float.parseFloat(rangeFuelPrice.getGallonEndRange())) {
                                                total = a;
                                                isExists = true;
                                                break;
                                            }
                                        }
                                        if (!isExists) {
                                            String priceAfterCalculating = calculateDifferentialPrice(price, fuelTypes.getId());
                                            total = (Float.parseFloat(quantity) / Float.parseFloat(priceAfterCalculating));
                                        }
                                    }

                                    // The cast drops the fraction, so 24.9 shows as "24". The same
                                    // whole number is stored as the tank's quantity and gauge,
                                    // while the cost shows the dollar amount.
                                    tvQuantity.setText((int) total + "");
                                    Log.e("checkVal", "=sharedPrefDelivery=>" + total);
                                    fuelTank.setQuantity(tvQuantity.getText().toString());
                                    fuelTank.setTankGauge(tvQuantity.getText().toString());
                                    tvCost.setText("$" + Utils.convert2DecimalPlace(Float.parseFloat(quantity)));
                                    fuelTank.setEstimateCost(tvCost.getText().toString());

                                    final int pos = getIndexPos(fuelTank, address);
                                    float tankTotal = calculateTotal(address, fuelTank.getReadingValue(), cardViewHolder.llTankFuel, pos);
                                    fuelTank.setTotal(tankTotal);
                                    Log.i("Total-->>", tankTotal + "");
                                    setGrandTotal(address);
                                }
                            }

                        }
                    } else {
                        //if it is not reordering form
                        if (fuelTank != null) {
                            // Not a reorder: the row's mode comes from whichever radio the option
                            // rules left checked, and the tank's reading value is set to match.
                            if (rbReading.isChecked()) {
                               fuelTank.setReadingValue("tank_reading");
                                tvText.setText(context.getResources().getString(R.string.reading));
                                spTankGauge.setSelection(0);
                                if ("com.welnelor.pacificenergygroup".equalsIgnoreCase(context.getString(R.string.compass_package))) {
                                    llReading.setVisibility(View.GONE);
                                } else {
                                    llReading.setVisibility(View.VISIBLE);
                                }
                                llNoGallons.setVisibility(View.GONE);
                                llGallos.setVisibility(View.VISIBLE);
                                if (invoice_title.equalsIgnoreCase("EstimateGallon")) {
                                    llTotalDue.setVisibility(View.GONE);
                                } else {
                                    llTotalDue.setVisibility(View.VISIBLE);
                                }
                                tvMinValue.setVisibility(View.GONE);
                                Log.e("checkVal","=setQuantityCost called1=>");
                                // getSelectedItem is null when tankGaugeReadings is empty, and
                                // toString would then throw. This path needs the TANK_GAUGE
                                // setting to have filled the list.
                                setQuantityCost(fuelTank,spTankGauge.getSelectedItem().toString(),tvTankFuel.getText().toString(), tvTankSize.getText().toString(), tvQuantity);
                            }
                            else if (rbgallons.isChecked()) {
                                // Gallons mode: suggestions come from the fixed list, the hint is
                                // 0, and the minimum hint shows unless the size is a vehicle size.
                                if (gallonLiter.equalsIgnoreCase("Liters")) {
                                    fuelTank.setReadingValue("liter");
                                } else {
                                    fuelTank.setReadingValue("gallon");
                                }
                                llGallos.setVisibility(View.GONE);
                                if (invoice_title.equalsIgnoreCase("EstimateGallon")) {
                                    llTotalDue.setVisibility(View.GONE);
                                } else {
                                    llTotalDue.setVisibility(View.VISIBLE);
                                }
                                etGallons.setHint("0");
                                etGallons.setFocusableInTouchMode(true);
                                etGallons.setSelection(etGallons.getText().length());
                                tvValue.setText(context.getResources().getString(R.string.gallons));
                                if (gallonLiter.equalsIgnoreCase("Liters")) {
                                    tvValue.setText(context.getResources().getString(R.string.liters));
                                }
                                llReading.setVisibility(View.GONE);
                                llNoGallons.setVisibility(View.VISIBLE);
                                selectedValue = "";
                                setAdapter(etGallons);

                                if (vehicleSize == null) {
                                    tvMinValue.setVisibility(View.VISIBLE);
                                }
                            }
                            else if (rbAmount.isChecked()) {
                                // Amount mode: etGallons takes a dollar amount, so its suggestions
                                // are emptied and the minimum hint is hidden.
                                fuelTank.setReadingValue("amount");
                                llGallos.setVisibility(View.VISIBLE);
                                    llTotalDue.setVisibility(View.GONE);
                                etGallons.setHint("0");
                                etGallons.setSelection(etGallons.getText().length());
                                tvValue.setText(context.getResources().getString(R.string.dollar_amount));
                                llReading.setVisibility(View.GONE);
                                llNoGallons.setVisibility(View.VISIBLE);
                                selectedValue = "";
                                setAdapterWithEmptyList(etGallons);
                                tvMinValue.setVisibility(View.GONE);
                            }
                        }
                    }

                    spTankGauge.setTag(address.getFuelTypesArrayList().get(l));
                    // A spinner reports its first selection once it is laid out, so this also runs
                    // with no user action and writes the first gauge entry onto the tank.
                    spTankGauge.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                            // A blank fuel name resets the spinner to the first entry and blocks
                            // further clicks, because quantity needs a fuel name for its propane
                            // rule.
                            if (tvTankFuel.getText().toString().equals("")) {
                                spTankGauge.setSelection(0);
                                spTankGauge.setClickable(false);
                                tvTankFuel.setFocusable(false);
                                tvTankFuel.setFocusableInTouchMode(true);
                            } else {

                                FuelTank fuelTank = (FuelTank) spTankGauge.getTag();
                                fuelTank.setTankGauge(spTankGauge.getSelectedItem().toString());
                                Log.e("checkVal","=setQuantityCost called2=>");
                                setQuantityCost(fuelTank,spTankGauge.getSelectedItem().toString(), tvTankFuel.getText().toString(), tvTankSize.getText().toString(), tvQuantity);
                                // Adds the tank only when absent and only after a gauge tap. The
                                // list was made the address's tank list when the build finished.
                                if (isSelected && fuelTankArrayList != null && !fuelTankArrayList.contains(fuelTank)) {
                                    fuelTankArrayList.add(fuelTank);
                                }
                                // Picking the literal entry "Other" opens a dialog that inserts a
                                // custom gauge value into the shared spinner list.
                                if (spTankGauge.getSelectedItem().equals("Other")) {
                                    getOtherValueInTankGauge(spTankGauge);
                                }
                                int pos = getIndexPos(fuelTank, address);
                                float total = calculateTotal(address, fuelTank.getReadingValue(), cardViewHolder.llTankFuel, pos);
                                fuelTank.setTotal(total);
                                Log.i("Total-->>", total + "");
                                setGrandTotal(address);

                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                    etGallons.setTag(address.getFuelTypesArrayList().get(l));
                    // On focus loss it checks the entry against the division minimum, skipping
                    // vehicle-size tanks. On focus gain it clears the field. Choosing the gallons
                    // radio later replaces this listener, after which neither step runs for that
                    // row.
                    etGallons.setOnFocusChangeListener((v, hasFocus) -> {
                        if (!hasFocus) {
                            etGallons.clearFocus();
                            Integer minValue = 0;
                            try {
                                minValue = Integer.parseInt(min_gallons);
                            } catch (NumberFormatException e) {
                                Log.e("focuchange", "==>" + e.getMessage());
                            }
                            VehicleSize vehicleSizeByName = vehicleSizeDao.getVehicleByName(tvTankSize.getText().toString().trim());
                            if (vehicleSizeByName != null) {
                                return;
                            }
                            // In reading and gallons modes the text must parse as an int, and
                            // "12.5" would make Integer.parseInt throw. In amount mode
                            // Float.parseFloat accepts decimals.
                            if (rbReading.isChecked() || rbgallons.isChecked()) {
                                if (!TextUtils.isEmpty(etGallons.getText().toString()) && Integer.parseInt(!etGallons.getText().toString().equals("") ? etGallons.getText().toString() : "0") < minValue) {
                                    showAlertDialogForLessValue(etGallons, minValue.toString(), context.getString(R.string.value_should), gallonLiter);
                                }
                            } else if (rbAmount.isChecked()) {
                                Log.e("tvQuantity","==>"+etGallons.getText().toString());
                                if (!TextUtils.isEmpty(etGallons.getText().toString()) && Float.parseFloat(!etGallons.getText().toString().equals("") ? etGallons.getText().toString() : "0") < minValue)
                                    showAlertDialogForLessValue(etGallons, minValue.toString(), context.getString(R.string.value_should), gallonLiter);
                            }
                        } else {
                            etGallons.getText().clear();
                        }
                    });


                    etGallons.setTag(address.getFuelTypesArrayList().get(l));

                    // Only afterTextChanged does work. It prices the tank from the new text,
                    // updates tvCost and tvQuantity, and writes quantity, gauge, estimated cost
                    // and total onto the tank taken from the field's tag.
                    etGallons.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                            // An empty field shows $0.0 and a quantity of "0". Setting tvQuantity
                            // then runs that field's watcher too.
                            if (!TextUtils.isEmpty(s)) {
                                FuelTank temp = (FuelTank) etGallons.getTag();
                                // Keeps only the digits of the size label, so "500 gal" gives
                                // "500" and "1,000" gives "1000". No digits gives "0", which makes
                                // the maximum quantity 0.
                                String size = tvTankSize.getText().toString().replaceAll("\\D+", "");
                                if (size.equalsIgnoreCase("")) {
                                    size = "0";
                                }
                                int minValue = 0;
                                try {
                                    minValue = Integer.parseInt(min_gallons);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }

                                // Fuel type is found by display name and the address's division. A
                                // null result in the reading and gallons path skips all pricing
                                // and saving.
                                FuelTypes fuelTypes = new FuelTypeDao(context).getFuelTypeIdByDivisionId(tvTankFuel.getText().toString(), address.getDivisionId());
                                // Neither reading nor gallons checked means amount mode. The typed
                                // text is a dollar amount and is divided by the adjusted price to
                                // get a quantity.
                                if (!rbReading.isChecked() && !rbgallons.isChecked()) {
                                    if (temp != null) {
                                        String price = fuelTypes != null && fuelTypes.getPrice() != null ? fuelTypes.getPrice() : "0.0";
                                        String amount = !TextUtils.isEmpty(etGallons.getText().toString()) ? etGallons.getText().toString() : "0";
                                        if (amount.contains("$")) {
                                            amount = amount.replace("$", "");
                                        }
                                        float quantity = 0;
                                        if (fuelPriceSelection.equalsIgnoreCase("propotional_price")) {
                                            PropotionalPriceDao propotionalPriceDao = new PropotionalPriceDao(context);
                                            PropotionalPrice propotionalPrice = propotionalPriceDao.getPriceByFuelId(fuelTypes != null ? fuelTypes.getId() : 0);
                                            if (propotionalPrice != null && !TextUtils.isEmpty(propotionalPrice.getMaxPrice())) {
                                                String priceAfterCalculating=calculateDifferentialPrice(propotionalPrice.getMaxPrice(),fuelTypes.getId());
                                                Log.e("priceeee","==prop price==>"+propotionalPrice.getMaxPrice());
                                                Log.e("priceeee","==prop priceAfterCalculating==>"+priceAfterCalculating);
                                                quantity = Float.parseFloat(amount) / Float.parseFloat(priceAfterCalculating);
                                            } else {
                                                String priceAfterCalculating=calculateDifferentialPrice(price,fuelTypes.getId());
                                                Log.e("priceeee","==prop price==>"+price);
                                                Log.e("priceeee","==prop priceAfterCalculating==>"+priceAfterCalculating);
                                                quantity = Float.parseFloat(amount) / Float.parseFloat(priceAfterCalculating);
                                            }
                                        } else if (fuelPriceSelection.equalsIgnoreCase("range_price")) {
                                            String rangeAmount = amount.contains("%") ? amount.replace("%", "") : amount;
                                            RangeFuelPriceDao rangeFuelPriceDao = new RangeFuelPriceDao(context);
                                            boolean isExists = false;
                                            for (RangeFuelPrice rangeFuelPrice : rangeFuelPriceDao.getRangePriceByFuelId(fuelTypes.getId())) {
                                                quantity = Float.parseFloat(rangeAmount) / Float.parseFloat(calculateDifferentialPrice(rangeFuelPrice.getPpg(),fuelTypes.getId()));
                                                if (quantity >= Float.parseFloat(rangeFuelPrice.getGallonStartRange()) && quantity <= Float.parseFloat(rangeFuelPrice.getGallonEndRange())) {
                                                    isExists = true;
                                                    break;
                                                }
                                            }
                                            if (!isExists) {
                                                String priceAfterCalculating=calculateDifferentialPrice(price,fuelTypes.getId());
                                                quantity = Float.parseFloat(amount) / Float.parseFloat(priceAfterCalculating);
                                            }
                                        }
                                        FuelTank temp1 = (FuelTank) etGallons.getTag();
                                        // This setText runs tvQuantity's watcher. In amount mode
                                        // that watcher converts etGallons' amount again and writes
                                        // the tank's quantity, gauge and cost a second time.
                                        tvQuantity.setText("" + (int) quantity);
                                        Log.e("checkVal", "=etgallons second=>" + quantity);
                                        temp1.setQuantity(tvQuantity.getText().toString());
                                        temp1.setTankGauge(tvQuantity.getText().toString());
                                        temp1.setEstimateCost(Utils.convert2DecimalPlace(Float.parseFloat(amount)));

                                        final int pos = getIndexPos(temp1, address);
                                        float tankTotal = calculateTotal(address, temp.getReadingValue(), cardViewHolder.llTankFuel, pos);
                                        temp1.setTotal(tankTotal);
                                        Log.i("Total-->>", tankTotal + "");
                                        setGrandTotal(address);
                                    }
                                } else {
                                    float quantity;
                                    // Quantity for the maximum check comes from tvQuantity in
                                    // tank_reading mode, and from the typed gallons or liters
                                    // otherwise.
                                    if (!temp.getReadingValue().equalsIgnoreCase("gallon") && !temp.getReadingValue().equalsIgnoreCase("liter")) {
                                        String qty = !TextUtils.isEmpty(tvQuantity.getText().toString()) ? tvQuantity.getText().toString() : "0";
                                        quantity = Float.parseFloat(qty);
                                    } else {
                                        String qty = !TextUtils.isEmpty(etGallons.getText().toString()) ? etGallons.getText().toString() : "0";
                                        quantity = Float.parseFloat(qty);
                                    }
                                    VehicleSize vehicleSize = vehicleSizeDao.getVehicleByName(tvTankSize.getText().toString().trim());

                                    if (fuelTypes != null) {
                                        float typedQuantity = Float.parseFloat(s.toString().equals("") ? "0" : s.toString());
                                        // Gallons mode: the maximum is the tank size, or 80% of it
                                        // for a propane name. Example: a propane tank of "500 gal"
                                        // gives 400, so typing 450 opens the capacity alert.
                                        float maxQuantity = Float.parseFloat(getEachQuantity(fuelTypes.getName(), quantity, Float.parseFloat(size), temp.getReadingValue()));
                                        if (!(typedQuantity <= maxQuantity) && vehicleSize == null) {
                                            Log.e("testttt", "=gallons===>" + getEachQuantity(fuelTypes.getName(), quantity, Float.parseFloat(size), temp.getReadingValue()));
                                            showAlertDialog(etGallons, Float.parseFloat(getEachQuantity(fuelTypes.getName(), quantity, Float.parseFloat(size), temp.getReadingValue())), tvQuantity);
                                        } else {
                                            String price = fuelTypes.getPrice() != null ? fuelTypes.getPrice() : "0.0";
                                            String gallons = !TextUtils.isEmpty(etGallons.getText().toString()) ? etGallons.getText().toString() : "0";
                                            if (gallons.contains("$")) {
                                                gallons = gallons.replace("$", "");
                                            }
                                            float total = 0;
                                            if (fuelPriceSelection.equalsIgnoreCase("propotional_price")) {
                                                PropotionalPriceDao propotionalPriceDao = new PropotionalPriceDao(context);
                                                PropotionalPrice propotionalPrice = propotionalPriceDao.getPriceByFuelId(fuelTypes.getId());
                                                if (propotionalPrice != null) {
                                                    Log.e("priceeee","==propotionalPrice==>"+propotionalPrice);
                                                    total = calculateTotal(Float.parseFloat(!TextUtils.isEmpty(gallons) ? gallons : "0.0"), propotionalPrice, fuelTypes.getId());
                                                } else {
                                                    String priceAfterCalculating=calculateDifferentialPrice(price,fuelTypes.getId());
                                                    Log.e("priceeee","==prop price==>"+price);
                                                    Log.e("priceeee","==prop priceAfterCalculating==>"+priceAfterCalculating);
                                                    total = Float.parseFloat(!TextUtils.isEmpty(gallons) ? gallons : "0.0") * Float.parseFloat(priceAfterCalculating);
                                                }
                                            } else if (fuelPriceSelection.equalsIgnoreCase("range_price")) {
                                                RangeFuelPriceDao rangeFuelPriceDao = new RangeFuelPriceDao(context);
                                                RangeFuelPrice rangeFuelPrice = rangeFuelPriceDao.getRangePriceByQuantity(fuelTypes.getId(), Float.parseFloat(gallons));
                                                if (rangeFuelPrice != null) {
                                                    String priceAfterCalculating=calculateDifferentialPrice(rangeFuelPrice.getPpg(),fuelTypes.getId());
                                                    Log.e("priceeee","==range ppg==>"+rangeFuelPrice.getPpg());
                                                    Log.e("priceeee","==range priceAfterCalculating==>"+priceAfterCalculating);
                                                    total = Float.parseFloat(priceAfterCalculating) * Float.parseFloat(gallons);
                                                } else {
                                                    String priceAfterCalculating=calculateDifferentialPrice(price,fuelTypes.getId());
                                                    Log.e("priceeee","==range price==>"+price);
                                                    Log.e("priceeee","==range priceAfterCalculating==>"+priceAfterCalculating);
                                                    total = Float.parseFloat(!TextUtils.isEmpty(gallons) ? gallons : "0.0") * Float.parseFloat(priceAfterCalculating);
                                                }
                                            }
                                            // The displayed cost includes this tank's additive fee
                                            // when its additive choice is Yes, but the stored
                                            // estimate takes it out again. A total of 250 with a
                                            // fee of 5 shows $255 and stores 250.
                                            float additiveFee = temp.isFeeAdditive() ? getAdditiveFee(fuelAdditiveFee, temp, true) : 0;
                                            String estimateCost = Utils.convert2DecimalPlace(total + additiveFee);
                                            tvCost.setText("$" + estimateCost);
                                            Float cost = Float.parseFloat(estimateCost) - additiveFee;
                                            FuelTank temp1 = (FuelTank) etGallons.getTag();
                                            temp1.setEstimateCost(String.valueOf(cost));

                                            // This setText runs tvQuantity's watcher. In gallons
                                            // mode it reprices from the quantity and rewrites
                                            // tvCost and the tank's estimated cost without the
                                            // additive fee.
                                            tvQuantity.setText("" + gallons);
                                            Log.e("checkVal","=etGallonchange first=>"+gallons);

                                            temp1.setQuantity("" + gallons);
                                            temp1.setTankGauge(etGallons.getText().toString().trim());

                                            final int pos = getIndexPos(temp, address);
                                            float tankTotal = calculateTotal(address, temp.getReadingValue(), cardViewHolder.llTankFuel, pos);
                                            temp1.setTotal(tankTotal);
                                            Log.i("Total-->>", tankTotal + "");
                                            setGrandTotal(address);
                                        }
                                    }
                                }

                            } else {
                                // Reached when the text becomes empty, for example after an alert
                                // clears the field or the reading mode changes.
                                tvCost.setText("$" + "0.0");
                                tvQuantity.setText("0");
                            }
                        }
                    });

                    // Choosing a suggestion hides the keyboard. The cast requires the adapter's
                    // context to be an Activity, or it throws ClassCastException.
                    etGallons.setOnItemClickListener((adapterView, view13, i, l1) -> {
                        Utils.hideKeyBoard((Activity) context);
                    });
                    rbReading.setOnClickListener(v -> {
                        Utils.hideKeyBoard((Activity) context);
                    });

                    tvQuantity.setTag(address.getFuelTypesArrayList().get(l));
                    // Only onTextChanged does work. It runs whenever code or the user changes
                    // tvQuantity, pricing the tank from the quantity in reading and gallons modes
                    // or from the etGallons amount in amount mode.
                    tvQuantity.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            String estimateCostString="0";
                            FuelTank temp = (FuelTank) tvQuantity.getTag();
                            FuelTypes fuelTypes = new FuelTypeDao(context).getFuelTypeIdByDivisionId(tvTankFuel.getText().toString(), address.getDivisionId());
                            // Uses the tank's own fuel type price unless the division's fuel type
                            // gives one. A null fuel type skips all work below, so the fallback is
                            // never priced.
                            String price=temp.getFuelTypePrice();
                            if (fuelTypes != null) {
                                price = fuelTypes.getPrice();
                            }

                            if (fuelTypes != null) {
                                if (!rbReading.isChecked() && !rbgallons.isChecked()) {

                                    String sizeT = tvTankSize.getText().toString().replaceAll("\\D+", "");
                                    if (sizeT.equalsIgnoreCase("")) {
                                        sizeT = "0";
                                    }
                                    String gallons = !TextUtils.isEmpty(etGallons.getText().toString().trim()) ? etGallons.getText().toString().trim() : "0";
                                    String q = !TextUtils.isEmpty(tvQuantity.getText().toString().trim()) ? tvQuantity.getText().toString().trim() : "0";
                                    // In amount mode the "gallons" string is the typed dollar
                                    // amount. The qty used for the capacity check is the typed
                                    // text only when the tank's reading value is exactly "gallon".
                                    Float qty = temp.getReadingValue().equalsIgnoreCase("gallon") ? Float.parseFloat(gallons) : Float.parseFloat(q);

                                    float shownQuantity = Float.parseFloat(tvQuantity.getText().toString().equals("") ? "0" : tvQuantity.getText().toString());
                                    float maxQuantity = Float.parseFloat(getEachQuantity(fuelTypes.getName(), qty, Float.parseFloat(sizeT), temp.getReadingValue()));
                                    if ((shownQuantity <= maxQuantity)) {
                                        float total = 0;
                                        if (gallons.contains("$")) {
                                            gallons = gallons.replace("$", "");
                                        }

                                        if (fuelPriceSelection.equalsIgnoreCase("propotional_price")) {
                                            PropotionalPriceDao propotionalPriceDao = new PropotionalPriceDao(context);
                                            PropotionalPrice propotionalPrice = propotionalPriceDao.getPriceByFuelId(fuelTypes != null ? fuelTypes.getId() : 0);
                                            if (propotionalPrice != null && !TextUtils.isEmpty(propotionalPrice.getMaxPrice())) {
                                                String priceAfterCalculating=calculateDifferentialPrice(propotionalPrice.getMaxPrice(),fuelTypes.getId());
                                                total = Float.parseFloat(gallons) / Float.parseFloat(priceAfterCalculating);
                                            } else {
                                                String priceAfterCalculating=calculateDifferentialPrice(price,fuelTypes.getId());
                                                total = Float.parseFloat(gallons) / Float.parseFloat(priceAfterCalculating);
                                            }
                                        } else if (fuelPriceSelection.equalsIgnoreCase("range_price")) {
                                            String rangeGallons = gallons.contains("%") ? gallons.replace("%", "") : gallons;
                                            RangeFuelPriceDao rangeFuelPriceDao = new RangeFuelPriceDao(context);
                                            boolean isExists = false;
                                            for (RangeFuelPrice rangeFuelPrice : rangeFuelPriceDao.getRangePriceByFuelId(fuelTypes.getId())) {
                                                // Unlike the amount conversions elsewhere, each
                                                // candidate is rounded before the range test.
                                                // Example: $700 at 3.50 gives 200, which sits inside
                                                // 101–500.
                                                float a = Math.round(Float.parseFloat(rangeGallons) / Float.parseFloat(calculateDifferentialPrice(rangeFuelPrice.getPpg(),fuelTypes.getId())));
                                                if (a >= Float.parseFloat(rangeFuelPrice.getGallonStartRange()) && a <= Float.parseFloat(rangeFuelPrice.getGallonEndRange())) {
                                                    total = a;
                                                    isExists = true;
                                                    break;
                                                }
                                            }
                                            if (!isExists) {
                                                String priceAfterCalculating=calculateDifferentialPrice(price,fuelTypes.getId());
                                                total = Float.parseFloat(gallons) / Float.parseFloat(priceAfterCalculating);
                                            }
                                        }

                                        final FuelTank fuelTank = (FuelTank) tvQuantity.getTag();
                                        // The quantity is truncated to a whole number, and the
                                        // estimated cost is the typed amount rounded to two
                                        // places.
                                        fuelTank.setQuantity("" + (int) total);
                                        fuelTank.setTankGauge("" + (int) total);
                                        fuelTank.setEstimateCost(Utils.convert2DecimalPlace(Float.parseFloat(gallons)));

                                        int pos = getIndexPos(fuelTank, address);
                                        float tankTotal = calculateTotal(address, temp.getReadingValue(), cardViewHolder.llTankFuel, pos);
                                        fuelTank.setTotal(tankTotal);
                                        Log.i("Total-->>", tankTotal + "");
                                        setGrandTotal(address);

                                    } else {
                                        Log.e("testttt", "=quantity===>" + getEachQuantity(fuelTypes.getName(), qty, Float.parseFloat(sizeT), temp.getReadingValue()));
                                        showAlertDialog(etGallons, Float.parseFloat(getEachQuantity(fuelTypes.getName(), qty, Float.parseFloat(sizeT), temp.getReadingValue())), tvQuantity);
                                    }
                                } else {
                                    // Reading or gallons mode: the cost is the quantity priced by
                                    // the current mode, and the gauge stored on the tank follows
                                    // the checked radio.
                                    float quantity = 0;
                                    if (!TextUtils.isEmpty(tvQuantity.getText().toString())) {
                                        quantity = Float.parseFloat(tvQuantity.getText().toString());
                                    }

                                 PropotionalPriceDao propotionalPriceDao=new PropotionalPriceDao(context);
                                 PropotionalPrice propotionalPrice=propotionalPriceDao.getPriceByFuelId(fuelTypes.getId());

                                    if (fuelPriceSelection.equalsIgnoreCase("propotional_price")) {
                                       if(propotionalPrice!=null){
                                         estimateCostString = "" + calculateTotal(quantity, propotionalPrice, fuelTypes.getId());
                                        } else{
                                           String priceAfterCalculating = calculateDifferentialPrice(price, fuelTypes.getId());
                                           estimateCostString = setFuelEstimated(tvQuantity.getText().toString(), priceAfterCalculating);
                                        }

                                    } else if (fuelPriceSelection.equalsIgnoreCase("range_price")) {
                                        RangeFuelPriceDao rangeFuelPriceDao = new RangeFuelPriceDao(context);
                                        // The range is chosen by the quantity itself. With no
                                        // matching range, the quantity is multiplied by the fuel
                                        // type's base price plus the differentials.
                                        RangeFuelPrice rangeFuelPrice = rangeFuelPriceDao.getRangePriceByQuantity(fuelTypes.getId(), quantity);

                                        if (rangeFuelPrice != null) {
                                            estimateCostString = String.valueOf(Float.parseFloat(calculateDifferentialPrice(rangeFuelPrice.getPpg(), fuelTypes.getId())) * quantity);
                                        } else {
                                            String priceAfterCalculating=calculateDifferentialPrice(price,fuelTypes.getId());
                                            estimateCostString = setFuelEstimated(tvQuantity.getText().toString(), priceAfterCalculating);
                                        }
                                    }
                                    FuelTank temp1 = (FuelTank) tvQuantity.getTag();
                                    // The cost string is normalised to two decimals. An empty
                                    // string counts as 0, so "$" + "0.00"-style output is shown
                                    // when no pricing mode matched.
                                    estimateCostString = Utils.convert2DecimalPlace(Float.parseFloat(!TextUtils.isEmpty(estimateCostString) ? estimateCostString : "0"));
                                    tvCost.setText("$" + estimateCostString);
                                    temp1.setEstimateCost(String.valueOf(Float.valueOf(estimateCostString)));

                                    //Set the item while moving on the fuel tanks
                                    if (rbReading.isChecked()) {
                                        // Reading mode stores the spinner's gauge entry, and
                                        // gallons mode stores the quantity. In amount mode the
                                        // gauge is left as the amount branch last set it.
                                        temp1.setTankGauge(spTankGauge.getSelectedItem().toString());
                                    }
                                    else if (rbgallons.isChecked()){
                                        temp1.setTankGauge(tvQuantity.getText().toString());
                                    }

                                    // The row index is found from the tank, then the just-written
                                    // tvCost is read back as the tank total before all tanks are
                                    // summed.
                                    int pos = getIndexPos(temp1, address);
                                    float tankTotal = calculateTotal(address, temp.getReadingValue(), cardViewHolder.llTankFuel, pos);
                                    temp1.setTotal(tankTotal);
                                    Log.i("Total-->>", tankTotal + "");
                                    setGrandTotal(address);
                                }
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });

                    rgReadings.setTag(address.getFuelTypesArrayList().get(l));
                    etGallons.requestFocus();
                    // Each mode change clears cost, quantity and typed text before the new mode is
                    // set. Clearing etGallons and tvQuantity runs both watchers, so the tank's
                    // totals are recomputed from empty values first.
                    rgReadings.setOnCheckedChangeListener((radioGroup, i) -> {
                        if (tvCost.getText().toString().contains("$")) {
                            tvCost.getText().toString().replace("$", "");
                        } else {
                            tvCost.getText().toString();
                        }
                        tvCost.setText("$" + "0.0");
                        etGallons.getText().clear();
                        tvQuantity.setText("0.0");
                        Log.e("checkVal","=rgReadings1 set to 0=>");

                        rgReadings.requestFocus();
                        tvText.setText("");
                        FuelTank fuelTank = (FuelTank) rgReadings.getTag();
                        if (i == rbReading.getId()) {
                            fuelTank.setReadingValue("tank_reading");
                            tvText.setText(context.getResources().getString(R.string.reading));
                            spTankGauge.setSelection(0);
                            if ("com.welnelor.pacificenergygroup".equalsIgnoreCase(context.getString(R.string.compass_package))) {
                                llReading.setVisibility(View.GONE);
                                // The package variant orders the whole tank: the digits of the
                                // size label become the quantity and gauge. Example: "500 gal"
                                // gives 500.
                                String q = tvTankSize.getText().toString().replaceAll("\\D+", "");

                                String quantity = !TextUtils.isEmpty(q) ? q : "0";
                                if (quantity.contains("$")) {
                                    quantity = quantity.replace("$", "");
                                }
                                tvQuantity.setText(quantity + "");
                                Log.e("checkVal","=rgReading 2=>"+quantity);

                                fuelTank.setQuantity(q);
                                fuelTank.setTankGauge(q);
                            } else {
                                llReading.setVisibility(View.VISIBLE);
                                Log.e("checkVal","=setQuantityCost called 3=>");
                                setQuantityCost(fuelTank,spTankGauge.getSelectedItem().toString(),tvTankFuel.getText().toString(), tvTankSize.getText().toString(), tvQuantity);
                            }

                            llNoGallons.setVisibility(View.GONE);
                            llGallos.setVisibility(View.VISIBLE);
                            if(invoice_title.equalsIgnoreCase("EstimateGallon")) {
                                llTotalDue.setVisibility(View.GONE);
                            }else{
                                llTotalDue.setVisibility(View.VISIBLE);
                            }
                            tvMinValue.setVisibility(View.GONE);

                        } else if (i == rbgallons.getId()) {
                            // Gallons mode also replaces etGallons' focus listener with one that
                            // only shows the keyboard. From then on, focus gain no longer clears
                            // the field and focus loss no longer checks the minimum.
                            if (gallonLiter.equalsIgnoreCase("Liters")) {
                                fuelTank.setReadingValue("liter");
                            } else {
                                fuelTank.setReadingValue("gallon");
                            }
                            if(invoice_title.equalsIgnoreCase("EstimateGallon")) {
                                llTotalDue.setVisibility(View.GONE);
                                llGallos.setVisibility(View.VISIBLE);
                            }else{
                                llTotalDue.setVisibility(View.VISIBLE);
                                llGallos.setVisibility(View.GONE);
                            }
                            etGallons.setHint("0");
                            if (!etGallons.hasFocus()) {
                                etGallons.requestFocus();
                            }
                            etGallons.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View v, boolean hasFocus) {
                                    etGallons.setFocusableInTouchMode(true);
                                    InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    inputMethodManager.showSoftInput(etGallons, InputMethodManager.SHOW_IMPLICIT);
                                }
                            });
                            etGallons.setCursorVisible(true);
                            etGallons.setSelection(etGallons.getText().length());
                            tvValue.setText(context.getResources().getString(R.string.gallons));
                            if (gallonLiter.equalsIgnoreCase("Liters")) {
                                tvValue.setText(context.getResources().getString(R.string.liters));
                            }
                            llReading.setVisibility(View.GONE);
                            llNoGallons.setVisibility(View.VISIBLE);
                            selectedValue = "";
                            setAdapter(etGallons);
                            if (vehicleSize == null) {
                                tvMinValue.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Amount mode shows the quantity block, hides the cost block and
                            // empties the suggestions, since the field now takes dollars.
                            fuelTank.setReadingValue("amount");
                            llGallos.setVisibility(View.VISIBLE);
                            llTotalDue.setVisibility(View.GONE);
                            etGallons.setHint("0");
                            etGallons.setCursorVisible(true);
                            if (!etGallons.hasFocus()) {
                                etGallons.requestFocus();
                                etGallons.setFocusableInTouchMode(true);
                            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.showSoftInput(etGallons, InputMethodManager.SHOW_IMPLICIT);
                            }
                            etGallons.setSelection(etGallons.getText().length());
                            tvValue.setText(context.getResources().getString(R.string.dollar_amount));
                            llReading.setVisibility(View.GONE);
                            llNoGallons.setVisibility(View.VISIBLE);
                            selectedValue = "";
                            setAdapterWithEmptyList(etGallons);
                            tvMinValue.setVisibility(View.GONE);
                        }
                    });
                    // Each built row asks for the keyboard on its quantity field. When a card has
                    // several rows, the focus request of the last row stands.
                    etGallons.setFocusableInTouchMode(true);
                    InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(etGallons, InputMethodManager.SHOW_IMPLICIT);

                    Integer pos = Integer.valueOf(l);
                    ivRemoveTankFuel.setTag(pos);
                    ivRemoveTankFuel.setTag(address.getFuelTypesArrayList().get(l));
                    // Removes the tapped tank's row and the tank itself from the address. Both are
                    // located by getIndexPos, so the row removed is the one at the tank's index in
                    // the address list.
                    ivRemoveTankFuel.setOnClickListener(clickedView -> {
                        if (clickedView.getTag() != null) {
                            FuelTank removedTank = (FuelTank) ivRemoveTankFuel.getTag();
                            int removedPos = getIndexPos(removedTank, address);
                            cardViewHolder.llTankFuel.removeViewAt(removedPos);
                            address.getFuelTypesArrayList().remove(removedTank);
                            if (address.getFuelTypesArrayList().size() == 0) {
                                // Unchecking fires clickAddress, which does nothing here because
                                // the address has no tanks left.
                                cardViewHolder.cbDeliveryAddress.setChecked(false);
                            }

                            // The total is read from whichever row now sits at the removed index
                            // and stored on the removed tank. setGrandTotal then sums only the
                            // tanks that remain.
                            float total = calculateTotal(address, removedTank.getReadingValue(), cardViewHolder.llTankFuel, removedPos);
                            removedTank.setTotal(total);
                            Log.i("Total-->>", total + "");
                            setGrandTotal(address);
                        }
                    });
                }
            }
            // The address now holds exactly the tanks that got rows, in row order.
            address.setFuelTypesArrayList(fuelTankArrayList);
            isHide = false;
        } else {
            // Collapse branch: rows are removed, the checkbox is synced without firing
            // clickAddress, and the address is marked by isHide, which is false here.
            cardViewHolder.ivExpand.setImageDrawable(context.getResources().getDrawable(R.drawable.dwable_down));
            cardViewHolder.llTankFuel.removeAllViews();
            cardViewHolder.cbDeliveryAddress.setOnCheckedChangeListener(null);
            cardViewHolder.cbDeliveryAddress.setChecked(isHide);
            cardViewHolder.cbDeliveryAddress.setOnCheckedChangeListener(new clickAddress(cardViewHolder, position, address));
            address.setSelected(isHide);
            // llTankFuel was just emptied, so calculateTotal finds no row and returns 0. The tank
            // in the fuelTank field, if any row was built yet, is therefore zeroed before the grand
            // total is summed.
            if (fuelTank != null) {
                float total = calculateTotal(address, fuelTank.getReadingValue(), cardViewHolder.llTankFuel, selectedPosition);
                fuelTank.setTotal(total);
                Log.i("Total-->>", total + "");
            }
            setGrandTotal(address);
            isHide = true;
            cardViewHolder.tvSelectFuel.setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors getAdditiveFee for the out-of-fuel flag. It returns the fee of the first key
     * matching the tank's fuel type. The flag ends true only on a match with isPress true, and
     * null or empty JSON leaves it untouched.
     */
    private float getoutOfFuelFee(JSONObject jsonObject,FuelTank fuelTank,boolean isPress) {
        float outOfFuel=0.0f;
        if(jsonObject!=null) {
            if(jsonObject.length()>0) {
                Iterator keys = jsonObject.keys();
                for (int i = 0; i < jsonObject.length(); i++) {
                    try {
                        String key = keys.next().toString();
                        String value = jsonObject.getString(key);
                        fuelTank.setOutOfFuel(false);
                        int k = Integer.parseInt(key);
                        if (k == fuelTank.getFuelTypeId()) {
                            if(isPress) {
                                fuelTank.setOutOfFuel(true);
                            }else {
                                fuelTank.setOutOfFuel(false);
                            }
                            outOfFuel = Float.parseFloat(value);
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }else {
                outOfFuel = 0.0f;
            }
        }
        Log.i("feeAdditive",""+outOfFuel);
        return outOfFuel;
    }

    /**
     * Returns the index of the first tank whose getId() result compares == to the given tank's, or
     * 0 when none does, so a miss is treated as the first row.
     */
    private int getIndexPos(FuelTank fuelTank, Address address) {
        int pos = 0;
        for (int i = 0; i < address.getFuelTypesArrayList().size(); i++) {
            if (fuelTank.getId() == address.getFuelTypesArrayList().get(i).getId()) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * Alerts that the order exceeds the tank's allowed maximum, rounded to a whole number (399.6
     * shows 400). OK clears the typed text and the quantity, which runs both fields' watchers.
     */
    private void showAlertDialog(EditText etGallons, Float gallanMax, TextView tvQuantity) {

        int roundedMax = Math.round(gallanMax);
        String gallonsMessage = "Gallons can not exceed tank capacity. Maximum order for this tank is " + roundedMax;
        String literMessage= "Liters can not exceed tank capacity. Maximum order for this tank is " + roundedMax;
        if (gallonLiter.equalsIgnoreCase("Liters")) {
            new AlertDialog.Builder(context)
                    .setMessage(literMessage)
                    .setCancelable(false)
                    .setPositiveButton("OK", (dialog, which) -> {
                        // Clearing etGallons first sets tvQuantity to "0" through its watcher, and
                        // the next line then sets it to an empty string.
                        etGallons.getText().clear();
                        tvQuantity.setText("");
                        dialog.dismiss();
                    }).setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }else {
            new AlertDialog.Builder(context)
                    .setMessage(gallonsMessage)
                    .setCancelable(false)
                    .setPositiveButton("OK", (dialog, which) -> {
                        etGallons.getText().clear();
                        tvQuantity.setText("");
                        dialog.dismiss();
                    }).setIcon(android.R.drawable.ic_dialog_alert)
                    .show();

        }

    }

    /**
     * The message joins the text, a space, the minimum and the label with no space before the
     * label. Example: minimum 50 and label "Gallons" end in "50Gallons". OK clears the typed
     * value.
     */
    private void showAlertDialogForLessValue(EditText etGallons, String value, String min_amount_text, String lable) {
        new AlertDialog.Builder(context)
                .setMessage(min_amount_text + " " + value + lable)
                .setCancelable(false)
                .setPositiveButton("OK", (dialog, which) -> {
                    etGallons.getText().clear();
                    dialog.dismiss();
                }).setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Multiplies quantity by price and returns the float as a string. Example: "12" and "3.5" give
     * "42.0". Empty input counts as 0. Non-numeric input throws NumberFormatException.
     */
    private String setFuelEstimated(String quantity, String price) {
        float quantityValue = Float.parseFloat(!TextUtils.isEmpty(quantity) ? quantity : "0.0");
        float priceValue = Float.parseFloat(!TextUtils.isEmpty(price) ? price : "0");

        return String.valueOf(quantityValue * priceValue);
    }

    /**
     * Turns a gauge reading into a quantity for the tank and shows it to one decimal place.
     * Example: gauge "30%", size "500 gal", a propane name and tank_reading give (80−30)×500/100 =
     * 250. The quantity is stored on the tank, and setting tvQuantity also runs its watcher.
     */
    public void setQuantityCost(FuelTank fuelTank,String tankGauge, String fuelTypeName, String tankSize, TextView tvQuantity) {
        if (!TextUtils.isEmpty(tankGauge) && tankGauge != null && !TextUtils.isEmpty(fuelTypeName) && fuelTypeName != null) {
            // Only digits are kept, so a decimal point is dropped: "12.5" becomes 125.
            String reading = tankGauge.replaceAll("\\D+", "");
            String value = tankSize.replaceAll("\\D+", "");
            String quantity = getEachQuantity(fuelTypeName, !TextUtils.isEmpty(reading) ? Float.parseFloat(reading) : 0f, !TextUtils.isEmpty(value) ? Float.parseFloat(value) : 0f, fuelTank.getReadingValue());
            tvQuantity.setText(Utils.convertTenthDecimalPlace(Float.parseFloat(quantity)));
            Log.e("checkVal","=setQuantityCost =>"+quantity);

            fuelTank.setQuantity(quantity);
        }
    }

    /**
     * A placeholder sits at index 0, so each name here is one index after its entry in fuelTypeList.
     */
    private void addValueInFuelType() {
        fuelTypes.add(0, "Select Fuel Type");
        for (int i = 0; i < fuelTypeList.size(); i++) {
            fuelTypes.add(fuelTypeList.get(i).getName());
        }
    }

    /**
     * Sums the stored totals of every tank on the address. Example: 250 and 120.5 give 370.5. The
     * sum is saved on the address and sent to DeliveryFrag.
     */
    private void setGrandTotal(Address address) {
        float total = 0;
        for (int i = 0; i < address.getFuelTypesArrayList().size(); i++) {
            total = total + address.getFuelTypesArrayList().get(i).getTotal();
            Log.i("Grand total==>", total + "");
        }
        address.setTotal(total);
        DeliveryFrag.getInstance().setTotalGallons(address.getTotal());
    }

    /**
     * Gives the field a fresh six-value list, so this adapter does not share a list with an
     * earlier one. A threshold of 1 shows suggestions after the first typed character.
     */
    private void setAdapter(final AppCompatAutoCompleteTextView etGallons) {
        gauageList = new ArrayList<>();
        gauageList.add("100");
        gauageList.add("150");
        gauageList.add("200");
        gauageList.add("250");
        gauageList.add("300");
        gauageList.add("350");

        adapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item, gauageList);
        etGallons.setThreshold(1);
        etGallons.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void setAdapterWithEmptyList(AppCompatAutoCompleteTextView etGallons) {
        // Clears gauageList in place rather than replacing it, so any adapter built on that same
        // list object loses its entries too.
        gauageList.clear();
        adapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item, gauageList);
        etGallons.setThreshold(1);
        etGallons.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the tank total from row pos of the container. In amount mode it is the typed dollar
     * amount, otherwise the shown estimated cost, with "$" removed. Example: "$42.50" gives 42.5.
     * A missing row gives 0, and so does an empty text.
     */
    private float calculateTotal(Address address, String readingValue, LinearLayout linearLayout, int pos) {
        float grandTotal = 0;
        if (linearLayout.getChildAt(pos) != null) {
            TextView tvCost = linearLayout.getChildAt(pos).findViewById(R.id.tv_estimated_cost);
            AppCompatAutoCompleteTextView etGallons = linearLayout.getChildAt(pos).findViewById(R.id.et_gallons);
            if (readingValue.equals("amount")) {
                String estimatedGallons = removeDollarSign(etGallons.getText().toString());
                grandTotal += Float.parseFloat(!TextUtils.isEmpty(estimatedGallons) ? estimatedGallons : "0.0");
            } else {
                String estimatedCost = removeDollarSign(tvCost.getText().toString());
                grandTotal += Float.parseFloat(!TextUtils.isEmpty(estimatedCost) ? estimatedCost : "0.0");
            }
        }
        return grandTotal;
    }

    /**
     * Tiered proportional price; each tier price goes through calculateDifferentialPrice first.
     * Example with no customer differential: min 3.00, max 2.80, 150 units give 100×3.00 + 50×2.80
     * = 440. Quantities of 0 or less give 0.
     */
    private float calculateTotal(float quantity, PropotionalPrice propotionalPrice,int fuel_id) {
        Log.i("calculateTotal", quantity + "//" + propotionalPrice.getMinPrice() + "//" + fuel_id);
        float estimateCost = 0;
        float finalPrice=0;
        // Below 75 units the maximum surcharge is added. Example: 60 units at 3.00 with a
        // surcharge of 15 give 195.
        if (quantity > 0 && quantity < 75) {
            String price=calculateDifferentialPrice(propotionalPrice.getMinPrice(),fuel_id);
            finalPrice = Float.parseFloat(price) * quantity;
            estimateCost = finalPrice + Float.parseFloat(propotionalPrice.getMaximumSurcharge());
        } else if (quantity >= 75 && quantity < 100) {
            // From 75 up to but not including 100, the minimum surcharge is added instead.
            // Example: 80×3.00 + 10 = 250.
            String price=calculateDifferentialPrice(propotionalPrice.getMinPrice(),fuel_id);
            finalPrice = Float.parseFloat(price) * quantity;
            estimateCost = finalPrice + Float.parseFloat(propotionalPrice.getMinimumSurcharge());
        }else if (quantity == 100) {
            // Exactly 100 units pay the minimum price with no surcharge, and a quantity such as
            // 100.5 falls into the split tier below.
            String price=calculateDifferentialPrice(propotionalPrice.getMinPrice(),fuel_id);
            estimateCost=Float.parseFloat(price) * quantity;
        }else if (quantity > 100 && quantity <= 250) {
            String minPrice=calculateDifferentialPrice(propotionalPrice.getMinPrice(),fuel_id);
            String maxPrice=calculateDifferentialPrice(propotionalPrice.getMaxPrice(),fuel_id);
            float quantity1 = 100;
            float Totalgallons = quantity - quantity1;
            float tempTotal = Totalgallons;
            Totalgallons = (quantity1 * Float.parseFloat(minPrice));
            finalPrice = (tempTotal * Float.parseFloat(maxPrice));
            estimateCost = Totalgallons + finalPrice;
        } else if (quantity > 250) {
            // Above 250 units the whole quantity is charged at the steady price. Example: 300×2.50
            // = 750.
            String price=calculateDifferentialPrice(propotionalPrice.getSteadyPrice(),fuel_id);
            finalPrice = Float.parseFloat(price) * quantity;
            estimateCost = finalPrice;
        }
        return estimateCost;
    }

    private String removeDollarSign(String estimatedCost) {
        if (estimatedCost.contains("$")) {
            estimatedCost = estimatedCost.replace("$", "");
        }
        return estimatedCost;
    }

    /**
     * Asks for a custom gauge value after "Other" is picked. OK with non-empty text inserts it
     * into the shared spinner list, saves the list in preferences and selects it. An empty text
     * leaves the dialog open.
     */
    private void getOtherValueInTankGauge(Spinner spTankGauge) {
       final LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       final View view = vi.inflate(R.layout.dialog_userdefine_name, null);
       final EditText edittextName = view.findViewById(R.id.edtEnterApplianceName);
        TextView title = view.findViewById(R.id.lblTitle);
        title.setText("Please fill Tank Gauge:");
        Button btnOK = view.findViewById(R.id.btnOk);
        Button btnCancel = view.findViewById(R.id.btnCancel);
        final Dialog  dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
        dialog.setContentView(view);
        dialog.show();
        btnOK.setOnClickListener(view16 -> {
            otherSize = edittextName.getText().toString().trim();
            if (!otherSize.equalsIgnoreCase("")) {
                sPerfs = PreferenceManager.getDefaultSharedPreferences(context);
                sEdit = sPerfs.edit();
                // The stored count outlives this adapter. It must be at most the list length plus
                // one, or add throws IndexOutOfBoundsException.
                int size = sPerfs.getInt("sizeTG", tankGaugeReadings.size());
                Log.i("sizeTG", String.valueOf(size));
                // Example: stored count 4 and list 25, 50, 75, Other. "60" goes in at index 3,
                // giving 25, 50, 75, 60, Other with a count of 5, and index 3 (count − 2) is then
                // selected. With no stored count the list's length stands in, so the value goes in
                // before Other.
                if (size != 0) {
                    tankGaugeReadings.add(size - 1, edittextName.getText().toString());
                }
                // Each entry is saved as "TG_" plus its index, and the count as "sizeTG", all
                // committed synchronously.
                for (int i = 0; i < tankGaugeReadings.size(); i++) {
                    sEdit.putString("TG_" + i, tankGaugeReadings.get(i));
                    sEdit.putInt("sizeTG", tankGaugeReadings.size());
                    sEdit.commit();
                    sEdit.commit();
                }
                int storedSize = sPerfs.getInt("sizeTG", 0);
                Log.i("sizeTG", String.valueOf(storedSize));
                tankGaugeAdapter.notifyDataSetChanged();
                // Selecting the new entry runs the spinner listener, which writes it onto the tank
                // and recomputes the quantity and totals.
                spTankGauge.setSelection(storedSize - 2);
                spTankGauge.setSelection(storedSize - 2);
                dialog.dismiss();
            }
        });

        // Cancel only closes the dialog, so the spinner stays on "Other".
        btnCancel.setOnClickListener(view15 -> dialog.dismiss());
    }

    /**
     * Handles the "action" broadcast. An int extra "position" picks a row in the last bound tank
     * container, and that row's quantity field gets focus when it is empty or "0".
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null){
                // getInt returns 0 when the key is missing. The index must be a valid child of
                // llTankFuels, or getChildAt returns null and findViewById throws.
                int pos=intent.getExtras().getInt("position");
                if(llTankFuels!=null){
                    AppCompatAutoCompleteTextView etQuantity = llTankFuels.getChildAt(pos).findViewById(R.id.et_gallons);
                    if (TextUtils.isEmpty(etQuantity.getText().toString())||etQuantity.getText().toString().equalsIgnoreCase("0"))
                        etQuantity.requestFocus();
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return addressList.size();
    }

    /**
     * Holds the views of both layouts, but only one mode's fields are looked up, so the other
     * mode's fields stay null.
     */
    class AddressViewHolder extends RecyclerView.ViewHolder {
        TextView tvAddress, tvAddressType, tvSelectFuel;
        LinearLayout llAddress, llCheckAddress, llAddressChangeColor, llTankFuel, llAddressType;
        CheckBox cbDeliveryAddress;
        ImageView ivExpand;
        RecyclerView rvCylinderList;
        View vvView;

        public AddressViewHolder(@NonNull View view) {
            super(view);

            vvView = view.findViewById(R.id.vv_view);
            if (isCustProfile) {
                tvAddress = view.findViewById(R.id.tv_address);
                llAddress = view.findViewById(R.id.ll_address);
                llCheckAddress = view.findViewById(R.id.ll_check_box_address);
                llAddressChangeColor = view.findViewById(R.id.ll_address_change_color);
                tvAddressType = view.findViewById(R.id.tv_address_type);
                llAddressType = view.findViewById(R.id.ll_address_type);
            } else {
                cbDeliveryAddress = view.findViewById(R.id.cb_select_address);
                llTankFuel = view.findViewById(R.id.ll_delivery_tank_fuel);
                ivExpand = view.findViewById(R.id.iv_expand);
                tvSelectFuel = view.findViewById(R.id.tv_select_fuel);
                rvCylinderList = view.findViewById(R.id.rv_cylinder_list);
                // Delivery cards always show tank rows, and the cylinder list is hidden.
                llTankFuel.setVisibility(View.VISIBLE);
                rvCylinderList.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Checkbox listener for delivery cards. It acts only when the address has tanks. It sets
     * isHide from the new check state, so checking expands and unchecking collapses, and it
     * reports the state to DeliveryFrag.
     */
    class clickAddress implements CompoundButton.OnCheckedChangeListener {
        Address address;
        AddressViewHolder cardViewHolder;
        int position;

        clickAddress(AddressViewHolder cardViewHolder, int position, Address address) {
            this.cardViewHolder = cardViewHolder;
            this.position = position;
            this.address = address;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (address.getFuelTypesArrayList() != null && address.getFuelTypesArrayList().size() > 0) {
                isHide = isChecked;
                address.setSelected(isHide);
                DeliveryFrag.getInstance().setInDeliveryDetails(isHide,false);
                showFuelViewByExpand(cardViewHolder, position, address);
                setSelectedValue(address, isChecked);
            }
        }
    }

    private void setSelectedValue(Address address, boolean isChecked) {
        address.setSelected(isChecked);
    }

    // Propane tanks are only counted up to 80% of their size
    private String getEachQuantity(String fuelName, float qty, float size, String readingValue) {
        String quantity = "0";
        // Example in tank_reading mode with reading 30 and size 500: a propane name gives
        // (80−30)×500/100 = 250, and any other name gives 350. In the other modes the reading is
        // ignored: a propane name gives 400, any other gives 500.
        if (readingValue.equalsIgnoreCase("tank_reading")) {
            if (fuelName != null && !TextUtils.isEmpty(fuelName) && fuelName.toLowerCase().contains("propane")) {
                quantity = String.valueOf(((80 - qty) * size) / 100);
            } else {
                quantity = String.valueOf((100 - qty) * size / 100);
            }

        } else {
            if (fuelName != null && !TextUtils.isEmpty(fuelName) && fuelName.toLowerCase().contains("propane")) {
                quantity = String.valueOf((size * 80) / 100);
            } else {
                quantity = String.valueOf(size);

            }
        }
        return quantity;
    }

    /**
     * Merges the previous order's addresses by id and gathers their tanks, or cylinders, into one
     * list per id. Example: two entries with id 7 holding t1 and t2 become one address holding
     * [t1, t2]. The order then keeps only the first address for each id.
     */
    private void setAddressUniqueList(OrderDelivery orderDelivery) {

        HashMap<Integer, ArrayList<FuelTank>> uniqueList = new HashMap<>();
        HashMap<Integer, ArrayList<TankCylinder>> uniqueListCylinder = new HashMap<>();
        ArrayList<Address> addresses = new ArrayList<>();
        for (int i = 0; i < orderDelivery.getAddressArrayList().size(); i++) {

            Address address = orderDelivery.getAddressArrayList().get(i);

            // The reference type decides the path: "FuelTank" groups tanks, and anything else
            // groups cylinders. An address with a null tank list also falls through to the
            // cylinder path.
            if (orderDelivery.getReferenceType().equalsIgnoreCase("FuelTank") && address != null && address.getFuelTypesArrayList() != null) {

                for (FuelTank fuelTank : address.getFuelTypesArrayList()) {

                    //for fuel tank
                    if (uniqueList.size() == 0) {
                        ArrayList<FuelTank> fuelTankArrayList = new ArrayList<>();
                        fuelTankArrayList.add(fuelTank);
                        uniqueList.put(address.getId(), fuelTankArrayList);
                    } else {
                        if (!uniqueList.containsKey(address.getId())) {
                            ArrayList<FuelTank> fuelTankArrayList = new ArrayList<>();
                            fuelTankArrayList.add(fuelTank);
                            uniqueList.put(address.getId(), fuelTankArrayList);
                        } else {
                            ArrayList<FuelTank> fuelTankArrayList = uniqueList.get(address.getId());
                            fuelTankArrayList.add(fuelTank);
                            uniqueList.put(address.getId(), fuelTankArrayList);
                        }
                    }
                }
                // The address gets the map's list object itself. When a later entry with the same
                // id adds to that list, this already-kept address sees the new tank too.
                address.setFuelTypesArrayList(new ArrayList<FuelTank>());
                address.setFuelTypesArrayList(uniqueList.get(address.getId()));

                if (getAddressId(addresses, address.getId()) == null) {
                    addresses.add(address);
                }

            } else {

                for (TankCylinder cylinder : address.getTankCylinderArrayList()) {

                    //for tank cylinder
                    if (uniqueListCylinder.size() == 0) {
                        ArrayList<TankCylinder> tankCylinderArrayList = new ArrayList<>();
                        tankCylinderArrayList.add(cylinder);
                        uniqueListCylinder.put(address.getId(), tankCylinderArrayList);
                    } else {
                        if (!uniqueListCylinder.containsKey(address.getId())) {
                            ArrayList<TankCylinder> tankCylinderArrayList = new ArrayList<>();
                            tankCylinderArrayList.add(cylinder);
                            uniqueListCylinder.put(address.getId(), tankCylinderArrayList);
                        } else {
                            ArrayList<TankCylinder> tankCylinderArrayList = uniqueListCylinder.get(address.getId());
                            tankCylinderArrayList.add(cylinder);
                            uniqueListCylinder.put(address.getId(), tankCylinderArrayList);
                        }
                    }
                }
                address.setTankCylinderArrayList(new ArrayList<TankCylinder>());
                address.setTankCylinderArrayList(uniqueListCylinder.get(address.getId()));

                if (getAddressId(addresses, address.getId()) == null) {
                    addresses.add(address);
                }
            }
        }
        orderDelivery.setAddressArrayList(addresses);
    }

    /**
     * Returns the first address whose id equals the given id, or null when none does. The merge
     * step uses it to keep a single address per id.
     */
    private Address getAddressId(ArrayList<Address> addresses, Integer id) {
        for (Address address : addresses) {
            if (address.getId() == id.intValue()) {
                return address;
            }
        }
        return null;
    }

    /**
     * Required by HomeActivity.GallonSeleted. Here it does nothing.
     */
    @Override
    public void onSelectedGallons(String str, int position) {

    }
}
