// Stand-in for the app's three backend servers (leads API, users API, admin server), which can't be
// had here. Serves their PUT routes on 127.0.0.1, keeps what it is sent and answers from that:
//   PUT /api/user_lead_distributions/{id}  keeps the distribution's status, answers the lead
//   PUT /api/users/{id}                    merges the sent fields into the user, answers the user
//   PUT /lead_distributions/{id}           marks the distribution as reported, answers 200
// The two api routes answer 401 without an "Authorization: Bearer" header. Each request is printed.
// Start: java -cp target/classes:$GSON_JAR backend.BackendServer PORT
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
  private static final Pattern ROUTE =
      Pattern.compile("/(api/user_lead_distributions|api/users|lead_distributions)/([^/]+)");

  public final Map<String, JsonObject> leads = new ConcurrentHashMap<>();
  public final Map<String, JsonObject> users = new ConcurrentHashMap<>();
  public final Set<String> reportedDistributions = ConcurrentHashMap.newKeySet();
  private final HttpServer server;

  public BackendServer(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  /** The address the app's settings point at. */
  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  public void stop() {
    server.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    String auth = exchange.getRequestHeaders().getFirst("Authorization");
    boolean bearer = auth != null && auth.startsWith("Bearer ");
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    System.out.println(
        "backend: " + exchange.getRequestMethod() + " " + path + " bearer=" + bearer + " " + body);
    Matcher route = ROUTE.matcher(path);
    int status = 200;
    JsonElement answer;
    if (!"PUT".equals(exchange.getRequestMethod()) || !route.matches()) {
      status = 404;
      answer = new JsonObject();
    } else if (route.group(1).equals("lead_distributions")) {
      reportedDistributions.add(route.group(2));
      answer = new JsonObject();
    } else if (!bearer) {
      status = 401;
      answer = new JsonObject();
    } else {
      try {
        JsonObject sent = JsonParser.parseString(body).getAsJsonObject();
        String id = route.group(2);
        String now = Instant.now().toString();
        if (route.group(1).equals("api/users")) {
          JsonObject user = users.computeIfAbsent(id, BackendServer::record);
          sent.entrySet().forEach(field -> user.add(field.getKey(), field.getValue()));
          answer = user;
        } else {
          JsonObject lead = leads.computeIfAbsent(id, BackendServer::record);
          if (!lead.has("created_at")) {
            lead.addProperty("created_at", now);
          }
          lead.add("status", sent.get("status"));
          lead.addProperty("updated_at", now);
          answer = lead;
        }
      } catch (RuntimeException e) {
        status = 400;
        answer = new JsonObject();
      }
    }
    byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().add("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private static JsonObject record(String id) {
    JsonObject record = new JsonObject();
    record.addProperty("id", Integer.parseInt(id));
    return record;
  }

  public static void main(String[] args) throws IOException {
    System.out.println("backend: listening on " + new BackendServer(Integer.parseInt(args[0])).url());
  }
}
