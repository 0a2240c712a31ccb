/*
 * Holds a response made of a boolean success flag, a message and a result of six integer order
 * counters, all read and written through getters and setters. Unlike the other response beans
 * shown, success here is a boolean and not a string. The counters form two groups of three, one
 * for orders and one for consults, each counting to-be-confirmed, unpaid and paid entries.
 */
package com.example.administrator.community.Bean;

public class OrderNumber {

    private boolean success;
    private ResultBean result;
    private String msg;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * A static nested class, so it can be created without an OrderNumber instance, unlike the
     * inner result classes of OrderVO and EAPDetailsVO.
     */
    public static class ResultBean {

        /**
         * Each counter is an int, so it is 0 until a setter assigns it and can never be null.
         */
        private int toBeConfirmedNumber;
        private int unpaidNumber;
        private int paidNumber;
        /**
         * The consult counters keep lowercase "unpaid" and "paid" in their names, and their
         * getters and setters use the same spelling.
         */
        private int consultToBeConfirmedNumber;
        private int consultunpaidNumber;
        private int consultpaidNumber;

        public int getToBeConfirmedNumber() {
            return toBeConfirmedNumber;
        }

        public void setToBeConfirmedNumber(int toBeConfirmedNumber) {
            this.toBeConfirmedNumber = toBeConfirmedNumber;
        }

        public int getUnpaidNumber() {
            return unpaidNumber;
        }

        public void setUnpaidNumber(int unpaidNumber) {
            this.unpaidNumber = unpaidNumber;
        }

        public int getPaidNumber() {
            return paidNumber;
        }

        public void setPaidNumber(int paidNumber) {
            this.paidNumber = paidNumber;
        }

        public int getConsultToBeConfirmedNumber() {
            return consultToBeConfirmedNumber;
        }

        public void setConsultToBeConfirmedNumber(int consultToBeConfirmedNumber) {
            this.consultToBeConfirmedNumber = consultToBeConfirmedNumber;
        }

        public int getConsultunpaidNumber() {
            return consultunpaidNumber;
        }

        public void setConsultunpaidNumber(int consultunpaidNumber) {
            this.consultunpaidNumber = consultunpaidNumber;
        }

        public int getConsultpaidNumber() {
            return consultpaidNumber;
        }

        public void setConsultpaidNumber(int consultpaidNumber) {
            this.consultpaidNumber = consultpaidNumber;
        }
    }
}
