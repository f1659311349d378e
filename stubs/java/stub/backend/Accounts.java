package stub.backend;

import static stub.backend.BackendStandIn.error;
import static stub.backend.BackendStandIn.intOr;
import static stub.backend.BackendStandIn.message;
import static stub.backend.BackendStandIn.ok;
import static stub.backend.BackendStandIn.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Stand-in for the company backend: log in, sign up, verification and address update. */
class Accounts {
    private final BackendStandIn s;

    Accounts(BackendStandIn standIn) {
        this.s = standIn;
    }

    private JsonObject customerPart(BackendStandIn.Request r) {
        JsonObject customer = r.body.getAsJsonObject("customer");
        if (customer == null) throw error(400, "Invalid request");
        if (customer.has("company_id") && !str(customer, "company_id").equals(str(s.company, "id"))) {
            throw error(404, "Company not found");
        }
        return customer;
    }

    /** What the app is told of a customer: everything but the password and the verified flag. */
    static JsonObject publicCustomer(JsonObject customer) {
        JsonObject copy = customer.deepCopy();
        copy.remove("password");
        copy.remove("verified");
        return copy;
    }

    BackendStandIn.Reply signIn(BackendStandIn.Request r) {
        JsonObject body = customerPart(r);
        JsonObject customer = s.customerByLogin(str(body, "email"));
        if (customer == null || str(customer, "password").isEmpty() || !str(customer, "password").equals(str(body, "password"))) {
            throw error(400, "Invalid email/phone number or password");
        }
        if (!customer.get("verified").getAsBoolean()) throw error(403, "Please verify your account first");
        int id = customer.get("id").getAsInt();
        s.tokens.values().removeIf(owner -> owner == id);
        String token = s.newToken();
        s.tokens.put(token, id);
        JsonObject reply = message("Login successful");
        reply.addProperty("access_token", token);
        reply.add("customer", publicCustomer(customer));
        return ok(reply);
    }

    BackendStandIn.Reply existingSignUp(BackendStandIn.Request r) {
        JsonObject customer = s.customerByLogin(str(customerPart(r), "email"));
        if (customer == null) throw error(404, "Email or Phone number does not exist. Please register as a New Customer");
        s.sendCode(customer);
        JsonObject reply = message("Verification code is sent on email or phone number");
        JsonObject who = new JsonObject();
        who.addProperty("email", str(customer, "email"));
        who.addProperty("phone_number", str(customer, "phone_number"));
        reply.add("customer", who);
        return ok(reply);
    }

    BackendStandIn.Reply signUp(BackendStandIn.Request r) {
        JsonObject body = customerPart(r);
        String email = str(body, "email").trim();
        String phone = str(body, "phone_number").trim();
        if (email.isEmpty() && phone.isEmpty()) throw error(400, "Invalid request");
        JsonObject taken = s.findCustomer(c -> c.get("verified").getAsBoolean() && sameLogin(c, email, phone));
        if (taken != null) throw error(400, "Email has already been taken");
        checkPassword(body, true);
        JsonObject details = body.getAsJsonObject("delivery_address_details");
        JsonObject address = details == null ? null : details.getAsJsonObject("delivery_address");
        if (address == null) throw error(400, "Invalid request");
        int division = division(str(address, "zip_code"));
        List<JsonObject> tanks = tanks(address, division);

        s.customers.removeIf(c -> !c.get("verified").getAsBoolean() && sameLogin(c, email, phone));
        JsonObject customer = new JsonObject();
        customer.addProperty("id", s.nextCustomer++);
        customer.addProperty("verified", false);
        customer.addProperty("account_number", "A-" + customer.get("id").getAsInt());
        customer.addProperty("discount", "0.0");
        customer.addProperty("price_differential", "");
        copyProfile(body, customer);
        customer.addProperty("password", str(body, "password"));
        customer.addProperty("division_id", division);
        s.customers.add(customer);
        s.addresses.removeIf(a -> s.findCustomer(c -> c.get("id").getAsInt() == a.get("customer_id").getAsInt()) == null);
        addAddress(customer, address, division, tanks);
        s.sendCode(customer);
        JsonObject reply = message("Verification code has been sent");
        reply.addProperty("email", email.isEmpty() ? phone : email);
        return ok(reply);
    }

    BackendStandIn.Reply verify(BackendStandIn.Request r) {
        JsonObject body = customerPart(r);
        JsonObject customer = s.customerByLogin(str(body, "email"));
        String code = customer == null ? null : s.codes.get(customer.get("id").getAsInt());
        if (code == null || !code.equals(str(body, "verification_code").trim())) throw error(400, "Invalid verification code");
        if (body.has("password")) {
            checkPassword(body, true);
            customer.addProperty("password", str(body, "password"));
        }
        s.codes.remove(customer.get("id").getAsInt());
        customer.addProperty("verified", true);
        return ok(message("Your account has been successfully created. Please login."));
    }

