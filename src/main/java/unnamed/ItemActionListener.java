/*
 * Declares two callbacks, each taking a FileItem and its position.
 */
package unnamed;

public interface ItemActionListener {

  public void onItemSelected(FileItem item, int position);

  public void onItemDeselected(FileItem item, int position);

}
