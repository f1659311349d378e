/*
 * Sends a service request for one of the customer's addresses. GetAllAddresses fills the spinner
 * through onAddressReceived, one row per address in list order, so the selected position indexes
 * the addresses field when submit builds the body. submit checks the description and that
 * addresses exist, then posts to the company's service request endpoint. onReceived shows the
 * server's message and, on success, the new request's number.
 */
package com.welnelor.Activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welnelor.Model.Address;
import com.welnelor.Utils.Parsing;
import com.welnelor.Utils.ServerType;
import com.welnelor.Utils.Utils;
import com.welnelor.callback.IAddressApiRequest;
import com.welnelor.callback.IServerRequest;
import com.welnelor.orderpropane.R;
import com.welnelor.server.GetAllAddresses;
import com.welnelor.server.ServerRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** A service request for one of the customer's addresses. */
public class ServiceRequestFrag extends Fragment implements IAddressApiRequest, IServerRequest {
    /**
     * Starts empty, so a submit made before the addresses arrive is stopped by the empty check.
     */
    private ArrayList<Address> addresses = new ArrayList<>();
    private Spinner spAddress;
    private EditText etDescription, etDate;
    private TextView tvResult;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_request, container, false);
        spAddress = view.findViewById(R.id.sp_service_address);
        etDescription = view.findViewById(R.id.et_service_description);
        etDate = view.findViewById(R.id.et_service_date);
        tvResult = view.findViewById(R.id.tv_service_result);
        view.findViewById(R.id.btn_service_submit).setOnClickListener(v -> submit());
        new GetAllAddresses(getActivity(), this, null, false).GetAllAddressesApi();
        return view;
    }

    @Override
    public void onAddressReceived(String response) {
        if (getActivity() == null || Utils.isSessionEnded(getActivity(), response)) return;
        addresses = Parsing.getAddresses(response, getActivity());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item);
        for (Address address : addresses) {
            // Each row is the address text built by Utils.getAddress.
            adapter.add(Utils.getAddress(address, getActivity()));
        }
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spAddress.setAdapter(adapter);
    }

    private void submit() {
        String description = etDescription.getText().toString().trim();
        // The description is trimmed, so one made only of spaces counts as empty.
        if (TextUtils.isEmpty(description)) {
            Utils.showToast(getActivity(), "Please enter a description");
            return;
        }
        // Checked before the spinner position is used, since an empty spinner has no selected row
        // to index.
        if (addresses.isEmpty()) {
            Utils.showToast(getActivity(), "Please add a delivery address first");
            return;
        }
        try {
            JSONObject body = new JSONObject();
            // The spinner rows and this list share their order, so the position picks the matching
            // address id.
            body.put("address_id", addresses.get(spAddress.getSelectedItemPosition()).getId());
            body.put("description", description);
            // The preferred date is sent as typed, and an empty field is sent as an empty string.
            body.put("preferred_date", etDate.getText().toString().trim());
            new ServerRequest(getActivity(), ServerRequest.COMPANY_URL + "/service_requests", ServerType.ServerRequestType.POST,
                    body, this, true, true).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceived(String response) {
        if (getActivity() == null || Utils.isSessionEnded(getActivity(), response)) return;
        try {
            JSONObject reply = new JSONObject(response);
            // The server's message is shown for every parsed reply, success or not.
            Utils.showToast(getActivity(), reply.optString("message"));
            // Only a reply with a "service_request" key counts as success; any other reply leaves
            // the form as it is.
            if (reply.has("service_request")) {
                // For example, message "Request received" and id 42 show "Request received (#42)".
                tvResult.setText(reply.optString("message") + " (#" + reply.getJSONObject("service_request").optInt("id") + ")");
                // Only the description is cleared; the date and the chosen address stay for
                // another request.
                etDescription.setText("");
            }
        } catch (JSONException e) {
            Utils.showToast(getActivity(), getString(R.string.check_connection));
        }
    }
}
