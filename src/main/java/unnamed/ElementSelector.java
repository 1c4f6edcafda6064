package unnamed;

import javax.annotation.Nullable;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.jsoup.select.NodeFilter;

/**
 * Collects the elements of a tree that match an {@link ElementMatcher}.
 */
public class ElementSelector {

    /**
     * Evaluate the element filter against a tree of elements, and return all that match.
     *
     * @param filter an element filter, to test each element against
     * @param root The root node of the tree to scan
     */
    public static Elements select(ElementMatcher filter, Element root) {
        Elements result = new Elements();
        NodeTraverser.traverse(new CollectingVisitor(root, result, filter), root);
        return result;
    }

    /**
     * Adds each visited Element that matches, in visiting order; nodes that are not Elements are
     * skipped.
     */
    public static class CollectingVisitor implements ItemActionListener {
        public final Element root;
        public final Elements result;
        public final ElementMatcher filter;

        public CollectingVisitor(Element root, Elements result, ElementMatcher filter) {
            this.root = root;
            this.result = result;
            this.filter = filter;
        }

        @Override
        public void onItemSelected(h23 node, int depth) {
            if (node instanceof Element) {
                final Element element = (Element) node;
                // The matcher gets the original root as context as well as the candidate.
                if (filter.matches(root, element))
                    result.add(element);
            }
        }

        @Override
        public void onItemDeselected(h23 node, int depth) { }
    }

    /**
     * Finds the first element that matches an {@link ElementMatcher}.
     */
    public static class FirstMatchFilter implements NodeFilter {
        @Nullable public Element root = null;
        @Nullable public Element match = null;
        public final ElementMatcher filter;

        public FirstMatchFilter(ElementMatcher filter) {
            this.filter = filter;
        }

        /**
         * Find the first element in the given tree that matches the filter.
         * @param root the root element the filter is evaluated against
         * @param filter the element whose tree is searched
         * @return the first match, or null if there is none.
         */
        public @Nullable Element find(Element root, Element filter) {
            this.root = root;
            // Reset so a previous call's result never leaks into this one.
            match = null;
            NodeTraverser.filter(this, filter);
            return match;
        }

        @Override
        public FilterResult a(h23 node, int depth) {
            if (node instanceof Element) {
                final Element element = (Element) node;
                if (filter.matches(root, element)) {
                    match = element;
                    // Stopping at the first hit means match holds the earliest element in
                    // traversal order.
                    return FilterResult.STOP;
                }
            }

            return FilterResult.CONTINUE;
        }

        @Override
        public FilterResult b(h23 node, int depth) {
            return FilterResult.CONTINUE;
        }
    }
}
