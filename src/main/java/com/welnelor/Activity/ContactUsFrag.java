/*
 * Shows the company's contact details and lets the customer call the shown phone number.
 * GetCompanyDetail is called in onCreateView, and its reply lands in onReceived, which fills the
 * four text views; until then they keep their layout text. Permission answers reach
 * onRequestPermissionsResult only because onResume registers this fragment with HomeActivity,
 * which forwards them.
 */
package com.welnelor.Activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welnelor.Utils.Utils;
import com.welnelor.callback.IServerRequest;
import com.welnelor.orderpropane.R;
import com.welnelor.server.GetCompanyDetail;

import org.json.JSONException;
import org.json.JSONObject;

/** The company's phone, email and address; the phone starts a call. */
public class ContactUsFrag extends Fragment implements IServerRequest {
    private TextView tvName, tvPhone, tvEmail, tvAddress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_us, container, false);
        tvName = view.findViewById(R.id.tv_contact_name);
        tvPhone = view.findViewById(R.id.tv_contact_phone);
        tvEmail = view.findViewById(R.id.tv_contact_email);
        tvAddress = view.findViewById(R.id.tv_contact_address);
        // The number is read from the view at tap time, so it is whatever onReceived last set.
        tvPhone.setOnClickListener(v -> Utils.callCompany(getActivity(), tvPhone.getText().toString()));
        new GetCompanyDetail(getActivity(), false, this, null, false).getCompanyDetailApi();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A granted call permission comes back here.
        HomeActivity.getInstance().setOnItemSelected(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An interrupted permission request delivers empty arrays, so the length is checked before
        // the first result is read.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Utils.callCompany(getActivity(), tvPhone.getText().toString());
        }
    }

    @Override
    public void onReceived(String response) {
        // The reply can arrive after the fragment has left its activity; then nothing is touched.
        if (getActivity() == null) return;
        try {
            // A reply without a "company" object throws here and shows the connection message;
            // missing fields inside it become empty text through optString.
            JSONObject company = new JSONObject(response).getJSONObject("company");
            tvName.setText(company.optString("name"));
            tvPhone.setText(company.optString("phone"));
            tvEmail.setText(company.optString("email"));
            tvAddress.setText(company.optString("address"));
        } catch (JSONException e) {
            Utils.showToast(getActivity(), getString(R.string.check_connection));
        }
    }
}
