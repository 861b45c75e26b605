package com.brasalio.isalessystem.common.bean;

import java.util.List;

/**
 * The backend's answer to getJPushTags: the push tags of the signed-in user.
 */
public class JPushTag {
    private String rspCode;
    private String rspDesc;
    private InfoBean info;

    public String getRspCode() {
        return rspCode;
    }

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private List<String> tagList;

        public List<String> getTagList() {
            return tagList;
        }
    }
}
