/*
 * Stand-in for the BranoDor sync server, which cannot be had. It answers the MIDlet's sync posts
 * from a plain data file (users, workouts, exercises, targets, last values) and appends to that
 * file the DATA values and WORKOUT_LOG lines it receives, so later replies carry them as last values.
 *
 * Run: java stubs/SyncServer.java [port] [data file]   (defaults: 8765, stubs/sync-data.txt)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncServer {
    static Path dataFile;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        dataFile = Path.of(args.length > 1 ? args[1] : "stubs/sync-data.txt");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", SyncServer::handle);
        server.start();
        System.out.println("BranoDor sync server stand-in on port " + port + ", data " + dataFile);
    }

    static synchronized void handle(HttpExchange exchange) throws IOException {
        String[] request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("\n");
        byte[] reply = sync(request).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    /** Lines 1-3: username, password, "1" or a workout id; then DATA lines, then WORKOUT_LOG lines. */
    static String sync(String[] request) throws IOException {
        List<List<String>> rows = load();
        String user = request.length > 0 ? request[0] : "";
        String password = request.length > 1 ? request[1] : "";
        String wanted = request.length > 2 ? request[2] : "";
        System.out.println(user + " sync " + wanted);
        List<String> account = find(rows, "user", 1, user);
        if (account == null) return "ERROR, Unknown user " + user;
        if (!account.get(2).equals(password)) return "ERROR, Wrong password";

        try (PrintWriter out = new PrintWriter(new FileWriter(dataFile.toFile(), StandardCharsets.UTF_8, true))) {
            String section = "";
            for (int i = 3; i < request.length; i++) {
                String line = request[i];
                if (line.equals("DATA") || line.equals("WORKOUT_LOG")) {
                    section = line;
                } else if (!line.isEmpty()) {
                    List<String> f = split(line);
                    // DATA: exerciseId,date,type,setNum,label,value,target -> last value of (exercise, set, label)
                    String kept = section.equals("DATA")
                            ? String.join(",", "last", user, f.get(0), f.get(3).replace("-", ""), f.get(4), f.get(5))
                            : "log," + user + "," + line;
                    out.println(kept);
                    rows.add(split(kept));
                    System.out.println(user + " " + section + " " + line);
                }
            }
        }

        Map<String, String> last = new HashMap<>();
        for (List<String> r : rows) {
            if (r.get(0).equals("last") && r.get(1).equals(user)) last.put(r.get(2) + "," + r.get(3) + "," + r.get(4), r.get(5));
        }
        String weekday = String.valueOf(LocalDate.now().getDayOfWeek().getValue());
        StringBuilder reply = new StringBuilder();
        for (List<String> w : rows) {
            if (!w.get(0).equals("workout") || !w.get(1).equals(user)) continue;
            String today = w.get(4).contains(weekday) ? "1" : "0";
            reply.append(today).append(',').append(w.get(3)).append(',').append(w.get(2)).append(',');
            if (today.equals("0") && !w.get(2).equals(wanted)) {
                reply.append("0\n");
                continue;
            }
            List<List<String>> exercises = all(rows, "exercise", 1, w.get(2));
            reply.append(exercises.size()).append(',');
            for (List<String> e : exercises) {
                String id = e.get(2);
                reply.append(e.get(4)).append(',').append(id).append(',').append(e.get(3)).append(',').append(e.get(5)).append(',');
                if (e.get(3).equals("1") || e.get(3).equals("3")) {
                    List<List<String>> sets = all(rows, "set", 1, id);
                    reply.append(sets.size()).append(',');
                    for (List<String> s : sets) {
                        String n = s.get(2);
                        reply.append(n).append(",2,,").append(s.get(3)).append(',').append(last.getOrDefault(id + "," + n + ",2", "")).append(",,");
                        reply.append(n).append(",1,,").append(s.get(4)).append(',').append(last.getOrDefault(id + "," + n + ",1", "")).append(",,");
                    }
                } else {
                    // Five measures in the order minutes, distance, level, calories, heart: label,date,target,last,value
                    for (List<String> m : all(rows, "measure", 1, id)) {
                        reply.append(m.get(2)).append(",,").append(m.get(3)).append(',').append(last.getOrDefault(id + ",," + m.get(2), "")).append(",,");
                    }
                }
            }
            reply.append('\n');
        }
        return reply.toString();
    }

    static List<List<String>> load() throws IOException {
        List<List<String>> rows = new ArrayList<>();
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) rows.add(split(line));
        }
        return rows;
    }

    static List<String> find(List<List<String>> rows, String kind, int column, String value) {
        List<List<String>> found = all(rows, kind, column, value);
        return found.isEmpty() ? null : found.get(0);
    }

    static List<List<String>> all(List<List<String>> rows, String kind, int column, String value) {
        List<List<String>> found = new ArrayList<>();
        for (List<String> r : rows) {
            if (r.get(0).equals(kind) && r.size() > column && r.get(column).equals(value)) found.add(r);
        }
        return found;
    }

    /** Splits on commas outside quotes; quoted fields keep their quotes, as the MIDlet expects them. */
    static List<String> split(String line) {
        List<String> fields = new ArrayList<>();
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"') quoted = !quoted;
            if (c == ',' && !quoted) {
                fields.add(line.substring(start, i).trim());
                start = i + 1;
            }
        }
        fields.add(line.substring(start).trim());
        return fields;
    }
}
