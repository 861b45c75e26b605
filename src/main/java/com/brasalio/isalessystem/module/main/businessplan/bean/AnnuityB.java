package com.brasalio.isalessystem.module.main.businessplan.bean;

import com.brasalio.isalessystem.common.bean.BaseBean;
import com.brasalio.isalessystem.module.main.bean.BaseBusiness;

import java.util.List;

/** The backend's answer to getHotProducts: one page of a type's hot products and the number of pages. */
public class AnnuityB extends BaseBean<AnnuityB.InfoBean> {
    private String pageNums;

    public String getPageNums() {
        return pageNums;
    }

    public static class InfoBean {
        private List<BaseBusiness> info;

        public List<BaseBusiness> getInfo() {
            return info;
        }
    }
}
