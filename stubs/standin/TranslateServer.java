// Stand-in for the Google Cloud Translation API v2 on this machine: a small HTTP server answering
// GET /language/translate/v2?key=..&q=..&source=..&target=.. as Google does, translating word by
// word (longest known phrase first) from the small English/Spanish/French word list below.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the translate, detect and languages paths of the Google v2 API from a fixed word list,
 * and differs from Google in several ways: it only checks that a key is present, returns
 * translations as unescaped plain text, and reports fixed detection values.
 */
public final class TranslateServer {
    public static final int DEFAULT_PORT = 28082;

    private static final String REGISTRY_KEY = "standin.TranslateServer:";
    private static final String PATH = "/language/translate/v2";
    private static final List<String> LANGUAGES = List.of("en", "es", "fr");
    /** The servers this copy of the class started or joined, by port. */
    private static final Map<Integer, TranslateServer> STARTED = new HashMap<>();

    /** One row a meaning: English | Spanish | French. The first row wins where a phrase has several meanings. */
    private static final String[] WORDS = {
            "hello|hola|bonjour", "hi|hola|salut", "good morning|buenos días|bonjour",
            "good afternoon|buenas tardes|bon après-midi", "good evening|buenas noches|bonsoir",
            "good night|buenas noches|bonne nuit", "goodbye|adiós|au revoir", "bye|adiós|salut",
            "see you later|hasta luego|à plus tard", "thank you|gracias|merci", "thanks|gracias|merci",
            "please|por favor|s'il vous plaît", "yes|sí|oui", "no|no|non", "excuse me|perdón|excusez-moi",
            "sorry|lo siento|désolé", "how are you|cómo estás|comment allez-vous", "my name is|me llamo|je m'appelle",
            "welcome|bienvenido|bienvenue", "friend|amigo|ami",
            "zero|cero|zéro", "one|uno|un", "two|dos|deux", "three|tres|trois", "four|cuatro|quatre",
            "five|cinco|cinq", "six|seis|six", "seven|siete|sept", "eight|ocho|huit", "nine|nueve|neuf",
            "ten|diez|dix", "number|número|nombre",
            "water|agua|eau", "bread|pan|pain", "coffee|café|café", "tea|té|thé", "milk|leche|lait",
            "wine|vino|vin", "beer|cerveza|bière", "cheese|queso|fromage", "apple|manzana|pomme",
            "fish|pescado|poisson", "chicken|pollo|poulet", "meat|carne|viande", "rice|arroz|riz",
            "soup|sopa|soupe", "salad|ensalada|salade", "egg|huevo|œuf", "fruit|fruta|fruit",
            "food|comida|nourriture", "breakfast|desayuno|petit déjeuner", "lunch|almuerzo|déjeuner",
            "dinner|cena|dîner", "the bill|la cuenta|l'addition", "restaurant|restaurante|restaurant",
            "menu|menú|menu", "i would like|quisiera|je voudrais", "delicious|delicioso|délicieux",
            "is|es|est", "left|izquierda|gauche", "right|derecha|droite", "straight ahead|todo recto|tout droit",
            "where is|dónde está|où est", "where|dónde|où", "street|calle|rue", "station|estación|gare",
            "hotel|hotel|hôtel", "airport|aeropuerto|aéroport", "bank|banco|banque", "map|mapa|carte",
            "near|cerca|près", "far|lejos|loin", "here|aquí|ici", "there|allí|là",
            "turn|gire|tournez", "stop|pare|arrêtez", "go|vaya|allez", "north|norte|nord",
            "south|sur|sud", "east|este|est", "west|oeste|ouest", "to the|a la|à la",
            "and|y|et", "the|el|le", "a|un|un", "i|yo|je", "you|tú|tu",
            "good|bueno|bon", "bad|malo|mauvais", "big|grande|grand", "small|pequeño|petit",
            "today|hoy|aujourd'hui", "tomorrow|mañana|demain", "help|ayuda|aide",
    };

    /** For each source language: normalized phrase -> its row. */
    private static final Map<String, Map<String, String[]>> LEXICON = new HashMap<>();
    private static int longestPhrase = 1;

    static {
        for (int lang = 0; lang < LANGUAGES.size(); lang++) {
            Map<String, String[]> byPhrase = new HashMap<>();
            for (String row : WORDS) {
                String[] cells = row.split("\\|");
                byPhrase.putIfAbsent(normalize(cells[lang]), cells);
                longestPhrase = Math.max(longestPhrase, normalize(cells[lang]).split(" ").length);
            }
            LEXICON.put(LANGUAGES.get(lang), byPhrase);
        }
    }

