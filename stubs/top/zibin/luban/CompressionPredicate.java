// Stand-in for top.zibin.luban.CompressionPredicate (Luban 1.1.8, served by no registry now).
package top.zibin.luban;

public interface CompressionPredicate {
    /** false leaves the file as it is. */
    boolean apply(String path);
}
