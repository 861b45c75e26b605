/*
 * Holds a sign-in answer as plain fields: the base type carries the envelope, InfoBean the
 * payload, and UserInfoBean, nested inside, the staff member's profile. Nothing here parses,
 * checks or computes. Each getter hands back its field as stored, so a field the answer leaves out
 * reads null, or 0 for the two int counts. Only nickName and headUrl can be changed after the
 * object is filled, so they are the only profile values callers can overwrite in place.
 */
package com.brasalio.isalessystem.common.bean;

import java.util.List;

/** The backend's answer to a sign-in: the session token, the user and the functions the user may open. */
public class PersonInfo extends BaseBean<PersonInfo.InfoBean> {

    /**
     * Payload of the answer; it has no setters, so its values stay as they were when the object
     * was filled.
     */
    public static class InfoBean {
        private String token;
        /**
         * A string, not a boolean, so callers must compare its text themselves.
         */
        private String isBind;
        private List<String> codeList;
        /**
         * Elements are untyped Object, so callers must cast or convert each item themselves.
         */
        private List<Object> indexInfoList;
        /**
         * Holds FunctionMoudleBean entries, the same type PermissionModulesUtil parses from the
         * stored "functionList" when it looks a module up by path.
         */
        private List<FunctionMoudleBean> functionList;
        private UserInfoBean userInfo;

        public String getToken() {
            return token;
        }

        public String getIsBind() {
            return isBind;
        }

        /**
         * Returns the stored list itself, not a copy, so changes made through it change this
         * object; null when absent.
         */
        public List<String> getCodeList() {
            return codeList;
        }

        public List<Object> getIndexInfoList() {
            return indexInfoList;
        }

        public List<FunctionMoudleBean> getFunctionList() {
            return functionList;
        }

        public UserInfoBean getUserInfo() {
            return userInfo;
        }

        /**
         * The staff member's profile: every value is text except the two counts and the roles
         * list.
         */
        public static class UserInfoBean {
            private String id;
            private String channel;
            private String orgCode;
            private String staffNumber;
            private String orgDesc;
            private String cardType;
            private String cardSeq;
            /**
             * Kept as a string, so any date parsing is left to the caller.
             */
            private String enterDate;
            private String workLife;
            /**
             * Primitive int, so a missing value reads 0, not null, and cannot be told apart from a
             * real zero.
             */
            private int totalPolicyNum;
            private int totalCustomerNum;
            private String highestEdu;
            private String mobile;
            private String gender;
            private String address;
            private String name;
            private String nickName;
            private String headUrl;
            private String password;
            private String rankDesc;
            private String honorDesc;
            private String agtype;
            private String ucmCompanyCode;
            private String ucmEmployNo;
            private String employeeNumber;
            private String branchType;
            private String receiptno;
            private String aracde;
            private String agntbr;
            private List<String> roles;

            public String getId() {
                return id;
            }

            public String getChannel() {
                return channel;
            }

            public String getOrgCode() {
                return orgCode;
            }

            public String getStaffNumber() {
                return staffNumber;
            }

            public String getOrgDesc() {
                return orgDesc;
            }

            public String getCardType() {
                return cardType;
            }

            public String getCardSeq() {
                return cardSeq;
            }

            public String getEnterDate() {
                return enterDate;
            }

            public String getWorkLife() {
                return workLife;
            }

            public int getTotalPolicyNum() {
                return totalPolicyNum;
            }

            public int getTotalCustomerNum() {
                return totalCustomerNum;
            }

            public String getHighestEdu() {
                return highestEdu;
            }

            public String getMobile() {
                return mobile;
            }

            public String getGender() {
                return gender;
            }

            public String getAddress() {
                return address;
            }

            public String getName() {
                return name;
            }

            public String getNickName() {
                return nickName;
            }

            /**
             * One of only two setters; nothing is checked, so null or empty text is stored as
             * given.
             */
            public void setNickName(String nickName) {
                this.nickName = nickName;
            }

            public String getHeadUrl() {
                return headUrl;
            }

            /**
             * Like setNickName, it stores the value unchecked and is the other field open to
             * change.
             */
            public void setHeadUrl(String headUrl) {
                this.headUrl = headUrl;
            }

            public String getPassword() {
                return password;
            }

            public String getRankDesc() {
                return rankDesc;
            }

            public String getHonorDesc() {
                return honorDesc;
            }

            public String getAgtype() {
                return agtype;
            }

            public String getUcmCompanyCode() {
                return ucmCompanyCode;
            }

            public String getUcmEmployNo() {
                return ucmEmployNo;
            }

            public String getEmployeeNumber() {
                return employeeNumber;
            }

            public String getBranchType() {
                return branchType;
            }

            public String getReceiptno() {
                return receiptno;
            }

            public String getAracde() {
                return aracde;
            }

            public String getAgntbr() {
                return agntbr;
            }

            /**
             * The list itself, not a copy; null when the answer holds no roles.
             */
            public List<String> getRoles() {
                return roles;
            }
        }
    }
}
