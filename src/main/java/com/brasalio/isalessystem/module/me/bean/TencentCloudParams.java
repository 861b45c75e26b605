/*
 * Holds the backend's upload settings. appid, region and bucket say which bucket to use, and the
 * list holds one ListBean per file to upload, giving the object path to write and the sign that
 * goes with it.
 */
package com.brasalio.isalessystem.module.me.bean;

import com.brasalio.isalessystem.common.bean.BaseBean;

import java.util.List;

/**
 * The backend's upload parameters for the object store: where the bucket is, and a path and sign
 * for each file to upload.
 */
public class TencentCloudParams extends BaseBean<TencentCloudParams.InfoBean> {

    public static class InfoBean {
        private String appid;
        private String region;
        private String bucket;
        private List<ListBean> list;

        public String getAppid() {
            return appid;
        }

        public String getRegion() {
            return region;
        }

        public String getBucket() {
            return bucket;
        }

        public List<ListBean> getList() {
            return list;
        }

        @Override
        public String toString() {
            // Prints the number of files rather than their paths and signs, and 0 when the list is
            // null.
            return "appid=" + appid + ", region=" + region + ", bucket=" + bucket + ", files=" + (list == null ? 0 : list.size());
        }

        public static class ListBean {
            private String cosPath;
            private String sign;

            public String getCosPath() {
                return cosPath;
            }

            public String getSign() {
                return sign;
            }
        }
    }
}
