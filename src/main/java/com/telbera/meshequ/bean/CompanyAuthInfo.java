/*
 * Serializable company certification record of text fields: company, main work, work address, two
 * attachment paths and a four-level industry location from province down to street.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * The company certification data of a shop user.
 */
public class CompanyAuthInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String company;
    public String mainWork;
    public String workAddr;
    public String commonSealAttachment;
    public String fronCardImg;
    /**
     * Each location level has a value field and a matching Name field for display; change both
     * together so they stay in step.
     */
    public String industryProvince;
    public String industryProvinceName;
    public String industryCity;
    public String industryCityName;
    public String industryArea;
    public String industryAreaName;
    public String industryStreet;
    public String industryStreetName;
}
