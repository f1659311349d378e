/*
 * Imitates payment routes and Stripe's token endpoint in memory. route sends each request, by path
 * and method, to a handler for the card_connect, authorize_net or stripe gateway. Those handlers
 * check cards with invalid and luhn, save cards per customer and gateway under "id/gateway", and
 * record successful charges through charge, which numbers them PAY-1, PAY-2 and so on. stripeToken
 * checks the publishable key and keeps each minted token with its full number until stripeCharge
 * or a stripe_cards POST marks it used and may save it as a card.
 */
package stub.backend;

import static stub.backend.BackendStandIn.P;
import static stub.backend.BackendStandIn.error;
import static stub.backend.BackendStandIn.money;
import static stub.backend.BackendStandIn.number;
import static stub.backend.BackendStandIn.ok;
import static stub.backend.BackendStandIn.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the company's payment endpoints and Stripe's token endpoint: it
 * validates cards, keeps saved cards per customer and gateway, and records charges.
 */
class Payments {
    static final String DECLINED = "4000000000000002";
    private final BackendStandIn s;
    /** Saved cards by "customerId/gateway". */
    private final Map<String, List<JsonObject>> cards = new HashMap<>();
    private final List<JsonObject> payments = new ArrayList<>();
    private final Map<String, JsonObject> stripeTokens = new HashMap<>();
    private int nextPayment = 1;

    Payments(BackendStandIn standIn) {
        this.s = standIn;
    }

    BackendStandIn.Reply route(BackendStandIn.Request r, JsonObject customer) {
        String base = P + "/payments/";
        if (r.path.matches(base + "cards") && r.method.equals("GET")) return cardList(customer, r.query.getOrDefault("payment_type", ""));
        if (r.path.matches(base + "create_profile") && r.method.equals("POST")) return cardConnect(r, customer, true);
        if (r.path.matches(base + "deduct_payment") && r.method.equals("POST")) return cardConnect(r, customer, false);
        if (r.path.matches(base + "remove_card") && r.method.equals("DELETE")) return removeCardConnect(r, customer);
        if (r.path.matches(base + "remove_card_detail") && r.method.equals("DELETE")) return removeAuthorizeNet(r, customer);
        if (r.path.matches(base + "deduct_authorize_payment") && r.method.equals("POST")) return authorizeNet(r, customer);
        if (r.path.matches(base + "deduct_stripe_payment") && r.method.equals("POST")) return stripeCharge(r, customer);
        if (r.path.matches(base + "stripe_cards")) return stripeCards(r, customer);
        throw error(404, "Not found");
    }

    private List<JsonObject> cards(JsonObject customer, String gateway) {
        return cards.computeIfAbsent(customer.get("id").getAsInt() + "/" + gateway, key -> new ArrayList<>());
    }

    private static BackendStandIn.Reply status(String status, String message) {
        JsonObject reply = BackendStandIn.message(message);
        reply.addProperty("status", status);
        return ok(reply);
    }

    /** A card number's brand from its prefix. */
    static String brand(String number) {
        if (number.startsWith("4")) return "Visa";
        if (number.matches("5[1-5].*")) return "MasterCard";
        if (number.startsWith("34") || number.startsWith("37")) return "American Express";
        if (number.startsWith("6011") || number.startsWith("65")) return "Discover";
        // Stripe also recognizes JCB, Diners Club and UnionPay cards, but this stub gives Unknown
        // for them.
        return "Unknown";
    }

