// Stand-in for ALog of Umeng push's ACCS channel: its logging switches. The stand-in logs nothing.
package com.taobao.accs.utl;

public class ALog {

    public static void setUseTlog(boolean useTlog) {
    }

    public static void setPrintLog(boolean printLog) {
    }
}
