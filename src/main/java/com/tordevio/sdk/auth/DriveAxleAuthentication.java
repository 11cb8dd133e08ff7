package com.tordevio.sdk.auth;

/**
 * The Drive Axle user authentication, filled by Gson from the "user_authentication" object (snake_case
 * keys): the access token for Drive Axle calls and the image quality thresholds of the account.
 */
public class DriveAxleAuthentication {
    protected String accessToken;
    protected DriveAxleConfigurationFields configuration;

    public String getAccessToken() {
        return accessToken;
    }

    public DriveAxleConfigurationFields getConfiguration() {
        return configuration;
    }

    /**
     * Image quality scores: below max_bad_quality a page is bad, below min_good_quality it is
     * marginal. Either may be missing (null).
     */
    public static class DriveAxleConfigurationFields {
        protected Float minGoodQuality;
        protected Float maxBadQuality;

        public Float getMinGoodQuality() {
            return minGoodQuality;
        }

        public Float getMaxBadQuality() {
            return maxBadQuality;
        }
    }
}
