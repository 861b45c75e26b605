/*
 * Carries a list of plan items together with a change flag. The fields are public and also have
 * getters and setters, so both paths read the same values.
 */
package com.brasalio.isalessystem.module.knowledge_library.bean;

import java.util.List;

public class PlanEvent {
    public List<plan> list;

    public boolean change;

    public PlanEvent(List<plan> list, Boolean change) {
        this.list = list;
        this.change = change;
    }

    public boolean isChange() {
        return change;
    }

    public void setChange(boolean change) {
        this.change = change;
    }

    public List<plan> getList() {
        return list;
    }

    public void setList(List<plan> list) {
        this.list = list;
    }

}
