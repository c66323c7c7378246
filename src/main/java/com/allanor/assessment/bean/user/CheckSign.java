/*
 * Reply model for whether the user has signed: the isSigned flag plus a nested SignMsg.
 */
package com.allanor.assessment.bean.user;

/**
 * @description 请求：判断是否签署了新协议
 */
public class CheckSign {

    public String isSigned;
    public SignMsg signMsg;  // 签署状态

    /**
     * Holds the id, remark and status for the signing check, each kept as a string.
     */
    public static class SignMsg {

        public String id;
        public String remark;   // 签署状态描述
        public String status;
    }
}
