package com.brasalio.isalessystem.module.main.bean;

import com.brasalio.isalessystem.common.bean.BaseBean;

import java.util.List;

/** The backend's answer to getHotSearch: the most searched words, first the most searched. */
public class BusinessHot extends BaseBean<List<BusinessHot.InfoBean>> {

    public static class InfoBean {
        private String content;

        public String getContent() {
            return content;
        }
    }
}
