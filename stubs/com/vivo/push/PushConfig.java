// Stand-in for the vivo push SDK's com.vivo.push.PushConfig (vendor download, served by no registry):
// the configuration PushClient.initialize takes; the SDK works only once the privacy statement is agreed.
package com.vivo.push;

public class PushConfig {
    final boolean agreePrivacyStatement;

    PushConfig(boolean agreePrivacyStatement) {
        this.agreePrivacyStatement = agreePrivacyStatement;
    }

    public static class Builder {
        private boolean agreePrivacyStatement;

        public Builder agreePrivacyStatement(boolean agree) {
            this.agreePrivacyStatement = agree;
            return this;
        }

        public PushConfig build() {
            return new PushConfig(agreePrivacyStatement);
        }
    }
}
