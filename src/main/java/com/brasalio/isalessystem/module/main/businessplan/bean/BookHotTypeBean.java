/*
 * Holds the hot-product types as a list of InfoBean, each a type id and its display name, as the
 * BaseBean payload.
 */
package com.brasalio.isalessystem.module.main.businessplan.bean;

import com.brasalio.isalessystem.common.bean.BaseBean;

import java.util.List;

/** The backend's answer to getHotProductTypes: the types of hot products. */
public class BookHotTypeBean extends BaseBean<List<BookHotTypeBean.InfoBean>> {

    public static class InfoBean {
        private String typeId;
        private String typeName;

        /**
         * The type id is kept as text, as the reply gives it.
         */
        public String getTypeId() {
            return typeId;
        }

        public String getTypeName() {
            return typeName;
        }
    }
}
