/*
 * Maps each character of a string to an uppercase initial. Latin letters are upper-cased and two
 * characters have fixed answers. Any other character is encoded to GB2312 and placed between
 * sorted boundary codes, each marking where one letter's range begins. The static block fills
 * boundaryCodes from gbBoundaries once, and toInitialLetter uses isInBoundary to scan those codes.
 * Anything that cannot be placed becomes '0'.
 */
package unnamed;

// 汉语拼音首字母，针对表意文字
public class PinyinInitials
{
    // 按拼音的先后顺序排列的汉字数组，作为各字母的GB码分界点
    private static char[] gbBoundaries = new char[] {
            '啊', '芭', '擦', '搭', '蛾', '发', '噶', '哈', '哈', '击',
            '喀', '垃', '妈', '拿', '哦', '啪', '期', '然', '撒', '塌',
            '塌', '塌', '挖', '昔', '压', '匝', '座' };

    // 二十六个字母，按顺序排列，GB码大小也按此顺序
    private static char[] initialLetters = new char[] {
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J',
            'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T',
            'U', 'V', 'W', 'X', 'Y', 'Z' };

    // 二十七个汉字数的GB码
    private static int[] boundaryCodes = new int[gbBoundaries.length];

    // 初始化GB码数组
    static {
        // Runs at class load, so every lookup sees all 27 codes. Index i is where
        // initialLetters[i] starts, and index 26 is the inclusive end of Z.
        for (int i = 0; i < gbBoundaries.length; i++) {
            boundaryCodes[i] = getGbCode(gbBoundaries[i]);
        }
    }

    /**
     * 取字符串首字母，如果无法确定则返回0
     * @param str （单个字符）
     * @return
     */
    public static String getFirstLetters(String str) {
        // A null input is caught and a blank one skipped, both giving the empty string; otherwise
        // the result is exactly one character.
        String result = "";
        try {
            str = str.trim();
            if (str.length() > 0) {
                result += toInitialLetter(str.charAt(0));
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 取字符串首字母的拼音，无法确定的汉字用0补位
     * @param str
     * @return
     */
    public static String getInitials(String str) {
        // Gives one output character per input character after trimming, with '0' for any that
        // cannot be placed. A null string gives the empty string.
        String result;
        try {
            result = "";
            str = str.trim();
            int len = str.length();
            for (int i = 0; i < len; i++) {
                result += toInitialLetter(str.charAt(i));
            }
        } catch (Exception e) {
            result = "";
        }
        return result;
    }

    /**
     * 取汉字的拼音首字母，如果无法确定则返回0
     * @param ch 任意字符
     * @return
     */
    private static char toInitialLetter(char ch) {
        // 特例转换：重为C，鑫为X
        switch (ch) {
            case '重':
                ch = 'C';
                break;
            case '鑫':
                ch = 'X';
                break;
            default:
                // 其中的一种或多种取决于二十七个汉字数组gbBoundaries的排列顺序
                if (ch >= 'a' && ch <= 'z') {
                    ch = (char) (ch - 'a' + 'A');
                } else if (ch >= 'A' && ch <= 'Z') {
                } else {
                    // Characters outside GB2312, or ones encoded in a single byte, get code 0 and
                    // so fall below the first boundary.
                    int gb = getGbCode(ch);
                    if (gb < boundaryCodes[0]) {
                        ch = '0';
                    } else {
                        int i;
                        // The first letter whose range holds the code wins. Repeated boundaries
                        // give two letters the same range, and the earlier one always matches
                        // first, so I, U and V are never produced here.
                        for (i = 0; i < 26; i++) {
                            if (isInBoundary(i, gb)) {
                                break;
                            }
                        }
                        // 没有遍历到合适的位置，不能确定范围
                        if (i >= 26) {
                            ch = '0';
                        } else {
                            ch = initialLetters[i];
                        }
                    }
                }
        }
        return ch;
    }

    private static boolean isInBoundary(int i, int gb) {
        // 如果GB码不在切分的进界点范围内，则直接返回false
        if (gb < boundaryCodes[i])
            return false;

        // 如果GB等于进界点的GB，因为值相等的进界点不会跳过字母，因此在排除碎片之
        // 后可以将此汉字的取值扫描的开始点移至下一个进界点
        int j = i + 1;
        // Equal neighbouring codes are skipped, so a letter's upper limit is the next distinct
        // boundary. When j reaches 26, the 27th code closes the range inclusively.
        while (j < 26 && boundaryCodes[j] == boundaryCodes[i]) {
            j++;
        }
        if (j == 26) {
            if (gb <= boundaryCodes[j]) {
                return true;
            } else {
                return false;
            }
        } else {
            // 如果GB小于下一字母开始点的GB，则在此区间
            if (gb < boundaryCodes[j]) {
                return true;
            }
            // GB大于下一字母开始点的GB，跳到下一个区间
            return false;
        }
    }

    // 取汉字的GB码，无法取得时返回0
    private static int getGbCode(char ch) {
        int code = 0;
        String s = new String();
        s += ch;
        try {
            byte[] bb = s.getBytes("GB2312");
            if (bb.length >= 2) {
                // Masking undoes Java's sign extension of the bytes, so the first byte becomes the
                // high eight bits and the second the low eight.
                code = (bb[0] << 8 & 0xFF00) + (bb[1] & 0xFF);
            }
        } catch (Exception e) {}
        return code;
    }

    /**
     * Prints the initials of two fixed sample strings to standard output.
     */
    public static void printSamples(String[] s){
        System.out.println(getInitials("王小明"));
        System.out.println(getInitials("唐开放式"));
    }
}
