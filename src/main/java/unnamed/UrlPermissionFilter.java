/*
 * Decides whether a URL is allowed by matching its path against slash-separated patterns, where
 * "*" matches any one segment. isAllowed parses the URL and strips leading and trailing slashes
 * from the path. It then picks a rule map by scheme, using scopedRules when the scheme has an
 * entry and globalRules otherwise. Within that map it takes the host's list, or defaultRules if
 * the host has none. Patterns compare segment by segment from the start, so longer paths match as
 * prefixes. A single shared instance is created lazily under the class lock.
 */
package unnamed;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UrlPermissionFilter {
    /**
     * Keyed by scheme, then by host, each key giving a list of path patterns.
     */
    public final Map<String, Map<String, List<String>>> scopedRules = new HashMap<>();
    /**
     * Host to patterns, used when the URL has no scheme or no scoped entry for it.
     */
    public final Map<String, List<String>> globalRules = new HashMap<>();
    /**
     * Patterns used when the host is null or has no entry in the chosen map.
     */
    public final List<String> defaultRules = new ArrayList<>();

    public static UrlPermissionFilter instance;

    public synchronized static UrlPermissionFilter getInstance() {
        if (instance == null) {
            instance = new UrlPermissionFilter();
        }
        return instance;
    }

    /**
     * Changes and returns the same object. A path of "/a/b/" becomes "a/b".
     */
    public static ParsedUrl trimSlashes(ParsedUrl parsed) {
        if (parsed == null)
            return null;
        if (parsed == null || parsed.path == null)
            return parsed;
        if (parsed.path.length() == 0)
            return parsed;

        while (parsed.path.length() > 0 && parsed.path.charAt(parsed.path.length() - 1) == '/')
            parsed.path = parsed.path.substring(0, parsed.path.length() - 1);
        while (parsed.path.length() > 0 && parsed.path.charAt(0) == '/')
            parsed.path = parsed.path.substring(1);
        return parsed;
    }

    public final boolean isAllowed(String url) {
        if (url == null || url.length() == 0)
            return false;
        ParsedUrl parsed = parseUrl(url);
        // Without trimming, "/a".split("/") gives ["", "a"], and the empty first segment would
        // fail against a pattern such as "a".
        parsed = trimSlashes(parsed);
        if (parsed == null)
            return false;
        return matchesRules(parsed);
    }

    public final synchronized boolean matchesRules(ParsedUrl parsedUrl) {
        if (parsedUrl == null || parsedUrl.path.length() == 0)
            return false;

        Map<String, List<String>> rulesToUse = globalRules;
        if (parsedUrl.scheme != null && scopedRules.containsKey(parsedUrl.scheme))
            rulesToUse = scopedRules.get(parsedUrl.scheme);

        List<String> regexList = defaultRules;
        assert rulesToUse != null;
        // Host keys must equal exactly the host from URL.getHost or from the relative parse, since
        // HashMap lookup is case-sensitive.
        if (parsedUrl.host != null && rulesToUse.containsKey(parsedUrl.host))
            regexList = rulesToUse.get(parsedUrl.host);

        assert regexList != null;
        // Rules are tried in list order, and the first match allows the URL.
        for (String rule : regexList) {
            if (UrlPermissionFilter.matchesPattern(rule, parsedUrl.path))
                return true;
        }
        return false;
    }

    public static boolean matchesPattern(String pattern, String url) {
        String[] patternNodes = pattern.split("/");
        String[] urlNodes = url.split("/");

        // A path with fewer segments than the pattern cannot match. Extra path segments beyond the
        // pattern are accepted.
        if (urlNodes.length < patternNodes.length)
            return false;

        for (int i = 0; i < patternNodes.length; i++) {
            if (patternNodes[i].equals("*"))
                continue;
            if (!patternNodes[i].equals(urlNodes[i]))
                return false;
        }
        return true;
    }

    /**
     * Absolute URLs go through java.net.URL. Anything it rejects is treated as relative, except
     * strings containing "://", which return null so isAllowed gives false.
     */
    public static ParsedUrl parseUrl(String url) {
        ParsedUrl parsedUrl;
        String scheme;
        String host;
        StringBuilder pathBuilder;

        try {
            URL _url = new URL(url);
            parsedUrl = new ParsedUrl(_url);
        } catch (MalformedURLException ex) {
            // This is a relative url
            if (url.contains("://"))
                return null;

            // trim beginning slashes
            while (url.startsWith("/"))
                url = url.substring(1);

            String[] parts = url.split("/");

            host = null;

            // A first segment containing a dot is taken as the host: "cdn.local/a/b" gives host
            // "cdn.local" and path "a/b". "docs/v1.2" has no dot in "docs", so all of it is path.
            boolean hasHost = parts[0].contains(".");
            int startIndex = 0;
            if (hasHost) {
                host = parts[0];
                startIndex = 1;
            }

            pathBuilder = new StringBuilder();
            // Rejoins the remaining segments with single slashes. split drops trailing empty
            // segments but keeps inner ones, so "a//b" stays "a//b".
            for (int i = startIndex; i < parts.length; i++) {
                if (pathBuilder.length() > 0)
                    pathBuilder.append("/");
                pathBuilder.append(parts[i]);
            }
            if (pathBuilder.length() > 0 && pathBuilder.charAt(pathBuilder.length() - 1) == '/')
                pathBuilder.deleteCharAt(pathBuilder.length() - 1);

            String path = pathBuilder.toString();

            // Relative results carry a null scheme, so matching uses globalRules.
            parsedUrl = new ParsedUrl(host, path);
        }
        return parsedUrl;
    }

    /**
     * Fields are public and mutable. trimSlashes rewrites path in place.
     */
    public static final class ParsedUrl {
        public String scheme;
        public String host;
        public String path;

        public ParsedUrl(String host, String path) {
            this.scheme = null;
            this.host = host;
            this.path = path;
        }

        public ParsedUrl(URL url) {
            this.scheme = url.getProtocol();
            this.host = url.getHost();
            this.path = url.getPath();
        }
    }
}