    private static final Pattern WORD = Pattern.compile("[\\p{L}\\p{M}\\p{N}'’-]+");

    private final int port;
    private final HttpServer http;

    private TranslateServer(int port, HttpServer http) {
        this.port = port;
        this.http = http;
    }

    /** Starts the server on localhost:port, or returns the one already running there in this JVM. */
    public static TranslateServer start(int port) throws IOException {
        return start(port, Boolean.getBoolean("standin.verbose"));
    }

    private static TranslateServer start(int port, boolean verbose) throws IOException {
        Map<Object, Object> registry = System.getProperties();
        synchronized (registry) {
            Object running = registry.get(REGISTRY_KEY + port);
            TranslateServer mine = STARTED.get(port);
            if (running != null && mine != null && mine.http == running) return mine;
            if (running != null) { // started by a copy of this class in another class loader
                mine = new TranslateServer(port, (HttpServer) running);
                STARTED.put(port, mine);
                return mine;
            }
            HttpServer http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
            http.createContext("/", ex -> handle(ex, verbose));
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "translate-standin-" + port);
                t.setDaemon(true);
                return t;
            }));
            ParseServer.startAsDaemon(http);
            registry.put(REGISTRY_KEY + port, http);
            mine = new TranslateServer(port, http);
            STARTED.put(port, mine);
            return mine;
        }
    }

    public void stop() {
        Map<Object, Object> registry = System.getProperties();
        synchronized (registry) {
            if (registry.get(REGISTRY_KEY + port) == http) registry.remove(REGISTRY_KEY + port);
            STARTED.remove(port, this);
        }
        http.stop(0);
        ((ExecutorService) http.getExecutor()).shutdownNow();
    }

    public int getPort() {
        return port;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port, true);
        System.err.println("Translate stand-in server on http://localhost:" + port + PATH);
        Thread.currentThread().join(); // the server threads are daemons: keep the JVM up
    }

    // ---- HTTP ----------------------------------------------------------------------------------

    private static void handle(HttpExchange ex, boolean verbose) throws IOException {
        int status = 200;
        Object answer;
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
            Map<String, List<String>> params = new LinkedHashMap<>();
            addParams(params, ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                if (type.startsWith("application/x-www-form-urlencoded"))
                    addParams(params, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            }
            if (!path.startsWith(PATH)) throw new ApiError(404, "notFound", "Not Found: " + path);
            // Any non-empty key passes in this stub, whereas Google rejects a key it does not
            // recognize with an error.
            if (first(params, "key") == null || first(params, "key").isEmpty())
                throw new ApiError(403, "forbidden", "The request is missing a valid API key.");
            switch (path.substring(PATH.length())) {
                case "":
                    answer = translate(params);
                    break;
                case "/languages":
                    List<Object> langs = new ArrayList<>();
                    // This stub ignores the target parameter, so each entry holds only the
                    // language code; Google also adds a display name for each language when a
                    // target is given.
                    for (String l : LANGUAGES) langs.add(Map.of("language", l));
                    answer = Map.of("data", Map.of("languages", langs));
                    break;
                case "/detect":
                    List<Object> detections = new ArrayList<>();
                    for (String q : params.getOrDefault("q", List.of()))
                        detections.add(List.of(Map.of("language", detect(q), "isReliable", false, "confidence", 1)));
                    answer = Map.of("data", Map.of("detections", detections));
                    break;
                default:
                    throw new ApiError(404, "notFound", "Not Found: " + path);
            }
        } catch (ApiError e) {
            status = e.status;
            answer = e.toJson();
        } catch (RuntimeException e) {
            status = 500;
            answer = new ApiError(500, "backendError", "internal error: " + e).toJson();
        }
        byte[] out = Json.write(answer).getBytes(StandardCharsets.UTF_8);
        if (verbose) {
            System.err.println("[translate] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status + " "
                    + new String(out, StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** A Google-style error: {"error":{"code","message","errors":[{"message","domain","reason"}],"status"}}. */
    private static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final String reason;

        ApiError(int status, String reason, String message) {
            super(message);
            this.status = status;
            this.reason = reason;
        }

        Map<String, Object> toJson() {
            Map<String, Object> detail = new LinkedHashMap<>();
            detail.put("message", getMessage());
            detail.put("domain", "global");
            detail.put("reason", reason);
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("code", status);
            error.put("message", getMessage());
            error.put("errors", List.of(detail));
            error.put("status", status == 403 ? "PERMISSION_DENIED" : status == 404 ? "NOT_FOUND"
                    : status == 400 ? "INVALID_ARGUMENT" : "INTERNAL");
            return Map.of("error", error);
        }
    }

    private static void addParams(Map<String, List<String>> params, String raw) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
    }

    private static String first(Map<String, List<String>> params, String key) {
        List<String> values = params.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    // ---- translation ---------------------------------------------------------------------------

    private static Map<String, Object> translate(Map<String, List<String>> params) {
        List<String> texts = params.get("q");
        if (texts == null || texts.isEmpty()) throw new ApiError(400, "required", "Required Text");
        String target = language(first(params, "target"), "Target");
        if (target == null) throw new ApiError(400, "required", "Required Target");
        String source = language(first(params, "source"), "Source");
        List<Object> translations = new ArrayList<>();
        for (String text : texts) {
            Map<String, Object> t = new LinkedHashMap<>();
            String from = source != null ? source : detect(text);
            // This stub ignores the format parameter and returns the text unescaped, whereas
            // Google treats input as HTML by default and escapes characters such as apostrophes in
            // the translated text.
            t.put("translatedText", translate(text, from, target));
            if (source == null) t.put("detectedSourceLanguage", from);
            translations.add(t);
        }
        return Map.of("data", Map.of("translations", translations));
    }

    /** "es", "ES", "es-419", "fr_FR" -> "es" / "fr"; null when absent; a 400 when not one of ours. */
    private static String language(String code, String what) {
        if (code == null || code.isEmpty()) return null;
        String lang = code.toLowerCase(Locale.ROOT).split("[-_]")[0];
        if (!LANGUAGES.contains(lang)) throw new ApiError(400, "invalid", "Invalid Value: " + what + " language " + code);
        return lang;
    }

    /** The language whose list knows most of the text's words (English when none is known). */
    private static String detect(String text) {
        String best = "en";
        int bestCount = 0;
        for (String lang : LANGUAGES) {
            int count = 0;
            Matcher m = WORD.matcher(text);
            while (m.find()) if (LEXICON.get(lang).containsKey(normalize(m.group()))) count++;
            if (count > bestCount) {
                best = lang;
                bestCount = count;
            }
        }
        return best;
    }

    /** Translates the known phrases of text (longest first), keeping unknown words and everything between words. */
    static String translate(String text, String from, String to) {
        if (from.equals(to)) return text;
        Map<String, String[]> lexicon = LEXICON.get(from);
        int targetColumn = LANGUAGES.indexOf(to);
        List<int[]> words = new ArrayList<>();
        Matcher m = WORD.matcher(text);
        while (m.find()) words.add(new int[]{m.start(), m.end()});

        StringBuilder out = new StringBuilder();
        int copied = 0;
        for (int i = 0; i < words.size(); ) {
            int matched = 0;
            String[] row = null;
            for (int n = Math.min(longestPhrase, words.size() - i); n >= 1 && row == null; n--) {
                // A phrase must be words separated by spaces only.
                String span = text.substring(words.get(i)[0], words.get(i + n - 1)[1]);
                row = lexicon.get(normalize(span));
                if (row != null) matched = n;
            }
            if (row == null) {
                i++;
                continue;
            }
            int start = words.get(i)[0];
            int end = words.get(i + matched - 1)[1];
            out.append(text, copied, start).append(withCaseOf(text.substring(start, end), row[targetColumn]));
            copied = end;
            i += matched;
        }
        return out.append(text.substring(copied)).toString();
    }

    /** Lower case, no accents, single spaces: "Buenos  Días" -> "buenos dias". */
    private static String normalize(String s) {
        String noAccents = Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}+", "");
        return noAccents.toLowerCase(Locale.ROOT).replace('’', '\'').trim().replaceAll("\\s+", " ");
    }

    /** Gives the translation the capitals of the original: "HELLO" -> "HOLA", "Hello" -> "Hola". */
    private static String withCaseOf(String original, String translation) {
        boolean hasLetters = original.chars().anyMatch(Character::isLetter);
        if (hasLetters && original.length() > 1 && original.equals(original.toUpperCase(Locale.ROOT)))
            return translation.toUpperCase(Locale.ROOT);
        if (!original.isEmpty() && Character.isUpperCase(original.charAt(0)))
            return Character.toUpperCase(translation.charAt(0)) + translation.substring(1);
        return translation;
    }
}
