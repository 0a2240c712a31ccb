package com.example.administrator.community.Fragment;

/**
 * 讲师/主办方: the publisher of the course or activity in the "bean" argument, shown as TeacherFragment shows it.
 */
public class OrganizingFragment extends TeacherFragment {
}
