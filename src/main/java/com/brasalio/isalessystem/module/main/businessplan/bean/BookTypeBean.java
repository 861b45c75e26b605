/*
 * Mirrors a reply shaped as code, message and data, where data holds an info list of plan-book
 * types, each with a type id and a name. The class has getters only, with no setters or
 * constructor.
 */
package com.brasalio.isalessystem.module.main.businessplan.bean;

import java.util.List;

/** The plan-book server's answer to getPlanBookTypes: code 0 and the plan-book types. */
public class BookTypeBean {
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

    /**
     * The list sits one level down, under data.info, as in the reply.
     */
    public static class DataBean {
        private List<InfoBean> info;

        public List<InfoBean> getInfo() {
            return info;
        }

        public static class InfoBean {
            private String typeId;
            private String typeName;

            public String getTypeId() {
                return typeId;
            }

            public String getTypeName() {
                return typeName;
            }
        }
    }
}
