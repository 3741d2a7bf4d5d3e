/*
 * Declares fixed integer id arrays (STYLEABLE_NN) and int constants (STYLEABLE_NN_INDEX_k) that
 * name zero-based positions inside them. The class has no methods and no instance state. An INDEX
 * constant is meaningful only against the array whose NN it shares, because the same id can sit at
 * different positions in different arrays. Every array lists its ids in ascending numeric order,
 * and every INDEX constant's value equals the k in its name, so the two stay in step only while
 * positions are recounted on every edit. The index declarations are interleaved across sets, and
 * their order has no effect.
 */
package app.resources;

/**
 * Attribute id sets ({@code STYLEABLE_NN}) and the positions of single attributes
 * within those sets ({@code STYLEABLE_NN_INDEX_k}).
 */
public abstract class ResourceIds {
    /**
     * Index 10 of STYLEABLE_04 is its eleventh entry, 2130968701, counting 2130968670 as position
     * 0. STYLEABLE_04 has 28 entries, so its valid positions run from 0 to 27, and this class
     * names every one of them.
     */
    public static final int STYLEABLE_04_INDEX_10 = 10;
    /**
     * Each INDEX field is a static final int with a constant initializer, so Java compiles its
     * value straight into any class that reads it. Changing a value here reaches such a class only
     * when that class is recompiled too, whereas the arrays are read at run time.
     */
    public static final int STYLEABLE_10_INDEX_1 = 1;
    public static final int STYLEABLE_32_INDEX_1 = 1;
    /**
     * In STYLEABLE_49, counting from 2130968615 at position 0, position 14 lands on 2130969291.
     */
    public static final int STYLEABLE_49_INDEX_14 = 14;
    /**
     * STYLEABLE_64 holds a single id, so 0 is its only valid position; any other index used on
     * that array raises ArrayIndexOutOfBoundsException.
     */
    public static final int STYLEABLE_64_INDEX_0 = 0;
    /**
     * STYLEABLE_69 is the largest set, with 75 entries, so its positions run from 0 to 74;
     * position 45 holds 2130969213.
     */
    public static final int STYLEABLE_69_INDEX_45 = 45;
    public static final int STYLEABLE_04_INDEX_11 = 11;
    public static final int STYLEABLE_10_INDEX_2 = 2;
    public static final int STYLEABLE_32_INDEX_2 = 2;
    /**
     * STYLEABLE_41 holds 2130969691 and 2130969702. The same two ids sit at positions 63 and 64 of
     * STYLEABLE_69 and at 4 and 5 of STYLEABLE_32, so a position taken from one set cannot be
     * reused on another.
     */
    public static final int STYLEABLE_41_INDEX_0 = 0;
    public static final int STYLEABLE_49_INDEX_15 = 15;
    public static final int STYLEABLE_69_INDEX_46 = 46;
    public static final int STYLEABLE_04_INDEX_12 = 12;
    public static final int STYLEABLE_10_INDEX_3 = 3;
    /**
     * STYLEABLE_19 starts with 2130968714, which is also the only entry of STYLEABLE_21, so
     * STYLEABLE_19_INDEX_0 and STYLEABLE_21_INDEX_0 reach the same id, each through its own array.
     */
    public static final int STYLEABLE_19_INDEX_0 = 0;
    public static final int STYLEABLE_32_INDEX_3 = 3;
    public static final int STYLEABLE_41_INDEX_1 = 1;
    public static final int STYLEABLE_49_INDEX_16 = 16;
    public static final int STYLEABLE_69_INDEX_47 = 47;
    public static final int STYLEABLE_04_INDEX_13 = 13;
    public static final int STYLEABLE_10_INDEX_4 = 4;
    public static final int STYLEABLE_19_INDEX_1 = 1;
    public static final int STYLEABLE_32_INDEX_4 = 4;
    public static final int STYLEABLE_49_INDEX_17 = 17;
    public static final int STYLEABLE_69_INDEX_48 = 48;
    public static final int STYLEABLE_04_INDEX_14 = 14;
    public static final int STYLEABLE_10_INDEX_5 = 5;
    public static final int STYLEABLE_32_INDEX_5 = 5;
    /**
     * STYLEABLE_42 has two entries, 2130969006 and 2130969775, and both positions, 0 and 1, are
     * named here.
     */
    public static final int STYLEABLE_42_INDEX_0 = 0;
    public static final int STYLEABLE_49_INDEX_18 = 18;
    public static final int STYLEABLE_69_INDEX_49 = 49;
    public static final int STYLEABLE_04_INDEX_15 = 15;
    public static final int STYLEABLE_10_INDEX_6 = 6;
    public static final int STYLEABLE_42_INDEX_1 = 1;
    public static final int STYLEABLE_49_INDEX_19 = 19;
    /**
     * Like STYLEABLE_64, STYLEABLE_68 holds one id, 2130969905, so this constant is the only
     * position the array accepts.
     */
    public static final int STYLEABLE_68_INDEX_0 = 0;
    public static final int STYLEABLE_69_INDEX_50 = 50;
    public static final int STYLEABLE_04_INDEX_16 = 16;
    public static final int STYLEABLE_10_INDEX_7 = 7;
    public static final int STYLEABLE_21_INDEX_0 = 0;
    public static final int STYLEABLE_33_INDEX_0 = 0;
    public static final int STYLEABLE_49_INDEX_20 = 20;
    public static final int STYLEABLE_69_INDEX_51 = 51;
    public static final int STYLEABLE_04_INDEX_17 = 17;
    public static final int STYLEABLE_10_INDEX_8 = 8;
    public static final int STYLEABLE_33_INDEX_2 = 2;
    public static final int STYLEABLE_49_INDEX_21 = 21;
    /**
     * STYLEABLE_69 opens with seven ids below 17000000, then the larger ones, as ascending order
     * requires. Position 0 is 16842766 and position 7 is 2130968738, the first of the larger
     * group.
     */
    public static final int STYLEABLE_69_INDEX_0 = 0;
    public static final int STYLEABLE_69_INDEX_52 = 52;
    public static final int STYLEABLE_04_INDEX_18 = 18;
    public static final int STYLEABLE_10_INDEX_9 = 9;
    public static final int STYLEABLE_33_INDEX_4 = 4;
    /**
     * STYLEABLE_44 and STYLEABLE_45 both contain 16844159 and 2130969399. These ids sit at
     * positions 2 and 4 in STYLEABLE_44 but at 1 and 2 in STYLEABLE_45.
     */
    public static final int STYLEABLE_44_INDEX_0 = 0;
    public static final int STYLEABLE_49_INDEX_22 = 22;
    public static final int STYLEABLE_69_INDEX_1 = 1;
    public static final int STYLEABLE_69_INDEX_53 = 53;
    public static final int STYLEABLE_04_INDEX_19 = 19;
    public static final int STYLEABLE_10_INDEX_10 = 10;
    public static final int STYLEABLE_33_INDEX_7 = 7;
    public static final int STYLEABLE_44_INDEX_1 = 1;
    public static final int STYLEABLE_49_INDEX_23 = 23;
    public static final int STYLEABLE_69_INDEX_2 = 2;
    public static final int STYLEABLE_69_INDEX_54 = 54;
    public static final int STYLEABLE_04_INDEX_20 = 20;
    public static final int STYLEABLE_10_INDEX_11 = 11;
    public static final int STYLEABLE_24_INDEX_0 = 0;
    public static final int STYLEABLE_44_INDEX_2 = 2;
    public static final int STYLEABLE_69_INDEX_3 = 3;
    public static final int STYLEABLE_69_INDEX_55 = 55;
    public static final int STYLEABLE_04_INDEX_21 = 21;
    public static final int STYLEABLE_10_INDEX_12 = 12;
    public static final int STYLEABLE_24_INDEX_1 = 1;
    public static final int STYLEABLE_34_INDEX_1 = 1;
    public static final int STYLEABLE_44_INDEX_3 = 3;
    public static final int STYLEABLE_69_INDEX_4 = 4;
    public static final int STYLEABLE_69_INDEX_56 = 56;
    public static final int STYLEABLE_04_INDEX_22 = 22;
    public static final int STYLEABLE_10_INDEX_13 = 13;
    public static final int STYLEABLE_24_INDEX_2 = 2;
    public static final int STYLEABLE_34_INDEX_2 = 2;
    public static final int STYLEABLE_44_INDEX_4 = 4;
    public static final int STYLEABLE_69_INDEX_5 = 5;
    public static final int STYLEABLE_69_INDEX_57 = 57;
    public static final int STYLEABLE_04_INDEX_23 = 23;
    public static final int STYLEABLE_10_INDEX_14 = 14;
    public static final int STYLEABLE_34_INDEX_3 = 3;
    /**
     * STYLEABLE_52 holds only 2130969459, which is also position 1 of STYLEABLE_14.
     */
    public static final int STYLEABLE_52_INDEX_0 = 0;
    public static final int STYLEABLE_69_INDEX_6 = 6;
    public static final int STYLEABLE_69_INDEX_58 = 58;
    public static final int STYLEABLE_04_INDEX_24 = 24;
    public static final int STYLEABLE_10_INDEX_15 = 15;
    public static final int STYLEABLE_34_INDEX_4 = 4;
    public static final int STYLEABLE_45_INDEX_0 = 0;
    public static final int STYLEABLE_69_INDEX_7 = 7;
    public static final int STYLEABLE_69_INDEX_59 = 59;
    public static final int STYLEABLE_04_INDEX_25 = 25;
    public static final int STYLEABLE_10_INDEX_16 = 16;
    public static final int STYLEABLE_34_INDEX_5 = 5;
    public static final int STYLEABLE_45_INDEX_1 = 1;
    public static final int STYLEABLE_69_INDEX_8 = 8;
    public static final int STYLEABLE_69_INDEX_60 = 60;
    public static final int STYLEABLE_04_INDEX_26 = 26;
    public static final int STYLEABLE_10_INDEX_17 = 17;
    public static final int STYLEABLE_34_INDEX_7 = 7;
    public static final int STYLEABLE_45_INDEX_2 = 2;
    public static final int STYLEABLE_69_INDEX_9 = 9;
    public static final int STYLEABLE_69_INDEX_61 = 61;
    public static final int STYLEABLE_04_INDEX_27 = 27;
    public static final int STYLEABLE_10_INDEX_18 = 18;
    public static final int STYLEABLE_34_INDEX_8 = 8;
    /**
     * STYLEABLE_55 holds the single id 2130968722, so 0 is its only valid position.
     */
    public static final int STYLEABLE_55_INDEX_0 = 0;
    public static final int STYLEABLE_69_INDEX_10 = 10;
    public static final int STYLEABLE_69_INDEX_62 = 62;
    public static final int STYLEABLE_10_INDEX_19 = 19;
    public static final int STYLEABLE_34_INDEX_9 = 9;
    public static final int STYLEABLE_69_INDEX_11 = 11;
    /**
     * The named STYLEABLE_69 positions run from 0 to 62 and then resume at 65. Positions 63 and 64
     * hold 2130969691 and 2130969702 and are named by no constant here. Position 65 is 2130969755.
     */
    public static final int STYLEABLE_69_INDEX_65 = 65;
    public static final int STYLEABLE_10_INDEX_20 = 20;
    /**
     * STYLEABLE_30 has seven entries, all named from 0 to 6; position 0 is 16843296 and position 2
     * is 2130969057, the first of the larger ids.
     */
    public static final int STYLEABLE_30_INDEX_0 = 0;
    public static final int STYLEABLE_34_INDEX_10 = 10;
    public static final int STYLEABLE_47_INDEX_0 = 0;
    public static final int STYLEABLE_69_INDEX_12 = 12;
    public static final int STYLEABLE_69_INDEX_66 = 66;
    public static final int STYLEABLE_10_INDEX_21 = 21;
    public static final int STYLEABLE_30_INDEX_1 = 1;
    public static final int STYLEABLE_47_INDEX_1 = 1;
    public static final int STYLEABLE_69_INDEX_13 = 13;
    public static final int STYLEABLE_69_INDEX_67 = 67;
    /**
     * STYLEABLE_07 has five entries, and only positions 0 and 2 are named here. They hold 16843072
     * and 2130969281.
     */
    public static final int STYLEABLE_07_INDEX_0 = 0;
    public static final int STYLEABLE_10_INDEX_22 = 22;
    public static final int STYLEABLE_30_INDEX_2 = 2;
    public static final int STYLEABLE_35_INDEX_0 = 0;
    public static final int STYLEABLE_47_INDEX_2 = 2;
    public static final int STYLEABLE_58_INDEX_0 = 0;
    public static final int STYLEABLE_69_INDEX_14 = 14;
    public static final int STYLEABLE_69_INDEX_68 = 68;
    public static final int STYLEABLE_07_INDEX_2 = 2;
    public static final int STYLEABLE_10_INDEX_23 = 23;
    public static final int STYLEABLE_30_INDEX_3 = 3;
    public static final int STYLEABLE_35_INDEX_1 = 1;
    public static final int STYLEABLE_47_INDEX_3 = 3;
    public static final int STYLEABLE_58_INDEX_1 = 1;
    public static final int STYLEABLE_69_INDEX_15 = 15;
    public static final int STYLEABLE_69_INDEX_69 = 69;
    public static final int STYLEABLE_10_INDEX_24 = 24;
    public static final int STYLEABLE_30_INDEX_4 = 4;
    public static final int STYLEABLE_35_INDEX_2 = 2;
    public static final int STYLEABLE_47_INDEX_4 = 4;
    public static final int STYLEABLE_58_INDEX_2 = 2;
    public static final int STYLEABLE_69_INDEX_16 = 16;
    public static final int STYLEABLE_69_INDEX_70 = 70;
    public static final int STYLEABLE_08_INDEX_0 = 0;
    public static final int STYLEABLE_10_INDEX_25 = 25;
    public static final int STYLEABLE_30_INDEX_5 = 5;
    public static final int STYLEABLE_35_INDEX_3 = 3;
    public static final int STYLEABLE_58_INDEX_3 = 3;
    public static final int STYLEABLE_69_INDEX_17 = 17;
    public static final int STYLEABLE_69_INDEX_71 = 71;
    public static final int STYLEABLE_08_INDEX_1 = 1;
    public static final int STYLEABLE_10_INDEX_26 = 26;
    public static final int STYLEABLE_30_INDEX_6 = 6;
    public static final int STYLEABLE_35_INDEX_4 = 4;
    /**
     * STYLEABLE_48 has 12 entries, and its named positions cover all of 0 to 11. Position 0 is
     * 16843093 and position 11 is 2130969691.
     */
    public static final int STYLEABLE_48_INDEX_0 = 0;
    public static final int STYLEABLE_58_INDEX_4 = 4;
    public static final int STYLEABLE_69_INDEX_18 = 18;
    public static final int STYLEABLE_69_INDEX_72 = 72;
    public static final int STYLEABLE_08_INDEX_2 = 2;
    public static final int STYLEABLE_10_INDEX_27 = 27;
    public static final int STYLEABLE_35_INDEX_5 = 5;
    public static final int STYLEABLE_48_INDEX_1 = 1;
    public static final int STYLEABLE_58_INDEX_5 = 5;
    public static final int STYLEABLE_69_INDEX_19 = 19;
    public static final int STYLEABLE_69_INDEX_73 = 73;
    /**
     * Position 0 of STYLEABLE_01 is 16842964, the same id that opens STYLEABLE_31, so both INDEX_0
     * constants reach it through different arrays.
     */
    public static final int STYLEABLE_01_INDEX_0 = 0;
    public static final int STYLEABLE_08_INDEX_3 = 3;
    public static final int STYLEABLE_10_INDEX_28 = 28;
    public static final int STYLEABLE_31_INDEX_0 = 0;
    public static final int STYLEABLE_35_INDEX_6 = 6;
    public static final int STYLEABLE_48_INDEX_2 = 2;
    public static final int STYLEABLE_58_INDEX_6 = 6;
    public static final int STYLEABLE_69_INDEX_20 = 20;
    /**
     * This is the last valid position of STYLEABLE_69: with 75 entries, index 74 holds 2130969793,
     * and index 75 would already be out of bounds.
     */
    public static final int STYLEABLE_69_INDEX_74 = 74;
    public static final int STYLEABLE_01_INDEX_1 = 1;
    public static final int STYLEABLE_08_INDEX_4 = 4;
    public static final int STYLEABLE_10_INDEX_29 = 29;
    public static final int STYLEABLE_31_INDEX_1 = 1;
    public static final int STYLEABLE_35_INDEX_7 = 7;
    public static final int STYLEABLE_48_INDEX_3 = 3;
    public static final int STYLEABLE_58_INDEX_7 = 7;
    public static final int STYLEABLE_69_INDEX_21 = 21;
    public static final int STYLEABLE_01_INDEX_2 = 2;
    public static final int STYLEABLE_08_INDEX_5 = 5;
    public static final int STYLEABLE_10_INDEX_30 = 30;
    public static final int STYLEABLE_31_INDEX_2 = 2;
    public static final int STYLEABLE_35_INDEX_8 = 8;
    public static final int STYLEABLE_48_INDEX_4 = 4;
    public static final int STYLEABLE_58_INDEX_8 = 8;
    public static final int STYLEABLE_69_INDEX_22 = 22;
    /**
     * STYLEABLE_70 has three entries, starting with 16842804, and all three positions are named.
     */
    public static final int STYLEABLE_70_INDEX_0 = 0;
    public static final int STYLEABLE_01_INDEX_3 = 3;
    public static final int STYLEABLE_08_INDEX_6 = 6;
    public static final int STYLEABLE_10_INDEX_31 = 31;
    public static final int STYLEABLE_31_INDEX_3 = 3;
    public static final int STYLEABLE_35_INDEX_9 = 9;
    public static final int STYLEABLE_48_INDEX_5 = 5;
    public static final int STYLEABLE_58_INDEX_9 = 9;
    public static final int STYLEABLE_69_INDEX_23 = 23;
    public static final int STYLEABLE_70_INDEX_1 = 1;
    public static final int STYLEABLE_01_INDEX_4 = 4;
    public static final int STYLEABLE_08_INDEX_7 = 7;
    public static final int STYLEABLE_10_INDEX_32 = 32;
    public static final int STYLEABLE_31_INDEX_4 = 4;
    public static final int STYLEABLE_48_INDEX_6 = 6;
    public static final int STYLEABLE_69_INDEX_24 = 24;
    public static final int STYLEABLE_70_INDEX_2 = 2;
    public static final int STYLEABLE_01_INDEX_5 = 5;
    public static final int STYLEABLE_08_INDEX_8 = 8;
    public static final int STYLEABLE_10_INDEX_33 = 33;
    public static final int STYLEABLE_31_INDEX_5 = 5;
    public static final int STYLEABLE_48_INDEX_7 = 7;
    public static final int STYLEABLE_69_INDEX_25 = 25;
    public static final int STYLEABLE_01_INDEX_6 = 6;
    public static final int STYLEABLE_08_INDEX_9 = 9;
    public static final int STYLEABLE_10_INDEX_34 = 34;
    public static final int STYLEABLE_31_INDEX_6 = 6;
    /**
     * STYLEABLE_37 has 11 entries, and its named positions are 0 to 4 and 6 to 10. Position 5
     * holds 2130968766 and is named by no constant here.
     */
    public static final int STYLEABLE_37_INDEX_0 = 0;
    public static final int STYLEABLE_48_INDEX_8 = 8;
    /**
     * STYLEABLE_60 has eight entries, but only positions 2 to 6 are named. Position 2 is 16843840,
     * the largest of the three smaller ids that open the array.
     */
    public static final int STYLEABLE_60_INDEX_2 = 2;
    public static final int STYLEABLE_69_INDEX_26 = 26;
    public static final int STYLEABLE_01_INDEX_7 = 7;
    public static final int STYLEABLE_08_INDEX_10 = 10;
    public static final int STYLEABLE_10_INDEX_35 = 35;
    public static final int STYLEABLE_31_INDEX_7 = 7;
    public static final int STYLEABLE_37_INDEX_1 = 1;
    public static final int STYLEABLE_48_INDEX_9 = 9;
    public static final int STYLEABLE_60_INDEX_3 = 3;
    public static final int STYLEABLE_69_INDEX_27 = 27;
    public static final int STYLEABLE_01_INDEX_8 = 8;
    public static final int STYLEABLE_08_INDEX_11 = 11;
    public static final int STYLEABLE_10_INDEX_36 = 36;
    public static final int STYLEABLE_31_INDEX_8 = 8;
    public static final int STYLEABLE_37_INDEX_2 = 2;
    public static final int STYLEABLE_48_INDEX_10 = 10;
    public static final int STYLEABLE_60_INDEX_4 = 4;
    public static final int STYLEABLE_69_INDEX_28 = 28;
    public static final int STYLEABLE_08_INDEX_12 = 12;
    public static final int STYLEABLE_10_INDEX_37 = 37;
    public static final int STYLEABLE_31_INDEX_9 = 9;
    public static final int STYLEABLE_37_INDEX_3 = 3;
    public static final int STYLEABLE_48_INDEX_11 = 11;
    public static final int STYLEABLE_60_INDEX_5 = 5;
    public static final int STYLEABLE_69_INDEX_29 = 29;
    public static final int STYLEABLE_08_INDEX_13 = 13;
    /**
     * Position 38 of STYLEABLE_10 is named by no constant here, so the named positions step from
     * 37 to 39. Position 39 holds 2130969721.
     */
    public static final int STYLEABLE_10_INDEX_39 = 39;
    public static final int STYLEABLE_31_INDEX_10 = 10;
    public static final int STYLEABLE_37_INDEX_4 = 4;
    public static final int STYLEABLE_60_INDEX_6 = 6;
    public static final int STYLEABLE_69_INDEX_30 = 30;
    /**
     * STYLEABLE_03 holds three consecutive ids, 2130969391 to 2130969393, and each of its
     * positions is named.
     */
    public static final int STYLEABLE_03_INDEX_0 = 0;
    public static final int STYLEABLE_08_INDEX_14 = 14;
    public static final int STYLEABLE_10_INDEX_40 = 40;
    public static final int STYLEABLE_31_INDEX_11 = 11;
    public static final int STYLEABLE_37_INDEX_6 = 6;
    public static final int STYLEABLE_49_INDEX_0 = 0;
    public static final int STYLEABLE_69_INDEX_31 = 31;
    public static final int STYLEABLE_03_INDEX_1 = 1;
    public static final int STYLEABLE_08_INDEX_15 = 15;
    /**
     * STYLEABLE_10 has 42 entries, so 41 is its last valid position, holding 2130969915.
     */
    public static final int STYLEABLE_10_INDEX_41 = 41;
    public static final int STYLEABLE_31_INDEX_12 = 12;
    public static final int STYLEABLE_37_INDEX_7 = 7;
    public static final int STYLEABLE_49_INDEX_1 = 1;
    public static final int STYLEABLE_69_INDEX_32 = 32;
    public static final int STYLEABLE_03_INDEX_2 = 2;
    public static final int STYLEABLE_08_INDEX_16 = 16;
    public static final int STYLEABLE_31_INDEX_13 = 13;
    public static final int STYLEABLE_37_INDEX_8 = 8;
    public static final int STYLEABLE_49_INDEX_2 = 2;
    public static final int STYLEABLE_69_INDEX_33 = 33;
    public static final int STYLEABLE_08_INDEX_17 = 17;
    public static final int STYLEABLE_31_INDEX_14 = 14;
    public static final int STYLEABLE_37_INDEX_9 = 9;
    public static final int STYLEABLE_49_INDEX_3 = 3;
    /**
     * STYLEABLE_63 has ten entries, and every position from 0 to 9 is named; position 0 is
     * 16843039.
     */
    public static final int STYLEABLE_63_INDEX_0 = 0;
    public static final int STYLEABLE_69_INDEX_34 = 34;
    public static final int STYLEABLE_04_INDEX_0 = 0;
    public static final int STYLEABLE_08_INDEX_18 = 18;
    public static final int STYLEABLE_31_INDEX_15 = 15;
    public static final int STYLEABLE_37_INDEX_10 = 10;
    public static final int STYLEABLE_49_INDEX_4 = 4;
    public static final int STYLEABLE_63_INDEX_1 = 1;
    public static final int STYLEABLE_69_INDEX_35 = 35;
    public static final int STYLEABLE_04_INDEX_1 = 1;
    public static final int STYLEABLE_08_INDEX_19 = 19;
    public static final int STYLEABLE_13_INDEX_0 = 0;
    public static final int STYLEABLE_31_INDEX_16 = 16;
    public static final int STYLEABLE_49_INDEX_5 = 5;
    public static final int STYLEABLE_63_INDEX_2 = 2;
    public static final int STYLEABLE_69_INDEX_36 = 36;
    public static final int STYLEABLE_04_INDEX_2 = 2;
    public static final int STYLEABLE_08_INDEX_20 = 20;
    public static final int STYLEABLE_13_INDEX_1 = 1;
    public static final int STYLEABLE_31_INDEX_17 = 17;
    public static final int STYLEABLE_49_INDEX_6 = 6;
    public static final int STYLEABLE_63_INDEX_3 = 3;
    public static final int STYLEABLE_69_INDEX_37 = 37;
    public static final int STYLEABLE_04_INDEX_3 = 3;
    public static final int STYLEABLE_08_INDEX_21 = 21;
    public static final int STYLEABLE_31_INDEX_18 = 18;
    /**
     * STYLEABLE_39 has five entries, but only positions 0 to 3 are named. Position 4 holds
     * 2130969321.
     */
    public static final int STYLEABLE_39_INDEX_0 = 0;
    public static final int STYLEABLE_49_INDEX_7 = 7;
    public static final int STYLEABLE_63_INDEX_4 = 4;
    public static final int STYLEABLE_69_INDEX_38 = 38;
    public static final int STYLEABLE_04_INDEX_4 = 4;
    public static final int STYLEABLE_08_INDEX_22 = 22;
    public static final int STYLEABLE_14_INDEX_0 = 0;
    public static final int STYLEABLE_31_INDEX_19 = 19;
    public static final int STYLEABLE_39_INDEX_1 = 1;
    public static final int STYLEABLE_49_INDEX_8 = 8;
    public static final int STYLEABLE_63_INDEX_5 = 5;
    public static final int STYLEABLE_69_INDEX_39 = 39;
    public static final int STYLEABLE_04_INDEX_5 = 5;
    /**
     * STYLEABLE_08 has 25 entries. Its named positions skip 23 and end at 24, the last one, which
     * holds 2130969715.
     */
    public static final int STYLEABLE_08_INDEX_24 = 24;
    public static final int STYLEABLE_14_INDEX_1 = 1;
    /**
     * In STYLEABLE_31, position 20 holds 2130969702 and is named by no constant here. After 19 the
     * named positions continue at 21, which holds 2130969776.
     */
    public static final int STYLEABLE_31_INDEX_21 = 21;
    public static final int STYLEABLE_39_INDEX_2 = 2;
    public static final int STYLEABLE_49_INDEX_9 = 9;
    public static final int STYLEABLE_63_INDEX_6 = 6;
    public static final int STYLEABLE_69_INDEX_40 = 40;
    public static final int STYLEABLE_04_INDEX_6 = 6;
    public static final int STYLEABLE_14_INDEX_2 = 2;
    public static final int STYLEABLE_31_INDEX_22 = 22;
    public static final int STYLEABLE_39_INDEX_3 = 3;
    public static final int STYLEABLE_49_INDEX_10 = 10;
    public static final int STYLEABLE_63_INDEX_7 = 7;
    public static final int STYLEABLE_69_INDEX_41 = 41;
    public static final int STYLEABLE_04_INDEX_7 = 7;
    /**
     * STYLEABLE_09 has eleven entries, 2130968776 through 2130968786 in steps of one, and only
     * position 0 is named.
     */
    public static final int STYLEABLE_09_INDEX_0 = 0;
    public static final int STYLEABLE_31_INDEX_23 = 23;
    public static final int STYLEABLE_49_INDEX_11 = 11;
    public static final int STYLEABLE_63_INDEX_8 = 8;
    public static final int STYLEABLE_69_INDEX_42 = 42;
    public static final int STYLEABLE_04_INDEX_8 = 8;
    /**
     * STYLEABLE_40 holds 2130968766 and 2130970017, the ids at positions 5 and 10 of STYLEABLE_37,
     * so its indexes 0 and 1 reach those ids through a shorter array.
     */
    public static final int STYLEABLE_40_INDEX_0 = 0;
    public static final int STYLEABLE_49_INDEX_12 = 12;
    public static final int STYLEABLE_63_INDEX_9 = 9;
    public static final int STYLEABLE_69_INDEX_43 = 43;
    public static final int STYLEABLE_04_INDEX_9 = 9;
    public static final int STYLEABLE_10_INDEX_0 = 0;
    public static final int STYLEABLE_32_INDEX_0 = 0;
    public static final int STYLEABLE_40_INDEX_1 = 1;
    public static final int STYLEABLE_49_INDEX_13 = 13;
    public static final int STYLEABLE_69_INDEX_44 = 44;
    /**
     * Each array keeps ascending order. To add an id, insert it at its sorted position and raise
     * by one every INDEX constant of that set at or after that position. For example, an id
     * between 16844096 and 2130969067 here moves 2130969067 from position 3 to 4, so
     * STYLEABLE_01_INDEX_3 through STYLEABLE_01_INDEX_8 would each have to go up by one.
     */
    public static final int[] STYLEABLE_01 = {16842964, 16843919, 16844096, 2130969067, 2130969100, 2130969395, 2130969396, 2130969397,
            2130969773};
    /**
     * No STYLEABLE_02_INDEX constant is declared here, so a position into this array has to be
     * counted from the array itself.
     */
    public static final int[] STYLEABLE_02 = {2130969764, 2130969765, 2130969769, 2130969770};
    public static final int[] STYLEABLE_03 = {2130969391, 2130969392, 2130969393};
    /**
     * All 28 positions, 0 to 27, have INDEX constants, and with no gaps STYLEABLE_04_INDEX_27
     * selects the last entry, 2130970021.
     */
    public static final int[] STYLEABLE_04 = {2130968670, 2130968682, 2130968692, 2130968693, 2130968694, 2130968695, 2130968696, 2130968697,
            2130968699, 2130968700, 2130968701, 2130968702, 2130968703, 2130968704, 2130968705, 2130968706,
            2130968707, 2130968708, 2130968709, 2130969230, 2130969231, 2130969319, 2130969487, 2130969491,
            2130969576, 2130969578, 2130970020, 2130970021};
    public static final int[] STYLEABLE_05 = {16843065, 2130969215, 2130969255, 2130969258, 2130969263, 2130969502, 2130969716, 2130969718,
            2130969980, 2130969983, 2130970000, 2130970030, 2130970036, 2130970038, 2130970039, 2130970040};
    public static final int[] STYLEABLE_06 = {2130968620, 2130968690, 2130969067, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138,
            2130969139, 2130969140, 2130969219, 2130969497, 2130969568, 2130969592, 2130969594, 2130969595,
            2130969663};
    public static final int[] STYLEABLE_07 = {16843072, 2130968929, 2130969281, 2130969691, 2130969702};
    /**
     * The first five ids here, 16843039, 16843040, 16843840, 2130968690 and 2130968716, also open
     * STYLEABLE_60 in the same order, so indexes 0 to 4 select the same ids in either array. From
     * position 5 on the two arrays differ.
     */
    public static final int[] STYLEABLE_08 = {16843039, 16843040, 16843840, 2130968690, 2130968716, 2130968717, 2130968718, 2130968719,
            2130968720, 2130968721, 2130968723, 2130968724, 2130968725, 2130968726, 2130969204, 2130969425,
            2130969426, 2130969427, 2130969592, 2130969594, 2130969595, 2130969599, 2130969691, 2130969702,
            2130969715};
    public static final int[] STYLEABLE_09 = {2130968776, 2130968777, 2130968778, 2130968779, 2130968780, 2130968781, 2130968782, 2130968783,
            2130968784, 2130968785, 2130968786};
    /**
     * STYLEABLE_10 has 42 entries: seven smaller ids at positions 0 to 6, then 35 larger ones,
     * from 2130968797 at position 7 to 2130969915 at 41. Every position from 0 to 41 except 38 has
     * an INDEX constant.
     */
    public static final int[] STYLEABLE_10 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968797, 2130968798,
            2130968802, 2130968803, 2130968806, 2130968807, 2130968808, 2130968810, 2130968811, 2130968812,
            2130968813, 2130968814, 2130968815, 2130968816, 2130968821, 2130968822, 2130968823, 2130968825,
            2130968840, 2130968841, 2130968842, 2130968843, 2130968844, 2130968845, 2130968846, 2130969086,
            2130969216, 2130969234, 2130969240, 2130969666, 2130969691, 2130969702, 2130969721, 2130969900,
            2130969915};
    public static final int[] STYLEABLE_11 = {2130968796, 2130968817, 2130968818, 2130968819, 2130969688, 2130969734, 2130969736};
    public static final int[] STYLEABLE_12 = {2130969254, 2130969257, 2130969259, 2130969261, 2130969262};
    public static final int[] STYLEABLE_13 = {2130968836, 2130968839};
    public static final int[] STYLEABLE_14 = {2130968837, 2130969459, 2130969689};
    public static final int[] STYLEABLE_15 = {2130968852, 2130968853, 2130968854, 2130968855, 2130968856, 2130968857, 2130968969, 2130969111,
            2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119,
            2130969120, 2130969121, 2130969133, 2130969198, 2130969490, 2130969673, 2130969675, 2130969774,
            2130969785, 2130969787, 2130969950, 2130969952, 2130969953, 2130969960, 2130969961, 2130969964,
            2130969967};
    public static final int[] STYLEABLE_16 = {2130969329, 2130969330};
    public static final int[] STYLEABLE_17 = {2130968690, 2130969592, 2130969599};
    public static final int[] STYLEABLE_18 = {2130968851, 2130969067, 2130969123, 2130969124, 2130969216, 2130969721, 2130969726};
    public static final int[] STYLEABLE_19 = {2130968714, 2130968715};
    public static final int[] STYLEABLE_20 = {16842766, 2130968690, 2130968691, 2130968730, 2130969067, 2130969086, 2130969141, 2130969142,
            2130969216, 2130969232, 2130969489, 2130969640, 2130969666, 2130969691, 2130969702, 2130969721,
            2130970015};
    public static final int[] STYLEABLE_21 = {2130968714};
    public static final int[] STYLEABLE_22 = {2130968690, 2130969423, 2130969425, 2130969426, 2130969427};
    public static final int[] STYLEABLE_23 = {2130969227, 2130969400};
    public static final int[] STYLEABLE_24 = {16843017, 16843264, 2130969200};
    public static final int[] STYLEABLE_25 = {2130969423, 2130969425, 2130969426, 2130969427, 2130969592, 2130969594, 2130969595, 2130969597,
            2130969599};
    public static final int[] STYLEABLE_26 = {2130969253, 2130969260, 2130969996, 2130969998, 2130969999};
    public static final int[] STYLEABLE_27 = {2130968936, 2130968937, 2130968952, 2130969258, 2130969262};
    public static final int[] STYLEABLE_28 = {2130968683, 2130968684, 2130968685, 2130968686, 2130968690};
    public static final int[] STYLEABLE_29 = {2130969428, 2130969429, 2130969430, 2130969431, 2130969432, 2130969433};
    public static final int[] STYLEABLE_30 = {16843296, 16843916, 2130969057, 2130969729, 2130969730, 2130969731, 2130969732};
    /**
     * STYLEABLE_31 has 24 entries, seven smaller ids and then 17 larger ones. Its named positions
     * cover 0 to 23 except 20, and position 23 holds 2130969966.
     */
    public static final int[] STYLEABLE_31 = {16842964, 16843014, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968690, 2130968691,
            2130968979, 2130969067, 2130969233, 2130969235, 2130969237, 2130969238, 2130969241, 2130969242,
            2130969586, 2130969666, 2130969691, 2130969702, 2130969776, 2130969777, 2130969966};
    /**
     * STYLEABLE_32 and STYLEABLE_33 begin with the same two ids, 16842766 and 16843027, and both
     * hold 2130969266 at position 3. But 2130969691 sits at 4 in STYLEABLE_32 and at 5 in
     * STYLEABLE_33, so their later positions are not interchangeable.
     */
    public static final int[] STYLEABLE_32 = {16842766, 16843027, 2130968763, 2130969266, 2130969691, 2130969702};
    /**
     * Of the eight entries, only positions 0, 2, 4 and 7 are named. STYLEABLE_33_INDEX_4 selects
     * 2130969688, and STYLEABLE_33_INDEX_7 selects the last id, 2130969736.
     */
    public static final int[] STYLEABLE_33 = {16842766, 16843027, 2130968795, 2130969266, 2130969688, 2130969691, 2130969702, 2130969736};
    /**
     * STYLEABLE_34 has 11 entries. Positions 1 to 5 and 7 to 10 are named, while position 0
     * (16843277) and position 6 (2130969575) are not.
     */
    public static final int[] STYLEABLE_34 = {16843277, 2130968690, 2130969007, 2130969008, 2130969009, 2130969010, 2130969575, 2130969650,
            2130970053, 2130970054, 2130970055};
    public static final int[] STYLEABLE_35 = {16843191, 16843192, 16843193, 16843194, 2130969278, 2130969292, 2130969293, 2130969300,
            2130969301, 2130969306};
    public static final int[] STYLEABLE_36 = {16843237, 2130968771, 2130968797, 2130968799, 2130968800, 2130968801, 2130968802, 2130969666,
            2130969691, 2130969702, 2130969766, 2130969776, 2130969777};
    /**
     * STYLEABLE_37 ends with 2130970017, the same id that forms all of STYLEABLE_65 and the second
     * entry of STYLEABLE_40.
     */
    public static final int[] STYLEABLE_37 = {16843015, 2130968755, 2130968757, 2130968759, 2130968760, 2130968766, 2130968787, 2130968804,
            2130969089, 2130969096, 2130970017};
    public static final int[] STYLEABLE_38 = {2130969767, 2130969768};
    public static final int[] STYLEABLE_39 = {2130969032, 2130969034, 2130969035, 2130969037, 2130969321};
    public static final int[] STYLEABLE_40 = {2130968766, 2130970017};
    public static final int[] STYLEABLE_41 = {2130969691, 2130969702};
    public static final int[] STYLEABLE_42 = {2130969006, 2130969775};
    public static final int[] STYLEABLE_43 = {2130969925, 2130969926, 2130969927, 2130969928, 2130969985, 2130969986, 2130969987};
    public static final int[] STYLEABLE_44 = {16843958, 16844144, 16844159, 2130969196, 2130969399};
    public static final int[] STYLEABLE_45 = {16842804, 16844159, 2130969399};
    public static final int[] STYLEABLE_46 = {2130968690, 2130968838, 2130969310};
    public static final int[] STYLEABLE_47 = {2130969420, 2130969422, 2130969568, 2130969786, 2130969951};
    public static final int[] STYLEABLE_48 = {16843093, 16843097, 16843173, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105,
            2130969108, 2130969122, 2130969424, 2130969691};
    /**
     * STYLEABLE_49 has 24 entries, and every position from 0 to 23 is named. Unlike STYLEABLE_10,
     * it has no smaller ids at the front, since its first entry is 2130968615.
     */
    public static final int[] STYLEABLE_49 = {2130968615, 2130968690, 2130969067, 2130969228, 2130969229, 2130969236, 2130969276, 2130969277,
            2130969279, 2130969282, 2130969284, 2130969285, 2130969289, 2130969290, 2130969291, 2130969303,
            2130969304, 2130969305, 2130969306, 2130969314, 2130969315, 2130969318, 2130969494, 2130969496};
    public static final int[] STYLEABLE_50 = {2130968850, 2130968961, 2130969100, 2130969107, 2130969109, 2130969110, 2130969208, 2130969209,
            2130969287, 2130969299, 2130969498, 2130969592, 2130969597, 2130969599, 2130969676, 2130969691,
            2130969702, 2130969783};
    public static final int[] STYLEABLE_51 = {16842931, 16842964, 16842973, 16843039, 2130968733, 2130969034, 2130969035, 2130969055,
            2130969067, 2130969083, 2130969208, 2130969277, 2130969280, 2130969283, 2130969284, 2130969285,
            2130969286, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297,
            2130969298, 2130969302, 2130969304, 2130969306, 2130969307, 2130969496, 2130969691, 2130969702,
            2130969762, 2130969779, 2130969780, 2130969781, 2130969782, 2130969975};
    public static final int[] STYLEABLE_52 = {2130969459};
    public static final int[] STYLEABLE_53 = {2130969503, 2130970019};
    public static final int[] STYLEABLE_54 = {2130969267};
    public static final int[] STYLEABLE_55 = {2130968722};
    public static final int[] STYLEABLE_56 = {16842804, 16843039, 16843087, 16843088, 2130968690, 2130969012, 2130969014, 2130969067,
            2130969199, 2130969217, 2130969395, 2130969396, 2130969568, 2130969776, 2130969777, 2130969897,
            2130969949};
    public static final int[] STYLEABLE_57 = {16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968634, 2130968635,
            2130968673, 2130968680, 2130968690, 2130968840, 2130968928, 2130969013, 2130969205, 2130969208,
            2130969217, 2130969243, 2130969322, 2130969646, 2130969647, 2130969677, 2130969678, 2130969679,
            2130969784, 2130969794, 2130970016, 2130970028};
    /**
     * The values are not consecutive: 2130968978 at position 4 is followed by 2130968980 at
     * position 5. So the index of an id cannot be found by subtracting the first id from it; it
     * has to be looked up by position.
     */
    public static final int[] STYLEABLE_58 = {2130968974, 2130968975, 2130968976, 2130968977, 2130968978, 2130968980, 2130968981, 2130968982,
            2130968983, 2130968984};
    public static final int[] STYLEABLE_59 = {2130968962, 2130968963, 2130968964, 2130968965, 2130968966, 2130968967, 2130968968, 2130969691,
            2130969702, 2130969776, 2130969777};
    public static final int[] STYLEABLE_60 = {16843039, 16843040, 16843840, 2130968690, 2130968716, 2130968973, 2130969691, 2130969702};
    public static final int[] STYLEABLE_61 = {16842766, 16842788, 16842948, 16843078, 16843486, 16843487, 2130968788, 2130969206, 2130969207,
            2130969313, 2130969316, 2130969504, 2130969922, 2130969923, 2130969924, 2130969929, 2130969930,
            2130969931, 2130969935, 2130969936, 2130969937, 2130969938, 2130969939, 2130969943, 2130969944,
            2130969945, 2130969946, 2130969980, 2130969981, 2130969982, 2130969984, 2130969988, 2130969989,
            2130969990, 2130969991, 2130969992, 2130969993, 2130969994, 2130969995, 2130969997, 2130969999};
    public static final int[] STYLEABLE_62 = {2130969739, 2130969740, 2130969741};
    /**
     * STYLEABLE_63 starts with 16843039 and holds 2130969691 and 2130969702 at its last two
     * positions, 8 and 9, both of which are named here.
     */
    public static final int[] STYLEABLE_63 = {16843039, 2130968613, 2130968637, 2130968687, 2130968690, 2130968691, 2130969067, 2130969485,
            2130969691, 2130969702};
    /**
     * STYLEABLE_64 and STYLEABLE_65 each hold one id, and only STYLEABLE_64 has an INDEX constant,
     * STYLEABLE_64_INDEX_0.
     */
    public static final int[] STYLEABLE_64 = {2130970042};
    public static final int[] STYLEABLE_65 = {2130970017};
    public static final int[] STYLEABLE_66 = {16842754, 16842994, 16843087};
    public static final int[] STYLEABLE_67 = {2130969806, 2130969807, 2130969808, 2130969809, 2130969810, 2130969811, 2130969812, 2130969813,
            2130969814, 2130969815, 2130969816, 2130969817, 2130969818, 2130969819, 2130969820, 2130969821,
            2130969822, 2130969823, 2130969824, 2130969825, 2130969826, 2130969827, 2130969829, 2130969830,
            2130969832, 2130969833, 2130969834};
    public static final int[] STYLEABLE_68 = {2130969905};
    /**
     * With 75 entries, this is the largest set. Positions 0 to 74 are named except 63 and 64, and
     * STYLEABLE_69_INDEX_74 is correct only while the array keeps exactly this length and order.
     */
    public static final int[] STYLEABLE_69 = {16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968738, 2130968739,
            2130968740, 2130968741, 2130968742, 2130968743, 2130968744, 2130968745, 2130968746, 2130968747,
            2130968748, 2130968985, 2130968986, 2130968987, 2130968988, 2130968989, 2130968990, 2130968993,
            2130968994, 2130969075, 2130969076, 2130969077, 2130969078, 2130969079, 2130969080, 2130969081,
            2130969082, 2130969090, 2130969091, 2130969092, 2130969093, 2130969094, 2130969095, 2130969097,
            2130969098, 2130969106, 2130969211, 2130969212, 2130969213, 2130969214, 2130969220, 2130969221,
            2130969222, 2130969223, 2130969224, 2130969603, 2130969604, 2130969605, 2130969606, 2130969607,
            2130969617, 2130969618, 2130969619, 2130969636, 2130969637, 2130969638, 2130969691, 2130969702,
            2130969755, 2130969756, 2130969757, 2130969758, 2130969759, 2130969760, 2130969761, 2130969791,
            2130969792, 2130969793};
    /**
     * Its first id, 16842804, also opens STYLEABLE_10, STYLEABLE_45, STYLEABLE_56, STYLEABLE_57
     * and STYLEABLE_71, and STYLEABLE_70_INDEX_0 to STYLEABLE_70_INDEX_2 cover all three entries.
     */
    public static final int[] STYLEABLE_70 = {16842804, 2130969084, 2130969085};
    /**
     * STYLEABLE_71 has nine entries, seven smaller ids and then 2130968690 and 2130969720, and no
     * STYLEABLE_71_INDEX constant is declared here.
     */
    public static final int[] STYLEABLE_71 = {16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968690, 2130969720};
}
