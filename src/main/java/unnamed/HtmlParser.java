/*
 * Wraps a TreeBuilder so callers can parse whole HTML documents or fragments. The tokeniser is
 * taken from the builder once, at construction, and the builder gets this parser back on each
 * parse call.
 */
package unnamed;

import java.io.StringReader;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.ParseErrorList;

public class HtmlParser {
    private p23 tokeniser;
    private TreeBuilder treeBuilder;
    /**
     * Nothing in this class sets it, so it stays false.
     */
    private boolean fragmentParsing = false;
    private ParseErrorList parseErrors;

    public HtmlParser(TreeBuilder treeBuilder) {
        this.treeBuilder = treeBuilder;
        tokeniser = treeBuilder.c();
        // A no-tracking list has a maximum size of zero, so isTrackingErrors returns false for
        // every parser built here.
        parseErrors = ParseErrorList.noTracking();
    }

    public static HtmlParser newHtmlParser() {
        return new HtmlParser(new HtmlTreeBuilder());
    }

    public static Document parseHtml(String html, String baseUrl) {
        TreeBuilder treeBuilder = new HtmlTreeBuilder();
        // Builds a new tree builder and parser on each call instead of reusing one.
        return treeBuilder.parse(new StringReader(html), baseUrl, new HtmlParser(treeBuilder));
    }

    public ParseErrorList getParseErrors() {
        return parseErrors;
    }

    public TreeBuilder getTreeBuilder() {
        return treeBuilder;
    }

    public boolean supportsFeature(String feature) {
        return getTreeBuilder().f(feature);
    }

    public boolean isTrackingErrors() {
        return parseErrors.getMaxSize() > 0;
    }

    public boolean isFragmentParsing() {
        return fragmentParsing;
    }

    public List<h23> parseFragment(String inputFragment, Element context, String baseUrl) {
        return treeBuilder.parseFragment(inputFragment, context, baseUrl, this);
    }

    public p23 getTokeniser() {
        return tokeniser;
    }
}
