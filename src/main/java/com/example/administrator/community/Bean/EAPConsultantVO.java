/*
 * Holds a reply with public msg, success and result fields. result lists entries of a non-static
 * inner class, so each entry carries a reference to an enclosing EAPConsultantVO.
 */
package com.example.administrator.community.Bean;

import java.util.List;

/**
 * 企业的EAP咨询师（api/EAP/GetEapConsultant，Gson）。
 */
public class EAPConsultantVO {

    public String msg;
    public List<EAPConsulantMessage> result;
    public String success;

    public class EAPConsulantMessage {
        public String id;
        public String face;
        public String sex;
        public String status;
        public String nickName;
        public String gradeName;
        public String cityName;
    }
}
