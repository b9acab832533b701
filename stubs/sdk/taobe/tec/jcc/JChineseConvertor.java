// Stand-in for JCC's JChineseConvertor (simplified <-> traditional Chinese): hands the work to
// opencc4j (com.github.houbb:opencc4j), whose dictionaries come in its jar.
package taobe.tec.jcc;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

import java.io.IOException;

public class JChineseConvertor {
    private static JChineseConvertor sInstance;

    /** Declares IOException as JCC does (its callers catch it); opencc4j loads its dictionaries on first use. */
    public static synchronized JChineseConvertor getInstance() throws IOException {
        if (sInstance == null) {
            sInstance = new JChineseConvertor();
        }
        return sInstance;
    }

    public String s2t(String simplified) {
        return ZhConverterUtil.toTraditional(simplified);
    }

    public String t2s(String traditional) {
        return ZhConverterUtil.toSimple(traditional);
    }
}