    static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            sum += digit;
        }
        return sum % 10 == 0;
    }

    /** Why a card is invalid ("number", "month", "year", "cvc"), or null when it is valid. */
    static String invalid(String number, String month, String year, String cvc) {
        if (!number.matches("\\d{13,19}") || !luhn(number)) return "number";
        if (!month.matches("\\d{1,2}") || Integer.parseInt(month) < 1 || Integer.parseInt(month) > 12) return "month";
        String fullYear = year.length() == 2 ? "20" + year : year;
        if (!fullYear.matches("\\d{4}") || YearMonth.of(Integer.parseInt(fullYear), Integer.parseInt(month)).isBefore(YearMonth.now())) return "year";
        if (cvc != null && !cvc.matches("\\d{3,4}")) return "cvc";
        return null;
    }

    private static JsonObject card(String number, String month, String year) {
        JsonObject card = new JsonObject();
        card.addProperty("number", number);
        card.addProperty("last4", number.substring(number.length() - 4));
        card.addProperty("exp_month", String.format("%02d", Integer.parseInt(month)));
        card.addProperty("exp_year", year.length() == 2 ? "20" + year : year);
        card.addProperty("card_type", brand(number));
        return card;
    }

    /** Charges a card number; declined when the amount is not above 0 or the number is the decline number. */
    private BackendStandIn.Reply charge(JsonObject customer, String gateway, String amountText, String number, JsonObject body) {
        double amount = number(amountText);
        if (!(amount > 0) || DECLINED.equals(number)) return status("error", "Payment declined");
        JsonObject payment = new JsonObject();
        payment.addProperty("customer_id", customer.get("id").getAsInt());
        payment.addProperty("gateway", gateway);
        payment.addProperty("amount", money(amount));
        payment.addProperty("notes", str(body, "payment_notes"));
        payment.addProperty("payment_type", str(body, "payment_type"));
        payment.addProperty("last4", number.substring(Math.max(0, number.length() - 4)));
        payment.addProperty("orderid", "PAY-" + nextPayment++);
        payment.addProperty("retref", BackendStandIn.digits(12));
        payment.addProperty("linked", false);
        payments.add(payment);
        JsonObject reply = BackendStandIn.message("Payment successful.");
        reply.addProperty("status", "ok");
        reply.addProperty("orderid", str(payment, "orderid"));
        reply.addProperty("retref", str(payment, "retref"));
        return ok(reply);
    }

    /** A charge of this customer with this orderid that no order names yet. */
    JsonObject unlinkedPayment(JsonObject customer, String orderId) {
        for (JsonObject payment : payments) {
            if (str(payment, "orderid").equals(orderId) && payment.get("customer_id").getAsInt() == customer.get("id").getAsInt()
                    && !payment.get("linked").getAsBoolean()) return payment;
        }
        return null;
    }

    /** Saved cards of card_connect or authorize_net. */
    private BackendStandIn.Reply cardList(JsonObject customer, String gateway) {
        JsonArray list = new JsonArray();
        for (JsonObject card : cards(customer, gateway)) {
            JsonObject copy = card.deepCopy();
            copy.remove("number");
            list.add(copy);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "ok");
        reply.add("cards", list);
        return ok(reply);
    }

    private JsonObject account(JsonObject customer, String gateway, String profile, String acct) {
        for (JsonObject card : cards(customer, gateway)) {
            if (str(card, "profileid").equals(profile) && str(card, "acctid").equals(acct)) return card;
        }
        return null;
    }

    private JsonObject save(JsonObject customer, String gateway, JsonObject card, String wantedAcct) {
        List<JsonObject> saved = cards(customer, gateway);
        String profile = "P" + customer.get("id").getAsInt();
        int acct = wantedAcct != null && wantedAcct.matches("\\d+") ? Integer.parseInt(wantedAcct) : 1;
        while (acct < 1 || account(customer, gateway, profile, String.valueOf(acct)) != null) acct++;
        card.addProperty("acctid", String.valueOf(acct));
        card.addProperty("profileid", profile);
        card.addProperty("payment_profile_id", profile + "-" + acct);
        saved.add(card);
        return card;
    }

    /** card_connect's create_profile and deduct_payment. */
    private BackendStandIn.Reply cardConnect(BackendStandIn.Request r, JsonObject customer, boolean createProfile) {
        JsonObject history = r.body.getAsJsonObject("payment_history");
        if (history == null) return status("ok", "Invalid field");
        String number = str(history, "account").replaceAll("\\s", "");
        String expiry = str(history, "expiry");
        String profile = str(history, "profile");
        String profileId = "P" + customer.get("id").getAsInt();
        String wantedAcct = null;
        if (!profile.isEmpty() && !profile.equalsIgnoreCase("Y")) {
            String[] parts = profile.split("/");
            if (!parts[0].equals(profileId)) return status("ok", "Profile not Found");
            wantedAcct = parts.length > 1 ? parts[1] : null;
        }
        if (!createProfile && number.isEmpty() && wantedAcct != null) {
            JsonObject stored = account(customer, "card_connect", profileId, wantedAcct);
            if (stored == null) return status("ok", "Profile not Found");
            return charge(customer, "card_connect", str(history, "amount"), str(stored, "number"), r.body);
        }
        if (expiry.length() != 4 || invalid(number, expiry.substring(0, 2), expiry.substring(2), str(history, "cvv2")) != null) {
            return status("ok", "Invalid field");
        }
        JsonObject card = card(number, expiry.substring(0, 2), expiry.substring(2));
        double amount = number(str(history, "amount"));
        if (createProfile && !(amount > 0)) {
            save(customer, "card_connect", card, wantedAcct);
            JsonObject reply = BackendStandIn.message("Profile created");
            reply.addProperty("status", "ok");
            reply.addProperty("acctid", str(card, "acctid"));
            reply.addProperty("profileid", str(card, "profileid"));
            return ok(reply);
        }
        BackendStandIn.Reply reply = charge(customer, "card_connect", str(history, "amount"), number, r.body);
        if (reply.body.contains("\"ok\"")) save(customer, "card_connect", card, wantedAcct);
        return reply;
    }

    private BackendStandIn.Reply remove(JsonObject customer, String gateway, JsonObject card) {
        if (card == null) return status("ok", "Profile not Found");
        List<JsonObject> saved = cards(customer, gateway);
        saved.remove(card);
        return status("ok", saved.isEmpty() ? "Profile Deleted" : "Successfully deleted card");
    }

    /** Removes a card_connect account. */
    private BackendStandIn.Reply removeCardConnect(BackendStandIn.Request r, JsonObject customer) {
        JsonObject history = r.body.getAsJsonObject("payment_history");
        return remove(customer, "card_connect", history == null ? null : account(customer, "card_connect", str(history, "profileid"), str(history, "acctid")));
    }

    /** Removes an authorize_net card. */
    private BackendStandIn.Reply removeAuthorizeNet(BackendStandIn.Request r, JsonObject customer) {
        return remove(customer, "authorize_net", byPaymentProfile(customer, str(r.body, "profile_id"), str(r.body, "payment_profile_id")));
    }

    private JsonObject byPaymentProfile(JsonObject customer, String profile, String paymentProfile) {
        for (JsonObject card : cards(customer, "authorize_net")) {
            if (str(card, "profileid").equals(profile) && str(card, "payment_profile_id").equals(paymentProfile)) return card;
        }
        return null;
    }

    /** Charges a saved authorize_net card, or an entered one (saved when the customer has none). */
    private BackendStandIn.Reply authorizeNet(BackendStandIn.Request r, JsonObject customer) {
        JsonObject history = r.body.getAsJsonObject("payment_history");
        if (history == null) return status("ok", "Invalid field");
        if (!str(history, "profile_id").isEmpty() && !str(history, "payment_profile_id").isEmpty()) {
            JsonObject card = byPaymentProfile(customer, str(history, "profile_id"), str(history, "payment_profile_id"));
            if (card == null) return status("ok", "Profile not Found");
            return charge(customer, "authorize_net", str(history, "amount"), str(card, "number"), r.body);
        }
        String number = str(history, "card_number").replaceAll("\\s", "");
        String[] expiry = str(history, "expiration_date").split("-");
        if (expiry.length != 2 || invalid(number, expiry[1], expiry[0], str(history, "card_code")) != null) return status("ok", "Invalid field");
        BackendStandIn.Reply reply = charge(customer, "authorize_net", str(history, "amount"), number, r.body);
        if (reply.body.contains("\"ok\"") && cards(customer, "authorize_net").isEmpty()) {
            save(customer, "authorize_net", card(number, expiry[1], expiry[0]), null);
        }
        return reply;
    }

    /** Charges an unused Stripe token or a saved Stripe card. */
    private BackendStandIn.Reply stripeCharge(BackendStandIn.Request r, JsonObject customer) {
        JsonObject history = r.body.getAsJsonObject("payment_history");
        String token = history == null ? "" : str(history, "token");
        String amount = history == null ? "" : str(history, "amount");
        if (!token.isEmpty()) {
            JsonObject stored = stripeTokens.get(token);
            if (stored == null || stored.get("used").getAsBoolean()) return status("error", "Invalid token");
            stored.addProperty("used", true);
            BackendStandIn.Reply reply = charge(customer, "stripe", amount, str(stored, "number"), r.body);
            // With no saved Stripe card the app offers no add-card form, so the first card charged is kept.
            if (reply.body.contains("\"ok\"") && cards(customer, "stripe").isEmpty()) saveStripeCard(customer, stored);
            return reply;
        }
        String cardId = str(r.body, "card_id");
        if (!cardId.isEmpty()) {
            JsonObject card = stripeCard(customer, cardId);
            if (card == null) return status("error", "Card not found");
            return charge(customer, "stripe", amount, str(card, "number"), r.body);
        }
        return status("error", "No card given");
    }

    private JsonObject saveStripeCard(JsonObject customer, JsonObject token) {
        JsonObject card = token.getAsJsonObject("card").deepCopy();
        card.addProperty("number", str(token, "number"));
        card.addProperty("customer", "cus_" + customer.get("id").getAsInt());
        cards(customer, "stripe").add(card);
        return card;
    }

    private JsonObject stripeCard(JsonObject customer, String id) {
        for (JsonObject card : cards(customer, "stripe")) if (str(card, "id").equals(id)) return card;
        return null;
    }

    private static JsonObject datum(JsonObject card) {
        JsonObject copy = card.deepCopy();
        copy.remove("number");
        return copy;
    }

    /** List, save (from a token) and remove saved Stripe cards. */
    private BackendStandIn.Reply stripeCards(BackendStandIn.Request r, JsonObject customer) {
        List<JsonObject> saved = cards(customer, "stripe");
        switch (r.method) {
            case "GET": {
                JsonArray data = new JsonArray();
                for (JsonObject card : saved) data.add(datum(card));
                JsonObject reply = new JsonObject();
                reply.addProperty("object", "list");
                reply.add("data", data);
                return ok(reply);
            }
            case "POST": {
                JsonObject token = stripeTokens.get(str(r.body, "token"));
                if (token == null || token.get("used").getAsBoolean()) throw error(400, "Invalid token");
                token.addProperty("used", true);
                return ok(datum(saveStripeCard(customer, token)));
            }
            case "DELETE": {
                JsonObject card = stripeCard(customer, str(r.body, "id"));
                if (card == null) throw error(404, "Card not found");
                saved.remove(card);
                JsonObject reply = new JsonObject();
                reply.addProperty("id", str(card, "id"));
                reply.addProperty("object", "card");
                reply.addProperty("deleted", true);
                return ok(reply);
            }
            default:
                throw error(404, "Not found");
        }
    }

    /** Stripe's POST /v1/tokens with the company's publishable key. */
    BackendStandIn.Reply stripeToken(BackendStandIn.Request r) {
        String key = r.auth == null ? "" : r.auth;
        if (key.startsWith("Bearer ")) {
            key = key.substring(7).trim();
        } else if (key.startsWith("Basic ")) {
            key = new String(Base64.getDecoder().decode(key.substring(6).trim())).split(":")[0];
        }
        if (!key.equals(str(s.company.getAsJsonObject("company_setting"), "stripe_publishable_key"))) {
            return new BackendStandIn.Reply(401, "{\"error\":{\"type\":\"invalid_request_error\",\"message\":\"Invalid API Key provided\"}}");
        }
        Map<String, String> form = BackendStandIn.form(r.raw);
        String number = form.getOrDefault("card[number]", "").replaceAll("\\s", "");
        String month = form.getOrDefault("card[exp_month]", "");
        String year = form.getOrDefault("card[exp_year]", "");
        // A request without card[cvc] reaches invalid as an empty string, so this stub refuses it
        // with invalid_cvc; Stripe's token endpoint accepts a card without a cvc.
        String why = invalid(number, month, year, form.getOrDefault("card[cvc]", ""));
        if (why != null) {
            String code = why.equals("number") ? "incorrect_number" : why.equals("cvc") ? "invalid_cvc" : "invalid_expiry_" + why;
            return new BackendStandIn.Reply(402, "{\"error\":{\"type\":\"card_error\",\"code\":\"" + code + "\",\"param\":\"" + why
                    + "\",\"message\":\"Your card's " + why + " is invalid.\"}}");
        }
        JsonObject card = new JsonObject();
        card.addProperty("id", "card_" + BackendStandIn.alnum(24));
        card.addProperty("object", "card");
        card.addProperty("last4", number.substring(number.length() - 4));
        card.addProperty("brand", brand(number));
        card.addProperty("type", brand(number));
        // Funding is always credit in this stub; Stripe reports the card's real funding type, such
        // as debit or prepaid.
        card.addProperty("funding", "credit");
        card.addProperty("exp_month", Integer.parseInt(month));
        card.addProperty("exp_year", Integer.parseInt(year.length() == 2 ? "20" + year : year));
        card.addProperty("fingerprint", String.format("%016x", (long) number.hashCode() * 2654435761L));
        // Country is always US in this stub; Stripe gives the country that issued the card.
        card.addProperty("country", "US");
        card.addProperty("cvc_check", "unchecked");
        JsonObject token = new JsonObject();
        token.addProperty("id", "tok_" + BackendStandIn.alnum(24));
        token.addProperty("object", "token");
        // livemode is always false in this stub; Stripe sets it to true for tokens made with a
        // live key.
        token.addProperty("livemode", false);
        token.addProperty("used", false);
        token.addProperty("created", System.currentTimeMillis() / 1000);
        token.addProperty("type", "card");
        token.add("card", card);
        JsonObject stored = token.deepCopy();
        stored.addProperty("number", number);
        stripeTokens.put(str(token, "id"), stored);
        return ok(token);
    }
}
