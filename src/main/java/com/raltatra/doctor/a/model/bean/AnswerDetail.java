/*
 * Describes a single reply: its own text, author, floor and praise data, a quoted parent reply
 * held in the Parent fields, and a list of attached ImageDetail entries. Every string field starts
 * empty rather than null, so callers can use isEmpty or equals without a null check unless a
 * setter has stored null. The image list is public and also reachable through getmList and
 * setmList, so both paths reach the same list object.
 */
package com.raltatra.doctor.a.model.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AnswerDetail implements Serializable
{
    /**
     * Every value is kept as a string, including counts and flags such as PraiseNum, IsPraise and
     * Floor, so numeric use needs parsing by the caller. For example, Integer.parseInt on the
     * empty default throws NumberFormatException.
     */
    private String AddTime = "";
    private String Content = "";
    private String PraiseNum = "";
    private String QuestionId = "";
    private String ReplyId = "";
    private String ReplyUserId = "";
    private String ReplyUserName = "";
    private String NickName = "";
    private String ReplyImgUrl = "";
    /**
     * IsPraise and State take any string; this class checks no allowed values.
     */
    private String IsPraise = "";
    private String State = "";
    private String Floor = "";

    /**
     * The Parent group mirrors the reply's own id, floor, names, time, content and image fields.
     * Each stays an empty string until its setter is called.
     */
    private String ParentId = "";
    private String ParentFloor = "";
    private String ParentNickName = "";
    private String ParentUserName = "";
    private String ParentAddTime = "";
    private String ParentContent = "";
    private String ParentImgUrl = "";
    private String IsAdmin = "";
    /**
     * The list is public and starts empty; setmList replaces the reference, so passing null makes
     * later reads of mList return null.
     */
    public List<ImageDetail> mList = new ArrayList<ImageDetail>();

    public String getIsAdmin()
    {
        return IsAdmin;
    }

    public void setIsAdmin(String isAdmin)
    {
        IsAdmin = isAdmin;
    }

    public String getState()
    {
        return State;
    }

    public void setState(String state)
    {
        State = state;
    }

    /**
     * Returns the live list, not a copy, so adding to the result changes this object.
     */
    public List<ImageDetail> getmList()
    {
        return mList;
    }

    /**
     * Keeps the caller's list itself, so later changes the caller makes to that list show through
     * getmList.
     */
    public void setmList(List<ImageDetail> mList)
    {
        this.mList = mList;
    }

    public String getFloor()
    {
        return Floor;
    }

    public void setFloor(String floor)
    {
        Floor = floor;
    }

    public String getParentId()
    {
        return ParentId;
    }

    public void setParentId(String parentId)
    {
        ParentId = parentId;
    }

    public String getParentFloor()
    {
        return ParentFloor;
    }

    public void setParentFloor(String parentFloor)
    {
        ParentFloor = parentFloor;
    }

    public String getParentNickName()
    {
        return ParentNickName;
    }

    public void setParentNickName(String parentNickName)
    {
        ParentNickName = parentNickName;
    }

    public String getParentUserName()
    {
        return ParentUserName;
    }

    public void setParentUserName(String parentUserName)
    {
        ParentUserName = parentUserName;
    }

    public String getParentAddTime()
    {
        return ParentAddTime;
    }

    public void setParentAddTime(String parentAddTime)
    {
        ParentAddTime = parentAddTime;
    }

    public String getParentContent()
    {
        return ParentContent;
    }

    public void setParentContent(String parentContent)
    {
        ParentContent = parentContent;
    }

    public String getParentImgUrl()
    {
        return ParentImgUrl;
    }

    public void setParentImgUrl(String parentImgUrl)
    {
        ParentImgUrl = parentImgUrl;
    }

    public String getAddTime()
    {
        return AddTime;
    }

    public void setAddTime(String addTime)
    {
        AddTime = addTime;
    }

    public String getContent()
    {
        return Content;
    }

    public void setContent(String content)
    {
        Content = content;
    }

    public String getPraiseNum()
    {
        return PraiseNum;
    }

    public void setPraiseNum(String praiseNum)
    {
        PraiseNum = praiseNum;
    }

    public String getQuestionId()
    {
        return QuestionId;
    }

    public void setQuestionId(String questionId)
    {
        QuestionId = questionId;
    }

    public String getReplyId()
    {
        return ReplyId;
    }

    public void setReplyId(String replyId)
    {
        ReplyId = replyId;
    }

    public String getReplyUserId()
    {
        return ReplyUserId;
    }

    public void setReplyUserId(String replyUserId)
    {
        ReplyUserId = replyUserId;
    }

    public String getReplyUserName()
    {
        return ReplyUserName;
    }

    public void setReplyUserName(String replyUserName)
    {
        ReplyUserName = replyUserName;
    }

    public String getNickName()
    {
        return NickName;
    }

    public void setNickName(String nickName)
    {
        NickName = nickName;
    }

    public String getReplyImgUrl()
    {
        return ReplyImgUrl;
    }

    public void setReplyImgUrl(String replyImgUrl)
    {
        ReplyImgUrl = replyImgUrl;
    }

    public String getIsPraise()
    {
        return IsPraise;
    }

    public void setIsPraise(String isPraise)
    {
        IsPraise = isPraise;
    }

}
