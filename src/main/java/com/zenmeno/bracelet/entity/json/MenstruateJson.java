/*
 * Holds one month of menstruation dates as a comma-separated string, with BUserId inherited from
 * BaseData.
 */
package com.zenmeno.bracelet.entity.json;

import com.zenmeno.bracelet.entity.BaseData;

public class MenstruateJson extends BaseData{ //基类中的(BUserId)
	
	public String yearMonth;    // [yyyy-mm]
	public String data; 	// [yyyy-MM-dd,yyyy-MM-dd,yyyy-MM-dd]
	public int braceletType;
}
