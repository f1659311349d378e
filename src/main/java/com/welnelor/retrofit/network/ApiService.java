/*
 * Declares the Retrofit calls that list, delete and add saved Stripe cards; each call takes the
 * Authorization header value and the company id from its caller.
 */
package com.welnelor.retrofit.network;

import com.welnelor.Model.DeleteStripeCard;
import com.welnelor.Model.GetStripeCards.Datum;
import com.welnelor.Model.GetStripeCards.GetStripeCardsList;
import com.welnelor.retrofit.models.DeleteStripeModel;
import com.welnelor.retrofit.models.StripeTokenModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

/** The saved Stripe cards of the logged-in customer. */
public interface ApiService {
    String CARDS = "api/v2/companies/{company_id}/payments/stripe_cards";

    @GET(CARDS)
    Call<GetStripeCardsList> getCardDetails(@Header("Authorization") String authorization, @Path("company_id") int companyId);

    @HTTP(method = "DELETE", path = CARDS, hasBody = true)
    Call<DeleteStripeCard> deleteCardDetails(@Header("Authorization") String authorization, @Path("company_id") int companyId, @Body DeleteStripeModel body);

    @POST(CARDS)
    Call<Datum> addCardDetails(@Header("Authorization") String authorization, @Path("company_id") int companyId, @Body StripeTokenModel body);
}
