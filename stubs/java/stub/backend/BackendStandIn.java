package stub.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the company backend (portal.fuelorders.example, app.fuel-orders.example) and for
 * Stripe's token endpoint, which cannot be had here: the JDK's HTTP server,
 * state in memory, loaded from stubs/resources/seed.json at every start. Start it alone with
 * {@code java ... stub.backend.BackendStandIn [port]} (see the README); the tests start it in-process.
 * Verification codes are "sent" as OUTBOX lines on standard output.
 */
public class BackendStandIn {
    static final Gson GSON = new Gson();
    static final String P = "/api/v2/companies/(\\d+)";
    private static final SecureRandom RANDOM = new SecureRandom();

    public final JsonObject seed;
    public final JsonObject company;
    final List<JsonObject> customers = new ArrayList<>();
    public final List<JsonObject> addresses = new ArrayList<>();
    public final List<JsonObject> orders = new ArrayList<>();
    final List<JsonObject> serviceRequests = new ArrayList<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<Integer, String> codes = new HashMap<>();
    final Map<Integer, List<Integer>> usedCoupons = new HashMap<>();
    /** Every message "sent", as printed on the OUTBOX lines. */
    public final List<String> outbox = new ArrayList<>();
    final Payments payments = new Payments(this);
    final Accounts accounts = new Accounts(this);
    int nextCustomer, nextAddress, nextTank, nextOrder = 1001, nextServiceRequest = 71;
    private HttpServer server;

