package com.brasalio.isalessystem.module.main.businessplan.adapter;

import android.content.Context;

import com.brasalio.isalessystem.module.knowledge_library.adapter.BusinessPlanAdapter;
import com.brasalio.isalessystem.module.main.bean.BaseBusiness;

import java.util.List;

/** The plan-book rows of BusinessPlanAdapter with the searched keyword coloured in each title. */
public class PlanBookAdapter extends BusinessPlanAdapter {

    public PlanBookAdapter(Context context, List<BaseBusiness> items, String keyword) {
        super(context, items);
        this.keyword = keyword;
    }
}
