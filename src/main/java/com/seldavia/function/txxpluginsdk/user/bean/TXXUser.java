/*
 * Holds one user's profile as plain fields filled by a single all-field constructor; afterwards
 * only isBind, nickName and headUrl can change. TXXUserDBHelper stores it as Gson JSON, and Gson
 * reads and writes the fields directly, so the JSON keys are the field names and fields without
 * getters, such as id, staffId, aracde and agntbr, are stored too. A key missing from a row cached
 * earlier leaves that field null, false or 0 after loading.
 */
package com.seldavia.function.txxpluginsdk.user.bean;

import java.util.List;

/**
 * The signed-in user's record that TXXUserDBHelper caches, keyed by userId
 * (channel_orgCode_staffNumber). isOA marks a staff member, isAgent an intermediary (channel "1").
 */
public class TXXUser {

    /**
     * A nullable Long, so a missing value stays null rather than 0.
     */
    private Long id;
    /**
     * The key TXXUserDBHelper stores the row under; storing a user with the same userId replaces
     * the cached one.
     */
    private String userId;
    private String staffId;
    /**
     * Gson writes these under the keys isOA and isAgent, so renaming the fields would leave the
     * values in rows cached earlier unread.
     */
    private boolean isOA;
    private boolean isAgent;
    private String isBind;
    private String channel;
    private String staffNumber;
    private String orgCode;
    private String orgDesc;
    private String cardType;
    private String cardSeq;
    private String enterDate;
    private String workLife;
    /**
     * Plain ints: a cached row lacking them loads as 0, the same as a real zero.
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
    /**
     * Both lists are kept by reference from the constructor and handed out as is by the getters,
     * so changing a list changes this user.
     */
    private List<String> roles;
    private List<String> codeList;

    /**
     * Parameters follow the field order one to one and each is stored as given with no checks, so
     * any of the object-typed ones may be null.
     */
    public TXXUser(Long id,
            String userId,
            String staffId,
            boolean isOA,
            boolean isAgent,
            String isBind,
            String channel,
            String staffNumber,
            String orgCode,
            String orgDesc,
            String cardType,
            String cardSeq,
            String enterDate,
            String workLife,
            int totalPolicyNum,
            int totalCustomerNum,
            String highestEdu,
            String mobile,
            String gender,
            String address,
            String name,
            String nickName,
            String headUrl,
            String password,
            String rankDesc,
            String honorDesc,
            String agtype,
            String ucmCompanyCode,
            String ucmEmployNo,
            String employeeNumber,
            String branchType,
            String receiptno,
            String aracde,
            String agntbr,
            List<String> roles,
            List<String> codeList) {
        this.id = id;
        this.userId = userId;
        this.staffId = staffId;
        this.isOA = isOA;
        this.isAgent = isAgent;
        this.isBind = isBind;
        this.channel = channel;
        this.staffNumber = staffNumber;
        this.orgCode = orgCode;
        this.orgDesc = orgDesc;
        this.cardType = cardType;
        this.cardSeq = cardSeq;
        this.enterDate = enterDate;
        this.workLife = workLife;
        this.totalPolicyNum = totalPolicyNum;
        this.totalCustomerNum = totalCustomerNum;
        this.highestEdu = highestEdu;
        this.mobile = mobile;
        this.gender = gender;
        this.address = address;
        this.name = name;
        this.nickName = nickName;
        this.headUrl = headUrl;
        this.password = password;
        this.rankDesc = rankDesc;
        this.honorDesc = honorDesc;
        this.agtype = agtype;
        this.ucmCompanyCode = ucmCompanyCode;
        this.ucmEmployNo = ucmEmployNo;
        this.employeeNumber = employeeNumber;
        this.branchType = branchType;
        this.receiptno = receiptno;
        this.aracde = aracde;
        this.agntbr = agntbr;
        this.roles = roles;
        this.codeList = codeList;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Named getIsOA rather than isOA and returns the field as is; getIsAgent follows the same
     * pattern.
     */
    public boolean getIsOA() {
        return isOA;
    }

    public boolean getIsAgent() {
        return isAgent;
    }

    public String getIsBind() {
        return isBind;
    }

    /**
     * Changes only this object; the cached row keeps the old value until the user is stored again
     * through cacheUserInfo.
     */
    public void setIsBind(String isBind) {
        this.isBind = isBind;
    }

    public String getChannel() {
        return channel;
    }

    public String getStaffNumber() {
        return staffNumber;
    }

    public String getOrgCode() {
        return orgCode;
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

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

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

    public List<String> getRoles() {
        return roles;
    }

    public List<String> getCodeList() {
        return codeList;
    }

    @Override
    public String toString() {
        // Prints only six fields, so logging a user leaves mobile, password and the rest out of
        // the text.
        return "TXXUser{userId=" + userId + ", name=" + name + ", channel=" + channel + ", orgCode=" + orgCode
                + ", staffNumber=" + staffNumber + ", roles=" + roles + "}";
    }
}
