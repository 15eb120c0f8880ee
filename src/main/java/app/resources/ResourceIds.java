/*
 * Holds fixed tables of integer attribute ids, grouped into sets, and named positions into some of
 * those sets. No methods are declared, so the class is pure data. To read an attribute through a
 * set, pair an array with its index constant: ATTR_SET_011[ATTR_SET_011_INDEX_3] yields
 * 2130903351. The arrays are built when the class initialises, while the int positions are
 * compile-time constants. An array and the index constants that name it must be edited together,
 * because every position is hard-coded.
 */
package app.resources;

/**
 * Styled attribute sets and the positions of single attributes within them.
 * Each {@code ATTR_SET_nnn_INDEX_k} constant is the position of an attribute
 * inside {@code ATTR_SET_nnn}.
 */
public final class ResourceIds {
    /**
     * Has 29 entries in ascending order, with no index constants, so callers find positions
     * themselves. The same value can sit at different positions in different sets. For example,
     * 2130903443 is at position 13 here but at position 3 in ATTR_SET_005, so a position is
     * meaningful only for the set it was taken from.
     */
    public static final int[] ATTR_SET_001 = {2130903102, 2130903109, 2130903110, 2130903255, 2130903256,
            2130903257, 2130903258, 2130903259, 2130903260, 2130903298, 2130903323, 2130903324, 2130903351,
            2130903443, 2130903450, 2130903456, 2130903457, 2130903460, 2130903472, 2130903492, 2130903605,
            2130903673, 2130903720, 2130903739, 2130903740, 2130903828, 2130903831, 2130903928, 2130903938};
    /**
     * A one-element set whose only valid index is 0. Its value, 16842931, also opens ATTR_SET_040
     * and ATTR_SET_062, but those are separate arrays.
     */
    public static final int[] ATTR_SET_002 = {16842931};
    /**
     * Holds the same single value that opens ATTR_SET_025. Equal contents in different sets do not
     * make the arrays the same object.
     */
    public static final int[] ATTR_SET_003 = {16843071};
    /**
     * A zero-length array: any element read throws ArrayIndexOutOfBoundsException, and no index
     * constant refers to it. Each "new int[0]" creates its own instance, so comparing it with ==
     * against another empty array is false.
     */
    public static final int[] ATTR_SET_004 = new int[0];
    /**
     * Five of these six values also occur in ATTR_SET_001, and 2130903217 does not. Because the
     * shared values sit at other positions there, neither set can be read with the other's
     * offsets.
     */
    public static final int[] ATTR_SET_005 = {2130903102, 2130903109, 2130903217, 2130903443, 2130903831,
            2130903938};
    public static final int[] ATTR_SET_006 = {2130903375, 2130903478};
    /**
     * Eight entries with no named positions. The low-range value leads, followed by the 2130903xxx
     * values.
     */
    public static final int[] ATTR_SET_007 = {16842994, 2130903157, 2130903158, 2130903593, 2130903594,
            2130903667, 2130903791, 2130903793};
    /**
     * Same six values, in the same order, as ATTR_SET_109 but a distinct array. Arrays.equals on
     * the pair is true, == is false, and writing an element of one leaves the other unchanged.
     */
    public static final int[] ATTR_SET_008 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] ATTR_SET_009 = {16842960, 16843161};
    public static final int[] ATTR_SET_010 = {16843161, 16843849, 16843850, 16843851};
    /**
     * Eight entries, each with a named position from ATTR_SET_011_INDEX_0 to ATTR_SET_011_INDEX_7.
     * Inserting a value here shifts every later entry and makes those constants select a different
     * attribute.
     */
    public static final int[] ATTR_SET_011 = {16842964, 16843919, 16844096, 2130903351, 2130903376, 2130903583,
            2130903584, 2130903822};
    public static final int[] ATTR_SET_012 = {2130903816, 2130903817, 2130903819, 2130903820};
    /**
     * Both positions, 0 and 1, are named by ATTR_SET_013_INDEX_0 and ATTR_SET_013_INDEX_1.
     */
    public static final int[] ATTR_SET_013 = {2130903581, 2130903582};
    public static final int[] ATTR_SET_014 = {16843033, 2130903807, 2130903926, 2130903927};
    /**
     * Its first value, 16843074, also opens ATTR_SET_112, where it sits at position 2 instead.
     */
    public static final int[] ATTR_SET_015 = {16843074, 2130903922, 2130903923, 2130903924};
    public static final int[] ATTR_SET_016 = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666,
            16843667};
    /**
     * Twenty-one entries with no named positions. Its last four values, 2130903421, 2130903429,
     * 2130903878 and 2130903906, also close ATTR_SET_116, at positions 12 to 15 there.
     */
    public static final int[] ATTR_SET_017 = {16842804, 2130903096, 2130903097, 2130903098, 2130903099,
            2130903100, 2130903333, 2130903334, 2130903335, 2130903336, 2130903338, 2130903339, 2130903340,
            2130903341, 2130903399, 2130903421, 2130903429, 2130903517, 2130903586, 2130903878, 2130903906};
    /**
     * With 125 entries this is the longest set in the class, and it has no index constants.
     * Position-based reads must be counted directly from this literal, so any edit here shifts
     * every later offset.
     */
    public static final int[] ATTR_SET_018 = {16842839, 16842926, 2130903040, 2130903041, 2130903042, 2130903043,
            2130903044, 2130903045, 2130903046, 2130903047, 2130903048, 2130903049, 2130903050, 2130903051,
            2130903052, 2130903054, 2130903055, 2130903056, 2130903057, 2130903058, 2130903059, 2130903060,
            2130903061, 2130903062, 2130903063, 2130903064, 2130903065, 2130903066, 2130903067, 2130903068,
            2130903069, 2130903070, 2130903074, 2130903076, 2130903077, 2130903078, 2130903079, 2130903095,
            2130903132, 2130903149, 2130903150, 2130903151, 2130903152, 2130903153, 2130903159, 2130903160,
            2130903173, 2130903182, 2130903225, 2130903226, 2130903227, 2130903228, 2130903229, 2130903230,
            2130903231, 2130903238, 2130903239, 2130903245, 2130903270, 2130903314, 2130903319, 2130903320,
            2130903326, 2130903328, 2130903343, 2130903344, 2130903347, 2130903348, 2130903350, 2130903456,
            2130903470, 2130903589, 2130903590, 2130903591, 2130903592, 2130903595, 2130903596, 2130903597,
            2130903598, 2130903599, 2130903600, 2130903601, 2130903602, 2130903603, 2130903697, 2130903698,
            2130903699, 2130903719, 2130903721, 2130903744, 2130903746, 2130903747, 2130903748, 2130903766,
            2130903770, 2130903772, 2130903773, 2130903804, 2130903805, 2130903843, 2130903889, 2130903891,
            2130903892, 2130903893, 2130903895, 2130903896, 2130903897, 2130903898, 2130903901, 2130903902,
            2130903941, 2130903942, 2130903943, 2130903944, 2130903974, 2130903984, 2130903985, 2130903986,
            2130903988, 2130903989, 2130903990, 2130903991, 2130903992, 2130903993, 2130903994};
    public static final int[] ATTR_SET_019 = {2130903103, 2130903113, 2130903115, 2130903458, 2130903638,
            2130903678, 2130903973};
    /**
     * Nine entries, but named positions exist only for 1 to 8. The first entry, 16843065, is
     * reachable only as index 0 written out directly.
     */
    public static final int[] ATTR_SET_020 = {16843065, 2130903448, 2130903473, 2130903648, 2130903783,
            2130903785, 2130903951, 2130903954, 2130903956};
    public static final int[] ATTR_SET_021 = {2130903111, 2130903351, 2130903387, 2130903388, 2130903389,
            2130903390, 2130903391, 2130903451, 2130903691, 2130903693, 2130903694};
    public static final int[] ATTR_SET_022 = {2130903111, 2130903351, 2130903484, 2130903487, 2130903489,
            2130903490, 2130903493, 2130903505, 2130903506, 2130903507, 2130903516, 2130903645};
    /**
     * Thirteen entries, with ATTR_SET_023_INDEX_0 to ATTR_SET_023_INDEX_11 naming positions 0 to
     * 11. Position 12, which holds 2130903780, has no constant.
     */
    public static final int[] ATTR_SET_023 = {16843840, 2130903111, 2130903122, 2130903123, 2130903124,
            2130903125, 2130903126, 2130903128, 2130903129, 2130903130, 2130903435, 2130903777, 2130903780};
    public static final int[] ATTR_SET_024 = {2130903083};
    public static final int[] ATTR_SET_025 = {16843071, 16843072, 2130903163, 2130903164, 2130903165, 2130903167,
            2130903168, 2130903169, 2130903261, 2130903262, 2130903264, 2130903265, 2130903267};
    /**
     * Forty-two entries (indexes 0 to 41). Constants cover 0 to 37 and 39 to 41. Position 38 holds
     * 2130903780 and position 37 holds 2130903777. The same adjacent pair appears at 11 and 12 in
     * ATTR_SET_023 and at 17 and 18 in ATTR_SET_068.
     */
    public static final int[] ATTR_SET_026 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087,
            16843237, 2130903176, 2130903177, 2130903180, 2130903181, 2130903183, 2130903184, 2130903185,
            2130903187, 2130903188, 2130903189, 2130903190, 2130903191, 2130903192, 2130903193, 2130903198,
            2130903199, 2130903200, 2130903202, 2130903210, 2130903211, 2130903212, 2130903213, 2130903214,
            2130903215, 2130903216, 2130903364, 2130903449, 2130903461, 2130903466, 2130903755, 2130903777,
            2130903780, 2130903787, 2130903903, 2130903907};
    /**
     * Seven entries, each named by ATTR_SET_027_INDEX_0 to ATTR_SET_027_INDEX_6.
     */
    public static final int[] ATTR_SET_027 = {2130903175, 2130903194, 2130903195, 2130903196, 2130903775,
            2130903794, 2130903796};
    public static final int[] ATTR_SET_028 = {2130903474, 2130903476, 2130903477};
    public static final int[] ATTR_SET_029 = {2130903206, 2130903209};
    public static final int[] ATTR_SET_030 = {2130903207, 2130903630, 2130903776};
    public static final int[] ATTR_SET_031 = {2130903221, 2130903222, 2130903268, 2130903378, 2130903379,
            2130903380, 2130903381, 2130903382, 2130903383, 2130903384, 2130903641, 2130903759, 2130903761,
            2130903823, 2130903928, 2130903929, 2130903940};
    public static final int[] ATTR_SET_032 = {2130903525, 2130903526};
    public static final int[] ATTR_SET_033 = {16843173, 16843551, 2130903084};
    public static final int[] ATTR_SET_034 = {16843015, 2130903155, 2130903161, 2130903162};
    /**
     * 110 entries with no index constants. ATTR_SET_038 shares most of these values but adds
     * 16843189, 16843190 and 2130903312 and lacks the final 2130903975. Offsets therefore diverge
     * after 16843072, and one set's positions cannot stand in for the other's.
     */
    public static final int[] ATTR_SET_035 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999,
            16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553,
            16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770,
            16843840, 2130903087, 2130903117, 2130903118, 2130903119, 2130903171, 2130903250, 2130903251,
            2130903332, 2130903401, 2130903402, 2130903403, 2130903404, 2130903405, 2130903406, 2130903407,
            2130903408, 2130903409, 2130903410, 2130903411, 2130903412, 2130903413, 2130903415, 2130903416,
            2130903417, 2130903418, 2130903419, 2130903527, 2130903528, 2130903529, 2130903530, 2130903531,
            2130903532, 2130903533, 2130903534, 2130903535, 2130903536, 2130903537, 2130903538, 2130903539,
            2130903540, 2130903541, 2130903542, 2130903543, 2130903544, 2130903545, 2130903546, 2130903547,
            2130903548, 2130903549, 2130903550, 2130903551, 2130903552, 2130903553, 2130903554, 2130903555,
            2130903556, 2130903557, 2130903558, 2130903559, 2130903560, 2130903561, 2130903562, 2130903563,
            2130903564, 2130903565, 2130903566, 2130903567, 2130903568, 2130903570, 2130903571, 2130903572,
            2130903573, 2130903574, 2130903575, 2130903576, 2130903577, 2130903661, 2130903662, 2130903705,
            2130903713, 2130903960, 2130903962, 2130903975};
    /**
     * Ninety-one entries with no named positions. It overlaps heavily with ATTR_SET_035 and
     * ATTR_SET_038, but its order and membership differ, so positions do not carry over.
     */
    public static final int[] ATTR_SET_036 = {16842948, 16842965, 16842966, 16842967, 16842968, 16842969,
            16842972, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843840, 2130903117,
            2130903118, 2130903119, 2130903171, 2130903247, 2130903250, 2130903251, 2130903401, 2130903402,
            2130903403, 2130903404, 2130903405, 2130903406, 2130903407, 2130903408, 2130903409, 2130903410,
            2130903411, 2130903412, 2130903413, 2130903415, 2130903416, 2130903417, 2130903418, 2130903419,
            2130903519, 2130903527, 2130903528, 2130903529, 2130903530, 2130903531, 2130903532, 2130903533,
            2130903534, 2130903535, 2130903536, 2130903537, 2130903538, 2130903539, 2130903540, 2130903541,
            2130903542, 2130903543, 2130903544, 2130903545, 2130903546, 2130903547, 2130903548, 2130903549,
            2130903550, 2130903551, 2130903552, 2130903553, 2130903554, 2130903555, 2130903556, 2130903557,
            2130903558, 2130903559, 2130903560, 2130903561, 2130903562, 2130903563, 2130903564, 2130903565,
            2130903566, 2130903567, 2130903568, 2130903570, 2130903571, 2130903572, 2130903573, 2130903574,
            2130903575, 2130903576, 2130903577, 2130903580};
    public static final int[] ATTR_SET_037 = {2130903253, 2130903717};
    /**
     * 112 entries: ATTR_SET_035's values plus three extra, minus 2130903975. Every value after
     * 16843072 sits two or more places later than in ATTR_SET_035.
     */
    public static final int[] ATTR_SET_038 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999,
            16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551,
            16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701,
            16843702, 16843770, 16843840, 2130903087, 2130903117, 2130903118, 2130903119, 2130903171, 2130903250,
            2130903251, 2130903312, 2130903332, 2130903401, 2130903402, 2130903403, 2130903404, 2130903405,
            2130903406, 2130903407, 2130903408, 2130903409, 2130903410, 2130903411, 2130903412, 2130903413,
            2130903415, 2130903416, 2130903417, 2130903418, 2130903419, 2130903527, 2130903528, 2130903529,
            2130903530, 2130903531, 2130903532, 2130903533, 2130903534, 2130903535, 2130903536, 2130903537,
            2130903538, 2130903539, 2130903540, 2130903541, 2130903542, 2130903543, 2130903544, 2130903545,
            2130903546, 2130903547, 2130903548, 2130903549, 2130903550, 2130903551, 2130903552, 2130903553,
            2130903554, 2130903555, 2130903556, 2130903557, 2130903558, 2130903559, 2130903560, 2130903561,
            2130903562, 2130903563, 2130903564, 2130903565, 2130903566, 2130903567, 2130903568, 2130903570,
            2130903571, 2130903572, 2130903573, 2130903574, 2130903575, 2130903576, 2130903577, 2130903661,
            2130903662, 2130903705, 2130903713, 2130903960, 2130903962};
    public static final int[] ATTR_SET_039 = {2130903513, 2130903821};
    public static final int[] ATTR_SET_040 = {16842931, 2130903522, 2130903523, 2130903524, 2130903569,
            2130903578, 2130903579};
    public static final int[] ATTR_SET_041 = {2130903094, 2130903292, 2130903293, 2130903294, 2130903295,
            2130903296, 2130903297, 2130903299, 2130903300};
    public static final int[] ATTR_SET_042 = {2130903092, 2130903093, 2130903116, 2130903224, 2130903337,
            2130903434, 2130903803, 2130903910};
    public static final int[] ATTR_SET_043 = {2130903220, 2130903351, 2130903385, 2130903449, 2130903787,
            2130903792};
    public static final int[] ATTR_SET_044 = {2130903120, 2130903121};
    /**
     * Seventeen entries with no named positions. Here the pair 2130903777 and 2130903780 sits at
     * positions 13 and 14.
     */
    public static final int[] ATTR_SET_045 = {16842766, 2130903111, 2130903112, 2130903131, 2130903351,
            2130903364, 2130903392, 2130903393, 2130903449, 2130903459, 2130903640, 2130903736, 2130903755,
            2130903777, 2130903780, 2130903787, 2130903969};
    /**
     * Holds only 2130903120, which is also position 0 of ATTR_SET_044. Both ATTR_SET_044_INDEX_0
     * and ATTR_SET_046_INDEX_0 therefore select that value.
     */
    public static final int[] ATTR_SET_046 = {2130903120};
    public static final int[] ATTR_SET_047 = {2130903501, 2130903587};
    public static final int[] ATTR_SET_048 = {2130903422, 2130903423, 2130903424, 2130903425, 2130903426,
            2130903427};
    public static final int[] ATTR_SET_049 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903420,
            2130903428, 2130903429, 2130903430, 2130903967};
    public static final int[] ATTR_SET_050 = {16843017, 16843264, 2130903431};
    public static final int[] ATTR_SET_051 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172,
            16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] ATTR_SET_052 = {16843173, 16844052};
    public static final int[] ATTR_SET_053 = {2130903086, 2130903148, 2130903269, 2130903289, 2130903689,
            2130903756, 2130903757, 2130903758, 2130903977};
    public static final int[] ATTR_SET_054 = {2130903691, 2130903693, 2130903694};
    /**
     * Eighteen entries. Its leading run from 16843551 to 16843840 reappears, partly trimmed, at
     * the start of ATTR_SET_056 and ATTR_SET_058.
     */
    public static final int[] ATTR_SET_055 = {16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
            16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130903291, 2130903433, 2130903661,
            2130903663, 2130903960, 2130903962};
    /**
     * Twenty entries, identical to ATTR_SET_058 except at the tail. This set ends with 2130903962,
     * 2130903979 to 2130903982, while ATTR_SET_058 puts 2130903978 before 2130903979 and stops at
     * 2130903981.
     */
    public static final int[] ATTR_SET_056 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558,
            16843559, 16843560, 16843770, 16843840, 2130903291, 2130903433, 2130903661, 2130903663, 2130903960,
            2130903962, 2130903979, 2130903980, 2130903981, 2130903982};
    public static final int[] ATTR_SET_057 = {2130903291, 2130903332, 2130903433, 2130903511, 2130903663,
            2130903705, 2130903707, 2130903708, 2130903709, 2130903710, 2130903797, 2130903960};
    /**
     * Also twenty entries. Positions 0 to 15 match ATTR_SET_056, and only positions 16 to 19
     * differ.
     */
    public static final int[] ATTR_SET_058 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558,
            16843559, 16843560, 16843770, 16843840, 2130903291, 2130903433, 2130903661, 2130903663, 2130903960,
            2130903962, 2130903978, 2130903979, 2130903980, 2130903981};
    public static final int[] ATTR_SET_059 = {2130903433, 2130903663, 2130903664, 2130903665, 2130903680,
            2130903682, 2130903683, 2130903964, 2130903965, 2130903966};
    /**
     * Seventy entries with no index constants. It shares long runs with ATTR_SET_035 but omits
     * several values, so equal values land at different positions.
     */
    public static final int[] ATTR_SET_060 = {16842948, 16842996, 16842997, 16842999, 16843000, 16843001,
            16843002, 16843701, 16843702, 2130903117, 2130903118, 2130903119, 2130903171, 2130903250, 2130903251,
            2130903527, 2130903528, 2130903529, 2130903530, 2130903531, 2130903532, 2130903533, 2130903534,
            2130903535, 2130903536, 2130903537, 2130903538, 2130903539, 2130903540, 2130903541, 2130903542,
            2130903543, 2130903544, 2130903545, 2130903546, 2130903547, 2130903548, 2130903549, 2130903550,
            2130903551, 2130903552, 2130903553, 2130903554, 2130903555, 2130903556, 2130903557, 2130903559,
            2130903560, 2130903561, 2130903562, 2130903563, 2130903564, 2130903565, 2130903566, 2130903567,
            2130903568, 2130903570, 2130903571, 2130903572, 2130903573, 2130903574, 2130903575, 2130903576,
            2130903577, 2130903639, 2130903643, 2130903647, 2130903651};
    public static final int[] ATTR_SET_061 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130903324,
            2130903327, 2130903644, 2130903786};
    public static final int[] ATTR_SET_062 = {16842931, 16842996, 16842997, 16843137};
    public static final int[] ATTR_SET_063 = {2130903471, 2130903475};
    public static final int[] ATTR_SET_064 = {16843436, 16843437};
    public static final int[] ATTR_SET_065 = {2130903104, 2130903105, 2130903106, 2130903107};
    public static final int[] ATTR_SET_066 = {2130903607, 2130903608, 2130903609, 2130903610, 2130903611};
    public static final int[] ATTR_SET_067 = {16843296};
    public static final int[] ATTR_SET_068 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237,
            2130903111, 2130903112, 2130903277, 2130903351, 2130903460, 2130903462, 2130903463, 2130903464,
            2130903467, 2130903468, 2130903755, 2130903777, 2130903780, 2130903824, 2130903825};
    public static final int[] ATTR_SET_069 = {2130903174, 2130903775, 2130903796};
    /**
     * Ten entries. Named positions are 1 to 4 and 6 to 9, so 16843277 at position 0 and 2130903677
     * at position 5 have no constant.
     */
    public static final int[] ATTR_SET_070 = {16843277, 2130903301, 2130903302, 2130903303, 2130903304,
            2130903677, 2130903745, 2130903995, 2130903996, 2130903997};
    /**
     * Ten entries, each named by ATTR_SET_071_INDEX_0 to ATTR_SET_071_INDEX_9.
     */
    public static final int[] ATTR_SET_071 = {16843191, 16843192, 16843193, 16843194, 2130903485, 2130903494,
            2130903495, 2130903502, 2130903503, 2130903507};
    public static final int[] ATTR_SET_072 = {16843237, 2130903166, 2130903176, 2130903178, 2130903179,
            2130903180, 2130903755, 2130903777, 2130903780, 2130903818, 2130903824, 2130903825};
    /**
     * Holds the same two values as ATTR_SET_074 but is a separate array with its own index
     * constants. Position 1 in both is 2130903970, which also forms the whole of ATTR_SET_113.
     */
    public static final int[] ATTR_SET_073 = {2130903161, 2130903970};
    public static final int[] ATTR_SET_074 = {2130903161, 2130903970};
    /**
     * Consists of just the pair 2130903777 and 2130903780 that recurs inside many larger sets.
     * Here they sit at positions 0 and 1.
     */
    public static final int[] ATTR_SET_075 = {2130903777, 2130903780};
    /**
     * Differs from ATTR_SET_077 only at position 0. Positions 1 and 2 hold 16844159 and 2130903586
     * in both sets, and the matching INDEX constants have equal values.
     */
    public static final int[] ATTR_SET_076 = {16843958, 16844159, 2130903586};
    public static final int[] ATTR_SET_077 = {16842804, 16844159, 2130903586};
    public static final int[] ATTR_SET_078 = {2130903208, 2130903512};
    public static final int[] ATTR_SET_079 = {2130903672};
    public static final int[] ATTR_SET_080 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    /**
     * Twenty-three entries with no named positions. It begins with 16842754, then continues with
     * values that also appear in ATTR_SET_080.
     */
    public static final int[] ATTR_SET_081 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230,
            16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130903053, 2130903071,
            2130903073, 2130903085, 2130903254, 2130903467, 2130903468, 2130903679, 2130903784, 2130903946};
    public static final int[] ATTR_SET_082 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056,
            16843057, 2130903735, 2130903826};
    public static final int[] ATTR_SET_083 = {2130903652, 2130903653, 2130903654, 2130903655, 2130903656,
            2130903657};
    public static final int[] ATTR_SET_084 = {2130903087, 2130903332, 2130903660, 2130903662, 2130903705,
            2130903960};
    public static final int[] ATTR_SET_085 = {2130903681, 2130903684};
    public static final int[] ATTR_SET_086 = {2130903090, 2130903290, 2130903519, 2130903658, 2130903661,
            2130903788};
    public static final int[] ATTR_SET_087 = {2130903305, 2130903520};
    public static final int[] ATTR_SET_088 = {2130903875, 2130903876, 2130903877};
    /**
     * Twenty-three entries, with constants for positions 0 to 20. Positions 21 and 22 hold
     * 2130903777 and 2130903780 and have no constant.
     */
    public static final int[] ATTR_SET_089 = {16842964, 16842973, 16843039, 2130903351, 2130903441, 2130903484,
            2130903486, 2130903488, 2130903489, 2130903490, 2130903491, 2130903494, 2130903495, 2130903496,
            2130903497, 2130903498, 2130903499, 2130903500, 2130903504, 2130903507, 2130903645, 2130903777,
            2130903780};
    public static final int[] ATTR_SET_090 = {2130903205, 2130903874};
    public static final int[] ATTR_SET_091 = {2130903329, 2130903330, 2130903331, 2130903585, 2130903635,
            2130903642, 2130903666, 2130903676, 2130903685, 2130903947, 2130903948, 2130903949};
    public static final int[] ATTR_SET_092 = {16843126, 16843465, 2130903688};
    public static final int[] ATTR_SET_093 = {2130903815};
    public static final int[] ATTR_SET_094 = {16842972, 16843551, 2130903558, 2130903661, 2130903975};
    public static final int[] ATTR_SET_095 = {2130903630};
    public static final int[] ATTR_SET_096 = {2130903649, 2130903972};
    public static final int[] ATTR_SET_097 = {2130903690, 2130903696};
    public static final int[] ATTR_SET_098 = {16842948, 16842987, 16842993, 2130903394, 2130903395, 2130903396,
            2130903397, 2130903398, 2130903521, 2130903754, 2130903802, 2130903808};
    public static final int[] ATTR_SET_099 = {2130903480};
    public static final int[] ATTR_SET_100 = {2130903127};
    /**
     * Seventeen entries. The value 16843296 sits at position 2 here, while ATTR_SET_067 holds it
     * alone at position 0.
     */
    public static final int[] ATTR_SET_101 = {16842970, 16843039, 16843296, 16843364, 2130903210, 2130903246,
            2130903306, 2130903436, 2130903469, 2130903518, 2130903742, 2130903743, 2130903764, 2130903765,
            2130903827, 2130903835, 2130903976};
    public static final int[] ATTR_SET_102 = {2130903272, 2130903273, 2130903274, 2130903275, 2130903276,
            2130903278, 2130903279, 2130903280, 2130903281, 2130903282};
    public static final int[] ATTR_SET_103 = {2130903261, 2130903262, 2130903263, 2130903264, 2130903265,
            2130903266, 2130903267, 2130903777, 2130903780, 2130903824, 2130903825};
    /**
     * Twenty-two entries with no index constants. The low-range values come first, followed by the
     * 2130903xxx values.
     */
    public static final int[] ATTR_SET_104 = {16842766, 16842788, 16843078, 16843486, 16843487, 2130903438,
            2130903439, 2130903514, 2130903515, 2130903911, 2130903912, 2130903913, 2130903914, 2130903915,
            2130903919, 2130903920, 2130903921, 2130903925, 2130903951, 2130903952, 2130903953, 2130903955};
    public static final int[] ATTR_SET_105 = {2130903799, 2130903800, 2130903801};
    public static final int[] ATTR_SET_106 = {16843039, 2130903072, 2130903088, 2130903108, 2130903111,
            2130903112, 2130903351, 2130903636};
    public static final int[] ATTR_SET_107 = {16842930, 16843126, 16843131, 16843362, 2130903720};
    public static final int[] ATTR_SET_108 = {16842960, 2130903252};
    /**
     * Equal in content to ATTR_SET_008. See that field for how the two arrays relate.
     */
    public static final int[] ATTR_SET_109 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * A single value that also appears at position 1 of ATTR_SET_009 and position 0 of
     * ATTR_SET_010.
     */
    public static final int[] ATTR_SET_110 = {16843161};
    public static final int[] ATTR_SET_111 = {2130903307};
    public static final int[] ATTR_SET_112 = {16843044, 16843045, 16843074, 2130903790, 2130903806, 2130903839,
            2130903840, 2130903844, 2130903916, 2130903917, 2130903918, 2130903950, 2130903957, 2130903958};
    public static final int[] ATTR_SET_113 = {2130903970};
    public static final int[] ATTR_SET_114 = {16842754, 16842994, 16843087};
    /**
     * Twenty-six consecutive-looking values with no index constants. Offsets must be counted from
     * this literal.
     */
    public static final int[] ATTR_SET_115 = {2130903847, 2130903848, 2130903849, 2130903850, 2130903851,
            2130903852, 2130903853, 2130903854, 2130903855, 2130903856, 2130903857, 2130903858, 2130903859,
            2130903860, 2130903861, 2130903862, 2130903863, 2130903864, 2130903865, 2130903866, 2130903867,
            2130903868, 2130903869, 2130903871, 2130903872, 2130903873};
    /**
     * Sixteen entries. Constants name positions 0 to 10, 12 and 14. Position 11 (16844165), 13
     * (2130903429) and 15 (2130903906) have none.
     */
    public static final int[] ATTR_SET_116 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907,
            16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130903421, 2130903429, 2130903878,
            2130903906};
    public static final int[] ATTR_SET_117 = {2130903904};
    /**
     * Sixty-three entries (indexes 0 to 62). Named positions cover 0 to 52 and 55 to 62. Positions
     * 53 and 54 hold 2130903777 and 2130903780.
     */
    public static final int[] ATTR_SET_118 = {16842766, 16842906, 16843088, 2130903137, 2130903138, 2130903139,
            2130903140, 2130903141, 2130903142, 2130903143, 2130903144, 2130903145, 2130903146, 2130903147,
            2130903283, 2130903284, 2130903285, 2130903286, 2130903287, 2130903288, 2130903356, 2130903357,
            2130903358, 2130903359, 2130903360, 2130903361, 2130903368, 2130903369, 2130903370, 2130903371,
            2130903372, 2130903373, 2130903374, 2130903377, 2130903444, 2130903445, 2130903446, 2130903447,
            2130903452, 2130903453, 2130903454, 2130903455, 2130903700, 2130903701, 2130903702, 2130903703,
            2130903704, 2130903714, 2130903715, 2130903716, 2130903732, 2130903733, 2130903734, 2130903777,
            2130903780, 2130903810, 2130903811, 2130903812, 2130903813, 2130903814, 2130903832, 2130903833,
            2130903834};
    public static final int[] ATTR_SET_119 = {16842804, 2130903362, 2130903363};
    /**
     * Thirty entries with no named positions. Several values also occur in ATTR_SET_001, at
     * different offsets.
     */
    public static final int[] ATTR_SET_120 = {16842927, 16843072, 2130903156, 2130903218, 2130903219, 2130903255,
            2130903256, 2130903257, 2130903258, 2130903259, 2130903260, 2130903605, 2130903606, 2130903637,
            2130903645, 2130903670, 2130903671, 2130903720, 2130903828, 2130903829, 2130903830, 2130903928,
            2130903930, 2130903931, 2130903932, 2130903933, 2130903934, 2130903935, 2130903936, 2130903937};
    public static final int[] ATTR_SET_121 = {16842804, 16842965, 16842998, 16843071, 16843072, 16843087,
            2130903111};
    public static final int[] ATTR_SET_122 = {16843552, 16843553, 16843554, 16843555, 16843556, 16843557,
            16843558, 16843559, 16843560, 16843770, 16843840};
    public static final int[] ATTR_SET_123 = {16842960, 2130903101, 2130903248, 2130903249, 2130903346,
            2130903520, 2130903659, 2130903705, 2130903809, 2130903959, 2130903961};
    public static final int[] ATTR_SET_124 = {2130903252, 2130903750, 2130903751, 2130903752, 2130903753};
    /**
     * Five entries. 16842752 is the smallest low-range value in this class.
     */
    public static final int[] ATTR_SET_125 = {16842752, 16842970, 2130903692, 2130903695, 2130903908};
    public static final int[] ATTR_SET_126 = {16842964, 2130903111, 2130903112};
    public static final int[] ATTR_SET_127 = {16842948};
    public static final int[] ATTR_SET_128 = {16842960, 16842994, 16842995};
    /**
     * These ints are constant variables. Java copies their values into calling code at compile
     * time, so changing one only takes effect where callers are recompiled. Reading them also does
     * not trigger this class's initialisation, unlike reading an array field. ATTR_SET_011_INDEX_0
     * picks 16842964.
     */
    public static final int ATTR_SET_011_INDEX_0 = 0;
    public static final int ATTR_SET_011_INDEX_1 = 1;
    public static final int ATTR_SET_011_INDEX_2 = 2;
    public static final int ATTR_SET_011_INDEX_3 = 3;
    public static final int ATTR_SET_011_INDEX_4 = 4;
    public static final int ATTR_SET_011_INDEX_5 = 5;
    public static final int ATTR_SET_011_INDEX_6 = 6;
    public static final int ATTR_SET_011_INDEX_7 = 7;
    /**
     * ATTR_SET_013 has two entries, and these name both of them.
     */
    public static final int ATTR_SET_013_INDEX_0 = 0;
    public static final int ATTR_SET_013_INDEX_1 = 1;
    /**
     * The numbering for ATTR_SET_020 starts at 1. ATTR_SET_020_INDEX_1 selects 2130903448 and
     * ATTR_SET_020_INDEX_8 selects the last entry, 2130903956.
     */
    public static final int ATTR_SET_020_INDEX_1 = 1;
    public static final int ATTR_SET_020_INDEX_2 = 2;
    public static final int ATTR_SET_020_INDEX_3 = 3;
    public static final int ATTR_SET_020_INDEX_4 = 4;
    public static final int ATTR_SET_020_INDEX_5 = 5;
    public static final int ATTR_SET_020_INDEX_6 = 6;
    public static final int ATTR_SET_020_INDEX_7 = 7;
    public static final int ATTR_SET_020_INDEX_8 = 8;
    /**
     * ATTR_SET_023_INDEX_0 selects 16843840 and ATTR_SET_023_INDEX_11 selects 2130903777.
     */
    public static final int ATTR_SET_023_INDEX_0 = 0;
    public static final int ATTR_SET_023_INDEX_1 = 1;
    public static final int ATTR_SET_023_INDEX_2 = 2;
    public static final int ATTR_SET_023_INDEX_3 = 3;
    public static final int ATTR_SET_023_INDEX_4 = 4;
    public static final int ATTR_SET_023_INDEX_5 = 5;
    public static final int ATTR_SET_023_INDEX_6 = 6;
    public static final int ATTR_SET_023_INDEX_7 = 7;
    public static final int ATTR_SET_023_INDEX_8 = 8;
    public static final int ATTR_SET_023_INDEX_9 = 9;
    public static final int ATTR_SET_023_INDEX_10 = 10;
    public static final int ATTR_SET_023_INDEX_11 = 11;
    /**
     * ATTR_SET_026_INDEX_0 selects 16842804, ATTR_SET_026_INDEX_7 selects 2130903176 and
     * ATTR_SET_026_INDEX_37 selects 2130903777.
     */
    public static final int ATTR_SET_026_INDEX_0 = 0;
    public static final int ATTR_SET_026_INDEX_1 = 1;
    public static final int ATTR_SET_026_INDEX_2 = 2;
    public static final int ATTR_SET_026_INDEX_3 = 3;
    public static final int ATTR_SET_026_INDEX_4 = 4;
    public static final int ATTR_SET_026_INDEX_5 = 5;
    public static final int ATTR_SET_026_INDEX_6 = 6;
    public static final int ATTR_SET_026_INDEX_7 = 7;
    public static final int ATTR_SET_026_INDEX_8 = 8;
    public static final int ATTR_SET_026_INDEX_9 = 9;
    public static final int ATTR_SET_026_INDEX_10 = 10;
    public static final int ATTR_SET_026_INDEX_11 = 11;
    public static final int ATTR_SET_026_INDEX_12 = 12;
    public static final int ATTR_SET_026_INDEX_13 = 13;
    public static final int ATTR_SET_026_INDEX_14 = 14;
    public static final int ATTR_SET_026_INDEX_15 = 15;
    public static final int ATTR_SET_026_INDEX_16 = 16;
    public static final int ATTR_SET_026_INDEX_17 = 17;
    public static final int ATTR_SET_026_INDEX_18 = 18;
    public static final int ATTR_SET_026_INDEX_19 = 19;
    public static final int ATTR_SET_026_INDEX_20 = 20;
    public static final int ATTR_SET_026_INDEX_21 = 21;
    public static final int ATTR_SET_026_INDEX_22 = 22;
    public static final int ATTR_SET_026_INDEX_23 = 23;
    public static final int ATTR_SET_026_INDEX_24 = 24;
    public static final int ATTR_SET_026_INDEX_25 = 25;
    public static final int ATTR_SET_026_INDEX_26 = 26;
    public static final int ATTR_SET_026_INDEX_27 = 27;
    public static final int ATTR_SET_026_INDEX_28 = 28;
    public static final int ATTR_SET_026_INDEX_29 = 29;
    public static final int ATTR_SET_026_INDEX_30 = 30;
    public static final int ATTR_SET_026_INDEX_31 = 31;
    public static final int ATTR_SET_026_INDEX_32 = 32;
    public static final int ATTR_SET_026_INDEX_33 = 33;
    public static final int ATTR_SET_026_INDEX_34 = 34;
    public static final int ATTR_SET_026_INDEX_35 = 35;
    public static final int ATTR_SET_026_INDEX_36 = 36;
    public static final int ATTR_SET_026_INDEX_37 = 37;
    /**
     * The sequence jumps from 37 to 39. ATTR_SET_026_INDEX_39 selects 2130903787 and
     * ATTR_SET_026_INDEX_41 selects the final entry, 2130903907.
     */
    public static final int ATTR_SET_026_INDEX_39 = 39;
    public static final int ATTR_SET_026_INDEX_40 = 40;
    public static final int ATTR_SET_026_INDEX_41 = 41;
    /**
     * Cover all seven entries of ATTR_SET_027. For example, ATTR_SET_027_INDEX_4 selects
     * 2130903775.
     */
    public static final int ATTR_SET_027_INDEX_0 = 0;
    public static final int ATTR_SET_027_INDEX_1 = 1;
    public static final int ATTR_SET_027_INDEX_2 = 2;
    public static final int ATTR_SET_027_INDEX_3 = 3;
    public static final int ATTR_SET_027_INDEX_4 = 4;
    public static final int ATTR_SET_027_INDEX_5 = 5;
    public static final int ATTR_SET_027_INDEX_6 = 6;
    /**
     * ATTR_SET_029_INDEX_1 selects 2130903209, the last of its two entries.
     */
    public static final int ATTR_SET_029_INDEX_0 = 0;
    public static final int ATTR_SET_029_INDEX_1 = 1;
    /**
     * ATTR_SET_030_INDEX_1 selects 2130903630, the value that also forms all of ATTR_SET_095.
     */
    public static final int ATTR_SET_030_INDEX_0 = 0;
    public static final int ATTR_SET_030_INDEX_1 = 1;
    public static final int ATTR_SET_030_INDEX_2 = 2;
    /**
     * ATTR_SET_044_INDEX_1 selects 2130903121, which does not appear in ATTR_SET_046.
     */
    public static final int ATTR_SET_044_INDEX_0 = 0;
    public static final int ATTR_SET_044_INDEX_1 = 1;
    public static final int ATTR_SET_046_INDEX_0 = 0;
    public static final int ATTR_SET_047_INDEX_0 = 0;
    public static final int ATTR_SET_047_INDEX_1 = 1;
    /**
     * ATTR_SET_050_INDEX_2 selects 2130903431, the only 2130903xxx value in that set.
     */
    public static final int ATTR_SET_050_INDEX_0 = 0;
    public static final int ATTR_SET_050_INDEX_1 = 1;
    public static final int ATTR_SET_050_INDEX_2 = 2;
    public static final int ATTR_SET_063_INDEX_0 = 0;
    public static final int ATTR_SET_063_INDEX_1 = 1;
    /**
     * ATTR_SET_067 has one entry, so 0 is its only valid position.
     */
    public static final int ATTR_SET_067_INDEX_0 = 0;
    /**
     * ATTR_SET_068_INDEX_6 selects 2130903111 and ATTR_SET_068_INDEX_9 selects 2130903351. That
     * second value sits at position 3 in ATTR_SET_011.
     */
    public static final int ATTR_SET_068_INDEX_0 = 0;
    public static final int ATTR_SET_068_INDEX_1 = 1;
    public static final int ATTR_SET_068_INDEX_2 = 2;
    public static final int ATTR_SET_068_INDEX_3 = 3;
    public static final int ATTR_SET_068_INDEX_4 = 4;
    public static final int ATTR_SET_068_INDEX_5 = 5;
    public static final int ATTR_SET_068_INDEX_6 = 6;
    public static final int ATTR_SET_068_INDEX_7 = 7;
    public static final int ATTR_SET_068_INDEX_8 = 8;
    public static final int ATTR_SET_068_INDEX_9 = 9;
    public static final int ATTR_SET_068_INDEX_10 = 10;
    public static final int ATTR_SET_068_INDEX_11 = 11;
    public static final int ATTR_SET_068_INDEX_12 = 12;
    public static final int ATTR_SET_068_INDEX_13 = 13;
    public static final int ATTR_SET_068_INDEX_14 = 14;
    public static final int ATTR_SET_068_INDEX_15 = 15;
    public static final int ATTR_SET_068_INDEX_16 = 16;
    /**
     * After a jump over 17 and 18, ATTR_SET_068_INDEX_19 and ATTR_SET_068_INDEX_20 select
     * 2130903824 and 2130903825, the last two entries.
     */
    public static final int ATTR_SET_068_INDEX_19 = 19;
    public static final int ATTR_SET_068_INDEX_20 = 20;
    public static final int ATTR_SET_069_INDEX_0 = 0;
    public static final int ATTR_SET_069_INDEX_1 = 1;
    public static final int ATTR_SET_069_INDEX_2 = 2;
    /**
     * ATTR_SET_070_INDEX_1 selects 2130903301. The run breaks after ATTR_SET_070_INDEX_4.
     */
    public static final int ATTR_SET_070_INDEX_1 = 1;
    public static final int ATTR_SET_070_INDEX_2 = 2;
    public static final int ATTR_SET_070_INDEX_3 = 3;
    public static final int ATTR_SET_070_INDEX_4 = 4;
    /**
     * Resumes at 6. ATTR_SET_070_INDEX_6 selects 2130903745 and ATTR_SET_070_INDEX_9 selects
     * 2130903997.
     */
    public static final int ATTR_SET_070_INDEX_6 = 6;
    public static final int ATTR_SET_070_INDEX_7 = 7;
    public static final int ATTR_SET_070_INDEX_8 = 8;
    public static final int ATTR_SET_070_INDEX_9 = 9;
    /**
     * ATTR_SET_071_INDEX_4 selects 2130903485, the first 2130903xxx value in that set.
     */
    public static final int ATTR_SET_071_INDEX_0 = 0;
    public static final int ATTR_SET_071_INDEX_1 = 1;
    public static final int ATTR_SET_071_INDEX_2 = 2;
    public static final int ATTR_SET_071_INDEX_3 = 3;
    public static final int ATTR_SET_071_INDEX_4 = 4;
    public static final int ATTR_SET_071_INDEX_5 = 5;
    public static final int ATTR_SET_071_INDEX_6 = 6;
    public static final int ATTR_SET_071_INDEX_7 = 7;
    public static final int ATTR_SET_071_INDEX_8 = 8;
    public static final int ATTR_SET_071_INDEX_9 = 9;
    /**
     * Index constants for the two equal sets ATTR_SET_073 and ATTR_SET_074 carry equal values.
     * Each set still needs its own constants, since editing one array leaves the other as is.
     */
    public static final int ATTR_SET_073_INDEX_0 = 0;
    public static final int ATTR_SET_073_INDEX_1 = 1;
    public static final int ATTR_SET_074_INDEX_0 = 0;
    public static final int ATTR_SET_074_INDEX_1 = 1;
    public static final int ATTR_SET_075_INDEX_0 = 0;
    public static final int ATTR_SET_075_INDEX_1 = 1;
    /**
     * ATTR_SET_076_INDEX_0 selects 16843958 and ATTR_SET_077_INDEX_0 selects 16842804. Indexes 1
     * and 2 select the same values in both sets.
     */
    public static final int ATTR_SET_076_INDEX_0 = 0;
    public static final int ATTR_SET_076_INDEX_1 = 1;
    public static final int ATTR_SET_076_INDEX_2 = 2;
    public static final int ATTR_SET_077_INDEX_0 = 0;
    public static final int ATTR_SET_077_INDEX_1 = 1;
    public static final int ATTR_SET_077_INDEX_2 = 2;
    public static final int ATTR_SET_079_INDEX_0 = 0;
    /**
     * ATTR_SET_089_INDEX_3 selects 2130903351 and ATTR_SET_089_INDEX_20 selects 2130903645.
     */
    public static final int ATTR_SET_089_INDEX_0 = 0;
    public static final int ATTR_SET_089_INDEX_1 = 1;
    public static final int ATTR_SET_089_INDEX_2 = 2;
    public static final int ATTR_SET_089_INDEX_3 = 3;
    public static final int ATTR_SET_089_INDEX_4 = 4;
    public static final int ATTR_SET_089_INDEX_5 = 5;
    public static final int ATTR_SET_089_INDEX_6 = 6;
    public static final int ATTR_SET_089_INDEX_7 = 7;
    public static final int ATTR_SET_089_INDEX_8 = 8;
    public static final int ATTR_SET_089_INDEX_9 = 9;
    public static final int ATTR_SET_089_INDEX_10 = 10;
    public static final int ATTR_SET_089_INDEX_11 = 11;
    public static final int ATTR_SET_089_INDEX_12 = 12;
    public static final int ATTR_SET_089_INDEX_13 = 13;
    public static final int ATTR_SET_089_INDEX_14 = 14;
    public static final int ATTR_SET_089_INDEX_15 = 15;
    public static final int ATTR_SET_089_INDEX_16 = 16;
    public static final int ATTR_SET_089_INDEX_17 = 17;
    public static final int ATTR_SET_089_INDEX_18 = 18;
    public static final int ATTR_SET_089_INDEX_19 = 19;
    public static final int ATTR_SET_089_INDEX_20 = 20;
    /**
     * ATTR_SET_095, ATTR_SET_099 and ATTR_SET_100 each hold one value, so each constant here is 0.
     */
    public static final int ATTR_SET_095_INDEX_0 = 0;
    public static final int ATTR_SET_099_INDEX_0 = 0;
    public static final int ATTR_SET_100_INDEX_0 = 0;
    /**
     * Cover all ten entries of ATTR_SET_102. ATTR_SET_102_INDEX_5 selects 2130903278, since
     * 2130903277 is absent from that set.
     */
    public static final int ATTR_SET_102_INDEX_0 = 0;
    public static final int ATTR_SET_102_INDEX_1 = 1;
    public static final int ATTR_SET_102_INDEX_2 = 2;
    public static final int ATTR_SET_102_INDEX_3 = 3;
    public static final int ATTR_SET_102_INDEX_4 = 4;
    public static final int ATTR_SET_102_INDEX_5 = 5;
    public static final int ATTR_SET_102_INDEX_6 = 6;
    public static final int ATTR_SET_102_INDEX_7 = 7;
    public static final int ATTR_SET_102_INDEX_8 = 8;
    public static final int ATTR_SET_102_INDEX_9 = 9;
    /**
     * ATTR_SET_106_INDEX_6 selects 2130903351, the same value that ATTR_SET_068_INDEX_9 selects
     * from a different position.
     */
    public static final int ATTR_SET_106_INDEX_0 = 0;
    public static final int ATTR_SET_106_INDEX_1 = 1;
    public static final int ATTR_SET_106_INDEX_2 = 2;
    public static final int ATTR_SET_106_INDEX_3 = 3;
    public static final int ATTR_SET_106_INDEX_4 = 4;
    public static final int ATTR_SET_106_INDEX_5 = 5;
    public static final int ATTR_SET_106_INDEX_6 = 6;
    public static final int ATTR_SET_106_INDEX_7 = 7;
    /**
     * ATTR_SET_116_INDEX_0 selects 16842901 and ATTR_SET_116_INDEX_10 selects 16843692.
     */
    public static final int ATTR_SET_116_INDEX_0 = 0;
    public static final int ATTR_SET_116_INDEX_1 = 1;
    public static final int ATTR_SET_116_INDEX_2 = 2;
    public static final int ATTR_SET_116_INDEX_3 = 3;
    public static final int ATTR_SET_116_INDEX_4 = 4;
    public static final int ATTR_SET_116_INDEX_5 = 5;
    public static final int ATTR_SET_116_INDEX_6 = 6;
    public static final int ATTR_SET_116_INDEX_7 = 7;
    public static final int ATTR_SET_116_INDEX_8 = 8;
    public static final int ATTR_SET_116_INDEX_9 = 9;
    public static final int ATTR_SET_116_INDEX_10 = 10;
    /**
     * ATTR_SET_116_INDEX_12 selects 2130903421 and ATTR_SET_116_INDEX_14 selects 2130903878.
     * Positions 11, 13 and 15 have no constants.
     */
    public static final int ATTR_SET_116_INDEX_12 = 12;
    public static final int ATTR_SET_116_INDEX_14 = 14;
    /**
     * ATTR_SET_117 has one entry, 2130903904.
     */
    public static final int ATTR_SET_117_INDEX_0 = 0;
    /**
     * ATTR_SET_118_INDEX_0 selects 16842766 and ATTR_SET_118_INDEX_3 selects 2130903137, the first
     * 2130903xxx value.
     */
    public static final int ATTR_SET_118_INDEX_0 = 0;
    public static final int ATTR_SET_118_INDEX_1 = 1;
    public static final int ATTR_SET_118_INDEX_2 = 2;
    public static final int ATTR_SET_118_INDEX_3 = 3;
    public static final int ATTR_SET_118_INDEX_4 = 4;
    public static final int ATTR_SET_118_INDEX_5 = 5;
    public static final int ATTR_SET_118_INDEX_6 = 6;
    public static final int ATTR_SET_118_INDEX_7 = 7;
    public static final int ATTR_SET_118_INDEX_8 = 8;
    public static final int ATTR_SET_118_INDEX_9 = 9;
    public static final int ATTR_SET_118_INDEX_10 = 10;
    public static final int ATTR_SET_118_INDEX_11 = 11;
    public static final int ATTR_SET_118_INDEX_12 = 12;
    public static final int ATTR_SET_118_INDEX_13 = 13;
    public static final int ATTR_SET_118_INDEX_14 = 14;
    public static final int ATTR_SET_118_INDEX_15 = 15;
    public static final int ATTR_SET_118_INDEX_16 = 16;
    public static final int ATTR_SET_118_INDEX_17 = 17;
    public static final int ATTR_SET_118_INDEX_18 = 18;
    public static final int ATTR_SET_118_INDEX_19 = 19;
    public static final int ATTR_SET_118_INDEX_20 = 20;
    public static final int ATTR_SET_118_INDEX_21 = 21;
    public static final int ATTR_SET_118_INDEX_22 = 22;
    public static final int ATTR_SET_118_INDEX_23 = 23;
    public static final int ATTR_SET_118_INDEX_24 = 24;
    public static final int ATTR_SET_118_INDEX_25 = 25;
    public static final int ATTR_SET_118_INDEX_26 = 26;
    public static final int ATTR_SET_118_INDEX_27 = 27;
    public static final int ATTR_SET_118_INDEX_28 = 28;
    public static final int ATTR_SET_118_INDEX_29 = 29;
    public static final int ATTR_SET_118_INDEX_30 = 30;
    public static final int ATTR_SET_118_INDEX_31 = 31;
    public static final int ATTR_SET_118_INDEX_32 = 32;
    public static final int ATTR_SET_118_INDEX_33 = 33;
    public static final int ATTR_SET_118_INDEX_34 = 34;
    public static final int ATTR_SET_118_INDEX_35 = 35;
    public static final int ATTR_SET_118_INDEX_36 = 36;
    public static final int ATTR_SET_118_INDEX_37 = 37;
    public static final int ATTR_SET_118_INDEX_38 = 38;
    public static final int ATTR_SET_118_INDEX_39 = 39;
    public static final int ATTR_SET_118_INDEX_40 = 40;
    public static final int ATTR_SET_118_INDEX_41 = 41;
    public static final int ATTR_SET_118_INDEX_42 = 42;
    public static final int ATTR_SET_118_INDEX_43 = 43;
    public static final int ATTR_SET_118_INDEX_44 = 44;
    public static final int ATTR_SET_118_INDEX_45 = 45;
    public static final int ATTR_SET_118_INDEX_46 = 46;
    public static final int ATTR_SET_118_INDEX_47 = 47;
    public static final int ATTR_SET_118_INDEX_48 = 48;
    public static final int ATTR_SET_118_INDEX_49 = 49;
    public static final int ATTR_SET_118_INDEX_50 = 50;
    public static final int ATTR_SET_118_INDEX_51 = 51;
    public static final int ATTR_SET_118_INDEX_52 = 52;
    /**
     * Resumes after 52. ATTR_SET_118_INDEX_55 selects 2130903810 and ATTR_SET_118_INDEX_62 selects
     * the final entry, 2130903834.
     */
    public static final int ATTR_SET_118_INDEX_55 = 55;
    public static final int ATTR_SET_118_INDEX_56 = 56;
    public static final int ATTR_SET_118_INDEX_57 = 57;
    public static final int ATTR_SET_118_INDEX_58 = 58;
    public static final int ATTR_SET_118_INDEX_59 = 59;
    public static final int ATTR_SET_118_INDEX_60 = 60;
    public static final int ATTR_SET_118_INDEX_61 = 61;
    public static final int ATTR_SET_118_INDEX_62 = 62;
    /**
     * Cover all three entries of ATTR_SET_119: 16842804, 2130903362 and 2130903363.
     */
    public static final int ATTR_SET_119_INDEX_0 = 0;
    public static final int ATTR_SET_119_INDEX_1 = 1;
    public static final int ATTR_SET_119_INDEX_2 = 2;
}
