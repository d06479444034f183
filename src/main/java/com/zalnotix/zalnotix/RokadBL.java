/*
 * Mutable holder for one account (code and name) or one voucher row (number, account code, date,
 * and payment and receipt amounts as text), passed between the screens, the suggestion adapter and
 * DatabaseHandler. Plain getters and setters sit beside three grouped setters that fill several
 * fields at once.
 */
package com.zalnotix.zalnotix;

public class RokadBL {
    private int AccCode;
    private String AccName;
    private int AutoNo;
    private String Dt;
    private String Payment;
    private String Rcpt;

    public int getAccCode() {
        return AccCode;
    }

    public String getAccName() {
        return AccName;
    }

    public int getAutoNo() {
        return AutoNo;
    }

    public String getDt() {
        return Dt;
    }

    public String getPayment() {
        return Payment;
    }

    public String getRcpt() {
        return Rcpt;
    }

    public void setAccCode(int accCode) {
        AccCode = accCode;
    }

    public void setAccName(String accName) {
        AccName = accName;
    }

    public void setAutoNo(int autoNo) {
        AutoNo = autoNo;
    }

    public void setDt(String dt) {
        Dt = dt;
    }

    public void setPayment(String payment) {
        Payment = payment;
    }

    public void setRcpt(String rcpt) {
        Rcpt = rcpt;
    }
    /**
     * Each grouped setter touches only its own fields, and the others keep earlier values or their
     * defaults of 0 and null. Receipt calls accInfo and then voucherDetail on one object, which
     * sets AccCode to the same code again.
     */
    public void accInfo(int accCode, String accName) {
        AccCode=accCode;
        AccName=accName;
    }
    public void voucherDetail(int autoNo, int accCode, String dt, String payment, String rcpt) {
        AutoNo=autoNo;
        AccCode=accCode;
        Dt=dt;
        Payment=payment;
        Rcpt=rcpt;
    }
    public void RokadList(String rcpt, String payment, String accName, int autoNo,int accCode) {
        Rcpt=rcpt;
        Payment=payment;
        AccName=accName;
        AutoNo=autoNo;
        AccCode=accCode;
    }

}
