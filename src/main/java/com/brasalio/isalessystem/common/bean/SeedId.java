package com.brasalio.isalessystem.common.bean;

/** The backend's answer to getSeedId: the seed id of a plan book for the signed-in staff member. */
public class SeedId extends BaseBean<SeedId.InfoBean> {

    public static class InfoBean {
        private String seedId;

        public String getSeedId() {
            return seedId;
        }
    }
}
