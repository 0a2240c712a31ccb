/*
 * Holds a public result list of a non-static inner class with three public string fields.
 */
package com.example.administrator.community.Bean;

import java.util.List;

/**
 * EAP视频列表（api/EAP/GetGetEapVideo，Gson）。
 */
public class EAPVideoVO {

    public List<EAPVideoMessage> result;

    public class EAPVideoMessage {
        public String title;
        public String summary;
        public String videoUrl;
    }
}
