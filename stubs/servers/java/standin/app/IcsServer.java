/* Stand-in for the property's web service (ICS, "WS….asmx/…" with JSON and XML bodies) and for the radio streams it names: a small working server with in-memory data seeded from a data file. */
package standin.app;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Serves languages, guests (by device/SID, reservation, room and last name, access code), home and
 * hotel information, descriptions per language, menus, messages and order history, radio stations
 * (grouped by genre and by country) with their streams, airports and flights, the airline page,
 * events, printers (directory search, XML), advertisings, info pages (sections and their entries) and
 * the comment card (answers kept in {@link #commentCards}), the guest's folio, devices on or off the
 * property ({@link #onProperty}), stores (settings, menus and times, items), SMS providers and store
 * orders (which join the order history) from the data it was started with. Every request is recorded
 * (path and body).
 */
public final class IcsServer implements AutoCloseable {
    public static final Path DEFAULT_DATA = Paths.get("stubs/servers/resources/standin/app/ics-data.json");

    private final HttpServer server;
    private final JsonObject data;
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** The stream addresses handed out with the radio stations. */
    public final Set<String> streamUrls = new CopyOnWriteArraySet<>();
    /** The comment cards sent, as received. */
    public final List<JsonObject> commentCards = new CopyOnWriteArrayList<>();
    /** Push tokens registered by the app (RegisterICEPushDevice), by device id. */
    public final Map<String, String> pushTokens = new java.util.concurrent.ConcurrentHashMap<>();
    /** Whether each push device (by its messaging token) last reported itself on the property. */
    public final Map<String, Boolean> onProperty = new java.util.concurrent.ConcurrentHashMap<>();

    private IcsServer(JsonObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static IcsServer start() throws IOException {
        return start(DEFAULT_DATA);
    }

    public static IcsServer start(Path dataFile) throws IOException {
        String text = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8);
        return new IcsServer(JsonParser.parseString(text).getAsJsonObject());
    }

    /** Base URL as the app's icsUrl setting takes it (ends in "/"). */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/ICS/";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(path + " " + body);
        String method = path.substring(path.lastIndexOf('/') + 1);
        try {
            if (path.startsWith("/ICS/streams/")) {
                stream(exchange, method);
                return;
            }
            if (method.equals("getUserAccess")) {
                send(exchange, 200, "text/xml", userAccess(body));
                return;
            }
            if (method.equals("dirSearch")) {
                send(exchange, 200, "text/xml", printers(JsonParser.parseString(body).getAsJsonObject()));
                return;
            }
            if (method.equals("saveCommentCard")) {
                boolean known = saveCommentCard(JsonParser.parseString(body).getAsJsonObject());
                send(exchange, known ? 200 : 400, "application/json", new Gson().toJson(result(known)));
                return;
            }
            JsonObject request = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            JsonElement answer = answer(method, request);
            if (answer == null) {
                send(exchange, 404, "text/plain", "No " + method + " for " + body);
            } else {
                send(exchange, 200, "application/json", new Gson().toJson(answer));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private JsonElement answer(String method, JsonObject request) {
        switch (method) {
            case "getLanguages":
                return data.get("languages");
            case "getUser": {
                JsonObject guest = guestForLogin(str(request, "loginId"), str(request, "password"));
                if (guest == null && str(request, "loginId").isEmpty()) {
                    JsonObject device = device(str(request, "device"), str(request, "sid"));
                    guest = device == null ? null : guestInRoom(str(device, "room"));
                }
                return guest != null ? userInfo(guest) : refusal("No guest for this device");
            }
            case "getSidInfo": {
                JsonObject device = device(str(request, "device"), str(request, "sid"));
                if (device == null) return null;
                JsonObject sid = new JsonObject();
                sid.addProperty("Sid", str(device, "sid"));
                sid.addProperty("RoomNo", str(device, "room"));
                return sid;
            }
            case "getAccess":
                return result(guestWith("AccessCode", str(request, "AccessCode")) != null);
            case "getAccessLastName": {
                JsonObject guest = guestInRoom(str(request, "roomNo"));
                return result(guest != null && !str(request, "lastName").isEmpty()
                        && str(guest, "LastName").equalsIgnoreCase(str(request, "lastName").trim()));
            }
            case "getHomeInfo":
                return perLanguage("home", str(request, "languageId"));
            case "getHotelInformation":
                return data.get("hotel");
            case "getICEDescriptions":
                return perLanguage("descriptions", str(request, "languageId"));
            case "getUserMainMenus":
                return perLanguage("menus", str(request, "languageId"));
            case "getUserAllMessages":
            case "getUserMessageBank":
                return perGuest("messages", str(request, "guestId"));
            case "GetMyAccountOrderHistory":
                return perGuest("orders", str(request, "guestId"));
            case "GetMyAccountFolio":
                return perGuest("folio", str(request, "guestId"));
            case "OnPropertyICEPushDevice":
                onProperty.put(str(request, "deviceId"), request.has("onProperty") && request.get("onProperty").getAsBoolean());
                return result(true);
            case "ActivityAccess":
                return result(true);
            case "RegisterICEPushDevice":
                pushTokens.put(str(request, "device"), str(request, "deviceId"));
                return result(!str(request, "deviceId").isEmpty());
            case "getRadio":
                return radio();
            case "getAirportList": {
                JsonObject list = new JsonObject();
                list.addProperty("__type", "AirportList");
                list.addProperty("defAirportCode", str(section("flights"), "defAirportCode"));
                list.add("list", array(section("flights"), "airports"));
                return list;
            }
            case "getFlightHistory":
                return flights(str(request, "airportCode"), request.has("isDeparture") && request.get("isDeparture").getAsBoolean());
            case "getAirlineInfo":
                return data.get("airline");
            case "getEvents": {
                JsonObject events = new JsonObject();
                events.add("Events", array(section("events"), "events"));
                events.add("Companies", array(section("events"), "companies"));
                return events;
            }
            case "getUserAdvertisings":
                return array(data, "advertisings");
            case "getCommentCard":
                return array(data, "commentCard");
            case "getSubSections":
                return infoSections(str(request, "menuId"));
            case "getSectionDetails":
                return sectionDetails(str(request, "sectionId"));
            case "getStoreInfo":
                return store(str(request, "storeId")) == null ? null : store(str(request, "storeId")).get("Info");
            case "getStoreMenus": {
                JsonObject store = store(str(request, "storeId"));
                if (store == null) return null;
                JsonObject menus = new JsonObject();
                menus.add("Menus", store.get("Menus"));
                if (store.has("MenuTimes")) menus.add("MenuTimes", store.get("MenuTimes"));
                return menus;
            }
            case "getStoreItems":
                return data.getAsJsonObject("storeItems").get(str(request, "menuId"));
            case "getSMSProviders":
                return data.get("smsProviders");
            case "submitOrder":
                return submitOrder(request);
            default:
                return null;
        }
    }

    private JsonObject section(String key) {
        JsonElement element = data.get(key);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private static JsonArray array(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
    }

    /** The sections of an info menu's page, without their entries. */
    private JsonArray infoSections(String menuId) {
        JsonArray sections = new JsonArray();
        for (JsonElement element : array(section("infoSections"), menuId)) {
            JsonObject section = element.getAsJsonObject().deepCopy();
            section.remove("Details");
            sections.add(section);
        }
        return sections;
    }

    /** The entries of a section of any info page; null when no page has it. */
    private JsonArray sectionDetails(String sectionId) {
        for (Map.Entry<String, JsonElement> page : section("infoSections").entrySet()) {
            for (JsonElement element : page.getValue().getAsJsonArray()) {
                if (str(element.getAsJsonObject(), "SectionId").equals(sectionId)) return array(element.getAsJsonObject(), "Details");
            }
        }
        return null;
    }

    /** The stations grouped by genre and by country, each with its stream's address here. */
    private JsonObject radio() {
        Map<String, JsonArray> genres = new LinkedHashMap<>(), countries = new LinkedHashMap<>();
        for (JsonElement element : array(section("radio"), "stations")) {
            JsonObject in = element.getAsJsonObject();
            JsonObject station = new JsonObject();
            station.addProperty("name", str(in, "name"));
            String url = baseUrl() + "streams/" + str(in, "stream");
            station.addProperty("url", url);
            streamUrls.add(url);
            genres.computeIfAbsent(str(in, "genre"), k -> new JsonArray()).add(station);
            countries.computeIfAbsent(str(in, "country"), k -> new JsonArray()).add(station);
        }
        JsonObject radio = new JsonObject();
        radio.add("genres", groups("genre", genres));
        radio.add("countries", groups("country", countries));
        JsonObject root = new JsonObject();
        root.add("radio", radio);
        return root;
    }

    private static JsonArray groups(String key, Map<String, JsonArray> stations) {
        JsonArray groups = new JsonArray();
        for (Map.Entry<String, JsonArray> entry : stations.entrySet()) {
            JsonObject group = new JsonObject();
            group.addProperty(key, entry.getKey());
            group.add("stations", entry.getValue());
            groups.add(group);
        }
        return groups;
    }

    /** A stream on air sends audio; one the data does not list as on air is not found. */
    private void stream(HttpExchange exchange, String name) throws IOException {
        boolean onAir = false;
        for (JsonElement element : array(section("radio"), "onAir")) onAir |= element.getAsString().equals(name);
        if (!onAir) {
            send(exchange, 404, "text/plain", "Stream " + name + " is off air");
            return;
        }
        byte[] frame = new byte[4096];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        exchange.sendResponseHeaders(200, frame.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(frame);
        }
    }

    /** Departures leave the airport, arrivals reach it. */
    private JsonArray flights(String airportCode, boolean departures) {
        JsonArray found = new JsonArray();
        for (JsonElement element : array(section("flights"), "flights")) {
            JsonObject flight = element.getAsJsonObject();
            JsonObject airport = flight.getAsJsonObject(departures ? "Origin" : "Destination");
            if (airport != null && airportCode.equalsIgnoreCase(str(airport, "AirportCode"))) found.add(flight);
        }
        return found;
    }

    /** The printers whose organisation or address holds the search text, in the directory-search XML. */
    private String printers(JsonObject request) {
        String search = str(request, "searchText").toLowerCase(Locale.ROOT);
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><dirSearchResponse><returnCode>0</returnCode><printers>");
        for (JsonElement element : array(data, "printers")) {
            JsonObject printer = element.getAsJsonObject();
            String text = (str(printer, "orgName") + " " + str(printer, "addrLine1") + " " + str(printer, "addrLine2")).toLowerCase(Locale.ROOT);
            if (!text.contains(search)) continue;
            out.append("<printer printerID=\"").append(escape(str(printer, "printerID"))).append("\">");
            for (String key : new String[]{"orgName", "model", "addrLine1", "addrLine2"}) {
                if (printer.has(key)) out.append('<').append(key).append('>').append(escape(str(printer, key))).append("</").append(key).append('>');
            }
            out.append("</printer>");
        }
        return out.append("</printers></dirSearchResponse>").toString();
    }

    /** Keeps a comment card whose answers all name questions of the card. */
    private boolean saveCommentCard(JsonObject card) {
        JsonArray answers = array(card, "answers");
        for (JsonElement answer : answers) {
            boolean known = false;
            for (JsonElement question : array(data, "commentCard")) {
                known |= str(question.getAsJsonObject(), "QuestionId").equals(str(answer.getAsJsonObject(), "QuestionId"));
            }
            if (!known) return false;
        }
        if (answers.size() == 0) return false;
        commentCards.add(card);
        return true;
    }

    private JsonObject store(String storeId) {
        JsonElement store = data.getAsJsonObject("stores").get(storeId);
        return store == null ? null : store.getAsJsonObject();
    }

    /** Takes an order whose items the store sells and puts it in the guest's order history. */
    private JsonObject submitOrder(JsonObject request) {
        JsonObject store = store(str(request, "storeId"));
        JsonArray lines = request.has("items") ? request.getAsJsonArray("items") : new JsonArray();
        if (store == null || lines.size() == 0) return result(false);
        StringBuilder description = new StringBuilder();
        for (JsonElement line : lines) {
            JsonObject item = storeItem(store, str(line.getAsJsonObject(), "ItemId"));
            if (item == null) return result(false);
            if (description.length() > 0) description.append(", ");
            description.append(str(line.getAsJsonObject(), "Quantity")).append(" x ").append(str(item, "ItemName"));
        }
        String guestId = str(request, "guestId");
        JsonObject orders = data.getAsJsonObject("orders");
        if (!orders.has(guestId)) orders.add(guestId, new JsonArray());
        JsonArray history = orders.getAsJsonArray(guestId);
        String when = str(request, "orderDateTime");
        int space = when.indexOf(' ');
        JsonObject order = new JsonObject();
        order.addProperty("SchedulerID", "S-" + (history.size() + 1));
        order.addProperty("GuestID", guestId);
        order.addProperty("OrderID", "O-" + (1000 + requests.size()));
        order.addProperty("Status", "Open");
        order.addProperty("Type", str(request, "storeType"));
        order.addProperty("Description", description.toString());
        order.addProperty("DueDate", space < 0 ? "" : when.substring(0, 2) + "." + when.substring(3, 5) + "." + when.substring(8, space));
        order.addProperty("DueTime", space < 0 ? "" : when.substring(space + 1));
        order.addProperty("RoomNo", str(request, "roomNo"));
        order.addProperty("GuestName", str(request, "guestName"));
        order.addProperty("Total", str(request, "total"));
        history.add(order);
        JsonObject answer = result(true);
        answer.addProperty("OrderId", str(order, "OrderID"));
        return answer;
    }

    private JsonObject storeItem(JsonObject store, String itemId) {
        for (JsonElement menu : store.getAsJsonArray("Menus")) {
            JsonElement items = data.getAsJsonObject("storeItems").get(str(menu.getAsJsonObject(), "MenuId"));
            if (items == null) continue;
            for (JsonElement item : items.getAsJsonArray()) {
                if (itemId.equals(str(item.getAsJsonObject(), "ItemId"))) return item.getAsJsonObject();
                JsonArray upSells = item.getAsJsonObject().getAsJsonArray("UpSells");
                if (upSells == null) continue;
                for (JsonElement upSell : upSells) {
                    if (itemId.equals(str(upSell.getAsJsonObject(), "ItemId"))) return upSell.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private String userAccess(String xml) {
        Document document;
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalArgumentException("Bad XML", e);
        }
        String gnr = tag(document, "GNR"), reservation = tag(document, "ReservationID");
        String lastName = tag(document, "LastName"), accessCode = tag(document, "AccessCode");
        JsonObject found = null;
        for (JsonElement element : data.getAsJsonArray("guests")) {
            JsonObject guest = element.getAsJsonObject();
            boolean reservationMatches = (!gnr.isEmpty() && gnr.equals(str(guest, "GNR")))
                    || (!reservation.isEmpty() && reservation.equals(str(guest, "ReservationID")));
            boolean proofMatches = (!lastName.isEmpty() && lastName.equalsIgnoreCase(str(guest, "LastName")))
                    || (!accessCode.isEmpty() && accessCode.equals(str(guest, "AccessCode")));
            if (reservationMatches && proofMatches) found = guest;
        }
        JsonObject info = found != null ? userInfo(found) : refusal("Reservation not found");
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><UserAccessResponse><GuestUserInfo>");
        for (String key : info.keySet()) {
            String value = info.get(key).getAsString();
            if (!value.isEmpty()) out.append('<').append(key).append('>').append(escape(value)).append("</").append(key).append('>');
        }
        return out.append("</GuestUserInfo></UserAccessResponse>").toString();
    }

    private JsonObject guestForLogin(String room, String proof) {
        JsonObject guest = room.isEmpty() ? null : guestInRoom(room);
        if (guest == null) return null;
        boolean ok = proof.equalsIgnoreCase(str(guest, "LastName")) || proof.equals(str(guest, "AccessCode"));
        return ok && !proof.isEmpty() ? guest : null;
    }

    private JsonObject device(String device, String sid) {
        for (JsonElement element : data.getAsJsonArray("devices")) {
            JsonObject d = element.getAsJsonObject();
            if ((!device.isEmpty() && device.equals(str(d, "device"))) || (!sid.isEmpty() && sid.equals(str(d, "sid")))) return d;
        }
        return null;
    }

    private JsonObject guestInRoom(String room) {
        return room.isEmpty() ? null : guestWith("RoomNo", room.trim());
    }

    private JsonObject guestWith(String key, String value) {
        if (value == null || value.isEmpty()) return null;
        for (JsonElement element : data.getAsJsonArray("guests")) {
            if (value.equals(str(element.getAsJsonObject(), key))) return element.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject userInfo(JsonObject guest) {
        JsonObject info = new JsonObject();
        for (String key : new String[]{"GuestUserId", "GuestName", "RoomNo", "CheckOutDate", "IsPremium"}) {
            info.addProperty(key, str(guest, key));
        }
        info.addProperty("ErrorMessage", "");
        return info;
    }

    private static JsonObject refusal(String message) {
        JsonObject info = new JsonObject();
        info.addProperty("GuestUserId", "");
        info.addProperty("ErrorMessage", message);
        return info;
    }

    private JsonElement perLanguage(String key, String languageId) {
        return data.getAsJsonObject(key).get(languageId);
    }

    private JsonElement perGuest(String key, String guestId) {
        JsonElement list = data.getAsJsonObject(key).get(guestId);
        return list != null ? list : new JsonArray();
    }

    private static JsonObject result(boolean value) {
        JsonObject result = new JsonObject();
        result.addProperty("Result", value);
        return result;
    }

    private static String str(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    private static String tag(Document document, String name) {
        NodeList nodes = document.getElementsByTagName(name);
        Node node = nodes.getLength() > 0 ? nodes.item(0) : null;
        return node == null ? "" : node.getTextContent().trim();
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