    BackendStandIn.Reply update(BackendStandIn.Request r, JsonObject customer) {
        if (Integer.parseInt(r.groups[1]) != customer.get("id").getAsInt()) throw error(403, "Not allowed");
        JsonObject body = customerPart(r);
        if (!str(body, "password").isEmpty()) checkPassword(body, false);
        JsonObject entries = body.getAsJsonObject("delivery_addresses_attributes");
        List<JsonObject> newAddresses = new ArrayList<>();
        List<List<JsonObject>> newTanks = new ArrayList<>();
        List<Integer> divisions = new ArrayList<>();
        if (entries != null) {
            for (Map.Entry<String, JsonElement> entry : new TreeMap<>(entries.asMap()).entrySet()) {
                JsonObject address = entry.getValue().getAsJsonObject();
                int division = division(str(address, "zip_code"));
                newTanks.add(tanks(address, division));
                newAddresses.add(address);
                divisions.add(division);
            }
        }
        copyProfile(body, customer);
        if (!str(body, "password").isEmpty()) customer.addProperty("password", str(body, "password"));
        for (int i = 0; i < newAddresses.size(); i++) addAddress(customer, newAddresses.get(i), divisions.get(i), newTanks.get(i));
        if (intOr(customer.get("division_id"), 0) == 0 && !divisions.isEmpty()) customer.addProperty("division_id", divisions.get(0));
        JsonObject reply = message("Account updated. Please login to your account");
        reply.add("customer", publicCustomer(customer));
        return ok(reply);
    }

    private static boolean sameLogin(JsonObject customer, String email, String phone) {
        String digits = phone.replaceAll("\\D", "");
        return (!email.isEmpty() && str(customer, "email").equalsIgnoreCase(email))
                || (!digits.isEmpty() && str(customer, "phone_number").replaceAll("\\D", "").equals(digits));
    }

    private static void checkPassword(JsonObject body, boolean required) {
        String password = str(body, "password");
        if ((required || !password.isEmpty()) && password.length() < 6) throw error(400, "Password must be 6 or more character long");
        if (!password.equals(str(body, "confirm_password"))) throw error(400, "Password does not match");
    }

    private static void copyProfile(JsonObject body, JsonObject customer) {
        for (String key : new String[]{"name", "email", "phone_number", "country_code", "street", "city", "state", "zip", "location", "customer_type", "company_name"}) {
            if (body.has(key)) customer.addProperty(key, str(body, key));
        }
    }

    /** The division of a delivery zip; outside the delivery list the company's message is refused when zips are checked. */
    private int division(String zip) {
        for (JsonElement location : s.company.getAsJsonArray("delivery_location")) {
            String[] parts = location.getAsString().split(",");
            if (parts[0].trim().equals(zip.trim())) return Integer.parseInt(parts[1].trim());
        }
        if ("true".equals(str(s.company, "zip_enabled"))) {
            throw error(400, str(s.company.getAsJsonObject("company_setting"), "zip_code_message"));
        }
        return s.seed.getAsJsonArray("divisions").get(0).getAsJsonObject().get("id").getAsInt();
    }

    /** The tanks of an address's fuel_tanks_attributes, in numeric key order; each fuel type must be of the division. */
    private List<JsonObject> tanks(JsonObject address, int division) {
        List<JsonObject> tanks = new ArrayList<>();
        JsonObject attributes = address.getAsJsonObject("fuel_tanks_attributes");
        if (attributes == null) return tanks;
        TreeMap<Integer, JsonObject> ordered = new TreeMap<>();
        for (Map.Entry<String, JsonElement> e : attributes.entrySet()) {
            if (e.getKey().matches("\\d+")) ordered.put(Integer.parseInt(e.getKey()), e.getValue().getAsJsonObject());
        }
        for (JsonObject attribute : ordered.values()) {
            JsonObject fuel = s.fuelType(intOr(attribute.get("fuel_type_id"), 0));
            if (fuel == null || fuel.get("division_id").getAsInt() != division) throw error(400, "Invalid fuel type");
            JsonObject tank = new JsonObject();
            tank.addProperty("fuel_type_id", fuel.get("id").getAsInt());
            tank.addProperty("fuel_type_name", str(fuel, "name"));
            tank.addProperty("tank_size", str(attribute, "tank_size"));
            tank.addProperty("tank_owned_by", str(attribute, "tank_owned_by"));
            tanks.add(tank);
        }
        return tanks;
    }

    private void addAddress(JsonObject customer, JsonObject source, int division, List<JsonObject> tanks) {
        JsonObject address = new JsonObject();
        address.addProperty("id", s.nextAddress++);
        address.addProperty("customer_id", customer.get("id").getAsInt());
        address.addProperty("division_id", division);
        for (String key : new String[]{"street", "city", "state", "county", "zip_code", "address_type"}) {
            address.addProperty(key, str(source, key));
        }
        JsonArray list = new JsonArray();
        for (JsonObject tank : tanks) {
            JsonObject copy = new JsonObject();
            copy.addProperty("id", s.nextTank++);
            copy.asMap().putAll(tank.asMap());
            list.add(copy);
        }
        address.add("fuel_tanks", list);
        s.addresses.add(address);
    }
}
