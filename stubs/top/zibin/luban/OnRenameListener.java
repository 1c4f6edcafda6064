// Stand-in for top.zibin.luban.OnRenameListener (Luban 1.1.8, served by no registry now).
package top.zibin.luban;

public interface OnRenameListener {
    /** The name of the compressed file, from the source path. */
    String rename(String filePath);
}
