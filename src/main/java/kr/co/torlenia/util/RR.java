/*
 * Groups fixed int indexes into two image sets, one nested class per set. In each set the indexes
 * run consecutively from 0 and MAX_IMAGE equals their count, so a loop from 0 to MAX_IMAGE - 1
 * visits every index.
 */
package kr.co.torlenia.util;

public final class RR {
    
    /**
     * One index, ld00 = 0, so MAX_IMAGE is 1.
     */
    public static final class progress {
        public static final int ld00 = 0x00000000;
        public static final int MAX_IMAGE = 1;
    }
    
    /**
     * Thirteen logo and twenty-five title indexes follow the two grade ones, so logo000 is 2 and
     * title000 is 15.
     */
    public static final class common {
        public static final int grade000 = 0x00000000;
        public static final int grade001 = 0x00000001;
        public static final int logo000 = 0x00000002;
        public static final int logo001 = 0x00000003;
        public static final int logo002 = 0x00000004;
        public static final int logo003 = 0x00000005;
        public static final int logo004 = 0x00000006;
        public static final int logo005 = 0x00000007;
        public static final int logo006 = 0x00000008;
        public static final int logo007 = 0x00000009;
        public static final int logo008 = 0x0000000a;
        public static final int logo009 = 0x0000000b;
        public static final int logo010 = 0x0000000c;
        public static final int logo011 = 0x0000000d;
        public static final int logo012 = 0x0000000e;
        public static final int title000 = 0x0000000f;
        public static final int title001 = 0x00000010;
        public static final int title002 = 0x00000011;
        public static final int title003 = 0x00000012;
        public static final int title004 = 0x00000013;
        public static final int title005 = 0x00000014;
        public static final int title006 = 0x00000015;
        public static final int title007 = 0x00000016;
        public static final int title008 = 0x00000017;
        public static final int title009 = 0x00000018;
        public static final int title010 = 0x00000019;
        public static final int title011 = 0x0000001a;
        public static final int title012 = 0x0000001b;
        public static final int title013 = 0x0000001c;
        public static final int title014 = 0x0000001d;
        public static final int title015 = 0x0000001e;
        public static final int title016 = 0x0000001f;
        public static final int title017 = 0x00000020;
        public static final int title018 = 0x00000021;
        public static final int title019 = 0x00000022;
        public static final int title020 = 0x00000023;
        public static final int title021 = 0x00000024;
        public static final int title022 = 0x00000025;
        public static final int title023 = 0x00000026;
        public static final int title024 = 0x00000027;
        /**
         * One past title024 = 39; inserting an entry means shifting every later value and this
         * count together.
         */
        public static final int MAX_IMAGE = 40;
    }
}
