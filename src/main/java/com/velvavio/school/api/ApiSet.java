/*
 * Declares the server endpoints as Retrofit methods; ApiClient.getClient().create(ApiSet.class)
 * turns the interface into an object whose methods each return a Call that must be enqueued or
 * executed before anything is sent. POST methods send their arguments as URL-encoded form fields
 * named by @Field, while GET methods take no arguments. Every argument is a String, so numeric ids
 * travel as text. Gson maps each JSON reply onto the model class named in the Call type.
 */
package com.velvavio.school.api;

import com.velvavio.school.data.AttendanceModel;
import com.velvavio.school.data.ExamNameModel;
import com.velvavio.school.data.ExamResultModel;
import com.velvavio.school.data.FeesModel;
import com.velvavio.school.data.HomeworkModel;
import com.velvavio.school.data.LessonModel;
import com.velvavio.school.data.LiveClassListModel;
import com.velvavio.school.data.NoticeModel;
import com.velvavio.school.data.ResponseDefault;
import com.velvavio.school.data.SchoolContentModel;
import com.velvavio.school.data.SchoolInfoModel;
import com.velvavio.school.data.SessionInfoModel;
import com.velvavio.school.data.StudentDetailsModel;
import com.velvavio.school.data.StudentModel;
import com.velvavio.school.data.TimeTableModel;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface ApiSet {

    @FormUrlEncoded
    @POST("api/login")
    Call<StudentModel> loginUser(@Field("username") String username, @Field("password") String password);

    @FormUrlEncoded
    @POST("api/getClassSection")
    Call<StudentDetailsModel> getClassSection(@Field("user_id") String userId, @Field("session_id") String sessionId);

    @FormUrlEncoded
    @POST("api/getExamName")
    Call<ExamNameModel> getExamName(@Field("student_session_id") String studentSessionId);

    /**
     * Takes two ids; the reply holds one SubjectResult per subject, with marks and maxMarks as
     * doubles.
     */
    @FormUrlEncoded
    @POST("api/getExamResult")
    Call<ExamResultModel> getExamResult(@Field("exam_id") String examId, @Field("student_id") String studentId);

    @GET("api/getSchoolInfo")
    Call<SchoolInfoModel> getSchoolInfo();

    @FormUrlEncoded
    @POST("api/addLiveClassAttendance")
    Call<ResponseDefault> addLiveClassAttendance(@Field("live_class_id") String liveClassId, @Field("student_session_id") String studentSessionId);

    @FormUrlEncoded
    @POST("api/getLiveClasses")
    Call<LiveClassListModel> getLiveClasses(@Field("class_id") String classId, @Field("section_id") String sectionId);

    /**
     * Attendance is fetched one month at a time for a student session, and month is sent exactly
     * as given, with no formatting here.
     */
    @FormUrlEncoded
    @POST("api/getAttendence")
    Call<AttendanceModel> getAttendence(@Field("student_session_id") String studentSessionId, @Field("month") String month);

    /**
     * Unlike the other class and section queries, homework also needs the session id.
     */
    @FormUrlEncoded
    @POST("api/getHomeworks")
    Call<HomeworkModel> getHomeworks(@Field("class_id") String classId, @Field("section_id") String sectionId, @Field("session_id") String sessionId);

    @FormUrlEncoded
    @POST("api/getStudentFeeTest")
    Call<FeesModel> getStudentFeeTest(@Field("student_session_id") String studentSessionId, @Field("session_id") String sessionId);

    @GET("api/getSessionUpdate")
    Call<SessionInfoModel> getSessionUpdate();

    @GET("api/getNotices")
    Call<NoticeModel> getNotices();

    @FormUrlEncoded
    @POST("api/getSchoolContent")
    Call<SchoolContentModel> getSchoolContent(@Field("class_id") String classId, @Field("section_id") String sectionId);

    @FormUrlEncoded
    @POST("api/getTimeTable")
    Call<TimeTableModel> getTimeTable(@Field("class_id") String classId, @Field("section_id") String sectionId);

    @FormUrlEncoded
    @POST("api/getLessons")
    Call<LessonModel> getLessons(@Field("class_id") String classId, @Field("section_id") String sectionId);
}
