/*
 * Data holder for the STS reply, with a temporary credential in StsInfoModel and the storage
 * endpoint, bucket and download domain in OssInfoModel. It has no setters or constructors, so its
 * fields are filled by reflection under their snake_case names. A key missing from the reply
 * leaves the matching getter returning null.
 */
package com.lorvelix.network.box.oss.model;

/**
 * The STS reply: temporary credentials (sts_info) and where the files go (oss_info).
 */
public class OSSFederationModel {

    private StsInfoModel sts_info;
    private OssInfoModel oss_info;

    public StsInfoModel getStsInfo() {
        return sts_info;
    }

    public OssInfoModel getOssInfo() {
        return oss_info;
    }

    /**
     * The three key values work only together and only until expiration, which is kept as text and
     * not parsed here.
     */
    public static class StsInfoModel {
        private String access_key_id;
        private String access_key_secret;
        private String security_token;
        /**
         * GMT, e.g. "2024-05-01T08:00:00Z".
         */
        private String expiration;

        public String getAccessKeyId() {
            return access_key_id;
        }

        public String getAccessKeySecret() {
            return access_key_secret;
        }

        public String getSecurityToken() {
            return security_token;
        }

        public String getExpiration() {
            return expiration;
        }
    }

    /**
     * Addresses of the object storage; the getters return the strings exactly as the reply gave
     * them.
     */
    public static class OssInfoModel {
        private String endpoint;
        private String bucket;
        private String download_domain;

        public String getEndpoint() {
            return endpoint;
        }

        public String getBucket() {
            return bucket;
        }

        public String getDownloadDomain() {
            return download_domain;
        }
    }
}
