/*
 * A student record decoded by Gson from the login reply, reached through StudentModel and its
 * ProfileData entries. Gson fills the private fields by matching JSON keys to field names exactly,
 * so renaming a field silently leaves it null. Every value, whether an id, a date, a measurement
 * or a flag, is a String with no parsing or checks. The class has only getters, so a record is
 * read-only once decoded.
 */
package com.velvavio.school.data;

public class Student {
    /**
     * The ids are strings too; comparing them with numbers needs an explicit parse, and a missing
     * key gives null rather than zero.
     */
    private String id;
    private String parentId;
    private String admissionNo;
    private String rollNo;
    /**
     * Dates here and below are raw server text; nothing in this class parses or validates their
     * format.
     */
    private String admissionDate;
    private String firstname;
    private String middlename;
    private String lastname;
    private String rte;
    /**
     * image is stored as the server sends it, with no URL building or checking done here.
     */
    private String image;
    private String mobileno;
    private String email;
    private String state;
    private String city;
    private String pincode;
    private String religion;
    private String cast;
    private String dob;
    private String gender;
    private String currentAddress;
    private String permanentAddress;
    private String categoryId;
    /**
     * routeId and vehrouteId come from two distinct JSON keys and are never reconciled here.
     */
    private String routeId;
    private String schoolHouseId;
    private String schoolHouseName;
    private String bloodGroup;
    private String vehrouteId;
    private String hostelRoomId;
    /**
     * adharNo, samagraId and the bank fields below are plain strings, returned unmasked by their
     * getters.
     */
    private String adharNo;
    private String samagraId;
    private String bankAccountNo;
    private String bankName;
    private String ifscCode;
    /**
     * guardianIs is kept as the text the server sends; this class places no limit on its values.
     */
    private String guardianIs;
    private String fatherName;
    private String fatherPhone;
    private String fatherOccupation;
    private String motherName;
    private String motherPhone;
    private String motherOccupation;
    private String guardianName;
    private String guardianRelation;
    private String guardianPhone;
    private String guardianOccupation;
    private String guardianAddress;
    private String guardianEmail;
    /**
     * The three picture fields are raw strings like image, each read from its own key.
     */
    private String fatherPic;
    private String motherPic;
    private String guardianPic;
    /**
     * isActive is text, not a boolean, so code must compare its string value instead of testing a
     * flag.
     */
    private String isActive;
    private String previousSchool;
    /**
     * height and weight are strings, so numeric use needs parsing; measurementDate stays raw text.
     */
    private String height;
    private String weight;
    private String measurementDate;
    private String disReason;
    private String note;
    private String disNote;
    /**
     * appKey and parentAppKey are held as received, with no handling in this class.
     */
    private String appKey;
    private String parentAppKey;
    /**
     * disableAt, createdAt and updatedAt are kept as unparsed text.
     */
    private String disableAt;
    private String createdAt;
    private String updatedAt;
    /**
     * The room and vehicle fields sit flat on the record, not in nested objects, so Gson expects
     * them as top-level keys of the student.
     */
    private String roomNo;
    private String vehicleNo;
    private String vehicleModel;
    private String driverName;
    private String driverLicence;
    private String driverContact;
    private String vehicleRouteTitle;
    /**
     * schoolName is carried on each student record, apart from the SchoolInfo reply.
     */
    private String schoolName;
    private String categoryName;
    /**
     * updatedSessionid keeps its lower-case id, so the JSON key must be spelled the same way.
     */
    private String updatedSessionid;
    /**
     * The only snake_case field; Gson reads it from the driver_current_location key, and renaming
     * it to camelCase would leave it null.
     */
    private String driver_current_location;

    /**
     * The getters below return the decoded field directly, or null when the key was absent.
     */
    public String getId() {
        return id;
    }

    public String getParentId() {
        return parentId;
    }

    public String getAdmissionNo() {
        return admissionNo;
    }

    public String getRollNo() {
        return rollNo;
    }

    public String getAdmissionDate() {
        return admissionDate;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getMiddlename() {
        return middlename;
    }

    public String getLastname() {
        return lastname;
    }

    public String getRte() {
        return rte;
    }

    public String getImage() {
        return image;
    }

    public String getMobileno() {
        return mobileno;
    }

    public String getEmail() {
        return email;
    }

    public String getState() {
        return state;
    }

    public String getCity() {
        return city;
    }

    public String getPincode() {
        return pincode;
    }

    public String getReligion() {
        return religion;
    }

    public String getCast() {
        return cast;
    }

    public String getDob() {
        return dob;
    }

    public String getGender() {
        return gender;
    }

    public String getCurrentAddress() {
        return currentAddress;
    }

    public String getPermanentAddress() {
        return permanentAddress;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getRouteId() {
        return routeId;
    }

    public String getSchoolHouseId() {
        return schoolHouseId;
    }

    public String getSchoolHouseName() {
        return schoolHouseName;
    }

    public String getBloodGroup() {
        return bloodGroup;
    }

    public String getVehrouteId() {
        return vehrouteId;
    }

    public String getHostelRoomId() {
        return hostelRoomId;
    }

    public String getAdharNo() {
        return adharNo;
    }

    public String getSamagraId() {
        return samagraId;
    }

    public String getBankAccountNo() {
        return bankAccountNo;
    }

    public String getBankName() {
        return bankName;
    }

    public String getIfscCode() {
        return ifscCode;
    }

    public String getGuardianIs() {
        return guardianIs;
    }

    public String getFatherName() {
        return fatherName;
    }

    public String getFatherPhone() {
        return fatherPhone;
    }

    public String getFatherOccupation() {
        return fatherOccupation;
    }

    public String getMotherName() {
        return motherName;
    }

    public String getMotherPhone() {
        return motherPhone;
    }

    public String getMotherOccupation() {
        return motherOccupation;
    }

    public String getGuardianName() {
        return guardianName;
    }

    public String getGuardianRelation() {
        return guardianRelation;
    }

    public String getGuardianPhone() {
        return guardianPhone;
    }

    public String getGuardianOccupation() {
        return guardianOccupation;
    }

    public String getGuardianAddress() {
        return guardianAddress;
    }

    public String getGuardianEmail() {
        return guardianEmail;
    }

    public String getFatherPic() {
        return fatherPic;
    }

    public String getMotherPic() {
        return motherPic;
    }

    public String getGuardianPic() {
        return guardianPic;
    }

    public String getIsActive() {
        return isActive;
    }

    public String getPreviousSchool() {
        return previousSchool;
    }

    public String getHeight() {
        return height;
    }

    public String getWeight() {
        return weight;
    }

    public String getMeasurementDate() {
        return measurementDate;
    }

    public String getDisReason() {
        return disReason;
    }

    public String getNote() {
        return note;
    }

    public String getDisNote() {
        return disNote;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getParentAppKey() {
        return parentAppKey;
    }

    public String getDisableAt() {
        return disableAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getRoomNo() {
        return roomNo;
    }

    public String getVehicleNo() {
        return vehicleNo;
    }

    public String getVehicleModel() {
        return vehicleModel;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getDriverLicence() {
        return driverLicence;
    }

    public String getDriverContact() {
        return driverContact;
    }

    public String getVehicleRouteTitle() {
        return vehicleRouteTitle;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getUpdatedSessionid() {
        return updatedSessionid;
    }

    public String getDriver_current_location() {
        return driver_current_location;
    }
}
