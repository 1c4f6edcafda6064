package com.qd.teamwork.fragment;

/**
 * The note asked for before an abnormal shift check-in: the quick-reply entry dialog, whose saved
 * text becomes the punch note.
 */
public class QDPunchNoteFragment extends QDAddQuickReplyDialogFragment {

    /**
     * Alias of setListener; the entered note arrives through the listener's save call.
     */
    public void setOnQuickReplyAddListener(OnQuickReplyAddListener listener) {
        setListener(listener);
    }
}
