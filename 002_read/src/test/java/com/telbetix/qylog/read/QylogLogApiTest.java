/*
 * Tests the log search HTTP API end to end. It writes four JSON log lines and a YAML configuration
 * that defines two archives: "file", which reads *.json under the logs folder, and "jsondb", which
 * reads a JsonDB location. It then starts a Grizzly server for QylogLogApi on a free port. The
 * HTTP tests send archive and filter query parameters to /qylog/logs/search and read the uri and
 * results members of the JSON answer. The jsondb test fills that archive through its own manager
 * and searches through QylogLogReaders, without going over HTTP.
 */
package com.telbetix.qylog.read;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.telbetix.qylog.readwrite.QylogConfigurator;
import com.telbetix.qylog.readwrite.jsondb.QylogJsondbLogRecord;
import com.telbetix.qylog.readwrite.jsondb.QylogJsondbManager;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.glassfish.grizzly.http.server.HttpServer;
import org.glassfish.jersey.grizzly2.httpserver.GrizzlyHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class QylogLogApiTest {
    @TempDir
    static Path dir;

    private static HttpServer server;

    @BeforeAll
    static void start() throws Exception {
        Path logs = Files.createDirectory(dir.resolve("logs"));
        // Each line nests the user under "ctx". The answers show it flattened into the key
        // "ctx.user".
        Files.write(logs.resolve("app.json"), List.of(
                "{\"message\":\"disk full\",\"level\":\"WARN\",\"ctx\":{\"user\":\"ann\"}}",
                "{\"message\":\"disk ok\",\"level\":\"INFO\",\"ctx\":{\"user\":\"bob\"}}",
                "{\"message\":\"net down\",\"level\":\"WARN\",\"ctx\":{\"user\":\"bob\"}}",
                "{\"message\":\"path a/b.c\",\"level\":\"DEBUG\",\"ctx\":{\"user\":\"cy\"}}"));
        Path conf = dir.resolve("qylog.yaml");
        Files.write(conf, List.of(
                "logReaders:",
                "  - archive: file",
                "    logReaderImpl: com.telbetix.qylog.read.json.QylogJsonFileLogReader",
                "    props: [{name: dir, value: '${dir}/logs'}, {name: glob, value: '*.json'}, {name: jsonTemplate, value: compact}]",
                "  - archive: jsondb",
                "    logReaderImpl: com.telbetix.qylog.read.jsondb.QylogJsondbLogReader",
                "    props: [{name: location, value: '${dir}/jsondb'}]"));
        // Must run before the server starts, so the readers can be found by archive name. The
        // ${dir} placeholders are replaced with the temporary folder.
        QylogConfigurator.init(conf, Map.of("dir", dir.toString()));
        // Port 0 lets the system pick a free port. get() reads the real port back from the
        // listener named "grizzly".
        server = GrizzlyHttpServerFactory.createHttpServer(URI.create("http://127.0.0.1:0/"),
                new ResourceConfig(QylogLogApi.class));
    }

    @AfterAll
    static void stop() {
        server.shutdownNow();
    }

    private static HttpResponse<String> get(String query) throws Exception {
        URI uri = URI.create("http://127.0.0.1:" + server.getListener("grizzly").getPort() + "/qylog/logs/search?" + query);
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(uri).build(), HttpResponse.BodyHandlers.ofString());
    }

    private static List<Object> search(String filter, String field) throws Exception {
        // The filter is URL-encoded because it holds characters such as ';', '*' and '/'. Each
        // matching record's fields are reduced to the one field asked for, in file order.
        HttpResponse<String> response = get("archive=file&filter=" + URLEncoder.encode(filter, StandardCharsets.UTF_8));
        assertEquals(200, response.statusCode(), response.body());
        JSONArray results = (JSONArray) ((JSONObject) new JSONParser().parse(response.body())).get("results");
        return ((List<?>) results).stream().map(r -> ((JSONObject) ((JSONObject) r).get("fields")).get(field))
                .collect(Collectors.toList());
    }

    @Test
    void searchAnswersMatchingRecordsWithTheRequestUri() throws Exception {
        HttpResponse<String> response = get("archive=file&filter=ctx.user==ann");

        assertEquals(200, response.statusCode());
        JSONObject body = (JSONObject) new JSONParser().parse(response.body());
        // The answer echoes the full request URI, query string included.
        assertEquals(response.uri().toString(), body.get("uri"));
        assertEquals(List.of(Map.of("fields", Map.of("message", "disk full", "level", "WARN", "ctx.user", "ann"))),
                body.get("results"));
    }

    @Test
    void filterRules() throws Exception {
        // ';' joins conditions with AND. Only "net down" is both WARN and from bob.
        assertEquals(List.of("net down"), search("level==WARN;ctx.user==bob", "message"));
        // A trailing '*' matches a prefix, so both "disk" lines match, in the order they appear in
        // the file.
        assertEquals(List.of("disk full", "disk ok"), search("message==disk*", "message"));
        assertEquals(List.of("net down"), search("message==*own*", "message"));
        // '/' and '.' are taken literally, so "*a/b.c" matches only the line that ends with that
        // text.
        assertEquals(List.of("path a/b.c"), search("message==*a/b.c", "message"));
        // If '.' matched any character, "k.f" would match the "k f" in "disk full". The empty list
        // shows that '.' is literal.
        assertEquals(List.of(), search("message==*k.f*", "message"));
        // A ',' between conditions is not accepted and gives a 500 answer, as does a request with
        // no filter at all.
        assertEquals(500, get("archive=file&filter=" + URLEncoder.encode("level==WARN,level==INFO", StandardCharsets.UTF_8)).statusCode());
        assertEquals(500, get("archive=file").statusCode());
    }

    @Test
    void jsondbArchiveAnswersRecordsMatchingBothSides() {
        // Writes to the same location that the jsondb archive was configured to read.
        QylogJsondbManager manager = new QylogJsondbManager(dir.resolve("jsondb").toString());
        for (String[] values : new String[][] {{"INFO", "ann"}, {"WARN", "ann"}, {"INFO", "bob"}}) {
            QylogJsondbLogRecord record = new QylogJsondbLogRecord();
            record.setFields(Map.of("level", values[0], "ctx.user", values[1]));
            manager.save(record);
        }

        // QylogJsondbLogReader hands on the JsonDB records themselves.
        List<?> results = QylogLogReaders.getLogReader("jsondb").search("level==INFO;ctx.user==ann").getResults();

        assertEquals(1, results.size());
        assertEquals(Map.of("level", "INFO", "ctx.user", "ann"), ((QylogJsondbLogRecord) results.get(0)).getFields());
        // A bare '*' matches every stored value, so all three records come back. This is still
        // true when two wildcard conditions are joined with ';'.
        assertEquals(3, QylogLogReaders.getLogReader("jsondb").search("ctx.user==*").getResults().size());
        assertEquals(3, QylogLogReaders.getLogReader("jsondb").search("level==*;ctx.user==*").getResults().size());
        // An archive name that is not configured throws instead of returning null.
        assertThrows(RuntimeException.class, () -> QylogLogReaders.getLogReader("unknown"));
    }
}
