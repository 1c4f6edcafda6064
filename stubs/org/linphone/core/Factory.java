// Stand-in for the Linphone SDK (org.linphone.core, a SIP VoIP engine from Linphone's own repository, served
// by no registry used here). The entry point: creates the Core and named video definitions, and holds the log settings.
package org.linphone.core;

import android.content.Context;

public class Factory {
    private static final Factory INSTANCE = new Factory();
    LogCollectionState logCollectionState = LogCollectionState.Disabled;
    boolean debugMode;
    String debugTag;

    public static Factory instance() {
        return INSTANCE;
    }

    public void enableLogCollection(LogCollectionState state) {
        logCollectionState = state;
    }

    public void setDebugMode(boolean enable, String tag) {
        debugMode = enable;
        debugTag = tag;
    }

    public VideoDefinition createVideoDefinitionFromName(String name) {
        return new VideoDefinition(name);
    }

    /**
     * Ignores both paths, unlike the SDK, which loads them.
     */
    public Core createCore(String configPath, String factoryConfigPath, Context context) {
        return new Core();
    }
}
