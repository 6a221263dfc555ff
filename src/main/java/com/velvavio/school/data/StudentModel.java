/*
 * Reply of loginUser: a status flag with the logged-in user and student, plus a profiles list
 * whose ProfileData entries each pair a User with a Student.
 */
package com.velvavio.school.data;

import java.util.List;

public class StudentModel {
    /**
     * status is a primitive boolean, so a reply without the key reads as false.
     */
    private boolean status;
    private User user;
    private Student student;
    private List<ProfileData> profiles;

    public boolean getStatus() {
        return status;
    }

    public User getUser() {
        return user;
    }

    public Student getStudent() {
        return student;
    }

    public List<ProfileData> getProfiles() {
        return profiles;
    }

    // One child of the parent who logged in.
    public static class ProfileData {
        private User user;
        private Student student;

        public User getUser() {
            return user;
        }

        public Student getStudent() {
            return student;
        }
    }
}
