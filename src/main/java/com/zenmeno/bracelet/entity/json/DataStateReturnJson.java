/*
 * Server reply with a code, a message, a data state and a current-time string.
 */
package com.zenmeno.bracelet.entity.json;

import com.zenmeno.bracelet.entity.DataState;

public class DataStateReturnJson {

	 public int code;
	 public String message;
	 public DataState data;
	 public String currentTime;
}
