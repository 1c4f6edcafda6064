// Stand-in for the Linphone SDK (org.linphone.core, a SIP VoIP engine from Linphone's own repository, served
// by no registry used here). Whether the engine keeps its log for uploadLogCollection.
package org.linphone.core;

public enum LogCollectionState {
    Disabled, Enabled
}
