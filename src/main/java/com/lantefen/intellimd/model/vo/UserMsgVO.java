/*
 * Holds a list of push messages together with a total record count.
 */
package com.lantefen.intellimd.model.vo;

import java.util.ArrayList;

public class UserMsgVO {
    public ArrayList<PushObject> pushObjects;
    public int TotalRecords;
}
