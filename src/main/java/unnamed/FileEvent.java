/*
 * Carries one change in a group's file tree as an EventBus event: the action code, the file it
 * concerns, and the source and target folder ids. It is a plain mutable holder with no checks on
 * which fields are set.
 */
package unnamed;

import com.eldanix.base.model.QDFileModel;

/** EventBus event of a group file change. action: 0 moved, 1 added, 2 renamed. */
public class FileEvent {
    private int action;
    private QDFileModel file;
    private String fromFolderId;
    private String toFolderId;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public QDFileModel getFile() {
        return file;
    }

    public void setFile(QDFileModel file) {
        this.file = file;
    }

    public String getFromFolderId() {
        return fromFolderId;
    }

    public String getToFolderId() {
        return toFolderId;
    }

    public void setFromFolderId(String fromFolderId) {
        this.fromFolderId = fromFolderId;
    }

    public void setToFolderId(String toFolderId) {
        this.toFolderId = toFolderId;
    }
}
