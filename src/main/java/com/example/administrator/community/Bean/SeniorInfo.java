package com.example.administrator.community.Bean;

/**
 * 高级咨询师列表的一行：与免费咨询列表的一行相同的咨询师数据。
 */
public class SeniorInfo extends FreeConsultationInfo {
}
