// Stand-in for the wallpaper server behind Utils.API_PATH and Utils.IMAGE_PATH, on loopback. A
// category is a folder of stubs/server/wallpapers: POST api/categoryList with menu_id lists that
// folder, and files/category_list/logo/<id>/<photo> serves one of its files.
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class WallpaperServer {

    private static final File ROOT = new File("stubs/server/wallpapers");

    /** Starts on a free loopback port and returns the base URL, such as "http://127.0.0.1:4711/". */
    public static String start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/categoryList", exchange -> {
            Scanner form = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("&");
            String menuId = null;
            while (form.hasNext()) {
                String pair = form.next();
                if (pair.startsWith("menu_id=")) {
                    menuId = URLDecoder.decode(pair.substring(8), "UTF-8");
                }
            }
            File[] files = menuId != null && menuId.matches("\\w+") ? new File(ROOT, menuId).listFiles() : null;
            Map<String, Object> answer = new HashMap<>();
            if (files == null) {
                answer.put("status", "failure");
            } else {
                Arrays.sort(files);
                List<Map<String, String>> data = new ArrayList<>();
                for (File file : files) {
                    Map<String, String> item = new HashMap<>();
                    item.put("id", menuId);
                    item.put("name", file.getName().replaceFirst("\\.[^.]*$", ""));
                    item.put("photo", file.getName());
                    data.add(item);
                }
                answer.put("status", "success");
                answer.put("data", data);
            }
            send(exchange, 200, new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/files/category_list/logo/", exchange -> {
            File file = new File(ROOT, exchange.getRequestURI().getPath().substring("/files/category_list/logo/".length()));
            boolean served = file.isFile() && file.getCanonicalPath().startsWith(ROOT.getCanonicalPath() + File.separator);
            send(exchange, served ? 200 : 404, served ? Files.readAllBytes(file.toPath()) : new byte[0]);
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
