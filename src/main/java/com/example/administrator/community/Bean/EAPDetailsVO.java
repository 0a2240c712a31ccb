/*
 * Holds a response with a message, a success flag kept as a string, and a result carrying one
 * record's text, image, link and date fields.
 */
package com.example.administrator.community.Bean;

public class EAPDetailsVO {

    public String msg;
    public EAPDetailsResult result;
    public String success;

    public class EAPDetailsResult {
        public String id;
        public String name;
        public String content;
        public String face;
        public String advImage;
        public String advUrl;
        public String expireDate;
        public String jobNumber;
    }
}
