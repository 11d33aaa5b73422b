/*
 * A Serializable holder for one doctor's profile: identity, hospital and department, location,
 * contact numbers, bank details, several count-like fields and several status flags. Every field
 * is a private String that starts as an empty string. Each has a plain getter and setter with no
 * checks or conversion, so numbers, coordinates and flags all reach callers as text. No
 * serialVersionUID is declared, so Java serialization computes one from the class shape, and
 * adding or removing a field changes that value.
 */
package com.raltatra.doctor.a.model.bean;

import java.io.Serializable;

/**
 * 医生信息实体
 * 
 * 
 * 
 */
public class DoctorBean implements Serializable
{
    /**
     * QueryDoctorInfo is one more string with the same empty default; nothing in this class builds
     * it from or reads it into the other fields.
     */
    private String QueryDoctorInfo = "";
    
    /**
     * OrderTelNum and OrderTelNum1 to OrderTelNum4, the latter declared near the end, form one
     * numbered series. Each is independent and none is derived from the others.
     */
    private String OrderTelNum = "";
    private String TelExt = "";
    private String ProvinceId = "";
    /**
     * BankName, BankAccount and BankUserName are three separate strings; this class keeps no link
     * between them and checks no format.
     */
    private String BankName = "";
    private String NewQuestionNum = "";
    private String TelFix = "";
    private String ForumId = "";
    private String ReQuestionNum = "";
    private String ProvinceName = "";
    /**
     * CardNum is stored as text, so leading zeros and long digit runs are kept unchanged instead
     * of being rounded or dropped as a number type would.
     */
    private String CardNum = "";
    private String Tel = "";
    private String Sex = "";
    /**
     * The OrderZzNum series has an unnumbered field plus the suffixes 1, 3 and 4, declared out of
     * order. Each has its own getter and setter.
     */
    private String OrderZzNum4 = "";
    private String OrderZzNum = "";
    private String DeptId = "";
    private String OrderZzNum3 = "";
    private String OrderZzNum1 = "";
    private String Hospital = "";
    private String Expertise = "";
    /**
     * The MyPatient group (Tel, Family, Zz) holds independent strings beside the Order series; no
     * field here sums or relates them.
     */
    private String MyPatientTel = "";
    /**
     * PhotoPath is kept exactly as set; this class neither checks its form nor resolves it.
     */
    private String PhotoPath = "";
    private String MyPatientFamily = "";
    private String Summary = "";
    private String DeptName = "";
    private String Email = "";
    /**
     * X_Coordinates and Y_Coordinates are strings, so any map or distance use must parse them
     * first. Double.parseDouble on the empty default throws NumberFormatException, so check
     * isEmpty before parsing.
     */
    private String X_Coordinates = "";
    private String CityId = "";
    /**
     * Phone, Tel, TelFix and TelExt are four unrelated strings; nothing here joins an extension to
     * a number.
     */
    private String Phone = "";
    /**
     * IsNew and IsAdmin are flags held as strings, so compare them with equals; == compares
     * references, not text.
     */
    private String IsNew = "";
    private String CityName = "";
    private String IsAdmin = "";
    private String HospitalAddress = "";
    private String Post = "";
    private String DoctorId = "";
    private String Description = "";
    /**
     * MyQuestionNum1 and MyQuestionNum2 sit beside QuestionNum, NewQuestionNum and ReQuestionNum.
     * All five are independent strings, so a caller adding them parses each one and must guard the
     * empty default first.
     */
    private String MyQuestionNum2 = "";
    private String MyQuestionNum1 = "";
    private String MyPatientZz = "";
    private String DoctorName = "";
    private String QuestionNum = "";
    /**
     * TotalSum is text as well. A value such as "12.50" keeps its exact digits here and only
     * changes if the caller converts it.
     */
    private String TotalSum = "";
    private String Y_Coordinates = "";
    /**
     * State holds any string; this class enforces no set of allowed values.
     */
    private String State = "";
    private String BankAccount = "";
    private String Fans = "";
    private String BankUserName = "";
    private String OrderTelNum1 = "";
    private String OrderTelNum2 = "";
    private String OrderTelNum3 = "";
    private String OrderTelNum4 = "";

    /**
     * Returns the stored text with no trimming or parsing, like every getter in this class.
     */
    public String getQueryDoctorInfo()
    {
        return QueryDoctorInfo;
    }