    public BackendStandIn() {
        try (InputStream in = BackendStandIn.class.getResourceAsStream("/seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        company = seed.getAsJsonObject("company").deepCopy();
        company.add("fuel_types", seed.get("fuel_types").deepCopy());
        for (JsonElement c : seed.getAsJsonArray("customers")) customers.add(c.getAsJsonObject().deepCopy());
        for (JsonElement a : seed.getAsJsonArray("addresses")) addresses.add(a.getAsJsonObject().deepCopy());
        nextCustomer = maxId(customers) + 1;
        nextAddress = maxId(addresses) + 1;
        int tank = 0;
        for (JsonObject a : addresses) tank = Math.max(tank, maxId(list(a.getAsJsonArray("fuel_tanks"))));
        nextTank = tank + 1;
    }

    public static void main(String[] args) throws IOException {
        BackendStandIn standIn = new BackendStandIn();
        standIn.start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + standIn.port());
    }

    /** Listens on 127.0.0.1; port 0 picks a free one. */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A reply that ends the handling of a request. */
    static class Reply extends RuntimeException {
        final int status;
        final String body;

        Reply(int status, Object body) {
            super(null, null, false, false);
            this.status = status;
            this.body = body instanceof String ? (String) body : GSON.toJson(body);
        }
    }

    static Reply error(int status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        return new Reply(status, body);
    }

    /** One request as the handlers see it. */
    static class Request {
        final String method, path, auth, raw;
        final Map<String, String> query = new HashMap<>();
        JsonObject body;
        String[] groups;

        Request(String method, String path, String rawQuery, String auth, String raw) {
            this.method = method;
            this.path = path;
            this.auth = auth;
            this.raw = raw;
            query.putAll(form(rawQuery));
            try {
                JsonElement parsed = JsonParser.parseString(raw);
                body = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                body = new JsonObject();
            }
        }
    }

    static Map<String, String> form(String text) {
        Map<String, String> values = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return values;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            values.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String raw = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders().getFirst("Authorization"), raw);
        Reply reply;
        try {
            synchronized (this) {
                reply = route(request);
            }
        } catch (Reply r) {
            reply = r;
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = error(400, "Invalid request");
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private boolean matches(Request request, String method, String regex) {
        if (!request.method.equals(method)) return false;
        Matcher m = Pattern.compile(regex).matcher(request.path);
        if (!m.matches()) return false;
        request.groups = new String[m.groupCount() + 1];
        for (int i = 0; i <= m.groupCount(); i++) request.groups[i] = m.group(i);
        if (regex.startsWith(P) && !request.groups[1].equals(company.get("id").getAsString())) {
            throw error(404, "Company not found");
        }
        return true;
    }

    private Reply route(Request r) {
        if (matches(r, "POST", "/v1/tokens")) return payments.stripeToken(r);
        if (matches(r, "GET", P)) return ok(wrap("company", company));
        if (matches(r, "GET", P + "/division_settings")) return ok(wrap("divisions", seed.get("divisions")));
        if (matches(r, "GET", P + "/address_data")) return ok(addressData());
        if (matches(r, "POST", "/api/v2/customers/sign_in")) return accounts.signIn(r);
        if (matches(r, "POST", "/api/v2/customers/existing_sign_up")) return accounts.existingSignUp(r);
        if (matches(r, "POST", "/api/v2/customers/sign_up")) return accounts.signUp(r);
        if (matches(r, "POST", "/api/v2/customers/verify")) return accounts.verify(r);
        JsonObject customer = customer(r);
        if (matches(r, "PUT", "/api/v2/customers/(\\d+)/update_customer_address")) return accounts.update(r, customer);
        if (matches(r, "GET", P + "/order_fuel")) return ok(orderFuel(customer));
        if (matches(r, "GET", P + "/delivery_addresses")) return ok(customerAddresses(customer));
        if (matches(r, "POST", P + "/zip_taxes")) return Orders.zipTaxes(this, r, customer);
        if (matches(r, "POST", "/api/v2/order_deliveries/apply_promo")) return Orders.applyPromo(this, r, customer);
        if (matches(r, "POST", "/api/v2/order_deliveries")) return Orders.submit(this, r, customer);
        if (matches(r, "GET", "/api/v2/order_deliveries")) return Orders.previous(this, customer);
        if (matches(r, "GET", P + "/coupons")) return Orders.coupons(this, customer);
        if (matches(r, "POST", P + "/service_requests")) return Orders.serviceRequest(this, r, customer);
        return payments.route(r, customer);
    }

    /** The customer of the Bearer token; a missing, unknown or superseded token gets 422. */
    private JsonObject customer(Request r) {
        String token = r.auth != null && r.auth.startsWith("Bearer ") ? r.auth.substring(7).trim() : null;
        Integer id = token == null ? null : tokens.get(token);
        JsonObject customer = id == null ? null : findCustomer(c -> c.get("id").getAsInt() == id);
        if (customer == null) {
            // Routes that need no customer were matched before; anything left needs one, or is unknown.
            if (isKnownPath(r.path)) throw error(422, "Unprocessable Entity");
            throw error(404, "Not found");
        }
        return customer;
    }

    private boolean isKnownPath(String path) {
        return path.matches("/api/v2/(customers/\\d+/update_customer_address|order_deliveries(/apply_promo)?|companies/\\d+/.*)");
    }

    private JsonObject addressData() {
        JsonObject data = new JsonObject();
        data.add("states", seed.get("states"));
        data.add("address_types", seed.get("address_types"));
        data.add("vehicle_tanks", seed.get("vehicle_tanks"));
        return wrap("data", data);
    }

    private JsonObject orderFuel(JsonObject customer) {
        JsonObject reply = new JsonObject();
        reply.add("fuel_types", seed.get("fuel_types"));
        reply.add("proportional_prices", seed.get("proportional_prices"));
        reply.add("range_prices", seed.get("range_prices"));
        reply.add("vehicle_tanks", seed.get("vehicle_tanks"));
        reply.add("propane_cylinders", seed.get("propane_cylinders"));
        reply.add("price_zone", priceZone(intOr(customer.get("division_id"), 0)));
        return reply;
    }

    public JsonObject priceZone(int divisionId) {
        JsonObject zone = seed.getAsJsonObject("price_zones").getAsJsonObject(String.valueOf(divisionId));
        if (zone != null) return zone;
        JsonObject empty = new JsonObject();
        empty.add("business_hours", new JsonObject());
        return empty;
    }

    JsonArray customerAddresses(JsonObject customer) {
        JsonArray list = new JsonArray();
        for (JsonObject address : addresses) {
            if (address.get("customer_id").getAsInt() == customer.get("id").getAsInt()) {
                JsonObject copy = address.deepCopy();
                copy.remove("customer_id");
                list.add(copy);
            }
        }
        return list;
    }

    JsonObject address(int id, JsonObject customer) {
        for (JsonObject address : addresses) {
            if (address.get("id").getAsInt() == id && address.get("customer_id").getAsInt() == customer.get("id").getAsInt()) return address;
        }
        return null;
    }

    JsonObject division(int id) {
        for (JsonElement d : seed.getAsJsonArray("divisions")) {
            if (d.getAsJsonObject().get("id").getAsInt() == id) return d.getAsJsonObject();
        }
        return null;
    }

    String setting(int divisionId, String name) {
        JsonObject division = division(divisionId);
        return division == null ? "" : str(division.getAsJsonObject("settings"), name);
    }

    JsonObject fuelType(int id) {
        for (JsonElement f : seed.getAsJsonArray("fuel_types")) {
            if (f.getAsJsonObject().get("id").getAsInt() == id) return f.getAsJsonObject();
        }
        return null;
    }

    interface Test {
        boolean test(JsonObject item);
    }

    JsonObject findCustomer(Test test) {
        for (JsonObject c : customers) if (test.test(c)) return c;
        return null;
    }

    public JsonObject findCustomerById(int id) {
        return findCustomer(c -> c.get("id").getAsInt() == id);
    }

    /** The customer with this email (any case) or these phone digits. */
    JsonObject customerByLogin(String login) {
        String text = login == null ? "" : login.trim();
        String digits = text.replaceAll("\\D", "");
        return findCustomer(c -> (!text.isEmpty() && str(c, "email").equalsIgnoreCase(text))
                || (!text.contains("@") && !digits.isEmpty() && str(c, "phone_number").replaceAll("\\D", "").equals(digits)));
    }

    /** Issues a 6-digit code to the customer and "sends" it. */
    void sendCode(JsonObject customer) {
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        codes.put(customer.get("id").getAsInt(), code);
        String to = str(customer, "email").isEmpty() ? str(customer, "phone_number") : str(customer, "email");
        String line = "OUTBOX " + to + " " + code;
        outbox.add(line);
        System.out.println(line);
    }

    String newToken() {
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < 16; i++) token.append(String.format("%02x", RANDOM.nextInt(256)));
        return token.toString();
    }

    static String digits(int count) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < count; i++) text.append(RANDOM.nextInt(10));
        return text.toString();
    }

    static String alnum(int count) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < count; i++) text.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return text.toString();
    }

    static boolean expired(String date) {
        return date != null && !date.isEmpty() && LocalDate.parse(date).isBefore(LocalDate.now());
    }

    static String now() {
        return ZonedDateTime.now().withNano(0).toOffsetDateTime().toString();
    }

    // ---- JSON and number helpers ----

    static Reply ok(Object body) {
        return new Reply(200, body);
    }

    static JsonObject wrap(String key, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(key, value);
        return object;
    }

    static JsonObject message(String text) {
        JsonObject object = new JsonObject();
        object.addProperty("message", text);
        return object;
    }

    static String str(JsonObject object, String key) {
        if (object == null || !object.has(key) || object.get(key).isJsonNull()) return "";
        JsonElement value = object.get(key);
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    static int intOr(JsonElement value, int fallback) {
        try {
            return value == null || value.isJsonNull() ? fallback : Integer.parseInt(value.getAsString().trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** A money or number text, with "," and "$" removed; NaN when it is not a number. */
    static double number(String text) {
        try {
            return Double.parseDouble(text.replace(",", "").replace("$", "").trim());
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    static double num(JsonObject object, String key) {
        return number(str(object, key));
    }

    static double round2(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    static String money(double value) {
        return String.format(Locale.US, "%.2f", round2(value));
    }

    static List<JsonObject> list(JsonArray array) {
        List<JsonObject> items = new ArrayList<>();
        if (array != null) for (JsonElement e : array) if (e.isJsonObject()) items.add(e.getAsJsonObject());
        return items;
    }

    static int maxId(List<JsonObject> items) {
        int max = 0;
        for (JsonObject item : items) max = Math.max(max, intOr(item.get("id"), 0));
        return max;
    }
}
