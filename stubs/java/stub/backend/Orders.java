package stub.backend;

import static stub.backend.BackendStandIn.error;
import static stub.backend.BackendStandIn.intOr;
import static stub.backend.BackendStandIn.list;
import static stub.backend.BackendStandIn.message;
import static stub.backend.BackendStandIn.money;
import static stub.backend.BackendStandIn.num;
import static stub.backend.BackendStandIn.number;
import static stub.backend.BackendStandIn.ok;
import static stub.backend.BackendStandIn.round2;
import static stub.backend.BackendStandIn.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Stand-in for the company backend: taxes, coupons, orders and service requests. */
class Orders {

    /** Taxes from the rate table of the address's zip or state, and the zone's fees. */
    static BackendStandIn.Reply zipTaxes(BackendStandIn s, BackendStandIn.Request r, JsonObject customer) {
        if (r.body.size() == 0) throw error(400, "Invalid request");
        JsonObject address = s.address(intOr(r.body.get("address_id"), 0), customer);
        if (address == null) throw error(404, "Address not found");
        double base = round2(num(r.body, "amount"));
        JsonObject rates = s.seed.getAsJsonObject("tax_rates");
        JsonObject rate = rates.getAsJsonObject("zip:" + str(address, "zip_code"));
        if (rate == null) rate = rates.getAsJsonObject("state:" + str(address, "state"));
        if (rate == null) rate = new JsonObject();
        int division = address.get("division_id").getAsInt();
        JsonObject zone = s.priceZone(division);
        JsonObject fees = new JsonObject();
        if (r.body.has("same_day_fee") && r.body.get("same_day_fee").getAsBoolean() && "true".equals(s.setting(division, "same_day_delivery"))) {
            addFee(fees, "Same Day Delivery Fee", number(s.setting(division, "same_day_fee_amount")));
        }
        double additive = 0, outOfFuel = 0;
        for (JsonObject line : list(r.body.getAsJsonArray("fuel_amount"))) {
            String fuel = str(line, "fuel_type_id");
            if (line.has("fuel_additive") && line.get("fuel_additive").getAsBoolean()) additive += fee(zone, "fuel_additive_fee", fuel);
            if (line.has("out_of_fuel") && line.get("out_of_fuel").getAsBoolean()) outOfFuel += fee(zone, "out_of_fuel_fee", fuel);
        }
        addFee(fees, "Fuel Additive Fee", additive);
        addFee(fees, "Out of Fuel Fee", outOfFuel);
        double feeTotal = 0;
        for (Map.Entry<String, JsonElement> fee : fees.entrySet()) feeTotal += fee.getValue().getAsDouble();
        double businessFee = num(r.body, "business_fee");
        if (Double.isNaN(businessFee)) businessFee = 0;
        JsonObject taxes = new JsonObject();
        taxes.addProperty("county_tax", round2(base * rate(rate, "county") / 100));
        taxes.addProperty("city_tax", round2(base * rate(rate, "city") / 100));
        taxes.addProperty("state_tax", round2(base * rate(rate, "state") / 100));
        taxes.addProperty("sales_tax", round2(base * rate(rate, "sales") / 100));
        taxes.addProperty("delivery_tax", round2((feeTotal + businessFee) * rate(rate, "delivery") / 100));
        JsonObject reply = new JsonObject();
        reply.add("taxes", taxes);
        reply.add("fees", fees);
        return ok(reply);
    }

    private static double rate(JsonObject rate, String key) {
        return rate.has(key) ? rate.get(key).getAsDouble() : 0;
    }

    private static double fee(JsonObject zone, String map, String fuelTypeId) {
        double value = num(zone.getAsJsonObject(map), fuelTypeId);
        return Double.isNaN(value) ? 0 : value;
    }

    private static void addFee(JsonObject fees, String name, double value) {
        if (!Double.isNaN(value) && value > 0) fees.addProperty(name, round2(value));
    }

    /** An unexpired coupon of this company. */
    private static boolean usable(BackendStandIn s, JsonObject coupon) {
        return !BackendStandIn.expired(str(coupon, "expires_on")) && str(coupon, "company_id").equals(str(s.company, "id"));
    }

    private static List<Integer> used(BackendStandIn s, JsonObject customer) {
        return s.usedCoupons.computeIfAbsent(customer.get("id").getAsInt(), id -> new ArrayList<>());
    }

    /** The discount of a coupon for an amount and gallons. */
    static BackendStandIn.Reply applyPromo(BackendStandIn s, BackendStandIn.Request r, JsonObject customer) {
        JsonObject coupon = null;
        for (JsonObject c : list(s.seed.getAsJsonArray("coupons"))) {
            if (intOr(c.get("id"), -1) == intOr(r.body.get("coupon_id"), -2) && str(c, "coupon_code").equalsIgnoreCase(str(r.body, "code"))) coupon = c;
        }
        if (coupon == null || !usable(s, coupon)) throw error(400, "Coupon is not valid");
        if (used(s, customer).contains(coupon.get("id").getAsInt())) throw error(400, "Coupon already used");
        double amount = round2(num(r.body, "amount"));
        if (Double.isNaN(amount)) throw error(400, "Invalid request");
        double value = num(coupon, "discount");
        double discount;
        switch (str(coupon, "type")) {
            case "percentage":
                discount = round2(amount * value / 100);
                break;
            case "amount_per_gallon":
                discount = round2(num(r.body, "gallons") * value);
                break;
            default:
                discount = round2(value);
        }
        discount = Math.min(discount, amount);
        JsonObject reply = new JsonObject();
        reply.addProperty("discount", money(discount));
        reply.addProperty("sub_total", money(amount - discount));
        reply.addProperty("coupon_id", coupon.get("id").getAsInt());
        reply.addProperty("code", str(coupon, "coupon_code"));
        return ok(reply);
    }