    public void setQueryDoctorInfo(String queryDoctorInfo)
    {
        QueryDoctorInfo = queryDoctorInfo;
    }

    public String getOrderTelNum()
    {
        return OrderTelNum;
    }

    public void setOrderTelNum(String orderTelNum)
    {
        OrderTelNum = orderTelNum;
    }

    public String getTelExt()
    {
        return TelExt;
    }

    public void setTelExt(String telExt)
    {
        TelExt = telExt;
    }

    public String getProvinceId()
    {
        return ProvinceId;
    }

    public void setProvinceId(String provinceId)
    {
        ProvinceId = provinceId;
    }

    public String getBankName()
    {
        return BankName;
    }

    public void setBankName(String bankName)
    {
        BankName = bankName;
    }

    public String getNewQuestionNum()
    {
        return NewQuestionNum;
    }

    public void setNewQuestionNum(String newQuestionNum)
    {
        NewQuestionNum = newQuestionNum;
    }

    public String getTelFix()
    {
        return TelFix;
    }

    public void setTelFix(String telFix)
    {
        TelFix = telFix;
    }

    public String getForumId()
    {
        return ForumId;
    }

    public void setForumId(String forumId)
    {
        ForumId = forumId;
    }

    public String getReQuestionNum()
    {
        return ReQuestionNum;
    }

    public void setReQuestionNum(String reQuestionNum)
    {
        ReQuestionNum = reQuestionNum;
    }

    public String getProvinceName()
    {
        return ProvinceName;
    }

    public void setProvinceName(String provinceName)
    {
        ProvinceName = provinceName;
    }

    public String getCardNum()
    {
        return CardNum;
    }

    public void setCardNum(String cardNum)
    {
        CardNum = cardNum;
    }

    public String getTel()
    {
        return Tel;
    }

    public void setTel(String tel)
    {
        Tel = tel;
    }

    public String getSex()
    {
        return Sex;
    }

    public void setSex(String sex)
    {
        Sex = sex;
    }

    public String getOrderZzNum4()
    {
        return OrderZzNum4;
    }

    public void setOrderZzNum4(String orderZzNum4)
    {
        OrderZzNum4 = orderZzNum4;
    }

    public String getOrderZzNum()
    {
        return OrderZzNum;
    }

    public void setOrderZzNum(String orderZzNum)
    {
        OrderZzNum = orderZzNum;
    }

    public String getDeptId()
    {
        return DeptId;
    }

    public void setDeptId(String deptId)
    {
        DeptId = deptId;
    }

    public String getOrderZzNum3()
    {
        return OrderZzNum3;
    }

    public void setOrderZzNum3(String orderZzNum3)
    {
        OrderZzNum3 = orderZzNum3;
    }

    public String getOrderZzNum1()
    {
        return OrderZzNum1;
    }

    public void setOrderZzNum1(String orderZzNum1)
    {
        OrderZzNum1 = orderZzNum1;
    }

    public String getHospital()
    {
        return Hospital;
    }

    public void setHospital(String hospital)
    {
        Hospital = hospital;
    }

    public String getExpertise()
    {
        return Expertise;
    }

    public void setExpertise(String expertise)
    {
        Expertise = expertise;
    }

    public String getMyPatientTel()
    {
        return MyPatientTel;
    }

    public void setMyPatientTel(String myPatientTel)
    {
        MyPatientTel = myPatientTel;
    }

    public String getPhotoPath()
    {
        return PhotoPath;
    }

    public void setPhotoPath(String photoPath)
    {
        PhotoPath = photoPath;
    }

    public String getMyPatientFamily()
    {
        return MyPatientFamily;
    }

    public void setMyPatientFamily(String myPatientFamily)
    {
        MyPatientFamily = myPatientFamily;
    }

    public String getSummary()
    {
        return Summary;
    }

    public void setSummary(String summary)
    {
        Summary = summary;
    }

    public String getDeptName()
    {
        return DeptName;
    }

    public void setDeptName(String deptName)
    {
        DeptName = deptName;
    }

    public String getEmail()
    {
        return Email;
    }

    public void setEmail(String email)
    {
        Email = email;
    }

    /**
     * Returns the raw coordinate text; an empty result means no value was set, and parsing it
     * throws NumberFormatException.
     */
    public String getX_Coordinates()
    {
        return X_Coordinates;
    }

