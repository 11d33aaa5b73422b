/*
 * Describes one card option with its id, name, type, month count, usage counts, sum, description
 * and two string flags, plus an isChecked selection state. All card data is text. IsHave starts at
 * "0", every other string starts empty, and isChecked starts false.
 */
package com.raltatra.doctor.a.model.bean;

import java.io.Serializable;

public class DoctorCardBean implements Serializable
{
    private static final long serialVersionUID = 1L;
    private String CardId = ""; // 包月ID
    private String CardName = ""; // 包月名称
    /**
     * CardType, CardMonth, CardCount and CardNum are strings. A value such as CardMonth "3" needs
     * Integer.parseInt before arithmetic, and that call throws on the empty default.
     */
    private String CardType = ""; // 包月类型
    private String CardMonth = ""; // 包月月份数
    private String CardCount = ""; // 问诊次数
    private String CardNum = ""; // 咨询次数
    private String CardSum = "";
    private String IsDefault = ""; // 是否默认
    private String CardDesc = "";
    /**
     * IsHave is the only string with a non-empty default, so a bean never given this value reads
     * "0" rather than "".
     */
    private String IsHave = "0"; // 是否购买过
	/**
	 * A primitive, non-transient boolean, so it is written with the rest of the bean when
	 * serialized and reads false on a new instance.
	 */
	private boolean isChecked = false; // 是否被选中

    public String getIsHave()
    {
        return IsHave;
    }

    public void setIsHave(String isHave)
    {
        IsHave = isHave;
    }

    /**
     * A static accessor for the fixed serialization constant; it returns 1 for every instance.
     */
    public static long getSerialversionuid()
    {
        return serialVersionUID;
    }

    public boolean isChecked()
    {
        return isChecked;
    }

    /**
     * The pair setChecked and isChecked follows the JavaBeans boolean pattern, so bean-aware tools
     * see a property named checked.
     */
    public void setChecked(boolean isChecked)
    {
        this.isChecked = isChecked;
    }

    public String getCardId()
    {
        return CardId;
    }

    public void setCardId(String cardId)
    {
        CardId = cardId;
    }

    public String getCardName()
    {
        return CardName;
    }

    public void setCardName(String cardName)
    {
        CardName = cardName;
    }

    public String getCardType()
    {
        return CardType;
    }

    public void setCardType(String cardType)
    {
        CardType = cardType;
    }

    public String getCardMonth()
    {
        return CardMonth;
    }

    public void setCardMonth(String cardMonth)
    {
        CardMonth = cardMonth;
    }

    public String getCardCount()
    {
        return CardCount;
    }

    public void setCardCount(String cardCount)
    {
        CardCount = cardCount;
    }

    public String getCardNum()
    {
        return CardNum;
    }

    public void setCardNum(String cardNum)
    {
        CardNum = cardNum;
    }

    public String getCardSum()
    {
        return CardSum;
    }

    public void setCardSum(String cardSum)
    {
        CardSum = cardSum;
    }

    public String getIsDefault()
    {
        return IsDefault;
    }

    public void setIsDefault(String isDefault)
    {
        IsDefault = isDefault;
    }

    public String getCardDesc()
    {
        return CardDesc;
    }

    public void setCardDesc(String cardDesc)
    {
        CardDesc = cardDesc;
    }

}