    /** Checks and stores an order and computes its total. */
    static BackendStandIn.Reply submit(BackendStandIn s, BackendStandIn.Request r, JsonObject customer) {
        JsonObject order = r.body.deepCopy();
        List<JsonObject> lines = list(order.getAsJsonArray("addresses"));
        if (lines.isEmpty()) throw error(400, "No items to deliver");
        boolean fuel = "FuelTank".equals(str(order, "reference_type"));
        boolean anyQuantity = false;
        double total = 0;
        JsonObject firstAddress = null;
        for (JsonObject line : lines) {
            JsonObject address = s.address(intOr(line.get("address_id"), 0), customer);
            if (address == null) throw error(400, "Address not found");
            if (firstAddress == null) firstAddress = line;
            int division = address.get("division_id").getAsInt();
            for (JsonObject tank : list(line.getAsJsonArray("fuel_tanks"))) {
                JsonObject fuelType = s.fuelType(intOr(tank.get("fuel_type_id"), 0));
                if (fuelType == null || fuelType.get("division_id").getAsInt() != division) throw error(400, "Invalid fuel type");
                if (number(str(tank, "quantity")) > 0) anyQuantity = true;
                total += zeroIfNaN(num(tank, "total"));
            }
            double largest = 0;
            boolean cylinders = false;
            for (JsonObject cylinder : list(line.getAsJsonArray("tank_cylinders"))) {
                double quantity = zeroIfNaN(num(cylinder, "quantity"));
                if (quantity <= 0) continue;
                cylinders = true;
                largest = Math.max(largest, zeroIfNaN(number(str(cylinder, "tank_size").replaceAll("[^0-9.]", ""))));
                total += zeroIfNaN(num(cylinder, "fuel_type_price")) * quantity;
            }
            if (cylinders) {
                total += zeroIfNaN(number(s.setting(division, largest <= 20 ? "delivery_small_cylinder_fee" : "delivery_large_cylinder_fee")));
            }
        }
        if (fuel && !anyQuantity) throw error(400, "No items to deliver");
        JsonObject payment = null;
        if ("Successful".equals(str(order, "payment_status"))) {
            payment = s.payments.unlinkedPayment(customer, str(order, "order_id"));
            if (payment == null) throw error(400, "Payment not found");
        }
        JsonObject otherFee = order.getAsJsonObject("other_fee");
        if (otherFee != null) for (Map.Entry<String, JsonElement> fee : otherFee.entrySet()) total += zeroIfNaN(number(fee.getValue().getAsString()));
        total += zeroIfNaN(num(order, "business_hours_fee_value"));
        for (String tax : new String[]{"county_tax", "city_tax", "state_tax", "sales_tax"}) total += zeroIfNaN(num(firstAddress, tax));
        total -= zeroIfNaN(num(order, "discount")) + zeroIfNaN(num(order, "special_discount"));

        if (payment != null) payment.addProperty("linked", true);
        int couponId = intOr(order.get("coupon_id"), 0);
        if (couponId > 0) used(s, customer).add(couponId);
        order.addProperty("id", s.nextOrder++);
        order.addProperty("customer_id", customer.get("id").getAsInt());
        order.addProperty("total", money(Math.max(0, total)));
        order.addProperty("created_at", BackendStandIn.now());
        s.orders.add(order);
        JsonObject reply = message("Your order has been placed successfully.");
        reply.add("order", publicOrder(order));
        return ok(reply);
    }

    private static double zeroIfNaN(double value) {
        return Double.isNaN(value) ? 0 : value;
    }

    private static JsonObject publicOrder(JsonObject order) {
        JsonObject copy = order.deepCopy();
        copy.remove("customer_id");
        return copy;
    }

    /** The customer's orders, newest first. */
    static BackendStandIn.Reply previous(BackendStandIn s, JsonObject customer) {
        JsonArray list = new JsonArray();
        for (int i = s.orders.size() - 1; i >= 0; i--) {
            JsonObject order = s.orders.get(i);
            if (order.get("customer_id").getAsInt() == customer.get("id").getAsInt()) list.add(publicOrder(order));
        }
        return ok(BackendStandIn.wrap("order_deliveries", list));
    }

    /** The unexpired coupons this customer has not used. */
    static BackendStandIn.Reply coupons(BackendStandIn s, JsonObject customer) {
        JsonArray list = new JsonArray();
        for (JsonObject coupon : list(s.seed.getAsJsonArray("coupons"))) {
            if (usable(s, coupon) && !used(s, customer).contains(coupon.get("id").getAsInt())) {
                JsonObject copy = coupon.deepCopy();
                copy.remove("company_id");
                list.add(copy);
            }
        }
        return ok(BackendStandIn.wrap("coupons", list));
    }

    /** Stores a service request for one of the customer's addresses. */
    static BackendStandIn.Reply serviceRequest(BackendStandIn s, BackendStandIn.Request r, JsonObject customer) {
        if (str(r.body, "description").trim().isEmpty()) throw error(400, "Please enter a description");
        if (s.address(intOr(r.body.get("address_id"), 0), customer) == null) throw error(404, "Address not found");
        JsonObject request = new JsonObject();
        request.addProperty("id", s.nextServiceRequest++);
        request.addProperty("address_id", intOr(r.body.get("address_id"), 0));
        request.addProperty("description", str(r.body, "description").trim());
        request.addProperty("preferred_date", str(r.body, "preferred_date"));
        request.addProperty("created_at", BackendStandIn.now());
        s.serviceRequests.add(request);
        JsonObject reply = message("Your service request has been submitted.");
        reply.add("service_request", request);
        return ok(reply);
    }
}