    /**
     * Accepts null as well, which replaces the empty default; string calls on the later getter
     * result would then throw NullPointerException.
     */
    public void setX_Coordinates(String x_Coordinates)
    {
        X_Coordinates = x_Coordinates;
    }

    public String getCityId()
    {
        return CityId;
    }

    public void setCityId(String cityId)
    {
        CityId = cityId;
    }

    public String getPhone()
    {
        return Phone;
    }

    public void setPhone(String phone)
    {
        Phone = phone;
    }

    public String getIsNew()
    {
        return IsNew;
    }

    public void setIsNew(String isNew)
    {
        IsNew = isNew;
    }

    public String getCityName()
    {
        return CityName;
    }

    public void setCityName(String cityName)
    {
        CityName = cityName;
    }

    public String getIsAdmin()
    {
        return IsAdmin;
    }

    public void setIsAdmin(String isAdmin)
    {
        IsAdmin = isAdmin;
    }

    public String getHospitalAddress()
    {
        return HospitalAddress;
    }

    public void setHospitalAddress(String hospitalAddress)
    {
        HospitalAddress = hospitalAddress;
    }

    public String getPost()
    {
        return Post;
    }

    public void setPost(String post)
    {
        Post = post;
    }

    public String getDoctorId()
    {
        return DoctorId;
    }

    public void setDoctorId(String doctorId)
    {
        DoctorId = doctorId;
    }

    public String getDescription()
    {
        return Description;
    }

    public void setDescription(String description)
    {
        Description = description;
    }

    public String getMyQuestionNum2()
    {
        return MyQuestionNum2;
    }

    public void setMyQuestionNum2(String myQuestionNum2)
    {
        MyQuestionNum2 = myQuestionNum2;
    }

    public String getMyQuestionNum1()
    {
        return MyQuestionNum1;
    }

    public void setMyQuestionNum1(String myQuestionNum1)
    {
        MyQuestionNum1 = myQuestionNum1;
    }

    public String getMyPatientZz()
    {
        return MyPatientZz;
    }

    public void setMyPatientZz(String myPatientZz)
    {
        MyPatientZz = myPatientZz;
    }

    public String getDoctorName()
    {
        return DoctorName;
    }

    public void setDoctorName(String doctorName)
    {
        DoctorName = doctorName;
    }

    public String getQuestionNum()
    {
        return QuestionNum;
    }

    public void setQuestionNum(String questionNum)
    {
        QuestionNum = questionNum;
    }

    public String getTotalSum()
    {
        return TotalSum;
    }

    public void setTotalSum(String totalSum)
    {
        TotalSum = totalSum;
    }

    public String getY_Coordinates()
    {
        return Y_Coordinates;
    }

    public void setY_Coordinates(String y_Coordinates)
    {
        Y_Coordinates = y_Coordinates;
    }

    public String getState()
    {
        return State;
    }

    public void setState(String state)
    {
        State = state;
    }

    public String getBankAccount()
    {
        return BankAccount;
    }

    public void setBankAccount(String bankAccount)
    {
        BankAccount = bankAccount;
    }

    public String getFans()
    {
        return Fans;
    }

    public void setFans(String fans)
    {
        Fans = fans;
    }

    public String getBankUserName()
    {
        return BankUserName;
    }

    public void setBankUserName(String bankUserName)
    {
        BankUserName = bankUserName;
    }

    public String getOrderTelNum1()
    {
        return OrderTelNum1;
    }

    /**
     * Like every setter here, stores the argument as given; it does no validation and makes no
     * copy.
     */
    public void setOrderTelNum1(String orderTelNum1)
    {
        OrderTelNum1 = orderTelNum1;
    }

    public String getOrderTelNum2()
    {
        return OrderTelNum2;
    }

    public void setOrderTelNum2(String orderTelNum2)
    {
        OrderTelNum2 = orderTelNum2;
    }

    public String getOrderTelNum3()
    {
        return OrderTelNum3;
    }

    public void setOrderTelNum3(String orderTelNum3)
    {
        OrderTelNum3 = orderTelNum3;
    }

    public String getOrderTelNum4()
    {
        return OrderTelNum4;
    }

    public void setOrderTelNum4(String orderTelNum4)
    {
        OrderTelNum4 = orderTelNum4;
    }



}
