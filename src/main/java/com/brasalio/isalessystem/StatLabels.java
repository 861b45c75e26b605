/*
 * One event id and three label strings used when recording statistics events.
 */
package com.brasalio.isalessystem;

/** Event ids and labels recorded through TCAgentUtils. */
public class StatLabels {

    public static final String VERSION_UPDATE_EVENT = "version_update";
    public static final String LABEL_FEATURE_INTRO = "feature_intro";
    public static final String LABEL_BUTTON_NO = "button_no";
    public static final String LABEL_BUTTON_YES = "button_yes";
}
