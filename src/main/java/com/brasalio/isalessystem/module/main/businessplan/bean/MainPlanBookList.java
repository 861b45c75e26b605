package com.brasalio.isalessystem.module.main.businessplan.bean;

import com.brasalio.isalessystem.module.main.bean.BaseBusiness;

import java.util.List;

/** The plan-book server's answer to a list or a search: code 0, one page of books and the number of all matches. */
public class MainPlanBookList {
    private int code;
    private String message;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int size;
        private List<BaseBusiness> info;

        public int getSize() {
            return size;
        }

        public List<BaseBusiness> getInfo() {
            return info;
        }
    }
}
