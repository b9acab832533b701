package com.zenmeno.bracelet.entity.json;

public class ReportShareReturnJson {

    /**
     * code : 1
     * data : BQjp3
     * message : success
     */

    public int code;
    /**
     * A plain string here, unlike the object payloads of other responses.
     */
    public String data;
    public String message;

}
