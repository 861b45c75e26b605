package com.brasalio.isalessystem.module.main.bean;

import java.io.Serializable;
import java.util.List;

/** One plan book or hot product: title, risk code, picture, summary and its coloured labels. */
public class BaseBusiness implements Serializable {
    private long id;
    private String title;
    private String riskCode;
    private String imgUrl;
    private String content;
    private List<PlsBean> pls;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getRiskCode() {
        return riskCode;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getContent() {
        return content;
    }

    public List<PlsBean> getPls() {
        return pls;
    }

    /** A label: its text and its colour as "#RRGGBB". */
    public static class PlsBean implements Serializable {
        private String labelName;
        private String rgb;

        public String getLabelName() {
            return labelName;
        }

        public String getRgb() {
            return rgb;
        }
    }
}
