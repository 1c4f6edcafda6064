/*
 * Holds SDK credentials and settings built through Builder. The constructor keeps plain copies and
 * also stores encrypted copies of the app secret, product id, package list and mode in annotated
 * fields. The getters for those four return the plain field; when it is empty but the encrypted
 * one is set, they decrypt it through CryptoUtils and cache the result in the plain field. equals
 * compares product id, app key and app secret.
 */
package unnamed;

import android.text.TextUtils;

/**
 * sdk config
 */
@r40(a = "a")
public final class SdkConfig {
    public SdkConfig() {

    }

    public SdkConfig(Builder builder) {
        this.appKey = Builder.getAppKey(builder);
        this.appSecret = Builder.getAppSecret(builder);
        this.productId = Builder.getProductId(builder);
        this.token = Builder.getToken(builder);
        // Stored as 1 or 0; isEnabled treats only 1 as enabled.
        this.enabledFlag = Builder.isEnabled(builder) ? 1 : 0;
        this.mode = Builder.getMode(builder);
        this.packages = Builder.getPackages(builder);
        this.encryptedAppSecret = CryptoUtils.encrypt(appSecret);
        this.encryptedProductId = CryptoUtils.encrypt(productId);
        CryptoUtils.encrypt(token);
        // The packages are joined into one string before encrypting so the list fits a single
        // field; getPackages splits it back.
        this.encryptedPackages = CryptoUtils.encrypt(joinPackages(packages));
        this.encryptedMode = CryptoUtils.encrypt(this.mode);
    }

    private String appKey;
    private String appSecret;
    private String token;
    private String productId;
    /**
     * 是否启用 0:false 1:true
     */
    @s40(a = "a6", b = 2)
    private int enabledFlag = 1;
    private String mode;
    private String[] packages = null;

    public static final class Builder {
        private String appKey;
        private String appSecret;
        private String token;
        private String productId;
        private boolean enabled = true;
        /**
         * The default mode, and also what getMode falls back to when neither the plain nor the
         * encrypted mode is set.
         */
        private String mode = "standard";
        private String[] packages = null;

        /**
         * The app secret starts equal to the app key and differs only after setAppSecret.
         */
        public Builder(String productId, String appKey, String token) {
            this.appKey = appKey;
            this.appSecret = appKey;
            this.token = token;
            this.productId = productId;
        }

        private static String getProductId(Builder builder) {
            return builder.productId;
        }

        private static String getAppKey(Builder builder) {
            return builder.appKey;
        }

        private static String getAppSecret(Builder builder) {
            return builder.appSecret;
        }

        private static String getToken(Builder builder) {
            return builder.token;
        }

        private static String[] getPackages(Builder builder) {
            return builder.packages;
        }

        private static String getMode(Builder builder) {
            return builder.mode;
        }

        private static boolean isEnabled(Builder builder) {
            return builder.enabled;
        }

        public final Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public final Builder setAppSecret(String appSecret) {
            this.appSecret = appSecret;
            return this;
        }

        public final Builder setPackages(String[] packages) {
            if (packages != null) {
                // Cloning means later changes to the caller's array do not reach the builder; a
                // null argument leaves any earlier array in place.
                this.packages = packages.clone();
            }
            return this;
        }

        public final SdkConfig build() throws com.amap.api.col._2sl.fq {
            // Packages are the one required value: build throws unless setPackages got a non-null
            // array, and an empty array counts.
            if (this.packages == null) {
                throw new com.amap.api.col._2sl.fq("sdk packages is null");
            }
            SdkConfig config = new SdkConfig(this);
            return config;
        }
    }


    public final String getProductId() {
        // Decrypts only once, because afterwards the plain field is non-empty and this check
        // fails.
        if (TextUtils.isEmpty(productId) && !TextUtils.isEmpty(encryptedProductId)) {
            productId = CryptoUtils.decrypt(encryptedProductId);
        }
        return productId;
    }

    public final void setEnabled(boolean enabled) {
        this.enabledFlag = enabled ? 1 : 0;
    }

    public final String getAppKey() {
        return appKey;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (SdkConfig.class != obj.getClass()) {
            return false;
        }
        try {
            // Reads the plain fields, not the getters, so values held only in encrypted form are
            // not decrypted here. A null field throws, which the catch turns into false.
            if (productId.equals(((SdkConfig) obj).productId) && appKey.equals(((SdkConfig) obj).appKey) && appSecret.equals(((SdkConfig) obj).appSecret)) {
                return true;
            }
        } catch (Throwable th) {
            // a missing field counts as not equal
        }
        return false;
    }

    public final String getAppSecret() {
        if (TextUtils.isEmpty(appSecret) && !TextUtils.isEmpty(encryptedAppSecret)) {
            appSecret = CryptoUtils.decrypt(encryptedAppSecret);
        }
        return appSecret;
    }

    public final String getMode() {
        if (TextUtils.isEmpty(mode) && !TextUtils.isEmpty(encryptedMode)) {
            mode = CryptoUtils.decrypt(encryptedMode);
        }
        if (TextUtils.isEmpty(mode)) {
            mode = "standard";
        }
        return mode;
    }

    public final boolean isEnabled() {
        return this.enabledFlag == 1;
    }

    public final String[] getPackages() {
        if ((packages == null || packages.length == 0) && !TextUtils.isEmpty(encryptedPackages)) {
            packages = splitPackages(CryptoUtils.decrypt(encryptedPackages));
        }
        // Returns a copy so callers cannot change the stored array.
        return packages.clone();
    }

    @s40(a = "a2", b = 6)
    private String encryptedAppSecret;
    @s40(a = "a1", b = 6)
    private String encryptedProductId;
    @s40(a = "a4", b = 6)
    private String encryptedPackages;
    @s40(a = "a5", b = 6)
    private String encryptedMode;

    public static String joinPackages(String[] packages) {
        if (packages == null) {
            return null;
        }
        try {
            StringBuilder sb = new StringBuilder();
            for (String p : packages) {
                // Each package gets a trailing separator, so {"a", "b"} becomes "a;b;".
                sb.append(p).append(";");
            }
            return sb.toString();
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String[] splitPackages(String packages) {
        try {
            // String.split drops trailing empty strings, so "a;b;" splits back to {"a", "b"}. A
            // null input throws inside the try and yields null.
            return packages.split(";");
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }
}
